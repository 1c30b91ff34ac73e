// Stand-in for the Daum (Kakao) Map SDK for Android (not served by any registry here): only the members this app calls.
package net.daum.mf.map.api;

/**
 * A marker on the map: a name, a point, a tag and a marker style.
 */
public class MapPOIItem {

    public enum MarkerType {
        RedPin
    }

    private String itemName;
    private int tag;
    private MapPoint mapPoint;
    private MarkerType markerType = MarkerType.RedPin;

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
        this.tag = tag;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }
}
