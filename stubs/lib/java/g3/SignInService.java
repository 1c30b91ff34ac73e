// Stand-in for play-services-auth's sign-in service proxy (signin.internal.zbs), whose superclass lives in the
// package com.google.android.gms.internal.auth-api that Java source cannot name; only the members called here.
package g3;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface SignInService extends IInterface {
    /** Revokes access; the result arrives at callback.zbb. */
    void zbc(SignInCallbacksBinder callback, GoogleSignInOptions options) throws RemoteException;

    /** Signs out; the result arrives at callback.zbc. */
    void zbd(SignInCallbacksBinder callback, GoogleSignInOptions options) throws RemoteException;

    /** Silent sign-in; the result arrives at callback.zbd. */
    void zbe(SignInCallbacksBinder callback, GoogleSignInOptions options) throws RemoteException;
}
