/*
 * Fetches three bookmark counts from the server in the background and keeps them for the caller.
 * doInBackground builds a JSON request, encrypts it with AesCipher keyed by AppConfig.TOKEN,
 * hex-encodes it and posts it as field "v". onPostExecute parses the reply on the main thread and
 * fills the count fields and the success flag, or shows a toast. It calls the listener last, so
 * callers should read the getters from onTaskFinished and not right after execute.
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

public class BookmarkCountTask extends AsyncTask {
    private int applicantCnt;
    private int companyCnt;
    private final Context context;
    private final TaskCallback listener;
    private int applicantGosuCnt;
    private boolean success;

    /**
     * Every count starts at 0 and success starts at false. These are the values the getters return
     * before completion or after any failure.
     */
    public BookmarkCountTask(Context context, TaskCallback listener) {
        this.success = false;
        this.applicantCnt = 0;
        this.companyCnt = 0;
        this.applicantGosuCnt = 0;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "bookmarkCnt");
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

    public int getBookmarkApplicantCnt() {
        return this.applicantCnt;
    }

    public int getBookmarkApplicantGosuCnt() {
        return this.applicantGosuCnt;
    }

    public int getBookmarkCompanyCnt() {
        return this.companyCnt;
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
                // optInt falls back to the current value, so a missing or non-numeric key leaves
                // that count at 0. For example, a success reply carrying only bookmarkCompanyCnt=3
                // gives company 3, applicant 0 and gosu 0.
                this.applicantCnt = jsonObject.optInt("bookmarkApplicantCnt", this.applicantCnt);
                this.companyCnt = jsonObject.optInt("bookmarkCompanyCnt", this.companyCnt);
                this.applicantGosuCnt = jsonObject.optInt("bookmarkApplicantGosuCnt", this.applicantGosuCnt);
                this.success = true;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "찜하기 숫자를 불러오는 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "찜하기 숫자를 불러오는 중 오류가 발생하였습니다.1", 0).show();
        }
        // This runs on every path, so the listener must check isSuccess before it trusts the
        // counts.
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
