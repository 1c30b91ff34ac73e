package g3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Holds no state. Each call takes the context from the given client and hands off to o_2.
 */
public final class f_2
  implements f3.a_2
{
  /**
   * Reads options from the client registered under c3.a_2.zbb. The cast throws if that client is
   * not a g_2.
   */
  private static final GoogleSignInOptions a(k3.f_2 paramGoogleApiClient)
  {
    return ((g_2)paramGoogleApiClient.getClient(c3.a_2.zbb)).zba();
  }

  @Override
  public final Intent getSignInIntent(k3.f_2 paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    return o_2.zbc(localContext, a(paramGoogleApiClient));
  }

  @Override
  public final f3.c_2 getSignInResultFromIntent(Intent paramIntent)
  {
    return o_2.zbd(paramIntent);
  }

  @Override
  public final k3.i_2 revokeAccess(k3.f_2 paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    return o_2.zbf(paramGoogleApiClient, localContext, false);
  }

  @Override
  public final k3.i_2 signOut(k3.f_2 paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    return o_2.zbg(paramGoogleApiClient, localContext, false);
  }

  @Override
  public final k3.h_2 silentSignIn(k3.f_2 paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    GoogleSignInOptions localGoogleSignInOptions = a(paramGoogleApiClient);
    return o_2.zbe(paramGoogleApiClient, localContext, localGoogleSignInOptions, false);
  }


}
