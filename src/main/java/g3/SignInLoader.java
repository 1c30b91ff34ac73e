/*
 * Background loader that asks each GoogleApiClient in the set to sign in. It counts the clients
 * whose maybeSignIn returned true and waits, for up to 5 seconds, for that many onComplete calls,
 * each of which releases one semaphore permit. The load result is always null.
 */
package g3;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import androidx.loader.content.AsyncTaskLoader;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

public final class SignInLoader extends AsyncTaskLoader implements SignInConnectionListener
{
  private final Set apiClients;
  private final Semaphore completionSemaphore = new Semaphore(0);

  public SignInLoader(Context paramContext, Set paramSet)
  {
    super(paramContext);
    this.apiClients = paramSet;
  }

  @Override
  protected final void onStartLoading()
  {
    // Drops permits left over from an earlier run, so stale completions can't end the next wait
    // early.
    this.completionSemaphore.drainPermits();
    forceLoad();
  }

  @Override
  public final Object loadInBackground()
  {
    Iterator localIterator = this.apiClients.iterator();
    int i = 0;
    while (localIterator.hasNext())
    {
      GoogleApiClient localGoogleApiClient = (GoogleApiClient)localIterator.next();
      if (localGoogleApiClient.maybeSignIn(this))
        i++;
    }
    try
    {
      // When no client started, the count is 0 and this returns at once. A timeout is ignored and
      // the load simply ends.
      this.completionSemaphore.tryAcquire(i, 5L, TimeUnit.SECONDS);
    }
    catch (InterruptedException localInterruptedException)
    {
      Log.i("GACSignInLoader", "Unexpected InterruptedException", localInterruptedException);
      Thread.currentThread().interrupt();
    }
    return null;
  }

  @Override
  public final void onComplete()
  {
    this.completionSemaphore.release();
  }
}
