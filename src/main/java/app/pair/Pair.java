/*
 * Abstract two-value tuple that is also a Map.Entry, with the left value as key and the right as
 * value. Equality and hash follow the Map.Entry rules, so a Pair equals any entry with equal key
 * and value, and compareTo orders by left, then right, via CompareToBuilder. of always builds an
 * ImmutablePair.
 */
package app.pair;

import org.apache.commons.lang3.builder.CompareToBuilder;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public abstract class Pair implements Map.Entry, Comparable, Serializable {
    public static <L, R> Pair of(final L left, final R right) {
        return new ImmutablePair(left, right);
    }

    @Override
    public int compareTo(Object other) {
        // The untyped Comparable method casts and forwards, so comparing against a non-Pair throws
        // ClassCastException.
        return compareTo((Pair) other);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Map.Entry) {
            final Map.Entry other = (Map.Entry) obj;
            return Objects.equals(getKey(), other.getKey()) && Objects.equals(getValue(), other.getValue());
        }
        return false;
    }

    public abstract Object getLeft();

    @Override
    public final Object getKey() {
        return this.getLeft();
    }

    public abstract Object getRight();

    @Override
    public Object getValue() {
        return this.getRight();
    }

    @Override
    public int hashCode() {
        // XOR of key and value hashes with null counted as 0, matching Map.Entry; a pair of two
        // nulls hashes to 0.
        return (this.getKey() == null ? 0 : this.getKey().hashCode()) ^ (this.getValue() != null ? this.getValue().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + this.getLeft() + "," + this.getRight() + ")";
    }

    public int compareTo(final Pair other) {
        // Right values are compared only when the left values tie.
        return new CompareToBuilder().append(this.getLeft(), other.getLeft()).append(this.getRight(), other.getRight()).toComparison();
    }

    /**
     * The format gets left then right as its two arguments, so "%s=%s" on (a, b) gives a=b.
     */
    public String toString(final String format) {
        return String.format(format, this.getLeft(), this.getRight());
    }
}
