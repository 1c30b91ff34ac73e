/*
 * Reports a reply to the server and tells the user the outcome. doInBackground wraps the target id
 * and text in a JSON command, encrypts it with AesCipher under AppConfig.TOKEN, hex-encodes it and
 * posts it as form field "v". onPostExecute then parses the response on the UI thread, sets the
 * flag read by isSuccess and notifies the callback.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class ReplyReportTask extends AsyncTask {

    private final Context context;
    private final String targetId;
    private final String content;
    private final TaskCallback callback;
    /**
     * False until onPostExecute sees a "success" result, so it is only meaningful once the
     * callback has fired.
     */
    private boolean success = false;

    public ReplyReportTask(Context context, String targetId, String content, TaskCallback callback) {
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
            jData.put("actionType", "replyReport");
            jData.put("targetid", targetId);
            // The text is URL-encoded as UTF-8 before going into the JSON, so the server gets
            // percent-escaped content.
            jData.put("content", URLEncoder.encode(content, "UTF-8"));

            String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jData.toString()));

            CookieSyncManager.createInstance(context);

            final HashMap<String, String> cookies = new HashMap<>();
            cookies.put("v", v);

            HttpConnection hc = new HttpConnection(context);
            hc.setUrl("https://app.service.example/");
            hc.setCookieSync(".service.example");
            hc.setGZip(true);
            hc.addPost("v", v);
            hc.run();

            // Any exception returns null, which onPostExecute turns into a parse error.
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
            // A null result throws here and is caught below, which shows the message ending in
            // ".1". A non-success result shows the server's "msg" or the message ending in ".2".
            final JSONObject jResult = new JSONObject((String) result);
            if (jResult.getString("result").equals("success")) {
                Toast.makeText(context, "게시물을 신고하였습니다.", Toast.LENGTH_SHORT).show();
                success = true;
            } else {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "게시물 신고 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "게시물 신고 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
