/*
 * Posts a reply, with its location and parent ids, to the server and turns the JSON response into
 * one of three result codes. doInBackground builds the command from the Reply fields, encrypts and
 * hex-encodes it and posts it as field "v". onPostExecute refreshes CurrentUser's dotori when the
 * response carries one, shows a toast and sets resultCode, which callers read through
 * getResultCode in onTaskFinished.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;
import app.talk2.Reply;
import app.task.TaskCallback;

public class ReplyWriteTask extends AsyncTask {

    public final static int RESULT_CODE_FAILURE = 0;
    public final static int RESULT_CODE_SUCCESS = 1;
    public final static int RESULT_CODE_CHARGE = 2;

    /**
     * Starts at RESULT_CODE_FAILURE and keeps that value on any error or unknown result; only
     * "success" and "charge" responses change it.
     */
    private int resultCode = RESULT_CODE_FAILURE;
    private final Context context;
    private final Reply reply;
    private final TaskCallback callback;

    public ReplyWriteTask(Context context, Reply reply, TaskCallback callback) {
        this.context = context;
        this.reply = reply;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        try {
            JSONObject jData = new JSONObject();
            jData.put("action", "talk");
            jData.put("actionType", "replyWrite");
            jData.put("content", URLEncoder.encode(reply.content, "UTF-8"));
            jData.put("latitude", reply.latitude);
            jData.put("longitude", reply.longitude);
            jData.put("pIdx", reply.pIdx);
            // -1 marks an absent cPIdx or idx; those keys are left out of the JSON rather than
            // sent as -1.
            if (reply.cPIdx != -1) {
                jData.put("cPIdx", reply.cPIdx);
            }
            if (reply.idx != -1) {
                jData.put("idx", reply.idx);
            }

            String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jData.toString()));

            HttpConnection hc = new HttpConnection(context);
            hc.setUrl("https://app.service.example/");
            hc.setCookieSync(".service.example");
            hc.setGZip(true);
            hc.addPost("v", v);
            hc.run();

            return hc.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request returns null; result.toString() below then throws, and the catch shows
        // the message ending in ".1".
        return null;
    }

    public int getResultCode() {
        return resultCode;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            final JSONObject jResult = new JSONObject(result.toString());
            // The dotori value is copied before the result is checked, so a "charge" or failed
            // response that carries it still updates CurrentUser.
            if (jResult.has("dotori")) {
                CurrentUser.getInstance().dotori = jResult.getInt("dotori");
            }
            if (jResult.getString("result").equals("success")) {
                // For each result the server's "msg" takes precedence over the built-in text.
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "댓글을 등록하였습니다.", Toast.LENGTH_SHORT).show();
                }
                resultCode = RESULT_CODE_SUCCESS;
            } else if (jResult.getString("result").equals("charge")) {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "도토리가 부족하여 댓글을 등록할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                resultCode = RESULT_CODE_CHARGE;
            } else {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "댓글 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "댓글 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
