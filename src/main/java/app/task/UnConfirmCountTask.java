/*
 * Fetches from the server the number of interviews the user has not yet confirmed. The request
 * carries only the action fields, is encrypted with AesCipher under AppConfig.TOKEN, hex-encoded
 * and posted as "v". onPostExecute stores the count from a "success" reply and then always calls
 * the listener; failures show a toast only when the server sends a "msg".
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

//서버로부터 아직 확인하지 않은 인터뷰 수를 가져오는 class
public class UnConfirmCountTask extends AsyncTask {

    private final Context context;

    private final TaskCallback listener;
    private boolean success = false;
    /**
     * Starts at 0 and keeps that value when the reply fails or has no usable count.
     */
    private int unConfirmCnt = 0;

    public UnConfirmCountTask(Context context, TaskCallback listener) {
        this.context = context;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "interviewUnConfirmCnt");


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // The encrypted request is sent as hex text in a form field.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Any exception above makes the task return null instead of a body.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getUnConfirmCnt() {
        return unConfirmCnt;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                success = true;

                // optInt falls back to the current value, 0, when the key is missing or cannot be
                // read as a number.
                unConfirmCnt = jsonObject.optInt("unConfirmCnt", unConfirmCnt);
            } else {
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Parse errors, including a null result, are only logged; no toast is shown.
            e.printStackTrace();
        }

        // The listener runs whether the count was updated or not.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
