/*
 * Reports the user given by targetId to the server, sending the report text with it.
 * doInBackground URL-encodes the text, puts it into a JSON request, encrypts that with AesCipher
 * under AppConfig.TOKEN, hex-encodes it and posts it as "v". onPostExecute marks success on a
 * "success" reply, otherwise shows a toast, and always calls the listener afterwards.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;

//대상 사용자에 대한 신고 내용을 서버에 전송하는 class
public class ReportTask extends AsyncTask {

    private final Context context;
    private final String targetId;
    private final String content;

    private final TaskCallback listener;
    private boolean success = false;

    public ReportTask(Context context, String targetId, String content, TaskCallback listener) {
        this.context = context;
        this.targetId = targetId;
        this.content = content;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "report");
            postDataJsonObj.put("targetid", targetId);
            // The text is URL-encoded before it goes into the JSON, so the server receives
            // percent-encoded UTF-8; for example "a b" is sent as "a+b".
            postDataJsonObj.put("content", URLEncoder.encode(content, "UTF-8"));


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // The encrypted bytes become hex text for the form field.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Returns the raw body, or null once any step above has thrown.
            return httpConnection.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // A null result throws on toString and ends in the catch, which shows the message
            // ending in "1".
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                success = true;
            } else {
                // Failure replies show the server's "msg" if present, else the fixed message
                // ending in "2".
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "신고하기 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "신고하기 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Runs after success and failure alike, so the listener must check isSuccess.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
