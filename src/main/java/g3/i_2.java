package g3;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

final class i_2 extends n_2
{
  final Context r;
  final GoogleSignInOptions s;

  /**
   * Keeps the context and options because the callback needs them to store a returned account.
   */
  i_2(k3.f_2 paramGoogleApiClient, Context paramContext, GoogleSignInOptions paramGoogleSignInOptions)
  {
    super(paramGoogleApiClient);
    this.r = paramContext;
    this.s = paramGoogleSignInOptions;
  }

  @Override
  protected final void c(k3.a_2.b_2 paramApiClientCallbacks)
  {
    try
    {
    	((u_2)(((g_2)paramApiClientCallbacks).getService())).zbe(new c_2()
      {
        @Override
        public final void zbd(GoogleSignInAccount paramAnonymousGoogleSignInAccount, Status paramAnonymousStatus)
          throws RemoteException
        {
          // An account is stored only when one is returned. The result is set in both cases, with
          // a null account when none came back.
          if (paramAnonymousGoogleSignInAccount != null)
          {
            Context localContext = i_2.this.r;
            GoogleSignInOptions localGoogleSignInOptions = i_2.this.s;
            p_2.zbc(localContext).zbe(localGoogleSignInOptions, paramAnonymousGoogleSignInAccount);
          }
          i_2.this.setResult(new f3.c_2(paramAnonymousGoogleSignInAccount, paramAnonymousStatus));
        }
      }
      , this.s);
    }
    catch (Throwable localThrowable)
    {
      // Rethrows the caught throwable unchanged, checked ones included, without c having to
      // declare them.
      throw rethrow(localThrowable);
    }

  }

  @Override
  protected final k3.m_2 createFailedResult(Status paramStatus)
  {
    // A failed result carries only the status, never an account.
    return new f3.c_2(null, paramStatus);
  }

  // Rethrows any exception, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    throw (T) paramThrowable;
  }
}
