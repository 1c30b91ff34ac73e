/*
 * Fetches a url, userid and passwd from the server for logging in on a PC and keeps them for the
 * caller. The request carries only the action fields, is encrypted with AesCipher under
 * AppConfig.TOKEN, hex-encoded and posted as "v". onPostExecute fills the three strings on a
 * "success" reply and then notifies the listener. Unlike the other tasks here it stays quiet on
 * failure unless the server sends a "msg".
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;

//PC 로그인에 필요한 url, userid, passwd 정보를 서버에서 가져오는 class
public class PcLoginInfoTask extends AsyncTask {

    private final Context context;

    private final TaskCallback listener;
    private boolean success = false;

    /**
     * The three values start as empty strings, so the getters never return null even when the
     * request fails.
     */
    private String url = "";
    private String userid = "";
    private String passwd = "";

    public PcLoginInfoTask(Context context, TaskCallback listener) {
        this.context = context;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "pcLoginInfo");


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // Hex encoding lets the encrypted payload go out as an ordinary form field.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Any exception above makes the task return null instead of a response body.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getUrl() {
        return url;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                // Each optString falls back to the current value, so a missing key leaves that
                // field as an empty string.
                url = jsonObject.optString("url", url);
                userid = jsonObject.optString("userid", userid);
                passwd = jsonObject.optString("passwd", passwd);
                success = true;
            } else {
                // Without a "msg" key a failure reply shows nothing at all.
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors, including a null result, are only logged, with no toast.
            e.printStackTrace();
        }

        // The listener is called whether or not the values were filled in.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
