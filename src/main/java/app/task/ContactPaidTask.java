/*
 * Posts an encrypted contactPaid request for one target id in the background and turns the reply
 * into a three-way result code. onPostExecute first copies any dotori value into the shared
 * CurrentUser singleton. It then maps result "success" to 0 and "charge" to 1; any other result
 * keeps the -1 failure code and shows a toast. The listener is always called last and should
 * branch on getResultCode.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.task.TaskCallback;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.config.AppConfig;
import app.model.CurrentUser;

import org.json.JSONObject;

public class ContactPaidTask extends AsyncTask {
    /**
     * The constructor sets FAILURE as the default, and it stays unless the reply's result matches
     * one of the two known strings.
     */
    public static final int RESULT_CODE_CHARGE = 1;
    public static final int RESULT_CODE_FAILURE = -1;
    public static final int RESULT_CODE_SUCCESS = 0;
    private final Context context;
    private final TaskCallback listener;
    private int resultCode;
    private final String targetId;

    public ContactPaidTask(Context context, String targetId, TaskCallback listener) {
        this.resultCode = ContactPaidTask.RESULT_CODE_FAILURE;
        this.context = context;
        this.targetId = targetId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user");
            jsonObject.put("actionType", "contactPaid");
            jsonObject.put("targetid", this.targetId);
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

    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        try {
            final JSONObject jsonObject = new JSONObject(o.toString());
            // The dotori update happens before the result is checked, so a "charge" or failed
            // reply that includes dotori still overwrites CurrentUser's value. If dotori is not
            // numeric, getInt throws, control goes to the catch, and the code stays -1.
            if (jsonObject.has("dotori")) {
                CurrentUser.getInstance().dotori = jsonObject.getInt("dotori");
            }
            if (jsonObject.getString("result").equals("success")) {
                this.resultCode = ContactPaidTask.RESULT_CODE_SUCCESS;
            } else if (jsonObject.getString("result").equals("charge")) {
                this.resultCode = ContactPaidTask.RESULT_CODE_CHARGE;
            } else if (jsonObject.has("msg")) {
                Toast.makeText(this.context, jsonObject.getString("msg"), 0).show();
            } else {
                Toast.makeText(this.context, "연락처 확인 중 오류가 발생하였습니다.2", 0).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this.context, "연락처 확인 중 오류가 발생하였습니다.1", 0).show();
        }
        final TaskCallback listener = this.listener;
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
