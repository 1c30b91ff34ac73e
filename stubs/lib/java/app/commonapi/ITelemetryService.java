// Stand-in for play-services-base's obfuscated IClientTelemetryService binder proxy
// (common.internal.service.zai); only the member called here.
package app.commonapi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

public interface ITelemetryService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    /**
     * One-way call (transaction 1); nothing is returned.
     */
    void logTelemetry(TelemetryData data) throws RemoteException;

    /** Client side of the binder. */
    final class Proxy implements ITelemetryService {
        private final IBinder binder;

        Proxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void logTelemetry(TelemetryData telemetryData) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (telemetryData == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    telemetryData.writeToParcel(data, 0);
                }
                binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
