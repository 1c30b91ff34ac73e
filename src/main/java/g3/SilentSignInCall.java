/*
 * Sends the stored GoogleSignInOptions with a callback to zbe on the connected client's
 * SignInService. The callback's zbd wraps the returned account and status in a GoogleSignInResult
 * and passes it to setResult. When an account does come back, it and the options are first passed
 * to zbn.zbc(context).zbe. The context and options are captured at construction for that step.
 */
package g3;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SilentSignInCall extends SignInApiCall
{
  /**
   * Kept as fields because the anonymous callback reads them through SilentSignInCall.this.
   */
  final Context context;
  final GoogleSignInOptions signInOptions;

  SilentSignInCall(GoogleApiClient paramGoogleApiClient, Context paramContext, GoogleSignInOptions paramGoogleSignInOptions)
  {
    super(paramGoogleApiClient);
    this.context = paramContext;
    this.signInOptions = paramGoogleSignInOptions;
  }

  @Override
  protected final void doExecute(Api.AnyClient paramApiClientCallbacks)
  {
    try
    {
    	((SignInService)(((zbe)paramApiClientCallbacks).getService())).zbe(new ThrowingSignInCallbacks()
      {
        @Override
        public final void zbd(GoogleSignInAccount paramAnonymousGoogleSignInAccount, Status paramAnonymousStatus)
          throws RemoteException
        {
          // A null account skips the zbn step but still completes the call below, leaving the
          // status to carry the outcome.
          if (paramAnonymousGoogleSignInAccount != null)
          {
            Context localContext = SilentSignInCall.this.context;
            GoogleSignInOptions localGoogleSignInOptions = SilentSignInCall.this.signInOptions;
            zbn.zbc(localContext).zbe(localGoogleSignInOptions, paramAnonymousGoogleSignInAccount);
          }
          SilentSignInCall.this.setResult(new GoogleSignInResult(paramAnonymousGoogleSignInAccount, paramAnonymousStatus));
        }
      }
      , this.signInOptions);
    }
    catch (Throwable localThrowable)
    {
      // Rethrows the caught throwable unchanged, checked ones included, without doExecute having to
      // declare them.
      throw rethrow(localThrowable);
    }

  }

  @Override
  protected final Result createFailedResult(Status paramStatus)
  {
    // A failure uses the same GoogleSignInResult type as success, but with a null account.
    return new GoogleSignInResult(null, paramStatus);
  }

  // Rethrows any exception, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    throw (T) paramThrowable;
  }
}
