/*
 * Fetches express payment info from the server and merges it into an ExpressPayInfoList.
 * doInBackground posts an encrypted request and returns the response text or null. onPostExecute
 * parses it, creates the list if none was given, updates it from the items array, and then
 * notifies the listener. Errors are handled as in ExpressStatusTask, with toasts for a non-success
 * result and for parse failures.
 */
package app.express;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.expresspay.ExpressPayInfoList;
import app.task.TaskCallback;

import org.json.JSONObject;

public class PayInfoTask extends AsyncTask {
    private final Context context;
    /**
     * Not final because onPostExecute may replace a null list with a new one.
     */
    private ExpressPayInfoList payInfo;
    private final TaskCallback listener;
    private boolean success = false;
    public PayInfoTask(Context context, ExpressPayInfoList payInfo, TaskCallback listener) {
        this.context = context;
        this.payInfo = payInfo;
        this.listener = listener;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "express");
            json.put("actionType", "getPayInfo");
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
    public ExpressPayInfoList getExpressPayInfoArrayList(){
        return this.payInfo;
    }
    public boolean isSuccess(){
        return this.success;
    }
    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);
        try {
            JSONObject result = new JSONObject(resultObj.toString());
            if (result.getString("result").equals("success")) {
                // A list passed to the constructor is updated in place, so the caller's own
                // instance receives the items. A null list is replaced by a fresh one.
                if (this.payInfo == null)
                    this.payInfo = new ExpressPayInfoList();
                // optJSONArray returns null when items is absent or not an array, and that null is
                // passed on to updateFromJson.
                this.payInfo.updateFromJson(result.optJSONArray("items"));
                this.success = true;
            } else {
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
        // The listener runs on every path. On failure, getExpressPayInfoArrayList returns whatever
        // was passed in, possibly null.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
