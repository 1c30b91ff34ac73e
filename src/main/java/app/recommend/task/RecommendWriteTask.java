/*
 * Posts a new recommendation for targetId, with a relation label and free text, and reports the
 * outcome as one of three result codes. doInBackground URL-encodes the two text fields, wraps them
 * in JSON, encrypts and hex-encodes the request and posts it as field "v". onPostExecute reads the
 * reply on the UI thread, updates the current user's dotori balance if the reply contains one,
 * sets resultCode and then calls the listener.
 */
package app.recommend.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;

public class RecommendWriteTask extends AsyncTask {
    /**
     * Values returned by getResultCode(): SUCCESS for result "success", CHARGE for "charge", and
     * FAILURE for any other result or an unreadable reply.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_CHARGE = 1;
    public static final int RESULT_CODE_FAILURE = -1;
    /**
     * Public and mutable, but read only when doInBackground builds the request; later changes are
     * not sent.
     */
    public String relation;
    public String content;
    private final Context context;
    private final TaskCallback listener;
    private final String targetId;
    /**
     * Starts as FAILURE, so every path that does not match "success" or "charge" reports failure.
     */
    private int resultCode = RESULT_CODE_FAILURE;

    public RecommendWriteTask(Context context, String targetId, String relation, String content, TaskCallback listener) {
        this.context = context;
        this.targetId = targetId;
        this.relation = relation;
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String result = "";

        try {
            JSONObject param = new JSONObject();
            param.put("action", "user");
            param.put("actionType", "recommendWrite");
            param.put("targetid", targetId);
            // Both text fields are URL-encoded as UTF-8 before they go into the JSON, so "a b"
            // becomes "a+b". A null value throws here and leads to the ".1" toast.
            param.put("relation", URLEncoder.encode(relation, "UTF-8"));
            param.put("content", URLEncoder.encode(content, "UTF-8"));

            AesCipher cipher = new AesCipher(AppConfig.TOKEN);
            String params = AesCipher.bytesToHex(cipher.encrypt(param.toString()));
            HttpConnection http = new HttpConnection(context);
            http.setUrl("https://app.talkboard.example/");
            http.setCookieSync(".talkboard.example");
            http.setGZip(true);
            http.addPost("v", params);
            http.run();
            result = http.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        try {
            JSONObject json = new JSONObject(object.toString());
            // The balance is copied before the result is checked, so it updates even on a "charge"
            // or failure reply that includes it.
            if (json.has("dotori")) {
                CurrentUser.getInstance().dotori = json.getInt("dotori");
            }
            if (json.getString("result").equals("success")) {
                resultCode = RESULT_CODE_SUCCESS;
            } else if (json.getString("result").equals("charge")) {
                resultCode = RESULT_CODE_CHARGE;
            } else {
                if (json.has("msg")) {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "댓글 작성 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "댓글 작성 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // The listener runs for every outcome and should branch on getResultCode().
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
