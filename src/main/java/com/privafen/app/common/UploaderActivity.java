package com.privafen.app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;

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
    private static final String STATE_STARTED = "started";

    private final Context context = this;

    private TextView messageView;
    private UploadTask uploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uploader);

        messageView = (TextView) findViewById(R.id.message_tv);
        messageView.setText("이미지를 선택해주세요.");

        if (savedInstanceState == null) {
            pickImage();
        } else if (savedInstanceState.getBoolean(STATE_STARTED, false)) {
            // Recreated while an upload was running: that upload belongs to the old instance and
            // its result cannot reach this one.
            cancelWithToast("이미지 업로드가 중단되었습니다. 다시 시도해주세요.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STARTED, uploadTask != null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * Opens the gallery (ACTION_PICK), or any image source (ACTION_GET_CONTENT) when no gallery
     * app is installed.
     */
    private void pickImage() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
            return;
        } catch (ActivityNotFoundException ignored) {
        }

        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(getContent, "이미지 선택"), REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            cancelWithToast("이미지를 선택할 수 있는 앱이 없습니다.");
        }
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

        messageView.setText("이미지를 업로드하는 중입니다.");
        uploadTask = new UploadTask(this, data.getData());
        uploadTask.execute();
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

    /**
     * Copies the picked image into the cache directory (HttpConnection reads file parts through
     * available(), which content streams do not report reliably), uploads it and deletes the
     * copy.
     */
    private static class UploadTask extends AsyncTask<Object, Void, String> {
        private final UploaderActivity activity;
        private final Context appContext;
        private final Uri imageUri;

        UploadTask(UploaderActivity activity, Uri imageUri) {
            this.activity = activity;
            this.appContext = activity.getApplicationContext();
            this.imageUri = imageUri;
        }

        @Override
        protected String doInBackground(Object... params) {
            File copy = null;
            try {
                copy = copyToCache(appContext, imageUri);

                JSONObject data = new JSONObject();
                data.put("action", "upload");
                data.put("actionType", "image");

                String v = AesCipher.bytesToHex(new AesCipher(AppConfig.TOKEN).encrypt(data.toString()));

                HttpConnection http = new HttpConnection(appContext);
                http.setUrl("https://app.service.example/");
                http.setCookieSync(".service.example");
                http.setGZip(true);
                http.addPost("v", v);
                // The part key joins the field name and the file name with a comma.
                http.addFile("img," + copy.getName(), new FileInputStream(copy));
                http.run();

                return http.getResultHtml();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (copy != null) {
                    copy.delete();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            activity.uploadTask = null;
            if (activity.isFinishing()) {
                return;
            }

            try {
                JSONObject jObj = new JSONObject(result);
                String imageName = jObj.optString("imageName", "");
                if (jObj.getString("result").equals("success") && imageName.length() > 0) {
                    activity.finishWithImage(imageName);
                } else if (jObj.has("msg")) {
                    activity.cancelWithToast(jObj.getString("msg"));
                } else {
                    activity.cancelWithToast("이미지 업로드 중 오류가 발생하였습니다.2");
                }
            } catch (Exception e) {
                // A null reply (request failed) also lands here.
                e.printStackTrace();
                activity.cancelWithToast("이미지 업로드 중 오류가 발생하였습니다.1");
            }
        }
    }

    private static File copyToCache(Context context, Uri uri) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "." + guessExtension(resolver, uri));

        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * The extension from the MIME type, else from the display name, else "jpg".
     */
    private static String guessExtension(ContentResolver resolver, Uri uri) {
        String type = resolver.getType(uri);
        if (type != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (ext != null && ext.length() > 0) {
                return ext;
            }
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                int dot = name == null ? -1 : name.lastIndexOf('.');
                if (dot >= 0 && dot < name.length() - 1) {
                    String ext = name.substring(dot + 1).toLowerCase();
                    if (ext.matches("[a-z0-9]{1,5}")) {
                        return ext;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "jpg";
    }
}
