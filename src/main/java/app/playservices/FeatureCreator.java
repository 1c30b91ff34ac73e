package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        // Fields are read until the returned end position.
        int end = n3.a_2.validateObjectHeader(parcel);
        String name = null;
        int intValue = 0;
        // Fields absent from the parcel keep these defaults: null name, 0 and -1.
        long longValue = -1;
        while (parcel.dataPosition() < end) {
            int header = n3.a_2.readHeader(parcel);
            switch (n3.a_2.getFieldId(header)) {
                case 1:
                    name = n3.a_2.createString(parcel, header);
                    break;
                case 2:
                    intValue = n3.a_2.readInt(parcel, header);
                    break;
                case 3:
                    longValue = n3.a_2.readLong(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped, so extra fields do not stop parsing.
                    n3.a_2.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Checks that reading stopped exactly at end.
        n3.a_2.ensureAtEnd(parcel, end);
        return new Feature(name, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int size) {

        return new Feature[size];
    }
}
