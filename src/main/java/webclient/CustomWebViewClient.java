package webclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Keeps http(s) pages inside the WebView and hands market:, tel:, mailto: and sms: links to
 * other apps with an ACTION_VIEW intent. Other schemes (about:, javascript:, ...) are
 * left to the WebView. The optional ProgressBar is shown while a page loads and hidden when it
 * finishes.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Context context;
    private final ProgressBar progressBar;

    public CustomWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the URL was handled here (loaded into the WebView or passed to another
     * app), false to let the WebView load it itself.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();

        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        }

        if (lower.startsWith("market:") || lower.startsWith("tel:") || lower.startsWith("mailto:")
                || lower.startsWith("sms:")) {
            startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        return false;
    }

    private void startExternal(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showNoAppToast();
        }
    }

    private void showNoAppToast() {
        Toast.makeText(context, "해당 링크를 열 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
    }
}
