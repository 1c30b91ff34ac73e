/*
 * Posts a talk to the server, with its text, location, optional type, category, area and idx plus
 * any attached photos, behind a cancelable progress dialog. onPreExecute shows the dialog, and
 * doInBackground encrypts the JSON command and posts it as field "v" along with the photo entries.
 * onPostExecute parses the reply, sets the flag read by isSuccess, dismisses the dialog and calls
 * the callback. A cancel from the dialog routes to onCancelled, which dismisses and calls back
 * without setting success.
 */
package app.talk3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;
import app.talk2.Talk;

public class TalkWriteTask extends AsyncTask {

    private final Context context;
    private final Talk post;
    /**
     * Raw list mixing File objects to upload and String values to send as plain fields; it may be
     * null or empty.
     */
    private final ArrayList photos;
    private final TaskCallback callback;
    private boolean success = false;
    private ProgressDialog progressDialog;

    public TalkWriteTask(Context context, Talk post, ArrayList photos, TaskCallback callback) {
        this.context = context;
        this.post = post;
        this.photos = photos;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] aobj) {
        try {
            JSONObject jData = new JSONObject();
            jData.put("action", "talk");
            jData.put("actionType", "write");
            jData.put("content", URLEncoder.encode(post.content, "UTF-8"));
            jData.put("latitude", post.latitude);
            jData.put("longitude", post.longitude);
            // Optional fields are sent only when present: a null talkType, category or area, or an
            // idx of -1, leaves its key out.
            if (post.talkType != null) {
                jData.put("talkType", post.talkType);
            }
            if (post.category != null) {
                jData.put("category", post.category.idx);
            }
            if (post.area != null) {
                jData.put("area", post.area.idx);
            }
            if (post.idx != -1) {
                jData.put("idx", post.idx);
            }

            String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(jData.toString()));
            HttpConnection hc = new HttpConnection(context);
            hc.setUrl("https://app.service.example/");
            hc.setCookieSync(".service.example");
            hc.setGZip(true);
            hc.addPost("v", v);

            if (photos != null && photos.size() > 0) {
                // Existing local files are uploaded; any other entry is sent as a string field
                int textIndex = 0;
                int photoIndex = 0;
                for (int i = 0; i < photos.size(); i++) {
                    Object item = photos.get(i);
                    // Null entries are skipped without using up an index.
                    if (item != null) {
                        if (item instanceof File && ((File)item).exists()) {
                            // Each file part is named "photo" + index + "," + file name, so the
                            // first existing file a.jpg becomes "photo0,a.jpg". Files and strings
                            // count separately, so [a.jpg, "x", b.jpg] sends photo0,a.jpg, then
                            // photo0 = "x", then photo1,b.jpg.
                            hc.addFile("photo" + photoIndex + "," + ((File)item).getName(), new FileInputStream((File)item));
                            photoIndex ++;
                        } else if (!(item instanceof File)) {
                            // A missing file is skipped. Any other entry that is not a String
                            // fails this cast. The exception aborts the request, and the task
                            // returns null.
                            hc.addPost("photo" + textIndex, (String) item);
                            textIndex ++;
                        }
                    }
                }
            }
            // The request runs only after every entry is added; a FileInputStream that fails to
            // open throws before this point, so nothing is sent.
            hc.run();

            return hc.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void onCancelled() {
        super.onCancelled();
        // Cancellation from the dialog ends here instead of in onPostExecute, so success stays
        // false.
        progressDialog.dismiss();
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            final JSONObject jResult = new JSONObject(result.toString());
            // Success shows no toast. Failures show the server's "msg" or the message ending in
            // ".2", and a null or unparsable response shows the one ending in ".1".
            if (jResult.getString("result").equals("success")) {
                success = true;
            } else {
                if (jResult.has("msg")) {
                    Toast.makeText(context, jResult.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "토크 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "토크 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT).show();
        }

        progressDialog.dismiss();
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    protected void onPreExecute () {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("데이터를 서버로 전송중입니다.");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TalkWriteTask.this.cancel(true);
            }
        });
        progressDialog.show();
    }
}
