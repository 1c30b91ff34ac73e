/*
 * A Pair whose left and right are fixed at construction; setValue always throws
 * UnsupportedOperationException. of just wraps the constructor.
 */
package app.pair;

public final class ImmutablePair extends Pair {
    /**
     * Built once at class load; every nullPair call returns this same instance holding two nulls.
     */
    private static final ImmutablePair EMPTY = of(null, null);
    public final Object left;
    public final Object right;

    public ImmutablePair(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> ImmutablePair nullPair() {
        return EMPTY;
    }

    public static <L, R> ImmutablePair of(final L left, final R right) {
        return new ImmutablePair(left, right);
    }

    @Override
    public Object getLeft() {
        return left;
    }

    @Override
    public Object getRight() {
        return right;
    }

    @Override
    public Object setValue(Object object) {
        throw new UnsupportedOperationException();
    }
}
