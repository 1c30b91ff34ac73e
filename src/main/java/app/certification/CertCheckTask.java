/*
 * Asks the server whether the user's certification allows access to a given target view, and
 * reports one of three result codes. The request is a JSON object that is AES-encrypted with
 * AppConfig.TOKEN, hex-encoded and posted as field "v". doInBackground returns the raw response
 * text. onPostExecute then parses it on the UI thread, sets resultCode, shows a toast only for
 * unrecognised or failed answers, and finally calls the listener.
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

public class CertCheckTask extends AsyncTask {
	private final Context context;
	/**
	 * Passed through unchanged as the "targetView" request field.
	 */
	private final String targetView;
	private final TaskCallback listener;

	/**
	 * These codes differ from MobileAuthTask's, where SUCCESS is 0 and FAILURE is 1, so compare
	 * against this class's own constants.
	 */
	public static final int RESULT_CODE_FAILURE = 0;
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final int RESULT_CODE_CERT = 2;
	/**
	 * Stays FAILURE unless the server answers "success" or "cert", including when the request or
	 * parsing fails.
	 */
	private int resultCode = RESULT_CODE_FAILURE;
	
	public CertCheckTask(Context context, String targetView, TaskCallback listener) {
		this.context = context;
		this.targetView = targetView;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Any exception here makes the method return null, which onPostExecute then treats as a
		// parse failure.
		try {
			JSONObject data = new JSONObject();
			data.put("action", "certification");
			data.put("actionType", "check");
			data.put("targetView", targetView);
			
			// 요청 데이터를 암호화하여 hex 문자열로 전송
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
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only meaningful after onPostExecute has run, which is when the listener is notified.
	 */
	public int getResultCode() { return resultCode; }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			// A null result from a failed request cannot be parsed, so it ends in the catch block
			// and shows the ".1" toast.
			JSONObject resultObj = new JSONObject((String) result);
			if(resultObj.getString("result").equals("success")) 
				resultCode = RESULT_CODE_SUCCESS;
			else if(resultObj.getString("result").equals("cert")) 
				resultCode = RESULT_CODE_CERT;
			else {
				// A "failure" answer with a "msg" shows the server's text. Any other unknown
				// answer shows the ".2" message.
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
		
		// Runs on every path, so callers must check getResultCode rather than assume success.
		if(listener!=null) listener.onTaskFinished(this);
	}
}
