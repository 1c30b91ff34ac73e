/*
 * Base callbacks in which each of zbb, zbc and zbd throws UnsupportedOperationException. A request
 * subclasses it and overrides only the callback it expects, so any other callback fails.
 */
package g3;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class ThrowingSignInCallbacks extends SignInCallbacksBinder {

	@Override
	public void zbb(Status paramStatus)
			throws RemoteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void zbc(Status paramStatus)
			throws RemoteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void zbd(GoogleSignInAccount paramGoogleSignInAccount, Status paramStatus)
			throws RemoteException {
		throw new UnsupportedOperationException();
	}
}
