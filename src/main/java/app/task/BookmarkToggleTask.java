/*
 * Sends a bookmark request for one target id together with the isBookmark flag. The JSON is
 * encrypted with AesCipher, hex-encoded and posted as field "v" in the background. onPostExecute
 * parses the reply on the main thread and sets success only when result is "success"; any other
 * outcome shows a toast. It then always calls the listener, which should check isSuccess.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.task.TaskCallback;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.config.AppConfig;

import org.json.JSONObject;

public class BookmarkToggleTask extends AsyncTask {
    private final Context context;
    private boolean isBookmark;
    private final TaskCallback listener;
    private final String targetId;
    private boolean success;

    public BookmarkToggleTask(Context context, String targetId, boolean isBookmark, TaskCallback listener) {
        this.success = false;
        this.context = context;
        this.targetId = targetId;
        this.isBookmark = isBookmark;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "bookmark");
            jsonObject.put("targetid", this.targetId);
            // The flag is put as a JSON boolean, exactly as it was given to the constructor. The
            // task itself never changes isBookmark.
            jsonObject.put("isBookmark", isBookmark);
            final String bytesToHex = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jsonObject.toString()));
            final HttpConnection httpConnection = new HttpConnection(this.context);
            httpConnection.setUrl("https://app.portal.example/");
            httpConnection.setCookieSync(".portal.example");
            httpConnection.setGZip(true);
            httpConnection.addPost("v", bytesToHex);
            httpConnection.run();
            return httpConnection.getResultHtml();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            // A null from doInBackground or a body that is not JSON throws here. Control goes to
            // the catch, which shows the text ending in 1.
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
               this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "찜하기 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "찜하기 중 오류가 발생하였습니다.1", 0).show();
        }
        // The listener is copied to a local and null-checked, so a task built with a null listener
        // just skips the callback.
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
