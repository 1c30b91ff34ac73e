/*
 * Requests a page of talks of one type and merges them into a TalkList. doInBackground adds
 * lastUpdateDate to the request only when it is non-empty, then encrypts, hex-encodes and posts
 * the request as field v. onPostExecute parses the response on the UI thread. On success it
 * updates the list from items, and listCnt and hasMore record the page size and whether more
 * remain. The caller reads these in the callback that ends every path.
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
import app.talk2.TalkList;
import org.apache.commons.lang3.StringUtils;

public class TalkListTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final String type;
	private final String lastUpdateDate;
	private final TaskCallback callback;

	private boolean success;
	private int listCnt;
	/**
	 * Starts true, so a failed request does not signal the end of the list. Only a successful
	 * response can set it false.
	 */
	private boolean hasMore;
	/**
	 * Kept as given, so updateFromJson changes the caller's list in place. A new list is made only
	 * when null was passed.
	 */
	private TalkList talkArrayList;

	public TalkListTask(Context context, String type, String lastUpdateDate, TalkList talkArrayList, TaskCallback callback) {
		super();

		this.context = context;
		this.type = type;
		this.lastUpdateDate = lastUpdateDate;
		this.talkArrayList = talkArrayList;
		this.callback = callback;

		this.success = false;
		this.listCnt = 0;
		this.hasMore = true;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {

			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "list");
			data.put("type", this.type);

			// StringUtils.isEmpty treats both null and the empty string as absent, so either one
			// sends no lastUpdateDate key at all.
			if(!StringUtils.isEmpty(lastUpdateDate)){
				data.put("lastUpdateDate", lastUpdateDate);
			}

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

	public int getListCnt() {
		return listCnt;
	}
	
	public TalkList getTalkArrayList() {
		return talkArrayList;
	}

	public boolean hasMore() {
		return hasMore;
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
				if (talkArrayList == null) {
					talkArrayList = new TalkList();
				}
				talkArrayList.updateFromJson(jsonObject.optJSONArray("items"));
				listCnt = jsonObject.optJSONArray("items").length();
				// optBoolean yields false when hasMore is absent, so a successful response without
				// that key ends paging.
				hasMore = jsonObject.optBoolean("hasMore");
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "토크 목록을 가져오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "토크 목록을 가져오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		if (callback != null) {
			callback.onTaskFinished(this);
		}

	}

}
