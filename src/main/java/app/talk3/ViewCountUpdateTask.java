/*
 * Asks the server to update the view count of item idx and keeps the count it returns.
 * doInBackground posts the encrypted, hex-encoded JSON command as field "v". onPostExecute parses
 * the reply, fills the values read by isSuccess and getViewCnt, and then calls the callback.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class ViewCountUpdateTask extends AsyncTask {

    private final Context context;
    private final int idx;
    /**
     * Stays 0 until a success response supplies viewCnt.
     */
    private int viewCount;
    private final TaskCallback callback;
    private boolean success = false;

    public ViewCountUpdateTask(Context context, int idx, TaskCallback callback) {
        this.context = context;
        this.idx = idx;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        try {
            JSONObject jData = new JSONObject();
            jData.put("action", "talk");
            jData.put("actionType", "updateViewCnt");
            jData.put("idx", idx);

            String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jData.toString()));

            HttpConnection hc = new HttpConnection(context);
            hc.setUrl("https://app.service.example/");
            hc.setCookieSync(".service.example");
            hc.setGZip(true);
            hc.addPost("v", v);
            hc.run();

            return hc.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getViewCnt() {
        return viewCount;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            final JSONObject jResult = new JSONObject(result.toString());
            if (jResult.getString("result").equals("success")) {
                success = true;
                // optInt keeps the current value when viewCnt is missing or not a number, so a
                // success reply without it leaves 0.
                viewCount = jResult.optInt("viewCnt", viewCount);
            } else {
                // Failures stay quiet unless the server sends a "msg"; there is no default toast.
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A null or unparsable result is only logged, with no toast, and the callback still
            // runs.
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
