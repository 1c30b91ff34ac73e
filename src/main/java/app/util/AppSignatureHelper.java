/*
 * Computes the SMS Retriever app hash for each signing certificate of this package.
 * getAppSignatures reads the signatures from the PackageManager and passes each, with the package
 * name, to hash. hash takes the SHA-256 digest, keeps its first 9 bytes and base64-encodes them to
 * 11 characters. Signatures whose hash fails are left out, and an unknown package gives an empty
 * list.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that the SMS Retriever API expects at the end of the
 * verification SMS.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = "AppSignatureHelper";
    private static final String HASH_TYPE = "SHA-256";
    /**
     * 9 bytes are 72 bits; base64 carries 6 bits per character, so they encode to 12 characters,
     * of which the first 11 are kept.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /** One hash per signing certificate of this package; empty if none can be read. */
    @SuppressWarnings("deprecation")
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A null signature array gives the empty list, never null.
            if (info.signatures == null) return hashes;

            for (Signature signature : info.signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) hashes.add(hash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return hashes;
    }

    /** base64(SHA-256("<package> <signature>")[0..9]) cut to 11 characters. */
    private static String hash(String packageName, String signature) {
        // The package name and the signature's character form are joined by one space, so changing
        // the separator changes every hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_TYPE);
            byte[] hashSignature = digest.digest(appInfo.getBytes(StandardCharsets.UTF_8));
            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES);
            String base64 = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64.substring(0, NUM_BASE64_CHAR);
        } catch (Exception e) {
            Log.e(TAG, "hash: no such algorithm", e);
            return null;
        }
    }
}
