package g3;

/**
 * Builds a hash as previous * 31 + value, starting from 1, with null counting as 0. For example,
 * starting from 1 and adding true gives 31 * 1 + 1 = 32.
 */
public class a_2
{
  static int b = 31;
  private int a = 1;

  public a_2 addObject(Object paramObject)
  {
    int i = b * this.a;
    int j = (paramObject == null) ? 0 : paramObject.hashCode();
    this.a = (j + i);
    return this;
  }

  public int hash()
  {
    return this.a;
  }

  public final a_2 zaa(boolean paramBoolean)
  {
    int i = b * this.a;
    int j = paramBoolean ? 1 : 0;
    this.a = (j + i);
    return this;
  }
}
