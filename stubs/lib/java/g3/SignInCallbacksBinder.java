// Stand-in for play-services-auth's sign-in callback binder stub (signin.internal.zbq), whose superclass lives
// in the package com.google.android.gms.internal.auth-api that Java source cannot name; only the member
// needed here.
package g3;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.auth.api.signin.internal.zbr;

public abstract class SignInCallbacksBinder extends Binder implements zbr {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
