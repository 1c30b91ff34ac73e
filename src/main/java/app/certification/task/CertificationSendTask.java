/*
 * Asks the server to send a one-time code to a mobile number, passing a signature along, and
 * reports success or failure. doInBackground posts the encrypted, hex-encoded JSON request and
 * returns the response text, or an empty string on any exception. onPostExecute parses it on the
 * main thread and then hands this task to the listener. There are only two outcomes: success with
 * a certification built from the reply, or failure with the server's message or the default one.
 */
package app.certification.task;

import android.content.Context;
import android.os.AsyncTask;

import com.privafen.app.certification2.model.Certification2;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class CertificationSendTask extends AsyncTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context context;
    private final TaskCallback listener;
    private final String mobile;
    private final String signature;


    private Certification2 certification;
    /**
     * Left unchanged unless the reply parses and its "result" equals success.
     */
    private int result = RESULT_FAILURE;

    private String msg = "인증번호 발송 중 오류가 발생하였습니다.";


    public CertificationSendTask(Context context, String mobile, String signature, TaskCallback listener){
        this.context = context;

        this.mobile = mobile;
        this.signature = signature;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            JSONObject postData = new JSONObject();
            postData.put("action", "certification2");
            postData.put("actionType", "send");

            postData.put("mobile", this.mobile);
            postData.put("signature", this.signature);

            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encrypted = aesCipher.encrypt(postData.toString());
            String hex = AesCipher.bytesToHex(encrypted);

            //서버로 전송 후 결과
            HttpConnection http = new HttpConnection(this.context);
            http.setUrl("https://app.service.example/");
            http.setCookieSync(".service.example");
            http.setGZip(true);
            http.addPost("v",hex);
            http.run();
            return http.getResultHtml();
        }catch (Exception e){
            // Empty text fails to parse in onPostExecute, so the task reports failure with the
            // default message.
            return "";
        }
    }



    public Certification2 getCertification(){
        return this.certification;
    }


    public String getMsg(){
        return this.msg;
    }
    public int getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            JSONObject json = new JSONObject((String) result);

            if( json.has("msg") ){
                this.msg = json.optString("msg", this.msg);
            }


            // certification is assigned only here, so getCertification returns null after any
            // failure.
            if(json.getString("result").equals("success")) {
                this.certification = new Certification2(json.optJSONObject("certification"));
                this.result = RESULT_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after parsing whether or not it succeeded.
        if( this.listener != null ){
            this.listener.onTaskFinished(this);
        }
    }
}
