/*
 * Loads one user record by id through an encrypted getUser request and hands it to the listener as
 * a new User. doInBackground posts the request. On result "success", onPostExecute builds the User
 * from the reply's "user" object and sets success; otherwise it shows a toast. getUser stays null
 * until a successful reply, and the listener is always called last.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.task.TaskCallback;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.config.AppConfig;
import app.model.User;

import org.json.JSONObject;

public class UserLoadTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final String userId;
    private User user;
    private boolean success;

    /**
     * Only the id is taken from the given User, which is not stored, and a null user throws
     * NullPointerException here. The object that getUser returns later is a new instance built
     * from the response.
     */
    public UserLoadTask(Context context, User user, TaskCallback taskCallback) {
        this(context, user.userid, taskCallback);
    }

    public UserLoadTask(Context context, String userId, TaskCallback listener) {
        this.success = false;
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "getUser");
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

    public User getUser() {
        return this.user;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
                // optJSONObject yields null when "user" is missing or not an object, and that null
                // is passed to the User constructor as is.
                this.user = new User(jsonObject.optJSONObject("user"));
                this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "정보를 가져오는 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "정보를 가져오는 중 오류가 발생하였습니다.1", 0).show();
        }
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
