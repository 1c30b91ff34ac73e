/*
 * Sends an encrypted interviewStatus update with a target id and a status string, then reports
 * only whether the server replied with result "success". doInBackground builds and posts the
 * request. onPostExecute parses the reply on the main thread and, on failure, shows the server's
 * msg or a fixed error text. It always calls the listener last.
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

public class InterviewStatusTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final String status;
    private final String targetId;
    private boolean success;

    public InterviewStatusTask(Context context, String targetId, String status, TaskCallback listener) {
        this.success = false;
        this.context = context;
        this.targetId = targetId;
        this.status = status;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "interviewStatus");
            jsonObject.put("targetid", this.targetId);
            // status is passed through unchanged and is not checked against any set of values
            // here, so acceptance is decided by the server.
            jsonObject.put("status", this.status);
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
            // A null o (from an exception in doInBackground) or a body that is not JSON throws
            // here. The catch below handles it with the text ending in 1.
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
               this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "지원 상태 수정 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "지원 상태 수정 중 오류가 발생하였습니다.1", 0).show();
        }
        // The listener is read into a local and null-checked, so passing null simply skips the
        // callback.
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
