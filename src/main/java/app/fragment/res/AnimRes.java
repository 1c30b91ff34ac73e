/*
 * Groups the integer ids of six fragment transition animations as compile-time constants: an enter
 * id and an exit id for each of open, close and fade.
 */
package app.fragment.res;

/**
 * Resource ids of the fragment transition animations.
 */
public abstract class AnimRes {
    public static final int fragment_close_enter = 0x7f020000;
    public static final int fragment_close_exit = 0x7f020001;
    public static final int fragment_fade_enter = 0x7f020002;
    public static final int fragment_fade_exit = 0x7f020003;
    public static final int fragment_open_enter = 0x7f020004;
    public static final int fragment_open_exit = 0x7f020005;
}
