/*
 * Sends a report on a target id, with a text, to the server and records whether it succeeded.
 * doInBackground encrypts the JSON command with AesCipher under AppConfig.TOKEN and posts it
 * hex-encoded as field "v". onPostExecute parses the reply, sets the flag read by isSuccess and
 * then calls the callback.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class ReportTask extends AsyncTask {

    private final Context context;
    private final String targetId;
    private final String content;
    private final TaskCallback callback;
    private boolean success = false;

    public ReportTask(Context context, String targetId, String content, TaskCallback callback) {
        this.context = context;
        this.targetId = targetId;
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        try {
            JSONObject jData = new JSONObject();
            jData.put("action", "talk");
            jData.put("actionType", "report");
            jData.put("targetid", targetId);
            // The text is URL-encoded as UTF-8 before it is put into the JSON.
            jData.put("content", URLEncoder.encode(content, "UTF-8"));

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

    public boolean isSuccess() {
        return success;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            final JSONObject jResult = new JSONObject(result.toString());
            // Success is silent here, with no toast, so any confirmation is up to the callback;
            // only failures show a message.
            if (jResult.getString("result").equals("success")) {
                success = true;
            } else {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "신고하기 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A null result from a failed request makes result.toString() throw and lands here.
            e.printStackTrace();
            Toast.makeText(context, "신고하기 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Runs on every path, after success is set.
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
