/*
 * Verifies the authentication number the user entered, together with their name, sex, birth date,
 * carrier and mobile number. The request is sent through the same encrypted post as the other
 * certification tasks. Unlike its siblings it shows no toast. It exposes a result code and a
 * message, and the caller decides how to present them. The listener is notified after both have
 * been set.
 */
package app.certification;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class MobileAuthTask extends AsyncTask {
	private final Context context;
	private final String name;
	private final String sex;
	private final int birthYear;
	private final int birthMonth;
	private final int birthDay;
	private final String mobileCompany;
	private final String mobile;
	/**
	 * The index returned by an earlier mobileAuthSend request, sent back as a string.
	 */
	private final int authNumberIdx;
	private final String authNumber;
	private final TaskCallback listener;

	/**
	 * SUCCESS is 0 here, the reverse of CertCheckTask's numbering.
	 */
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_FAILURE = 1;
	public static final int RESULT_CODE_INVALID = 2;
	/**
	 * Any answer other than "success" or "invalid", and any error, leaves the code at FAILURE.
	 */
	private int resultCode = RESULT_CODE_FAILURE;
	/**
	 * Starts as a generic error text and is replaced only when the response has a "msg" key.
	 */
	private String resultMsg = "인증번호 확인 중 오류가 발생하였습니다.";
	
	public MobileAuthTask(Context context, String name, String sex, int birthYear, int birthMonth, int birthDay, 
						  String mobileCompany, String mobile, int authNumberIdx, String authNumber, TaskCallback listener) {
		this.context = context;
		this.name = name;
		this.sex = sex;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
		this.birthDay = birthDay;
		this.mobileCompany = mobileCompany;
		this.mobile = mobile;
		this.authNumberIdx = authNumberIdx;
		this.authNumber = authNumber;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "certification");
			data.put("actionType", "mobileAuth");
			// Only the name is URL-encoded. The other text fields are sent raw.
			data.put("name", URLEncoder.encode(name, "UTF-8"));
			data.put("sex", sex);
			// The numeric fields are sent as strings. For example, a birthYear of 1990 becomes
			// "1990" and a birthMonth of 3 becomes "3", with no zero padding.
			data.put("birthYear", String.valueOf(birthYear));
			data.put("birthMonth", String.valueOf(birthMonth));
			data.put("birthDay", String.valueOf(birthDay));
			data.put("mobileCompany", mobileCompany);
			data.put("mobile", mobile);
			data.put("authNumberIdx", String.valueOf(authNumberIdx));
			data.put("authNumber", authNumber);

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

	public int getResultCode() { return resultCode; }
	public String getResultMsg() { return resultMsg; }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			JSONObject resultObj = new JSONObject((String) result);
			// The message is taken before the result is checked, so it also applies to success and
			// "invalid" answers.
			if(resultObj.has("msg")) resultMsg = resultObj.optString("msg", resultMsg);

			if(resultObj.getString("result").equals("success")) resultCode = RESULT_CODE_SUCCESS;
			else if(resultObj.getString("result").equals("invalid")) resultCode = RESULT_CODE_INVALID;
		}
		catch(Exception e) {
			// Parse errors, including a null response, are only logged. resultCode and resultMsg
			// keep their defaults.
			e.printStackTrace();
		}
		
		// Always called, so the caller reads getResultCode and getResultMsg here.
		if(listener!=null) listener.onTaskFinished(this);
	}
}
