/*
 * Requests the getLastContent action, which sends no index, and exposes the returned item as a
 * Talk. doInBackground posts the AesCipher-encrypted, hex-encoded request as field v.
 * onPostExecute parses the response on the UI thread. On success it builds the Talk from item,
 * otherwise it shows a toast, and then it calls the callback.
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
import app.talk2.Talk;

public class TalkLastContentTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final TaskCallback callback;
	private boolean success;
	/**
	 * Stays null on any failure, so getTalk is meaningful only when isSuccess returns true.
	 */
	private Talk talk;

	public TalkLastContentTask(Context context, TaskCallback callback) {
		super();

		this.context = context;
		this.callback = callback;

		success = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "getLastContent");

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

	public Talk getTalk() {
		return talk;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected void onPostExecute(Object params) {
		super.onPostExecute(params);
		try {
			// A null response fails on toString and unparseable text fails in the parser. Both
			// reach the catch and show the message ending in .1.
			JSONObject jsonObject = new JSONObject(params.toString());
			if(jsonObject.getString("result").equals("success")){
				talk = new Talk(jsonObject.optJSONObject("item"));
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "토크 정보를 가져오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "토크 정보를 가져오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		// Notified last on every path, so its handler sees the final talk and success values.
		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}
	
}
