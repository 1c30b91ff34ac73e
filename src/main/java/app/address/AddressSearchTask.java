/*
 * Sends an address query to the server in the background and reports the coordinates back on the
 * UI thread. doInBackground builds a JSON request, encrypts it and posts it, and returns the raw
 * response text, or null on any exception. onPostExecute parses that text, fills latitude,
 * longitude and success, shows a toast on failure, and then notifies the listener. The getters
 * hold server values only after onPostExecute, so callers should read them from the TaskCallback.
 */
package app.address;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AddressSearchTask extends AsyncTask {
    private final Context context;
    private final String query;
    private final TaskCallback listener;
    private double latitude;
    private double longitude;
    private boolean success = false;
    public AddressSearchTask(Context context, String query, TaskCallback listener) {
        this.context = context;
        this.query = query;
        this.listener = listener;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "address");
            json.put("actionType", "search");
            // The query is URL-encoded before it goes into the JSON, so "a b" is sent as "a+b". A
            // null query makes encode throw, and this method then returns null.
            json.put("query", URLEncoder.encode(query, "UTF-8"));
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
    public double getLatitude() {
        return this.latitude;
    }
    public double getLongitude() {
        return this.longitude;
    }
    public boolean isSuccess(){
        return this.success;
    }
    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);
        try {
            // A null or non-JSON response throws here and ends in the catch, which shows the error
            // toast ending in 1.
            JSONObject result = new JSONObject((String)resultObj);
            if (result.getString("result").equals("success")) {
                // A missing or non-numeric coordinate falls back to -1, and success still becomes
                // true. For {"result":"success","latitude":37.5}, latitude is 37.5 and longitude
                // is -1.
                this.latitude = result.optDouble("latitude", -1);
                this.longitude = result.optDouble("longitude", -1);
                this.success = true;
            } else if (result.getString("result").equals("failure")
                && result.has("msg")) {
                Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                // Reached for any other result value, and also for "failure" without a msg key.
                Toast.makeText(context, "주소 검색 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "주소 검색 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, errors included, so the listener must check isSuccess before using
        // the coordinates.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
