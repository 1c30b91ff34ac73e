/*
 * Sends an entered one-time code and an index to the server for checking, off the main thread,
 * then sorts the reply into one of four outcomes. doInBackground builds a JSON request, encrypts
 * and hex-encodes it, posts it, and returns the raw response text. onPostExecute parses that text
 * on the main thread, fills result, msg and certification, and then passes this task to the
 * listener. The getters hold meaningful values only once onTaskFinished has fired.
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

public class CertificationAuthTask extends AsyncTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_EMPTY = 3;
    public static final int RESULT_INVALID = 4;

    private final Context context;
    private final TaskCallback listener;
    private final String otp;
    private final int idx;


    private Certification2 certification;
    /**
     * Stays RESULT_FAILURE when the reply is empty, cannot be parsed, lacks "result", or carries a
     * value other than success, empty or invalid.
     */
    private int result = RESULT_FAILURE;

    private String msg = "인증번호 확인 중 오류가 발생하였습니다.";


    public CertificationAuthTask(Context context, int idx, String otp, TaskCallback listener){
        this.context = context;

        this.idx = idx;
        this.otp = otp;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            JSONObject postData = new JSONObject();
            postData.put("action", "certification2");
            postData.put("actionType", "auth");

            postData.put("idx", idx);
            postData.put("otp", otp);

            // The JSON text is encrypted with a cipher keyed by AppConfig.TOKEN and travels as a
            // hex string in the single "v" post field.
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
            // An empty string cannot be parsed as JSON in onPostExecute, so this path ends as
            // RESULT_FAILURE with the default message.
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

            // msg is read before result is checked, so a server message replaces the default even
            // when the outcome is a failure.
            if( json.has("msg") ){
                this.msg = json.optString("msg", this.msg);
            }

            if(json.getString("result").equals("success")) {
                this.certification = new Certification2(json.optJSONObject("certification"));
                this.result = RESULT_SUCCESS;
            } else if(json.getString("result").equals("empty")){
                this.result = RESULT_EMPTY;
            } else if(json.getString("result").equals("invalid")){
                this.result = RESULT_INVALID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on every path, including parse failures, so the caller is always notified.
        if( this.listener != null ){
            this.listener.onTaskFinished(this);
        }
    }
}
