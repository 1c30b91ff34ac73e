/*
 * Sends a profile update, optionally with photo uploads, while a cancellable progress dialog is
 * shown. onPreExecute shows the dialog, and doInBackground builds an encrypted JSON request from
 * params and attaches the files. Then either onPostExecute or onCancelled dismisses the dialog and
 * calls the listener. On a success reply the shared CurrentUser is refreshed from the returned
 * "user" object before the listener runs.
 */
package app.profile.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;
import app.task.TaskCallback;

public class ProfileUpdateTask extends AsyncTask
{
	private final Context context;
	private final HashMap params;
	private final File photoFile;
	private final ArrayList photos;
	private final TaskCallback listener;

	private boolean success = false;
	private ProgressDialog progressDialog;

	/**
	 * Every params value must be a String. photos may hold File objects, which are uploaded, and
	 * String values, which are posted as fields; any other type fails the cast in doInBackground
	 * and the whole request returns null.
	 */
	public ProfileUpdateTask(Context _context, HashMap<String, String> _params, File _photoFile, ArrayList _photos, TaskCallback _listener)
	{
		super();
		context = _context;
		params = _params;
		photoFile = _photoFile;
		photos = _photos;
		listener = _listener;
	}

	@Override
	protected Object doInBackground(Object[] args)
	{
		try
		{
			JSONObject jObj = new JSONObject();
			jObj.put("action", "profile");
			jObj.put("actionType", "update");
			Set set = params.entrySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext())
			{
				Map.Entry me = (Map.Entry) iterator.next();
				String key = (String) me.getKey();
				String value = (String) me.getValue();
				// Each value is URL-encoded before it goes into the JSON. A null value makes
				// encode throw, and the whole request then returns null.
				jObj.put(key, URLEncoder.encode(value, "UTF-8"));
			}

			AesCipher cipher = new AesCipher(AppConfig.TOKEN);
			String vStr = AesCipher.bytesToHex(cipher.encrypt(jObj.toString()));
			HttpConnection http = new HttpConnection(context);
			http.setUrl("https://host.sample.example/");
			http.setCookieSync(".sample.example");
			http.setGZip(true);

			http.addPost("v", vStr);
			// The main photo goes as its own part, named "profilePhoto," followed by the file
			// name, and is left out if the file does not exist.
			if(photoFile != null && photoFile.exists())
				http.addFile("profilePhoto," + photoFile.getName(), new FileInputStream(photoFile));
			if(photos != null && photos.size() > 0)
			{
				// Files and non-file entries are numbered separately, both from 0. For example,
				// [File a, "x", File b] sends file parts "photo0,a" and "photo1,b" and the post
				// field photo0=x. Null entries and missing files are skipped without using a number.
				int takePos = 0;
				int newPhotos = 0;
				int i;
				for(i = 0; i < photos.size(); i++)
				{
					Object photo = photos.get(i);
					if(photo != null)
					{
						if(photo instanceof File && ((File) photo).exists()) //사진 파일 전송
						{
							http.addFile("photo" + takePos + "," + ((File) photo).getName(), new FileInputStream((File) photo));
							takePos++;
						}
						else if(!(photo instanceof File))
						{
							http.addPost("photo" + newPhotos, (String) photo);
							newPhotos++;
						}
					}
				}
			}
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
	protected void onCancelled()
	{
		super.onCancelled();
		// After cancellation onPostExecute does not run, so the dialog must be dismissed and the
		// listener told here; isSuccess stays false.
		progressDialog.dismiss();

		if(listener != null)
			listener.onTaskFinished(this);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		try
		{
			// A null result from doInBackground makes toString throw, which is caught below and
			// shown as the generic ".1" error.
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
					toast = Toast.makeText(context, "정보 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "정보 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
		}
		progressDialog.dismiss();

		if(listener != null)
			listener.onTaskFinished(this);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("데이터를 서버로 전송중입니다.");
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// cancel(true) also interrupts the background thread, so a running upload may stop
				// early, and onCancelled runs instead of onPostExecute.
				ProfileUpdateTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}
}
