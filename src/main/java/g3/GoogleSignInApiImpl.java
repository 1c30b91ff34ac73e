/*
 * Implements the sign-in API by taking the context from the given client, and where needed the
 * sign-in options, and passing them to static methods of zbm. getSignInResultFromIntent needs no
 * client and passes only the intent. revokeAccess, signOut and silentSignIn also pass false as
 * their last argument.
 */
package g3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.auth.api.signin.internal.zbm;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;

/**
 * Holds no state. Each call takes the context from the given client and hands off to zbm.
 */
public final class GoogleSignInApiImpl
  implements GoogleSignInApi
{
  /**
   * Reads options from the client registered under Auth.zbb. The cast throws if that client is
   * not a zbe.
   */
  private static final GoogleSignInOptions getSignInOptions(GoogleApiClient paramGoogleApiClient)
  {
    return ((zbe)paramGoogleApiClient.getClient(Auth.zbb)).zba();
  }

  @Override
  public final Intent getSignInIntent(GoogleApiClient paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    return zbm.zbc(localContext, getSignInOptions(paramGoogleApiClient));
  }

  @Override
  public final GoogleSignInResult getSignInResultFromIntent(Intent paramIntent)
  {
    return zbm.zbd(paramIntent);
  }

  @Override
  public final PendingResult revokeAccess(GoogleApiClient paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    // Revoking and signing out pass only the client and its context; of these calls, only
    // getSignInIntent and silentSignIn read the options.
    return zbm.zbf(paramGoogleApiClient, localContext, false);
  }

  @Override
  public final PendingResult signOut(GoogleApiClient paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    return zbm.zbg(paramGoogleApiClient, localContext, false);
  }

  @Override
  public final OptionalPendingResult silentSignIn(GoogleApiClient paramGoogleApiClient)
  {
    Context localContext = paramGoogleApiClient.getContext();
    // Reading the options here throws before zbm is called if the registered client is not a zbe.
    GoogleSignInOptions localGoogleSignInOptions = getSignInOptions(paramGoogleApiClient);
    return zbm.zbe(paramGoogleApiClient, localContext, localGoogleSignInOptions, false);
  }


}
