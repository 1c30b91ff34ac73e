package g3;

abstract class n_2 extends com.google.android.gms.common.api.internal.b_2
{
  public n_2(k3.f_2 paramGoogleApiClient)
  {
    super(c3.a_2.GOOGLE_SIGN_IN_API, paramGoogleApiClient);
  }

  @Override
  public final void setResult(Object paramObject)
  {
    // The value must be a k3.m_2. Anything else throws ClassCastException here.
    super.setResult(((k3.m_2)paramObject));
  }
}
