/*
 * Fetches the recommendations for targetId from the server and loads them into a RecommendList.
 * doInBackground sends an encrypted, hex-encoded JSON request as POST field "v", the same way the
 * other recommend tasks do. onPostExecute runs on the UI thread, parses the reply and fills the
 * list. It then calls the listener, which reads isSuccess() and getRecommendArrayList() to get the
 * result.
 */
package app.recommend.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.relation.RecommendList;

public class RecommendListTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final String targetId;
    private boolean success = false;

    /**
     * Not final because a new list is created on success when the constructor was given null.
     */
    private RecommendList recommendList;

    public RecommendListTask(Context context, String targetId, RecommendList recommendList, TaskCallback listener) {
        this.context = context;
        this.targetId = targetId;
        this.recommendList = recommendList;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String result = "";

        try {
            JSONObject param = new JSONObject();
            param.put("action", "user");
            param.put("actionType", "recommendList");
            param.put("targetid", targetId);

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
            // With a null result, onPostExecute fails on object.toString() and shows the ".1"
            // toast.
            result = null;
        }

        return result;
    }

    /**
     * Returns the caller's own instance, refilled in place, if one was passed in. Otherwise it is
     * null until a successful reply creates a list.
     */
    public RecommendList getRecommendArrayList() {
        return recommendList;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        try {
            JSONObject json = new JSONObject(object.toString());
            if (json.getString("result").equals("success")) {
                // Reusing the passed list keeps any reference the caller already holds pointing at
                // the fresh data. clearValue() removes the old entries first, so a reload does not
                // add items twice.
                if (recommendList == null) {
                    recommendList = new RecommendList();
                } else {
                    recommendList.clearValue();
                }
                // optJSONArray returns null rather than throwing when "items" is missing.
                recommendList.updateFromJson(json.optJSONArray("items"));

                // Set only after the list has been filled, so a parse failure inside
                // updateFromJson leaves success false.
                success = true;
            } else {
                if (json.has("msg")) {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "댓글 목록을 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "댓글 목록을 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Called on every outcome; on failure the list may already have been cleared.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
