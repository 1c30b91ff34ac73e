/*
 * Reads a Feature back from a SafeParcelable-encoded parcel. The object header gives the end
 * position, each field header is dispatched by its id, and the collected name, int and long go to
 * the Feature constructor.
 */
package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int intValue = 0;
        // Fields missing from the parcel keep these defaults: a null name, 0 and -1.
        long longValue = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so parcels with extra fields still decode.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Throws if reading stopped anywhere but the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int size) {

        return new Feature[size];
    }
}
