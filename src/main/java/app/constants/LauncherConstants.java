/*
 * Holds one launcher surface id; the class is abstract, so it cannot be instantiated.
 */
package app.constants;

public abstract class LauncherConstants {
    public static final int SURFACE_LAUNCHER = 1;
}
