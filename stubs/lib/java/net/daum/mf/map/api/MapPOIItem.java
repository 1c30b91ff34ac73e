// Stand-in for the Daum (Kakao) Map SDK for Android (not served by any registry here): only the members this app calls.
package net.daum.mf.map.api;

/**
 * A marker on the map. The stand-in shows only its name; tag, point and style are taken and not kept.
 */
public class MapPOIItem {

    public enum MarkerType {
        RedPin
    }

    private String itemName;

    public MapPOIItem() {
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /** Used by the stand-in MapView to label the marker. */
    String getItemName() {
        return itemName;
    }

    public void setTag(int tag) {
    }

    public void setMapPoint(MapPoint mapPoint) {
    }

    public void setMarkerType(MarkerType markerType) {
    }
}
