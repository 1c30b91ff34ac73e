/*
 * Asks the server to send an authentication number to the given mobile number for the given
 * carrier. The request is built, encrypted and posted in the same way as the other certification
 * tasks, with actionType "mobileAuthSend". On success the server's "authNumberIdx" is stored.
 * MobileAuthTask takes an index of the same name together with the number the user typed.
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

public class MobileAuthSendTask extends AsyncTask {
	private final Context context;
	private final String mobileCompany;
	private final String mobile;
	private final TaskCallback listener;

	private boolean success = false;
	/**
	 * A value of -1 means that no index was received, either because the send failed or because
	 * the success response lacked the field.
	 */
	private int authNumberIdx = -1;
	
	public MobileAuthSendTask(Context context, String mobileCompany, String mobile, TaskCallback listener) {
		this.context = context;
		this.mobileCompany = mobileCompany;
		this.mobile = mobile;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "certification");
			data.put("actionType", "mobileAuthSend");
			// Both values are sent as given, without the URL-encoding applied to name fields
			// elsewhere.
			data.put("mobileCompany", mobileCompany);
			data.put("mobile", mobile);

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
			// Returning null here makes onPostExecute show the ".1" toast.
			e.printStackTrace();
		}
		return null;
	}

	public int getAuthNumberIdx() { return authNumberIdx; }
	public boolean isSuccess() { return success; }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			JSONObject resultObj = new JSONObject((String) result);

			if(resultObj.getString("result").equals("success")) {
				// optInt also converts a numeric string. For example, "42" becomes 42, while a
				// missing or non-numeric value yields -1.
				authNumberIdx = resultObj.optInt("authNumberIdx", -1);
				success = true;
			}
			else {
				// A server "failure" with "msg" shows that message. Every other non-success result
				// shows the fallback ".2" text.
				if(resultObj.getString("result").equals("failure") && resultObj.has("msg"))
					Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "인증번호 발송 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "인증번호 발송 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}
		
		// Reached on every path, after authNumberIdx and success are settled.
		if(listener!=null) listener.onTaskFinished(this);
	}
}
