/*
 * Sends the server a yes-or-no interview choice for the user given by targetId. doInBackground
 * puts the "interview" action and the isInterview flag into JSON, encrypts it with AesCipher under
 * AppConfig.TOKEN, hex-encodes it and posts it as field "v". onPostExecute runs on the UI thread,
 * turns a "success" reply into success = true, shows a toast on any other outcome, and then always
 * notifies the listener.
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

//대상 사용자에 대한 인터뷰 여부를 서버에 전송하는 class
public class InterviewTask extends AsyncTask {

    private final Context context;
    private final String targetId;
    private boolean interview;

    private final TaskCallback listener;
    private boolean success = false;

    public InterviewTask(Context context, String targetId, boolean interview, TaskCallback listener) {
        this.context = context;
        this.targetId = targetId;
        this.interview = interview;

        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("action", "user");
            postDataJsonObj.put("actionType", "interview");
            postDataJsonObj.put("targetid", targetId);
            // The boolean is stored as a JSON boolean, not as text.
            postDataJsonObj.put("isInterview", interview);


            String postData = "";
            AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
            byte[] encodedData = aesCipher.encrypt(postDataJsonObj.toString());

            // Hex text keeps the encrypted bytes usable as a plain form value.
            postData = AesCipher.bytesToHex(encodedData);

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.service.example/");
            httpConnection.setCookieSync(".service.example");
            httpConnection.setGZip(true);

            httpConnection.addPost("v", postData);

            httpConnection.run();

            // Returns the raw response body; on any exception the method falls through and returns
            // null instead.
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
            // If the background step returned null, toString throws here and the catch shows the
            // "1" message.
            JSONObject jsonObject = new JSONObject(result.toString());

            if (jsonObject.getString("result").equals("success")) {
                success = true;
            } else {
                // A reply that is not "success" shows the server's "msg" when present, else the
                // fixed text ending in "2".
                if (jsonObject.has("msg"))
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "지원하기 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "지원하기 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        // Reached after both success and failure, so callers tell them apart only through
        // isSuccess.
        if (listener != null)
            listener.onTaskFinished(this);
    }
}
