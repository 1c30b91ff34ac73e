package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import host.Device;

/** Steps a user takes across screens: the package signed, a picture picked, a view found by its text. */
public final class ScreenSteps {
    private ScreenSteps() {
    }

    /** The device's signing certificate, which the SMS Retriever's app hash is made from. */
    public static void signPackage() {
        PackageInfo info = shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    /** The gallery the screen opened returns a picture (a JPEG file of the given colour). */
    public static void pickPicture(Activity from, String name, int color) throws Exception {
        Intent chooser = shadowOf(from).getNextStartedActivityForResult().intent;
        File file = new File(Device.app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Device.settle();
    }

    /** The first view under root showing the text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
