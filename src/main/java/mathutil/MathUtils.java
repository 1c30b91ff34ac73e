package mathutil;

/**
 * Abstract only to block instantiation; every method forwards its argument unchanged to Encodings.
 */
public abstract class MathUtils extends Encodings {
    public static final double PI = 3.14159265358979323846;
    public static final double E = 2.7182818284590452354;

    public static int getSign(int x) {
        return Encodings.getSign(x);
    }

    public static int roundToInt(double x) {
        return Encodings.roundToInt(x);
    }

    public static long roundToLong(double x) {
        return Encodings.roundToLong(x);
    }

    public static int getSign(long x) {
        return Encodings.getSign(x);
    }

}
