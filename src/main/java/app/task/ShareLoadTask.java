/*
 * Requests the share string for one user id through an encrypted getShare call and stores it for
 * the listener. On result "success", the share field takes the reply's value and success becomes
 * true. On any other outcome, share keeps the empty string set in the constructor. Only a msg sent
 * by the server produces a toast; network and parse errors are just logged.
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

public class ShareLoadTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private String share;
    private boolean success;
    private final String userId;

    public ShareLoadTask(Context context, String userId, TaskCallback listener) {
        this.success = false;
        // Starting at "" makes getShare return an empty string, not null, when the request fails.
        this.share = "";
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "getShare");
            jsonObject.put("userid", this.userId);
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

    public String getShare() {
        return this.share;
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
                // The current value is the fallback, so a success reply without "share" still
                // leaves the empty string.
                this.share = jsonObject.optString("share", this.share);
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
