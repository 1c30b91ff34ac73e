/*
 * Fetches startup settings from the server while a progress dialog is shown, then copies them into
 * static AppConfig fields and a saved token. handleResponse parses the JSON reply and records
 * image URLs, list settings, per-action cost values, a clock offset and a size limit. It may also
 * show a toast, a notice dialog or an update dialog. success becomes true only if all of those
 * steps run without an exception, and the listener is called afterwards on success, error or
 * cancel.
 */
package app.network.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.privafen.app.R;

import app.task.TaskCallback;
import app.config.AppConfig;
import app.http.HttpConnection;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public class SetupTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final TaskCallback listener;
    private ProgressDialog progressDialog;

    /**
     * Read through isSuccess after the listener fires. It stays false after any parse or dialog
     * error and after cancellation.
     */
    private boolean success = false;

    public SetupTask(Context context, TaskCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("서버에 접속 중입니다...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(true);
            }
        });
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestSetup(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * These fields are posted as plain form values. The token that the other tasks use as their
     * cipher key comes from this reply.
     */
    protected String requestSetup(Void... params) {
        HttpConnection conn = new HttpConnection(context);
        conn.setUrl("https://server.example/");
        conn.setCookieSync(".server.example");
        conn.setGZip(true);
        conn.addPost("action", "setup");
        conn.addPost("app", "sampleapp");
        conn.addPost("version", String.valueOf(35));
        conn.run();
        String result = conn.getResultHtml();
        return result;
    }

    protected void handleResponse(final String result) {
        super.onPostExecute(result);

        try {
            // A null or non-JSON reply throws here, which skips every setting and shows the error
            // toast.
            JSONObject resObj = new JSONObject(result);
            // Each optX call has a default, so a partial reply still sets every field. A missing
            // token saves an empty string.
            saveToken(resObj.optString("token", ""));
            AppConfig.PROFILE_IMG_URL = resObj.optString("profileImgUrl", "");
            AppConfig.ATTACH_IMG_URL = resObj.optString("attachImgUrl", "");
            AppConfig.PORTFOLIO_IMG_URL = resObj.optString("portfolioImgUrl", "");
            AppConfig.CHAT_IMG_URL = resObj.optString("chatImgUrl", "");
            AppConfig.MULTI_CHAT_IMG_URL = resObj.optString("multiChatImgUrl", "");
            AppConfig.WORK_IMG_URL = resObj.optString("workImgUrl", "");
            AppConfig.TALK_IMG_URL = resObj.optString("talkImgUrl", "");
            AppConfig.USER_LIST_ORDER = resObj.optString("userListOrder", "");
            AppConfig.USER_LIST_CNT = resObj.optInt("userListCnt", 0);
            long serverta = resObj.optLong("timeInMillis", 0);
            // 현재 시계와 서버시간의 밀리초차
            long nt = new Date().getTime();
            // Example: a server time of 1,700 ms and a local time of 1,000 ms give 700. A missing
            // timeInMillis gives 0 minus the current time, a large negative value.
            AppConfig.TIME_DIFFERENCE = serverta - nt;

            // These defaults apply when the server omits a value: 10 or 20 for each cost setting
            // and 3 for the category limit.
            AppConfig.MESSAGE_SAME_TYPE_DOTORI = resObj.optInt("messageSameTypeDotori", 10);
            AppConfig.MESSAGE_DIFF_TYPE_DOTORI = resObj.optInt("messageDiffTypeDotori", 10);
            AppConfig.MESSAGE_ADULT_COMPANY_DOTORI = resObj.optInt("messageAdultCompanyDotori", 20);
            AppConfig.CONTACT_PAID_DOTORI = resObj.optInt("contactPaidDotori", 10);
            AppConfig.CONTACT_PAID_ADULT_COMPANY_DOTORI = resObj.optInt("contactPaidAdultCompanyDotori", 20);
            AppConfig.RECOMMEND_WRITE_DOTORI = resObj.optInt("recommendWriteDotori", 10);
            AppConfig.RECOMMEND_WRITE_ADULT_COMPANY_DOTORI = resObj.optInt("recommendWriteAdultCompanyDotori", 20);
            AppConfig.CATEGORIES_MAX_SIZE = resObj.optInt("categoriesMaxSize", 3);
            if (resObj.has("toast")) {
                Toast.makeText(context, resObj.getString("toast"), Toast.LENGTH_SHORT).show();
            }
            if (resObj.has("notice")) {
                // getBoolean throws if a notice arrives without isFinish. The whole reply then
                // takes the error path and success stays false.
                final boolean finish = resObj.getBoolean("isFinish");
                final String noticeUrl = resObj.optString("noticeUrl", "");
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(R.string.app_name)
                        .setMessage(resObj.getString("notice"))
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!StringUtils.isEmpty(noticeUrl)) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(noticeUrl)));
                                }
                                // The cast requires the context to be an Activity. Because the
                                // notice dialog cannot be cancelled, this button is its only way
                                // out.
                                if (finish) {
                                    ((Activity) context).finish();
                                }
                            }
                        })
                        .create();
                alertDialog.show();
            } else if (resObj.has("version") || resObj.has("packageName")) {
                // A missing version defaults to 35, which never triggers the prompt. A missing
                // packageName defaults to this app's own package, which never differs from it.
                int version = resObj.optInt("version", 35);
                final String packageName = resObj.optString("packageName", context.getPackageName());
                final String updateUrl = resObj.optString("updateUrl", null);
                // 35 is the version code of this build
                if (35 < version || (!packageName.isEmpty() && !packageName.equals(context.getPackageName()))) {
                    // Example: a server version of 36 shows the prompt. Version 35 shows it only
                    // if packageName is non-empty and differs from this app's package.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle("업데이트 알림")
                            .setMessage("업데이트 버전이 있습니다.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Opens updateUrl when it is non-empty, otherwise the
                                        // store page for packageName. If no app can handle the
                                        // link, nothing happens.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((updateUrl != null && updateUrl.length() > 0) ? updateUrl : ("market://details?id=" + packageName))));
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, null)
                            .create();
                    alertDialog.show();
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "접속 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
        }

        progressDialog.dismiss();
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Sets the in-memory token and also stores it under the "TOKEN" preference. commit writes it
     * synchronously.
     */
    private void saveToken(final String token) {
        AppConfig.TOKEN = token;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TOKEN", token);
        editor.commit();
    }

    public boolean isSuccess() {
        return success;
    }
}
