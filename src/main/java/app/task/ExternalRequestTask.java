/*
 * Posts an encrypted externalRequest for one target id in the background and records only whether
 * the server answered with result "success". onPostExecute shows a toast only when the reply
 * carries a msg, and it has no fixed fallback text. Network and parse failures are logged
 * silently. The listener is still called on every path, so the caller should read isSuccess to
 * learn the outcome.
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

public class ExternalRequestTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final String targetId;
    private boolean success;

    public ExternalRequestTask(Context context, String targetId, TaskCallback taskCallback) {
        this.success = false;
        this.context = context;
        this.targetId = targetId;
        this.listener = taskCallback;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "externalRequest");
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

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            final JSONObject jsonObject = new JSONObject(o.toString());
            // Any other result without a msg falls through with no feedback, and success stays
            // false.
            if (jsonObject.getString("result").equals("success")) {
               this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
