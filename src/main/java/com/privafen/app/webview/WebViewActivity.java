/*
 * Hosts a WebView that loads the URL passed in the launching Intent and shows an optional title
 * above it. JavaScript on the page reaches the app through an object registered as "android",
 * which can check for and launch installed packages, open a store listing, show toasts, close the
 * screen, compose an email, or start UploaderActivity for an image. uploadImage stores the page's
 * index in idx before starting the uploader, and onActivityResult sends that index back with the
 * returned image name by calling the page's setImage function. A back press first steps back
 * through the WebView history; once there is none, a second press within two seconds finishes the
 * activity.
 */
package com.privafen.app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.common.UploaderActivity;

import webclient.CustomWebChromeClient;
import webclient.CustomWebViewClient;

import java.util.List;

public class WebViewActivity extends Activity {

    /**
     * Alias of the activity, so the inner classes and the WebView clients receive the activity
     * itself as their Context.
     */
    private final Context context = this;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String title = "";
    /**
     * Overwritten in onCreate by loadIntentExtras, which reads the "url" extra before the page is
     * loaded.
     */
    private String url = "https://app.example/";
    /**
     * Set by uploadImage from the page and echoed back to setImage, so the page can tell which
     * slot the uploaded image belongs to.
     */
    private int idx = 0;


    /* UploaderActivity */
    private final int REQUEST_IMAGE_UPLOAD = 1;

    /* Back Press */
    private boolean exitReady = false;
    private static final Object backPressLock = new Object();

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled uploads and results for other request codes are ignored, so setImage runs only
        // after a successful upload.
        if (requestCode != REQUEST_IMAGE_UPLOAD || resultCode != RESULT_OK) {
            return;
        }

        final String imageName = data.getStringExtra("imageName");
        // Both values are embedded as quoted string literals in a javascript: URL, so the page
        // receives idx as a string, e.g. setImage('a.jpg', '3').
        webView.loadUrl("javascript:setImage('" + imageName + "', '" + idx + "');");
    }

    @Override
    public void onBackPressed() {
        synchronized (backPressLock) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // A first press with no history left shows a toast and opens the exit window; a
                // second press while exitReady is still true finishes the activity.
                if (!exitReady) {
                    Toast.makeText(this, "뒤로가기를 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                    // 2000 ms window with a 1 ms tick interval; onTick does nothing, so only
                    // onFinish matters.
                    new BackPressTimer(2000, 1).start();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        titleView = (TextView) findViewById(R.id.title_tv);
        // Tapping the title closes the screen.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new CustomWebChromeClient(context, progressBar));
        webView.setWebViewClient(new CustomWebViewClient(context, progressBar));

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Lets pages use localStorage and sessionStorage.
        set.setDomStorageEnabled(true);

        /* Load Intent Data */
        loadIntentExtras();


        /* WebView Setting Completed */
        try {
            webView.addJavascriptInterface(new mWebInterfaceClient(context), "android");
            // The interface is registered before the first load, so the page can call
            // window.android from the start; any exception here is swallowed and the page stays
            // blank.
            webView.loadUrl(url);
        } catch (Exception ignored) {
        }

        // title keeps its initial empty value unless the "title" extra exists, so the title view
        // changes only when a non-empty title was passed.
        if (title != null && !title.isEmpty()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views and history are cleared before destroy, and the field is nulled so the
            // destroyed WebView is not reused.
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /* Load Intent Data */
    private void loadIntentExtras() {
        final Intent intent = getIntent();
        // Assumes the Intent carries extras; the "url" key is read without a presence check.
        url = intent.getExtras().getString("url");
        if (intent.getExtras().containsKey("title"))
            title = intent.getExtras().getString("title");
    }

    /* JavaScript <-> Client */
    class mWebInterfaceClient {

        private final Context context;

        public mWebInterfaceClient(final Context mContext) {
            context = mContext;
        }

        @JavascriptInterface
        public boolean appCheck(final String packageName) {
            // Linear scan over every installed package, comparing names exactly.
            final PackageManager manager = getPackageManager();
            final List<PackageInfo> apps = manager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @JavascriptInterface
        public void appRun(final String packageName) {
            final PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // in which case nothing happens.
            final Intent in = pm.getLaunchIntentForPackage(packageName);
            if (in == null) {
                return;
            }
            startActivity(in);
        }

        @JavascriptInterface
        public void application(final String packageName) {
            // Installed packages are launched; otherwise the store page for the package is opened,
            // and if no app handles market: URIs the failure is silently ignored.
            if (appCheck(packageName)) {
                appRun(packageName);
            } else {
                final Uri uri = Uri.parse("market://details?id=" + packageName);
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(it);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }

        @JavascriptInterface
        public void toast(final String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void close() {
            ((Activity) context).finish();
        }

        @JavascriptInterface
        public void sendEmail(final String email) {
            // Uses the app name plus a fixed phrase as the subject and leaves the body empty.
            sendEmail(email, getString(R.string.app_name) + " 서비스 이용문의입니다.", "");
        }

        @JavascriptInterface
        public void sendEmail(final String address, final String subject) {
            sendEmail(address, subject, "");
        }

        @JavascriptInterface
        public void sendEmail(final String address, final String subject, final String text) {
            // The address goes both into the mailto URI and into EXTRA_EMAIL.
            final Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
            it.putExtra(Intent.EXTRA_EMAIL, address);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(it);
        }

        @JavascriptInterface
        public void uploadImage(final int idx) {
            // idx is written to the outer activity before the uploader starts, so onActivityResult
            // can pair the result with it.
            setIdx(idx);
            final Intent i = new Intent(context, UploaderActivity.class);
            startActivityForResult(i, REQUEST_IMAGE_UPLOAD);
        }
    }

    public void setIdx(final int idx) {
        this.idx = idx;
    }

    /* Back Press Timer */
    private class BackPressTimer extends CountDownTimer {

        /**
         * exitReady turns true at construction; onBackPressed constructs and starts the timer
         * together.
         */
        public BackPressTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
            exitReady = true;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Closes the exit window, so the next back press shows the toast again.
            exitReady = false;
        }
    }
}
