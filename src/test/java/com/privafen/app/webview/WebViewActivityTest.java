/*
 * Robolectric tests for the certification web screen, which is opened from the applicant's
 * profile. They check the URL and title it loads, how the progress bar follows the chrome client's
 * progress, what each call on the page's JavaScript bridge starts or shows, and that two back
 * presses close the screen. The upload test goes from the bridge to the uploader screen, then to
 * the gallery pick, and then the results are handed back by hand, because Robolectric never runs
 * screens started for a result. Each test first calls openCertificationPage, and bridge() reads
 * the interface object that the screen registered on its WebView.
 */
package com.privafen.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantActivity;
import com.privafen.app.common.UploaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends BackendTest {

    /** The applicant's profile screen opens the certification page in WebViewActivity. */
    private WebViewActivity openCertificationPage() throws Exception {
        // A new applicant account is created on the backend and signed in. Its profile button,
        // then the profile's certification button, start the web screen.
        ApplicantActivity applicantTab = openTab(startAs(backend.addUser("applicant", "김철수", "device-1")), "applicant");
        applicantTab.findViewById(R.id.profile_btn).performClick();
        Activity profile = Device.next();
        Device.settle();
        profile.findViewById(R.id.certification_btn).performClick();
        return Device.next();
    }

    private static WebViewActivity.mWebInterfaceClient bridge(WebViewActivity web) {
        // The page's scripts call the object registered under the name "android". The cast only
        // holds if that object is the screen's interface client.
        return (WebViewActivity.mWebInterfaceClient) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    @Test
    public void page_titleProgressBridgeAndBackTwiceToLeave() throws Exception {
        WebViewActivity web = openCertificationPage();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals("https://app.example/?view=certification", shadowOf(webView).getLastLoadedUrl());
        assertEquals("본인인증", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());

        ProgressBar progress = web.findViewById(R.id.progressBar);
        // A value of 40 is a partial load, so the bar is shown and holds 40. At 100 the bar is
        // hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The page's JavaScript calls on the bridge.
        WebViewActivity.mWebInterfaceClient android = bridge(web);
        // appCheck is true for this app's own package and false for a package the test device does
        // not have.
        assertTrue(android.appCheck("com.privafen.app"));
        assertFalse(android.appCheck("com.example.other"));
        // For the absent package, application starts the market details page for it. For this
        // app's package it starts MainActivity instead.
        android.application("com.example.other");
        Intent market = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.other"), market.getData());
        android.application("com.privafen.app");
        assertEquals("com.privafen.app.main.MainActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        android.toast("저장되었습니다.");
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        // sendEmail starts an ACTION_SENDTO intent with a mailto URI for the given address. Its
        // subject is the app name followed by a fixed phrase.
        android.sendEmail("help@example.com");
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(web.getString(R.string.app_name) + " 서비스 이용문의입니다.", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Back once warns; after two seconds the warning is over; back twice in a row leaves.
        web.onBackPressed();
        assertEquals("뒤로가기를 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        // Idling three seconds runs past the two-second warning window. The next press therefore
        // counts as a first press again and only warns. The press after that falls inside the new
        // window and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        web.onBackPressed();
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** The upload screen the bridge opened, with the gallery returning this picture (null: cancelled). */
    private UploaderActivity upload(WebViewActivity web, ShadowActivity.IntentForResult request, File picture) {
        // The uploader is built from the very intent the bridge asked to start. Its gallery pick
        // is answered here: RESULT_CANCELED with no data when picture is null, otherwise RESULT_OK
        // with the file's URI.
        UploaderActivity uploader = Robolectric.buildActivity(UploaderActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(uploader).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(uploader).receiveResult(pick.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
        // The test waits until the uploader has finished its work. Only then are its result code
        // and data passed back to the web screen, as the system would do.
        assertTrue(Device.waitFor(uploader::isFinishing));
        shadowOf(web).receiveResult(request.intent, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        return uploader;
    }

    @Test
    public void uploadImage_setsTheServersNameOnThePage_cancelAndMissingImageDoNot() throws Exception {
        WebViewActivity web = openCertificationPage();
        WebView webView = web.findViewById(R.id.webview);
        // A real 20×20 JPEG is written to the cache. Later, the server copy's first byte 0xff,
        // which every JPEG begins with, shows that the image bytes arrived.
        File picture = new File(web.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The number given to uploadImage comes back as setImage's second argument. Its first
        // argument is the name the server gave the file, here img1.jpg.
        bridge(web).uploadImage(2);
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(UploaderActivity.class.getName(), request.intent.getComponent().getClassName());
        upload(web, request, picture);
        assertEquals("javascript:setImage('img1.jpg', '2');", shadowOf(webView).getLastLoadedUrl());
        assertEquals((byte) 0xff, backend.server.image("img1.jpg")[0]);

        bridge(web).uploadImage(3);
        // A cancelled pick only shows the cancel toast, and a missing file shows the load error.
        // Neither one loads a new URL, so the last URL is still the slot-2 call.
        upload(web, shadowOf(web).getNextStartedActivityForResult(), null);
        assertEquals("이미지 업로드가 취소되었습니다.", ShadowToast.getTextOfLatestToast());

        bridge(web).uploadImage(4);
        upload(web, shadowOf(web).getNextStartedActivityForResult(), new File(web.getCacheDir(), "missing.jpg"));
        assertEquals("이미지를 불러오는 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:setImage('img1.jpg', '2');", shadowOf(webView).getLastLoadedUrl());

        // Calling close from the page finishes the web screen.
        bridge(web).close();
        assertTrue(web.isFinishing());
    }
}
