/*
 * Asks the server to delete one talk by index and reports back only through isSuccess and the
 * callback. doInBackground sends the encrypted, hex-encoded request as post field v and hands the
 * response text to onPostExecute on the UI thread. Success is silent, while failures show a toast
 * that uses the server's msg when one is present.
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

public class TalkDeleteTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final int talkIdx;
	private final TaskCallback callback;
	/**
	 * True only when the response parsed and its result was success.
	 */
	private boolean success;

	public TalkDeleteTask(Context context, int talkIdx, TaskCallback callback) {
		super();

		this.context = context;
		this.talkIdx = talkIdx;
		this.callback = callback;

		success = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "delete");
			data.put("idx", talkIdx);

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
			e.printStackTrace();
		}

		return null;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected void onPostExecute(Object params) {
		super.onPostExecute(params);
		try {


			// A null result from doInBackground throws on toString and is handled by the catch
			// with the .1 message.
			JSONObject jsonObject = new JSONObject(params.toString());

			if(jsonObject.getString("result").equals("success")){
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "토크 삭제 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "토크 삭제 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		// Runs after success is settled on every path, so the callback can branch on isSuccess().
		if (callback != null) {
			callback.onTaskFinished(this);
		}

	}

}
