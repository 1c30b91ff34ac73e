/*
 * Uploads a work entry and its photos to a server on a background thread while a cancellable
 * progress dialog is shown. onPreExecute shows the dialog. doInBackground builds a JSON payload
 * from the WorkItem, encrypts it, attaches the photos and returns the server's response text.
 * onPostExecute parses that text, sets success or shows a toast, then dismisses the dialog and
 * notifies the listener. Cancelling from the dialog leads to onCancelled instead, which also
 * dismisses the dialog and notifies the listener, so the callback runs on both ending paths.
 */
package app.work2;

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
import app.work.WorkItem;

public class WorkUploadTask extends AsyncTask {
    private final Context context;
    private final WorkItem work;
    private final ArrayList photos;
    private ProgressDialog progressDialog;
    private final TaskCallback listener;
    /**
     * Starts false and is set true only in onPostExecute when the server reports success, so after
     * a cancel or any error isSuccess returns false.
     */
    private boolean success = false;

    public WorkUploadTask(Context context, WorkItem work, ArrayList photos, TaskCallback listener) {
        this.context = context;
        this.work = work;
        this.photos = photos;
        this.listener = listener;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", "work");
            data.put("actionType", "write");
            // Free-text fields are URL-encoded as UTF-8 before going into the JSON, so the server
            // receives them percent-encoded inside the encrypted payload.
            data.put("content", URLEncoder.encode(work.content, "UTF-8"));
            data.put("addressPrimary", URLEncoder.encode(work.addressPrimary, "UTF-8"));
            data.put("addressSecondary", URLEncoder.encode(work.addressSecondary, "UTF-8"));
            data.put("latitude", work.latitude);
            data.put("longitude", work.longitude);
            data.put("workDate", work.workDate);
            data.put("workHour", work.workHour);
            data.put("workCount", work.workCount);
            data.put("workPay", work.workPay);
            // category and area are sent only when present, and idx is left out when it is -1.
            if(work.category != null)
                data.put("category", work.category.idx);
            if(work.area != null)
                data.put("area", work.area.idx);
            if(work.idx != -1)
                data.put("idx", work.idx);


            // The whole JSON text is encrypted with AesCipher keyed by AppConfig.TOKEN and
            // hex-encoded, then sent as the single post field v.
            String dataEncrypted = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(data.toString()));

            HttpConnection httpConnection = new HttpConnection(context);
            httpConnection.setUrl("https://app.daywork.example/");
            httpConnection.setCookieSync(".daywork.example");
            httpConnection.setGZip(true);
            httpConnection.addPost("v", dataEncrypted);
            if(photos!=null && photos.size() > 0){
                // Files and plain values keep separate counters. For example, with photos [fileA,
                // "x.jpg", fileB] the parts are photo0,<nameA> and photo1,<nameB> as file streams,
                // plus photo0 as a post value.
                int photoIndexForFile = 0;
                int photoIndexForValue = 0;
                // existing files are uploaded as streams, missing files are skipped, anything else is sent as a plain value
                for(int i=0; i<photos.size(); i++){
                    Object object = photos.get(i);
                    if(object == null)
                        continue;

                    if(object instanceof File && ((File)object).exists()){
                        httpConnection.addFile("photo"+photoIndexForFile+","+((File)object).getName(), new FileInputStream((File)object));
                        photoIndexForFile++;
                    }else if(!(object instanceof File)){
                        httpConnection.addPost("photo"+photoIndexForValue, (String)object);
                        photoIndexForValue++;
                    }
                }

            }
            // run performs the request on this worker thread. Any exception above, including a
            // file that cannot be opened, is caught below and makes the returned result null.
            httpConnection.run();
            return httpConnection.getResultHtml();
        }catch(Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess(){
        return success;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();

        if(listener!=null){
            listener.onTaskFinished(this);
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        Toast toast=null;
        try{
            // A parse failure or a missing result key goes to the catch and shows the fixed
            // message ending in 1. A result other than success shows the server's msg if present,
            // otherwise the message ending in 2.
            JSONObject result = new JSONObject(object.toString());
            if(result.getString("result").equals("success")) {
                success = true;
            }else{
                if(result.has("msg")){
                    toast = Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT);
                }else{
                    toast = Toast.makeText(context, "일당 등록 중 오류가 발생하였습니다.2", Toast.LENGTH_SHORT);
                }
            }
        }catch(Exception e){
            e.printStackTrace();

            toast = Toast.makeText(context, "일당 등록 중 오류가 발생하였습니다.1", Toast.LENGTH_SHORT);
        }

        if(toast != null)
            toast.show();

        // The dialog is dismissed and the listener notified after any toast, whatever the outcome.
        progressDialog.dismiss();


        if(listener!=null){
            listener.onTaskFinished(this);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("데이터를 서버로 전송중입니다.");
        // The negative button cancels the task with interruption, which routes completion to
        // onCancelled instead of onPostExecute.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WorkUploadTask.this.cancel(true);
            }
        });

        progressDialog.show();
    }
}
