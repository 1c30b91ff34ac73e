/*
 * Fetches three counters, defaultCnt, confirmCnt and skipCnt, through an encrypted interviewCnt
 * request and keeps them for the caller. The request runs in doInBackground. onPostExecute parses
 * the reply on the main thread and either copies the counts and sets success, or shows a toast. It
 * then notifies the listener, which reads the getters. Before completion or after a failure, every
 * getter returns 0.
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

public class InterviewCountTask extends AsyncTask {
    private final Context context;
    private int confirmCnt;
    private int defaultCnt;
    private final TaskCallback listener;
    private int skipCnt;
    private boolean success;

    public InterviewCountTask(Context context, TaskCallback listener) {
        this.defaultCnt = 0;
        this.confirmCnt = 0;
        this.skipCnt = 0;
        this.success = false;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "interviewCnt");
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

    public int getConfirmCnt() {
        return this.confirmCnt;
    }

    public int getDefaultCnt() {
        return this.defaultCnt;
    }

    public int getSkipCnt() {
        return this.skipCnt;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            // If doInBackground failed, o is null and o.toString() throws. The catch then shows
            // the text ending in 1 and all counts stay 0.
            final JSONObject jsonObject = new JSONObject(o.toString());
            if (jsonObject.getString("result").equals("success")) {
                // Each optInt uses the current value as its fallback, so a key missing from a
                // success reply leaves that count at 0. For example, {result:"success",
                // confirmCnt:2} gives default 0, confirm 2, skip 0.
                this.defaultCnt = jsonObject.optInt("defaultCnt", this.defaultCnt);
                this.confirmCnt = jsonObject.optInt("confirmCnt", this.confirmCnt);
                this.skipCnt = jsonObject.optInt("skipCnt", this.skipCnt);
                this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "지원자 불러오기 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "지원자 불러오기 중 오류가 발생하였습니다.1", 0).show();
        }
        // This runs after the try/catch, so the caller is notified on success and on every failure
        // path.
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
