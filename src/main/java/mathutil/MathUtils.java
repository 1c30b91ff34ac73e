package mathutil;

import kotlin.math.MathKt;

/**
 * Abstract only to block instantiation; every method forwards its argument unchanged to MathKt.
 */
public abstract class MathUtils {
    public static final double PI = 3.14159265358979323846;
    public static final double E = 2.7182818284590452354;

    public static int getSign(int x) {
        return MathKt.getSign(x);
    }

    public static int roundToInt(double x) {
        return MathKt.roundToInt(x);
    }

    public static long roundToLong(double x) {
        return MathKt.roundToLong(x);
    }

    public static int getSign(long x) {
        return MathKt.getSign(x);
    }

}
