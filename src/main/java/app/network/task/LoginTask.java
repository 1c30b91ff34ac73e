/*
 * Runs a login request off the main thread while a progress dialog is shown, then reports the
 * outcome through a result code. doInBackground builds a JSON of device and account details,
 * encrypts it with AppConfig.TOKEN as the key, hex-encodes it and posts it together with registId.
 * onPostExecute parses the reply, merges it into the shared CurrentUser on success and shows a
 * toast in the other cases. The normal path and the cancel path both dismiss the dialog and call
 * the listener, which can then read getResultCode.
 */
package app.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;
import app.util.AppUtils;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, String> {

    /**
     * These are the values of resultCode. FAILURE is the starting value and stays set for block,
     * failure, unknown and unparsable replies.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_JOIN = 1;
    public static final int RESULT_CODE_FAILURE = 2;

    private final Context context;
    private final String registId;
    private final TaskCallback listener;
    private ProgressDialog progressDialog;
    /**
     * Shared user singleton that a success reply is merged into.
     */
    private final CurrentUser userInfo = CurrentUser.getInstance();

    private int resultCode = RESULT_CODE_FAILURE;

    public LoginTask(Context context, String registId, TaskCallback listener) {
        this.context = context;
        this.registId = registId;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("프로필 정보를 불러오는 중입니다..");
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
                // onCancelled is where the dialog is dismissed on this path.
                cancel(true);
            }
        });
        progressDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        return requestLogin(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Any exception, such as a failed connection or a null operator string, is printed and becomes
     * a null result. handleResponse then fails to parse that null.
     */
    protected String requestLogin(Void... params) {
        try {
            String product = Build.PRODUCT;
            if (product == null) {
                product = "android";
            }
            int version = AppUtils.getAppVersion(context);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String mobile = AppUtils.getMobile(context);
            // The SIM operator code is matched by substring to pick a carrier label. If nothing
            // matches, the label stays empty.
            String operator = telephonyManager.getSimOperator();
            String mobileCompany = "";

            if (operator.contains("05")) { // SKT
                mobileCompany = "SKT";
            } else if (operator.contains("08") || operator.contains("02") || operator.contains("04")) { // KT
                mobileCompany = "KT";
            } else if (operator.contains("06")) { // LGT
                mobileCompany = "LGT";
            }

            String email = AppUtils.getEmail(context);
            boolean hasAutoFocus = AppUtils.hasAutoFocus();

            JSONObject vObj = new JSONObject();
            vObj.put("action", "login");
            vObj.put("deviceId", deviceId);
            vObj.put("email", email);
            vObj.put("latitude", AppConfig.latitude);
            vObj.put("longitude", AppConfig.longitude);
            vObj.put("mobileCompany", mobileCompany);
            vObj.put("mobile", mobile);
            vObj.put("device", product);
            vObj.put("app", "sampleapp");
            vObj.put("version", version);
            vObj.put("deviceInfo", hasAutoFocus ? "autoFocusY" : "autoFocusN");

            // The payload is encrypted with the token that SetupTask.saveToken stores. It is sent
            // as one hex string in the "v" field, next to the plain registId.
            AesCipher cipher = new AesCipher(AppConfig.TOKEN);
            byte[] encrypted = cipher.encrypt(vObj.toString());
            String hex = AesCipher.bytesToHex(encrypted);

            HttpConnection conn = new HttpConnection(context);
            conn.setUrl("https://server.example/");
            conn.setCookieSync(".server.example");
            conn.setGZip(true);
            conn.addPost("v", hex);
            conn.addPost("registId", registId);
            conn.run();

            String result = conn.getResultHtml();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleResponse(final String result) {
        // This calls the base onPostExecute directly because this method stands in for the
        // override.
        super.onPostExecute(result);

        try {
            JSONObject resObj = new JSONObject(result);
            // A reply without a "result" key throws here and goes to the catch, which shows the
            // ".1" error toast. A "block" reply without "msg" fails the same way.
            if (resObj.getString("result").equals("success")) {
                userInfo.updateFromJson(resObj);
                resultCode = RESULT_CODE_SUCCESS;
            } else if (resObj.getString("result").equals("join")) {
                resultCode = RESULT_CODE_JOIN;
            } else if (resObj.getString("result").equals("block")) {
                Toast.makeText(context, resObj.getString("msg"), Toast.LENGTH_SHORT).show();
            } else if (resObj.getString("result").equals("failure")) {
                if (resObj.has("msg")) {
                    Toast.makeText(context, resObj.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "접속 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "접속 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "접속 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // This runs after both the success branches and the error branches, so the dialog always
        // closes and the listener always hears that the task finished.
        progressDialog.dismiss();
        if (listener != null) {
            listener.onTaskFinished(this);
        }

    }

    public int getResultCode() {
        return resultCode;
    }
}
