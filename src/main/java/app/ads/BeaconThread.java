/*
 * Sends a one-off ping: run copies each key and value of the map given at construction into query
 * parameters of a fixed gen_204 URL and passes the resulting string to Encodings.send.
 */
package app.ads;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

final class BeaconThread extends Thread {
    final Map params;

    BeaconThread(AdsClient adsClient, Map map) {
        super();
        this.params = map;
    }

    @Override
    public final void run() {
        Map map = this.params;
        Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        // Keys and values are cast to String, so the map must hold only strings.
        for (String str : (Set<String>) map.keySet()) {
            builder.appendQueryParameter(str, (String) map.get(str));
        }
        Encodings.send(builder.build().toString());
    }
}
