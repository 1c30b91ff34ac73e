// Stand-in for the Daum (Kakao) Map SDK for Android (not served by any registry here): only the members this app calls.
package net.daum.mf.map.api;

/**
 * A point on the map, given as a WGS84 latitude/longitude pair.
 */
public class MapPoint {

    /** A latitude/longitude pair in degrees. */
    public static class GeoCoordinate {
        public final double latitude;
        public final double longitude;

        GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final GeoCoordinate geoCoord;

    private MapPoint(double latitude, double longitude) {
        this.geoCoord = new GeoCoordinate(latitude, longitude);
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    GeoCoordinate getMapPointGeoCoord() {
        return geoCoord;
    }
}
