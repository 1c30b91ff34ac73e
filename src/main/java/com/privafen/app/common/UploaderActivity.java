package com.privafen.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.task.TaskCallback;
import photo.ImageSaver;

/**
 * Lets the user pick one image from the gallery and uploads it to the server for a web page
 * (WebViewActivity's uploadImage). On success it returns RESULT_OK with the extra "imageName",
 * the name the server stored the image under; on any failure or cancel it shows a toast and
 * returns RESULT_CANCELED.
 *
 * Request: {action: "upload", actionType: "image"} as "v", plus the file part "img".
 * Reply: result "success" with imageName, or a failure with msg.
 */
public class UploaderActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;

    private final Context context = this;

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uploader);

        messageView = (TextView) findViewById(R.id.message_tv);
        messageView.setText("이미지를 선택해주세요.");

        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            cancelWithToast("이미지 업로드가 취소되었습니다.");
            return;
        }

        // The picked image is saved as a JPEG in the cache directory, and that file is uploaded.
        new ImageSaver(context, data.getData(), new TaskCallback<ImageSaver>() {
            @Override
            public void onTaskFinished(ImageSaver task) {
                if (task.isSuccess() && task.getFile() != null && task.getFile().exists()) {
                    messageView.setText("이미지를 업로드하는 중입니다.");
                    new UploadTask(task.getFile()).execute();
                } else {
                    cancelWithToast("이미지를 불러오는 중 오류가 발생하였습니다.");
                }
            }
        }).execute();
    }

    private void finishWithImage(String imageName) {
        Intent result = new Intent();
        result.putExtra("imageName", imageName);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancelWithToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private class UploadTask extends AsyncTask<Object, Void, String> {
        private final File image;

        UploadTask(File image) {
            this.image = image;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                JSONObject data = new JSONObject();
                data.put("action", "upload");
                data.put("actionType", "image");

                String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(data.toString()));

                HttpConnection http = new HttpConnection(context);
                http.setUrl("https://app.service.example/");
                http.setCookieSync(".service.example");
                http.setGZip(true);
                http.addPost("v", v);
                // The part key joins the field name and the file name with a comma.
                http.addFile("img," + image.getName(), new FileInputStream(image));
                http.run();

                return http.getResultHtml();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }

            try {
                JSONObject jObj = new JSONObject(result);
                String imageName = jObj.optString("imageName", "");
                if (jObj.getString("result").equals("success") && imageName.length() > 0) {
                    finishWithImage(imageName);
                } else if (jObj.has("msg")) {
                    cancelWithToast(jObj.getString("msg"));
                } else {
                    cancelWithToast("이미지 업로드 중 오류가 발생하였습니다.2");
                }
            } catch (Exception e) {
                // A null reply (request failed) also lands here.
                e.printStackTrace();
                cancelWithToast("이미지 업로드 중 오류가 발생하였습니다.1");
            }
        }
    }
}
