/*
 * Holds double constants derived from machine epsilon (ulp of 1.0): ln 2, roots of epsilon, and
 * their reciprocals, named as Taylor-series bounds.
 */
package mathutil;

final class MathConstants {
    private MathConstants() {
    }
    public static final MathConstants INSTANCE = new MathConstants();

    public static final double LN2 = Math.log(2.0);
    public static final double epsilon = Math.ulp(1.0);

    public static final double taylor_2_bound = Math.sqrt(epsilon);

    /**
     * Fourth root of epsilon.
     */
    public static final double taylor_n_bound = Math.sqrt(taylor_2_bound);

    public static final double upper_taylor_2_bound = 1.0 / taylor_2_bound;

    public static final double upper_taylor_n_bound = 1.0 / taylor_n_bound;


}
