/*
 * Wraps a non-null encoding name as a value object created through of. Equality and hashCode
 * depend only on the name, so two instances with the same name are interchangeable as keys.
 */
package app.transport;

public final class Encoding {
    private final String name;

    private Encoding(String name) {
        // Rejecting null here lets equals and hashCode use name without a null check.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Encoding)) return false;
        return this.name.equals(((Encoding) obj).name);
    }

    @Override
    public int hashCode() {
        return 1000003 ^ this.name.hashCode();
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
