/*
 * Asks the server whether the current user has paid to view the contact details of the user named
 * by targetId, and keeps the answer for the caller. doInBackground builds a JSON request, encrypts
 * it with AesCipher keyed by AppConfig.TOKEN, hex-encodes it and posts it as field "v". The
 * response text then goes to onPostExecute on the UI thread, which parses it, sets contactPaid and
 * success or shows a toast, and finally calls the listener. Both flags stay false until then, so
 * read them only from onTaskFinished.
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

//대상 사용자의 연락처 열람 결제 여부를 서버에서 확인하는 class
//결과는 isContactPaid 값으로 보관한다.
public class ContactPaidTask2 extends AsyncTask {

    private final Context context;
    private final String targetId;

    private final TaskCallback listener;
    private boolean success = false;
    private boolean contactPaid = false;

    public ContactPaidTask2(Context context, String targetId, TaskCallback listener) {
        this.context = context;
        this.targetId = targetId;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "isContactPaid");
            postDataJsonObj.put("targetid", targetId);


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            // The encrypted bytes are turned into hex text so they can travel as an ordinary form
            // field.
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Any exception while building, encrypting or sending ends in the catch below, and the
            // task then yields null.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isContactPaid() {
        return contactPaid;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // A null result makes toString throw here, which falls into the catch and shows the
            // message ending in "1".
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                // A success reply without the "isContactPaid" key counts as not paid.
                contactPaid = jsonObject.optBoolean("isContactPaid", false);
                success = true;
            } else {
                // The server's own message is preferred; otherwise the fixed text ends in "2", so
                // the suffix tells a reported failure (2) apart from a parse or network failure
                // (1).
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "연락처 확인 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "연락처 확인 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // The callback fires on every path, including failures, so the listener must check
        // isSuccess before using the result.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
