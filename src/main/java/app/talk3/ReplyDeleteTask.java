/*
 * Asks the server to delete one reply and reports the outcome to the user and to a callback.
 * doInBackground builds a JSON request naming the reply by index, encrypts it with AesCipher keyed
 * by AppConfig.TOKEN, hex-encodes it and posts it as the single field v. The raw response text
 * becomes the argument of onPostExecute, which runs on the UI thread. There the response is
 * parsed, a toast is shown and success is set, and the callback fires last on every path.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;

public class ReplyDeleteTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final int replyIdx;
	private final TaskCallback callback;
	/**
	 * Stays false unless the server answers with result equal to success, so read it only after
	 * the callback fires.
	 */
	private boolean success;

	public ReplyDeleteTask(Context context, int replyIdx, TaskCallback callback) {
		super();

		this.context = context;
		this.replyIdx = replyIdx;
		this.callback = callback;

		success = false;
	}

	@Override
	protected Object doInBackground(Object... params) {

		try {
			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "replyDelete");
			data.put("idx", replyIdx);

			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			byte[] v = cipher.encrypt(data.toString());

			String encryptedValue = AesCipher.bytesToHex(v);

			HttpConnection httpConnection = new HttpConnection(context);
			httpConnection.setUrl("https://app.service.example/");
			httpConnection.setCookieSync(".service.example");
			httpConnection.setGZip(true);
			httpConnection.addPost("v", encryptedValue);
			httpConnection.run();

			return httpConnection.getResultHtml();

		} catch (Exception e) {
			// Any failure while building, encrypting or sending ends here, and the method returns
			// null instead of response text.
			e.printStackTrace();
		}


		return  null;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected void onPostExecute(Object params) {
		super.onPostExecute(params);
		
		try {


			// Non-JSON text or a missing result key throws into the catch, which shows the message
			// ending in .1. The .2 fallback appears only when the server reports failure without a
			// msg.
			JSONObject jsonObject = new JSONObject((String)params);

			if(jsonObject.getString("result").equals("success")){
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "댓글을 삭제하였습니다.", Toast.LENGTH_SHORT);
				}
				toast.show();
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "댓글 삭제 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "댓글 삭제 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}

	
}
