/*
 * Folds values into a running hash that starts at 1. Each add multiplies the hash by 31 and adds
 * the value's hash, using 0 for null, 1 for true and 0 for false.
 */
package g3;

public class HashAccumulator
{
  static int multiplier = 31;
  private int hash = 1;

  public HashAccumulator addObject(Object paramObject)
  {
    int i = multiplier * this.hash;
    int j = (paramObject == null) ? 0 : paramObject.hashCode();
    this.hash = (j + i);
    return this;
  }

  public int hash()
  {
    return this.hash;
  }

  public final HashAccumulator zaa(boolean paramBoolean)
  {
    int i = multiplier * this.hash;
    int j = paramBoolean ? 1 : 0;
    this.hash = (j + i);
    return this;
  }
}
