/*
 * Fetches express status from the server in the background and exposes whether it is active and
 * its end date. doInBackground posts an encrypted request with no parameters and returns the
 * response text or null. onPostExecute parses it, sets express, endDate and success, shows a toast
 * on any non-success, and then notifies the listener.
 */
package app.express;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

import org.json.JSONObject;

public class ExpressStatusTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private boolean success = false;
    private boolean express = false;
    private String endDate = null;
    public ExpressStatusTask(Context context, TaskCallback listener) {
        this.context = context;
        this.listener = listener;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "express");
            json.put("actionType", "getStatus");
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
    public String getEndDate(){
        return this.endDate;
    }
    public boolean isExpress(){
        return this.express;
    }
    public boolean isSuccess(){
        return this.success;
    }
    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);
        try {
            // A null response throws on toString and is handled by the catch, which shows the
            // error toast ending in 1.
            JSONObject result = new JSONObject(resultObj.toString());
            if (result.getString("result").equals("success")) {
                // A missing key keeps the current value, so isExpress stays false and getEndDate
                // stays null when the server omits them.
                this.express = result.optBoolean("isExpress", this.express);
                this.endDate = result.optString("endDate", this.endDate);
                this.success = true;
            } else {
                // Any result other than success lands here, including failure; if there is no msg,
                // the toast ending in 2 is shown.
                if (result.has("msg")) {
                    Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "정보를 가져오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "정보를 가져오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }
        // Runs after every outcome and after the fields are set, so the listener can read the
        // getters directly.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
