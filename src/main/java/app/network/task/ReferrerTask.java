/*
 * Sends a referrer report to the server in the background, with no dialog, and tells the listener
 * when the reply arrives. The JSON payload holds the device id, email, app version, type and
 * referrer. It is encrypted with AppConfig.TOKEN and posted hex-encoded in the "v" field. The
 * reply text is never inspected; only completion is signalled.
 */
package app.network.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.util.AppUtils;

import org.json.JSONObject;

public class ReferrerTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private String type;
    private String referrer;
    private final TaskCallback listener;

    public ReferrerTask(Context context, String type, String referrer, TaskCallback listener) {
        this.context = context;
        this.type = type;
        this.referrer = referrer;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestReferrer(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    protected String requestReferrer(Void... params) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            // getDeviceId can throw, for example when a required permission is missing. Either an
            // exception or a null value makes the code fall back to ANDROID_ID.
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String email = AppUtils.getEmail(context);
            int version = AppUtils.getAppVersion(context);

            JSONObject vObj = new JSONObject();
            vObj.put("action", "referrer");
            vObj.put("deviceId", deviceId);
            vObj.put("email", email);
            vObj.put("app", "sampleapp");
            vObj.put("version", version);
            vObj.put("type", type);
            vObj.put("referrer", referrer);

            AesCipher cipher = new AesCipher(AppConfig.TOKEN);
            byte[] encrypted = cipher.encrypt(vObj.toString());
            String hex = AesCipher.bytesToHex(encrypted);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://server.example/");
            httpConnection.setCookieSync(".server.example");
            httpConnection.setGZip(true);
            httpConnection.addPost("v", hex);
            httpConnection.run();

            String result = httpConnection.getResultHtml();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * The result is ignored and the listener is only told the task completed. Without an
     * onCancelled override, a cancelled task never reaches this call.
     */
    protected void handleResponse(final String result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

}
