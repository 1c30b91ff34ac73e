/*
 * Submits a business-authentication request made of the company name, the president's name, the
 * business number and an optional image file. The three text fields are URL-encoded as UTF-8
 * before they go into the JSON payload. The payload is then encrypted into the "v" post field, and
 * the image, if present, is attached as a file part. onPostExecute sets success only for a
 * "success" result, shows a toast for any other outcome, and then notifies the listener.
 */
package app.certification;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;

public class CompanyAuthTask extends AsyncTask {
	private final Context context;
	private final String name;
	private final String president;
	private final String businessNumber;
	/**
	 * May be null. It is uploaded only when it is non-null and exists on disk.
	 */
	private final File image;
	private final TaskCallback listener;

	private boolean success = false;
	
	public CompanyAuthTask(Context context, String name, String president, String businessNumber, File image, TaskCallback listener) {
		this.context = context;
		this.name = name;
		this.president = president;
		this.businessNumber = businessNumber;
		this.image = image;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", "certification");
			data.put("actionType", "companyAuth");
			// URLEncoder turns spaces into "+" and non-ASCII characters into %XX sequences, so the
			// server receives the encoded form inside the JSON. For example, "A B" is sent as
			// "A+B".
			data.put("name", URLEncoder.encode(name, "UTF-8"));
			data.put("president", URLEncoder.encode(president, "UTF-8"));
			data.put("businessNumber", URLEncoder.encode(businessNumber, "UTF-8"));

			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			byte[] encode = cipher.encrypt(data.toString());
			String encodeStr = AesCipher.bytesToHex(encode);
	
			HttpConnection con = new HttpConnection(context);
			con.setUrl("https://app.certapp.example/");
			con.setCookieSync(".certapp.example");
			con.setGZip(true);
			con.addPost("v", encodeStr);
			// A missing or null file is skipped without error, and the request then goes out with
			// only the encrypted fields.
			if(image!=null && image.exists()) {
			    FileInputStream fis = new FileInputStream(image);
                // The part key joins "img" and the file name with a comma. For example, a file
                // named logo.png produces "img,logo.png".
                con.addFile("img," + image.getName(), fis);
			}
			con.run();
			String resultStr = con.getResultHtml();
			
			return resultStr;
		} 
		catch(Exception e) {
			// Covers encoding, encryption, file opening and network errors alike. Each of them
			// leads to a null result.
			e.printStackTrace();
		}
		return null;
	}

	public boolean isSuccess() { return success; }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		try {
			JSONObject resultObj = new JSONObject((String) result);

			// Only the literal "success" sets the flag. A missing "result" key throws and shows
			// the ".1" toast.
			if(resultObj.getString("result").equals("success")) success = true;
			else {
				if(resultObj.getString("result").equals("failure") && resultObj.has("msg"))
					Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "사업자인증 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "사업자인증 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}
		
		// Invoked after every outcome, so the listener must check isSuccess.
		if(listener!=null) listener.onTaskFinished(this);
	}
}
