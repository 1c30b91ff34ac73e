package app.work2;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.work.WorkItem;

/**
 * Fetches the single day-work post idx. The result is read through getWork() and isSuccess()
 * after the callback.
 */
public class GetWorkTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final int idx;
	private final TaskCallback callback;
	private boolean success;
	private WorkItem work;

	public GetWorkTask(Context context, int idx, TaskCallback callback) {
		super();

		this.context = context;
		this.idx = idx;
		this.callback = callback;

		success = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "work");
			data.put("actionType", "get");
			data.put("idx", idx);

			// The request JSON is encrypted with AppConfig.TOKEN and posted hex-encoded as "v".
			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			byte[] v = cipher.encrypt(data.toString());

			String encryptedValue = AesCipher.bytesToHex(v);

			HttpConnection httpConnection = new HttpConnection(context);
			httpConnection.setUrl("https://app.daywork.example/");
			httpConnection.setCookieSync(".daywork.example");
			httpConnection.setGZip(true);
			httpConnection.addPost("v", encryptedValue);
			httpConnection.run();

			return httpConnection.getResultHtml();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null on any exception. onPostExecute then throws at params.toString() and shows the ".1"
		// toast.
		return null;
	}

	/**
	 * Null unless the response had result "success".
	 */
	public WorkItem getWork() {
		return work;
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
				work = new WorkItem(jsonObject.optJSONObject("item"));
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "일당 정보를 가져오는 중 오류가 발생하였습니다..2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "일당 정보를 가져오는 중 오류가 발생하였습니다..1", Toast.LENGTH_SHORT);
			toast.show();
		}

		// Runs on every outcome.
		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}

}
