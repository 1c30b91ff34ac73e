/*
 * Sends the emailYN and mobileYN flags to the server as a profile update and refreshes CurrentUser
 * from the reply. doInBackground posts the encrypted JSON request. onPostExecute parses the reply
 * on the UI thread, sets success, shows any error message and then always calls the listener.
 */
package app.profile.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.http.AesCipher;
import app.http.HttpConnection;
import app.config.AppConfig;
import app.model.CurrentUser;
import app.task.TaskCallback;

public class ReceiveInfoUpdateTask extends AsyncTask
{
	private final Context context;
	private final String emailYN;
	private final String mobileYN;
	private final TaskCallback listener;

	private boolean success = false;

	public ReceiveInfoUpdateTask(Context _context, String _emailYN, String _mobileYN, TaskCallback _listener)
	{
		super();
		context = _context;
		emailYN = _emailYN;
		mobileYN = _mobileYN;
		listener = _listener;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		try
		{
			JSONObject jObj = new JSONObject();
			jObj.put("action", "profile");
			jObj.put("actionType", "updateReceiveInfo");
			// The two flags are sent as given, without the URL-encoding that ProfileUpdateTask
			// applies to its values.
			jObj.put("emailYN", emailYN);
			jObj.put("mobileYN", mobileYN);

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

	public boolean isSuccess()
	{
		return success;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		try
		{
			// Null or malformed results throw here, and the catch shows the ".1" message. A
			// failure reported by the server shows its "msg" or the ".2" message instead, which
			// tells the two cases apart.
			JSONObject jObj = new JSONObject(result.toString());
			if(jObj.getString("result").equals("success"))
			{
				CurrentUser.getInstance().updateFromJson(jObj.optJSONObject("user"));
				success = true;
			}
			else //에러
			{
				Toast toast;
				if(jObj.has("msg"))
					toast = Toast.makeText(context, jObj.getString("msg"), Toast.LENGTH_SHORT);
				else
					toast = Toast.makeText(context, "설정 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "설정 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}

		if(listener != null)
			listener.onTaskFinished(this);
	}
}
