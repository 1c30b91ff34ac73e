// Stand-in for installreferrer's obfuscated AIDL parcel helper (com.google.android.a.c); only the members
// called here.
package app.installreferrer;

import android.os.Parcel;
import android.os.Parcelable;

public final class Reply {
    private Reply() {
    }

    /**
     * Reads a null flag (0 = null), then the object through the creator.
     */
    public static <T extends Parcelable> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Writes a null flag (0 = null, 1 = present), then the object.
     */
    public static void writeTypedObject(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    /**
     * Like writeTypedObject, but flags the object as a return value.
     */
    public static void writeReturnValue(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
