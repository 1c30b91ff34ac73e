package app.work2;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.category.model.CategoryList;
import app.work.WorkList;
import listing.ItemList;

import java.net.URLEncoder;

/**
 * Fetches day-work posts for the area and category filters and appends them to the caller's list,
 * or to a new list when null was passed. listCnt is the number of items in this response.
 */
public class ListWorkTask extends AsyncTask<Object, Integer, Object> {

	private final Context context;
	private final ItemList areaFilter;
	private final CategoryList categoryFilter;
	private final boolean showMyOnly;
	private final String lastUpdateDate;
	private final TaskCallback callback;

	private boolean success;
	private int listCnt;
	private WorkList workArrayList;

	public ListWorkTask(Context context, ItemList areaFilter, CategoryList categoryFilter, boolean showMyOnly, String lastUpdateDate, WorkList workArrayList, TaskCallback callback) {
		super();

		this.context = context;
		this.areaFilter = areaFilter;
		this.categoryFilter = categoryFilter;
		this.showMyOnly = showMyOnly;
		this.lastUpdateDate = lastUpdateDate;
		this.workArrayList = workArrayList;
		this.callback = callback;

		this.success = false;
		this.listCnt = 0;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "work");
			data.put("actionType", "list");
			data.put("isMyOnly", showMyOnly);

			// The filters travel as URL-encoded JSON text, as UserListTask sends them.
			if (areaFilter != null)
				data.put("areas", URLEncoder.encode(areaFilter.toJson().toString(), "UTF-8"));
			if (categoryFilter != null)
				data.put("categories", URLEncoder.encode(categoryFilter.toJson(true).toString(), "UTF-8"));

			// lastUpdateDate is sent only when non-empty; the first page carries no date.
			if (lastUpdateDate != null && lastUpdateDate.length() > 0)
				data.put("lastUpdateDate", lastUpdateDate);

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

	public int getListCnt() {
		return listCnt;
	}

	public WorkList getWorkArrayList() {
		return workArrayList;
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
				if (workArrayList == null) {
					workArrayList = new WorkList();
				}
				workArrayList.updateFromJson(jsonObject.optJSONArray("items"));
				// The number of items in this response, not the size of the whole list.
				listCnt = jsonObject.optJSONArray("items").length();
				success = true;
			}else
			{
				Toast toast;
				if(jsonObject.has("msg")){
					toast = Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
				} else{
					toast = Toast.makeText(context, "일당 목록을 가져오는 중 오류가 발생하였습니다..2", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "일당 목록을 가져오는 중 오류가 발생하였습니다..1", Toast.LENGTH_SHORT);
			toast.show();
		}

		// Runs on every outcome.
		if (callback != null) {
			callback.onTaskFinished(this);
		}
	}

}
