/*
 * Asks the server for the given user's photo status and stores the answer for the caller.
 * doInBackground hands off to requestPhotoCheck, which encrypts a JSON request and posts it as hex
 * in field "v". onPostExecute hands off to handleResult on the UI thread, which parses the reply,
 * fills the three photo fields and the success flag, then notifies the listener. The getters and
 * isSuccess only hold answers once the listener has been called.
 */
package app.profile.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class PhotoCheckTask extends AsyncTask<Void, String, String>
{

	private String photoYN;
	private String photoConfirmYN;
	private String photoDate;
	private final Context context;
	private final String userId;
	private final TaskCallback listener;

	private boolean success = false;

	public PhotoCheckTask(Context _context, String _userId, TaskCallback _listener)
	{
		super();
		context = _context;
		userId = _userId;
		listener = _listener;
	}

	/**
	 * Any failure while building, encrypting or sending the request returns null, and handleResult
	 * then treats that null as a parse error.
	 */
	protected String requestPhotoCheck(Void... params)
	{
		try
		{
			JSONObject jObj = new JSONObject();
			jObj.put("action", "profile");
			jObj.put("actionType", "checkPhoto");
			jObj.put("userid", userId);

			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			String vStr = AesCipher.bytesToHex(cipher.encrypt(jObj.toString()));
			HttpConnection http = new HttpConnection(context);
			http.setUrl("https://host.sample.example/");
			http.setCookieSync(".sample.example");
			http.setGZip(true);

			http.addPost("v", vStr);
			http.run();

			return http.getResultHtml();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	protected void handleResult(String result)
	{
		super.onPostExecute(result);
		try
		{
			// A null or non-JSON result throws here and lands in the catch, so the listener is
			// still notified, with success left false.
			JSONObject jObj = new JSONObject(result);
			if(jObj.getString("result").equals("success"))
			{
				if(jObj.has("msg"))
					Toast.makeText(context, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
				// Missing keys fall back to "N", "N" and an empty date, so a success reply without
				// them reads as no photo and no confirmation.
				photoYN = jObj.optString("photoYN", "N");
				photoConfirmYN = jObj.optString("photoConfirmYN", "N");
				photoDate = jObj.optString("photoDate", "");
				success = true;
			}
			else //에러
			{
				Toast toast;
				if(jObj.has("msg"))
					toast = Toast.makeText(context, jObj.getString("msg"), Toast.LENGTH_SHORT);
				else
					toast = Toast.makeText(context, "사용자 정보를 불러오는 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "사용자 정보를 불러오는 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}
		if(listener != null)
			listener.onTaskFinished(this);
	}

	@Override
	protected String doInBackground(Void... params)
	{
		return requestPhotoCheck(params);
	}

	public String getPhotoConfirmYN()
	{
		return photoConfirmYN;
	}

	public String getPhotoDate()
	{
		return photoDate;
	}

	public String getPhotoYN()
	{
		return photoYN;
	}

	public boolean isSuccess()
	{
		return success;
	}

	@Override
	protected void onPostExecute(String result)
	{
		handleResult(result);
	}
}
