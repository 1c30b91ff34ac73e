/*
 * Reads a place name and coordinates from the intent and shows them on a map view inside a
 * container, with one selected marker. The map view exists only while the activity is resumed:
 * onResume builds it when absent, and onPause removes it and clears the reference, so the next
 * onResume builds a fresh one. A missing coordinate closes the screen with a toast before the
 * container is looked up, and the null checks on mapContainer cover that case.
 */
package com.privafen.app.common.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

/**
 * Shows the place "name" at "latitude"/"longitude" (doubles) on a map with one red marker.
 */
public class AddressViewActivity extends Activity {

    private final Context context = this;

    private String name;
    private double latitude;
    private double longitude;

    private FrameLayout mapContainer;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_view);

        Intent intent = getIntent();
        if (!intent.hasExtra("latitude") || !intent.hasExtra("longitude")) {
            Toast.makeText(context, "위치 정보가 없습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        name = intent.getStringExtra("name");
        // A missing name becomes empty, so the title check and the marker name never see null.
        if (name == null) {
            name = "";
        }
        // The 0 defaults are not reached, since both extras were checked above.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(name.length() > 0 ? name : "위치 보기");
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapContainer = (FrameLayout) findViewById(R.id.map_container_fl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null mapView means the container currently holds no map, which avoids adding a second
        // one.
        if (mapView == null && mapContainer != null) {
            setupMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like WorkViewActivity, the map view is dropped on pause and rebuilt on resume.
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
        // Cleared so the next onResume rebuilds the map.
        mapView = null;
    }

    private void setupMap() {
        mapView = new MapView(this);
        mapContainer.addView(mapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The same point centers the map and places the marker, so the marker opens in the middle
        // of the view.
        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(latitude, longitude);
        mapView.setMapCenterPoint(mapPoint, false);
        mapView.setZoomLevel(2, false);

        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(name);
        marker.setTag(0);
        marker.setMapPoint(mapPoint);
        marker.setMarkerType(MapPOIItem.MarkerType.RedPin);
        mapView.addPOIItem(marker);
        // Selects the marker without animation as soon as the map is built.
        mapView.selectPOIItem(marker, false);
    }
}
