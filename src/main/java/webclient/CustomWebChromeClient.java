package webclient;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows page loading progress on the given ProgressBar: visible while a page loads, hidden at
 * 100%. The bar may be null, in which case the client changes nothing.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final ProgressBar progressBar;

    /**
     * The context is taken for symmetry with CustomWebViewClient; only the bar is used.
     */
    public CustomWebChromeClient(Context context, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
