// Stand-in for the Daum (Kakao) Map SDK for Android (not served by any registry here): only the members this app calls.
package net.daum.mf.map.api;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Map view stand-in. It draws no map: it keeps the center point and markers, and shows the
 * marker names and the center coordinate as plain text on a grey background.
 */
public class MapView extends FrameLayout {

    private final ArrayList<MapPOIItem> poiItems = new ArrayList<>();
    private final LinearLayout content;
    private final TextView centerLabel;

    private MapPoint centerPoint;
    private MapPOIItem selectedItem;

    public MapView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.parseColor("#E8E8E8"));

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        centerLabel = new TextView(activity);
        centerLabel.setGravity(Gravity.CENTER);
        centerLabel.setTextColor(Color.DKGRAY);

        render();
    }

    public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
        this.centerPoint = mapPoint;
        render();
    }

    public void setZoomLevel(int zoomLevel, boolean animated) {
    }

    public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
        this.centerPoint = mapPoint;
        render();
    }

    public void addPOIItem(MapPOIItem poiItem) {
        if (poiItem != null && !poiItems.contains(poiItem)) {
            poiItems.add(poiItem);
            render();
        }
    }

    public void removeAllPOIItems() {
        poiItems.clear();
        selectedItem = null;
        render();
    }

    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
        if (poiItems.contains(poiItem)) {
            selectedItem = poiItem;
            render();
        }
    }

    /** Rebuilds the text shown: one line per marker (the selected one in bold), then the center. */
    private void render() {
        content.removeAllViews();

        for (MapPOIItem item : poiItems) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.parseColor("#D32F2F"));
            label.setPadding(16, 8, 16, 8);
            String name = item.getItemName();
            label.setText("▼ " + (name == null ? "" : name));
            label.setTypeface(null, item == selectedItem ? Typeface.BOLD : Typeface.NORMAL);
            content.addView(label);
        }

        if (centerPoint != null) {
            MapPoint.GeoCoordinate coord = centerPoint.getMapPointGeoCoord();
            centerLabel.setText(String.format(Locale.US, "%.6f, %.6f", coord.latitude, coord.longitude));
        } else {
            centerLabel.setText("");
        }
        content.addView(centerLabel);
    }
}
