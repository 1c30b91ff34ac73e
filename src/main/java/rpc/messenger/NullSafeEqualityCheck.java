/*
 * Null-tolerant equals: same reference or both null gives true, and a null first argument
 * otherwise gives false.
 */
package rpc.messenger;

public abstract class NullSafeEqualityCheck {
    public static boolean isEqual(Object obj1, Object obj2) {
        boolean z = false;
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 != null) {
            z = obj1.equals(obj2);
        }
        return z;
    }
}
