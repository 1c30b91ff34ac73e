/*
 * Fetches the replies of one talk and loads them into a ReplyList. doInBackground builds the
 * request, encrypts it with AesCipher under AppConfig.TOKEN, hex-encodes it and posts it as field
 * v. onPostExecute parses the response on the UI thread and turns each entry of the items array
 * into a Reply. The callback then fires on every outcome, after which getItemLength, isSuccess and
 * the caller's list reflect the result.
 */
package app.talk3;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.talk2.Reply;
import app.talk2.ReplyList;

public class ReplyListTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final int talkIdx;
	private final TaskCallback callback;
	/**
	 * When the caller passes a list, that same list is cleared and refilled in place, so the
	 * caller sees the new replies without a getter.
	 */
	private ReplyList replyList;
	private boolean success;
	/**
	 * Counts the replies added in this run. If a Reply fails to build partway through the loop, it
	 * holds the partial count while success stays false.
	 */
	private int itemLength;

	public ReplyListTask(Context context, int talkIdx, ReplyList arrayList, TaskCallback callback) {
		super();

		this.context = context;
		this.replyList = arrayList;
		this.talkIdx = talkIdx;
		this.callback = callback;

		success = false;
		itemLength = 0;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {

			JSONObject data = new JSONObject();
			data.put("action", "talk");
			data.put("actionType", "replyList");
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


		return  null;
	}

	public int getItemLength() {
		return itemLength;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected void onPostExecute(Object params) {
		super.onPostExecute(params);
		
		try {
			JSONObject jsonObject = new JSONObject((String)params);

			if(jsonObject.getString("result").equals("success")){

				if (replyList == null) {
					replyList = new ReplyList();
				} else {
					replyList.clear();
				}

				JSONArray jsonArray = jsonObject.getJSONArray("items");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Reply reply = new Reply(obj);
					replyList.add(reply);
					itemLength++;
				}
				// Set only after every item has been added. A throw inside the loop leaves the
				// list partly filled.
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					// The .2 message marks a server-reported failure that carries no msg. The .1
					// message in the catch marks unparseable text or a bad item.
					toast = Toast.makeText(context, "댓글을 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "댓글을 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
			toast.show();
		}

		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}

}
