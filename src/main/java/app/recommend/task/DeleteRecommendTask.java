/*
 * Deletes one recommendation, identified by idx, on the server and reports the outcome on the UI
 * thread. doInBackground builds a JSON request, passes it through AesCipher keyed by
 * AppConfig.TOKEN, hex-encodes the bytes and posts them as the single field "v". onPostExecute
 * parses the reply, sets the success flag or shows a toast, and then notifies the listener, which
 * can read isSuccess().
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

public class DeleteRecommendTask extends AsyncTask {
    private final Context context;
    private final TaskCallback listener;
    private final int idx;
    /**
     * Stays false unless the reply's result is "success"; it is set in onPostExecute, so it is
     * only meaningful once the listener has been called.
     */
    private boolean success = false;

    public DeleteRecommendTask(Context context, int idx, TaskCallback listener) {
        this.context = context;
        this.idx = idx;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String result = "";

        try {
            JSONObject param = new JSONObject();
            param.put("action", "user");
            param.put("actionType", "recommendDelete");
            param.put("idx", String.valueOf(idx));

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
            // A null result makes object.toString() throw in onPostExecute, and that catch turns
            // it into the ".1" toast.
            result = null;
        }

        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        try {
            // A reply that is not JSON or has no "result" key also lands in the catch, so ".1"
            // marks an unreadable reply and ".2" a readable failure without "msg".
            JSONObject json = new JSONObject(object.toString());
            if (json.getString("result").equals("success")) {
                success = true;
            } else {
                if (json.has("msg")) {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "댓글 삭제 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "댓글 삭제 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Reached after both success and failure, so the caller is notified either way.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

}
