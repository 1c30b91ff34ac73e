/*
 * Fetches the list of talk types and loads them into a TalkTypeList. doInBackground encrypts the
 * getTalkType request with AesCipher under AppConfig.TOKEN, hex-encodes it and posts it as field
 * v. onPostExecute parses the response on the UI thread, updates the list from items on success or
 * shows a toast otherwise, and always notifies the callback last.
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
import app.talk2.TalkTypeList;

public class TalkTypeTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final TaskCallback callback;
	private boolean success;
	/**
	 * This is the caller's list when one is given, and it is updated in place; otherwise it is
	 * created on the first success. Read it through getTalkTypeArrayList after the callback.
	 */
	private TalkTypeList talkTypes;

	public TalkTypeTask(Context context, TalkTypeList talkTypes, TaskCallback callback) {
		super();

		this.context = context;
		this.talkTypes = talkTypes;
		this.callback = callback;

		success = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "getTalkType");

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

	public TalkTypeList getTalkTypeArrayList() {
		return talkTypes;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected void onPostExecute(Object params) {
		super.onPostExecute(params);

		try {
			JSONObject jsonObject = new JSONObject(params.toString());
			if(jsonObject.getString("result").equals("success")){
				if (talkTypes == null) {
					talkTypes = new TalkTypeList();
				}
				// optJSONArray returns null when items is missing, and that null is passed to
				// updateFromJson unchecked.
				talkTypes.updateFromJson(jsonObject.optJSONArray("items"));
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					// Shown only when the server reports failure without a msg. Parse errors show
					// the .1 variant from the catch instead.
					toast = Toast.makeText(context, "토크 정보를 가져오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "토크 정보를 가져오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}
	
}
