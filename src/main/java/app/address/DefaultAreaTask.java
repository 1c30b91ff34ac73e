/*
 * Asks the server for the default area at a coordinate pair, optionally narrowed by a type, and
 * hands back a ListItem. doInBackground sends the encrypted request and returns the response text
 * or null. onPostExecute parses it, sets area and success, and then notifies the listener. Unlike
 * the address search, a failure shows a toast only when the server sends a msg.
 */
package app.address;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;
import org.apache.commons.lang3.StringUtils;
import listing.ListItem;

import org.json.JSONObject;

public class DefaultAreaTask extends AsyncTask {
    private final Context context;
    private final double latitude;
    private final double longitude;
    private final String type;
    private final TaskCallback listener;
    private boolean success = false;
    private ListItem area;
    public DefaultAreaTask(Context context, double latitude, double longitude,
            String type, TaskCallback listener) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.listener = listener;
    }
    /**
     * Leaves type null, so no type field is sent.
     */
    public DefaultAreaTask(Context context,
            double latitude, double longitude, TaskCallback listener) {
        this(context, latitude, longitude, null, listener);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "address");
            json.put("actionType", "getDefaultArea");
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            // Both null and "" are skipped, so the server gets no type key rather than an empty
            // one.
            if (!StringUtils.isEmpty(type))
                json.put("type", type);
            // The request is sent encrypted and hex-encoded as the "v" parameter.
            String v = AesCipher.bytesToHex(
                    new AesCipher(AppConfig.TOKEN).encrypt(json.toString()));
            HttpConnection http = new HttpConnection(context);
            http.setUrl("https://app.courier.example/");
            http.setCookieSync(".courier.example");
            http.setGZip(true);
            http.addPost("v", v);
            http.run();
            return http.getResultHtml();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public ListItem getArea(){
        return this.area;
    }
    public boolean isSuccess(){
        return this.success;
    }
    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);
        try {
            JSONObject result = new JSONObject((String)resultObj);
            if (result.getString("result").equals("success")) {
                // optJSONObject yields null when area is absent or not an object, and that null
                // goes straight to the ListItem constructor.
                this.area = new ListItem(result.optJSONObject("area"));
                this.success = true;
            } else if (result.getString("result").equals("failure")
                && result.has("msg")) {
                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors, including a null response, are only logged. The user sees no message
            // and success stays false.
            e.printStackTrace();
        }
        // Called on every path, so listeners must check isSuccess before getArea, which stays null
        // on failure.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
