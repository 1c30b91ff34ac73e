/*
 * Sends an encrypted interviewConfirm request for one target id in the background. On result
 * "success" it keeps the reply's confirmYN and confirmDate strings. Both stay null until then, and
 * the getters return whatever onPostExecute stored. Errors show as toasts and the listener is
 * called on every path, so the caller should check isSuccess before using the two values.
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

public class InterviewConfirmTask extends AsyncTask {
    private final Context context;
    /**
     * The constructor leaves this field null, and it is set only by a successful reply.
     */
    private String confirmDate;
    private String confirmYN;
    private final TaskCallback listener;
    private final String targetId;
    private boolean success;

    public InterviewConfirmTask(Context context, String targetId, TaskCallback listener) {
        this.success = false;
        this.context = context;
        this.targetId = targetId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "interviewConfirm");
            jsonObject.put("targetid", this.targetId);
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

    public String getConfirmDate() {
        return this.confirmDate;
    }

    public String getConfirmYN() {
        return this.confirmYN;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
                // success is set before the optional fields are read. A success reply missing
                // either key still counts as success, with that field null.
                this.success = true;
                // optString with a null fallback returns null when the key is absent, so callers
                // must handle null even after success.
                this.confirmYN = jsonObject.optString("confirmYN", null);
                this.confirmDate = jsonObject.optString("confirmDate", null);
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "지원자 확인 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "지원자 확인 중 오류가 발생하였습니다.1", 0).show();
        }
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
