// Stand-in for play-services-auth-api-phone's obfuscated AIDL parcel helper (in the package
// com.google.android.gms.internal.auth-api-phone, which Java source cannot name); only the members called here.
package app.sms;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelReader {
    private ParcelReader() {
    }

    /**
     * Reads a null flag (0 = null), then the object through the creator.
     */
    static Parcelable readParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return (Parcelable) creator.createFromParcel(parcel);
    }

    /**
     * Throws if any data is left unread.
     */
    static void checkEnd(Parcel parcel) {
        int remaining = parcel.dataAvail();
        if (remaining > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
        }
    }
}
