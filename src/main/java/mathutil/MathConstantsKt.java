/*
 * Holder whose static methods have empty bodies and return nothing.
 */
package mathutil;

class MathConstantsKt {
    public static void getE$annotations() {
    }

    public static void getPI$annotations() {
    }

    public MathConstantsKt() {
    }
}
