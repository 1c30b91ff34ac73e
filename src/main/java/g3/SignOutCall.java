/*
 * Runs one request on the sign-in service. doExecute casts the connected client to zbe and calls
 * zbd on its SignInService with a callback and the client's zba() value. That callback's zbc
 * completes the call by passing the reported Status to setResult.
 */
package g3;

import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SignOutCall extends SignInApiCall
{
  SignOutCall(GoogleApiClient paramGoogleApiClient)
  {
    super(paramGoogleApiClient);
  }

  @Override
  protected final void doExecute(Api.AnyClient paramApiClientCallbacks)
  {
    try
    {
    	zbe localGoogleSignInClient = (zbe)paramApiClientCallbacks;
    	((SignInService)localGoogleSignInClient.getService()).zbd(new ThrowingSignInCallbacks()
    	{
    		// Only zbc is overridden. Any other ThrowingSignInCallbacks callback from the service throws
    		// UnsupportedOperationException.
    		@Override
    		public final void zbc(Status paramAnonymousStatus)
    		{
    			SignOutCall.this.setResult(paramAnonymousStatus);
    		}
    	}
    	, localGoogleSignInClient.zba());
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }

  @Override
  protected final Result createFailedResult(Status paramStatus)
  {
    // Status is itself a Result, so a failed call reports the given status unchanged.
    return paramStatus;
  }

  // Rethrows any exception, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    throw (T) paramThrowable;
  }
}
