/*
 * Base for sign-in calls that binds each call to Auth.GOOGLE_SIGN_IN_API on the given client and
 * narrows setResult to a Result.
 */
package g3;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class SignInApiCall extends BaseImplementation.ApiMethodImpl
{
  public SignInApiCall(GoogleApiClient paramGoogleApiClient)
  {
    // Every subclass is tied to the sign-in API through this constructor.
    super(Auth.GOOGLE_SIGN_IN_API, paramGoogleApiClient);
  }

  @Override
  public final void setResult(Object paramObject)
  {
    // The value must be a Result. Anything else throws ClassCastException here.
    super.setResult(((Result)paramObject));
  }
}
