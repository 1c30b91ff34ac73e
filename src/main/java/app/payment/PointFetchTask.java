/*
 * Asks the shop server for the user's point balance in the background and, on success, stores it
 * in the shared CurrentUser singleton. doInBackground delegates to fetchPoints, which encrypts a
 * one-field JSON request and posts it as hex. onPostExecute hands the response text to
 * parseResult, which writes dotori into the singleton, sets success and then notifies the
 * listener.
 */
package app.payment;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;

public class PointFetchTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final CurrentUser pointStore = CurrentUser.getInstance();
    private boolean success = false;

    public PointFetchTask(Context context, TaskCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    protected String fetchPoints(Void... params) {
        try {
            JSONObject postData = new JSONObject();

            postData.put("action", "point");

            String token = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(postData.toString()));
            HttpConnection conn = new HttpConnection(context);
            conn.setUrl("https://app.shopapp.example/");
            conn.setCookieSync(".shopapp.example");
            conn.setGZip(true);
            conn.addPost("v", token);
            conn.run();
            return conn.getResultHtml();
        }
        catch (Exception ex) {
            // Any failure yields an empty string rather than null, so the JSON parse in
            // parseResult throws on it and success stays false.
            return "";
        }
    }

    protected void parseResult(String rst) {
        super.onPostExecute(rst);
        try {
            JSONObject rObj = new JSONObject(rst);
            if (rObj.getString("result").equals("success")) {
                // The balance goes into the shared CurrentUser instance, so any code holding that
                // object sees the new value.
                pointStore.dotori = rObj.getInt("dotori");
                success = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listener != null) {
            // Called whether or not the fetch worked; listeners should check isSuccess before
            // trusting the stored balance.
            listener.onTaskFinished(this);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchPoints();
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object rst) {
        parseResult((String) rst);
    }
}
