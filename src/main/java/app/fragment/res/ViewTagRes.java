package app.fragment.res;

/**
 * Resource ids used as fragment view tags.
 */
public abstract class ViewTagRes {
    /**
     * Compile-time constants are inlined into callers, so a change needs them rebuilt.
     */
    public static final int fragment_container_view_tag = 0x7f0800ef;
    public static final int special_effects_controller_view_tag = 0x7f0801a5;
    public static final int visible_removing_fragment_view_tag = 0x7f0801e1;
}
