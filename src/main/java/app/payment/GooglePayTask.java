/*
 * Sends a purchase record to the shop server off the main thread and turns the server's JSON reply
 * into one of three result codes. doInBackground builds a JSON request, encrypts it with AesCipher
 * under AppConfig.TOKEN, posts it as hex next to the signature, and returns the raw response text.
 * onPostExecute then parses that text on the main thread, sets resultCode and notifies the
 * listener, which can read getResultCode from the task it is handed.
 */
package app.payment;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;

public class GooglePayTask extends AsyncTask {
    public static final int RESULT_CODE_FAILURE = 0;
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_DUPLICATE = 2;

    private final String payInfo;
    private final String signature;
    private final Context context;
    private final TaskCallback listener;

    /**
     * Starts at failure, so a null response, unparsable JSON or any result string other than
     * success or duplicate leaves the code at 0.
     */
    private int resultCode = RESULT_CODE_FAILURE;

    public GooglePayTask(Context context, String payInfo, String signature, TaskCallback listener) {
        this.context = context;
        this.payInfo = payInfo;
        this.signature = signature;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject postData = new JSONObject();

            postData.put("action", "googlePay");
            postData.put("payInfo", payInfo);
            postData.put("app", "shopapp");
            postData.put("version", 35);

            // The whole JSON request is encrypted and hex-encoded into a single value; only v and
            // signature are posted as form fields.
            String token = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(postData.toString()));
            HttpConnection conn = new HttpConnection(this.context);
            conn.setUrl("https://app.shopapp.example/");
            conn.setCookieSync(".shopapp.example");
            conn.setGZip(true);
            conn.addPost("v", token);
            conn.addPost("signature", signature);
            conn.run();
            return conn.getResultHtml();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception. onPostExecute then gets null, its parse fails inside
        // the try, and resultCode stays at failure.
        return null;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            JSONObject rst = new JSONObject((String) o);
            // A reply without a result key makes getString throw, which is caught below and also
            // leaves the failure code.
            if (rst.getString("result").equals("success")) {
                resultCode = RESULT_CODE_SUCCESS;
            }
            else if (rst.getString("result").equals("duplicate")) {
                resultCode = RESULT_CODE_DUPLICATE;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (listener != null) {
            // Called on every outcome, so the listener must check getResultCode rather than assume
            // success.
            listener.onTaskFinished(this);
        }
    }
}
