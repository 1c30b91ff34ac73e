/*
 * Asks the server for the current certification state and reports whether it is done, must be
 * requested, or failed. The request carries only the action fields, no user input, and is
 * encrypted, hex-encoded and posted as "v" like the other certification requests. The response
 * text is parsed on the main thread before this task is handed to the listener. Unlike the other
 * tasks, it copies certification and userMobile whenever the reply contains them, whatever the
 * result.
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

public class CertificationCheckTask extends AsyncTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_REQUEST = 2;
    /**
     * These values differ from the other certification tasks (failure is 3 here but 2 there), so
     * callers must compare against this class's own constants.
     */
    public static final int RESULT_FAILURE = 3;

    private final Context context;
    private final TaskCallback listener;


    private Certification2 certification;
    private String userMobile;
    private int result = RESULT_FAILURE;

    private String msg = "인증 확인 중 오류가 발생하였습니다.";


    public CertificationCheckTask(Context context, TaskCallback listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try{
            JSONObject postData = new JSONObject();
            postData.put("action", "certification2");
            postData.put("actionType", "check");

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
            // Empty text fails to parse later, leaving RESULT_FAILURE and the default message.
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

    public String getUserMobile(){
        return this.userMobile;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            JSONObject json = new JSONObject((String) result);

            if( json.has("msg") ){
                this.msg = json.optString("msg", this.msg);
            }

            // Set before result is read, so certification and userMobile can be filled even when
            // the result is a failure or the "result" key is missing.
            if(json.has("certification")) {
                this.certification = new Certification2(json.optJSONObject("certification"));
            }

            if(json.has("userMobile")) {
                this.userMobile = json.optString("userMobile", this.userMobile);
            }


            // Any value other than success or request keeps the RESULT_FAILURE default.
            if(json.getString("result").equals("success")) {
                this.result = RESULT_SUCCESS;
            } else if(json.getString("result").equals("request")){
                this.result = RESULT_REQUEST;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( this.listener != null ){
            this.listener.onTaskFinished(this);
        }
    }
}
