/*
 * Fetches the user's certification status, name and last update date from the server. It sends the
 * same encrypted request as the other certification tasks, with actionType "status".
 * doInBackground returns the response text. onPostExecute parses it, fills the fields on success,
 * shows a toast otherwise, and then notifies the listener. Callers read the getters from inside
 * onTaskFinished.
 */
package app.certification;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class CertStatusTask extends AsyncTask {
	private final Context context;
	private final TaskCallback listener;

	/**
	 * Set to true only when the server reports "success". Each string keeps its empty default
	 * unless the response supplies it.
	 */
	private boolean success = false;
	private String certStatus = "";
	private String name = "";
	private String updateDate = "";
	
	public CertStatusTask(Context context, TaskCallback listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "certification");
			data.put("actionType", "status");

			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			byte[] encode = cipher.encrypt(data.toString());
			String encodeStr = AesCipher.bytesToHex(encode);
	
			HttpConnection con = new HttpConnection(context);
			con.setUrl("https://app.certapp.example/");
			con.setCookieSync(".certapp.example");
			con.setGZip(true);
			con.addPost("v", encodeStr);
			con.run();
			String resultStr = con.getResultHtml();
			
			return resultStr;
		} 
		catch(Exception e) {
			// A thrown exception leads to a null return, which onPostExecute reports with the ".1"
			// toast.
			e.printStackTrace();
		}
		return null;
	}

	public String getCertStatus() { return certStatus; }
	public String getName() { return name; }
	public String getUpdateDate() { return updateDate; }
	public boolean isSuccess() { return success; }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			JSONObject resultObj = new JSONObject((String) result);
			if(resultObj.getString("result").equals("success")) {
				// optString keeps the current value when a key is absent, so a success response
				// without "status" leaves certStatus as "".
				certStatus = resultObj.optString("status", certStatus);
				name = resultObj.optString("name", name);
				updateDate = resultObj.optString("updateDate", updateDate);

				// Set after the fields are copied, so any caller that sees isSuccess true also has
				// the parsed values.
				success = true;
			}
			else {
				// A "failure" result with a "msg" field shows that text. Any other non-success
				// result falls back to the generic ".2" message.
				if(resultObj.getString("result").equals("failure") && resultObj.has("msg"))
					Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}
		
		// Always called, even after an error, once the fields are final.
		if(listener!=null) listener.onTaskFinished(this);
	}
}
