// Stand-in for play-services-ads-identifier's obfuscated ping helper (zzc.zza(String), an HTTP GET); only the
// member called here. Deliberately sends nothing: no connection is opened.
package app.ads;

final class Encodings {
    private Encodings() {
    }

    /**
     * Drops the beacon URL. Nothing leaves the device.
     */
    static void send(String url) {
    }
}
