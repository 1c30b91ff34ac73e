/*
 * Sends a "rewrite" command for item idx with a latitude and longitude, behind a modal progress
 * dialog the user can cancel. onPreExecute creates and shows the dialog before doInBackground
 * posts the encrypted, hex-encoded JSON as field "v". The dialog is dismissed and the callback
 * called either in onPostExecute, which also sets the flag read by isSuccess, or in onCancelled if
 * the user cancels.
 */
package app.talk3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class RewriteTask extends AsyncTask {

    private final Context context;
    private final int idx;
    private final TaskCallback callback;
    private boolean success = false;
    /**
     * Created in onPreExecute, which AsyncTask runs before the other callbacks, so it is set by
     * the time onCancelled or onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    private final double latitude;
    private final double longitude;

    public RewriteTask(Context context, int idx, double latitude, double longitude, TaskCallback callback) {
        this.context = context;
        this.idx = idx;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        try {
            JSONObject jData = new JSONObject();
            jData.put("action", "talk");
            jData.put("actionType", "rewrite");
            jData.put("idx", idx);
            jData.put("latitude", latitude);
            jData.put("longitude", longitude);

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
        return null;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * After cancel(true), AsyncTask calls this instead of onPostExecute, so success stays false
     * and this method must dismiss the dialog and notify the callback itself.
     */
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            final JSONObject jResult = new JSONObject(result.toString());
            // Success shows no toast. Failures show the server's "msg" or the message ending in
            // ".2", and a null or unparsable result shows the one ending in ".1".
            if (jResult.getString("result").equals("success")) {
                success = true;
            } else {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "토크 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "토크 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        progressDialog.dismiss();
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    protected void onPreExecute () {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("데이터를 서버로 전송중입니다.");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) asks AsyncTask to interrupt the worker thread and routes the finish
                // to onCancelled.
                RewriteTask.this.cancel(true);
            }
        });
        progressDialog.show();
    }
}
