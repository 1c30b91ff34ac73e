/*
 * Holds int identifiers for drawable resources used by notification layouts, as static final
 * fields on an abstract class. The class only groups the constants, and callers pass the values
 * wherever an int drawable ID is expected.
 */
package app.resource;

public abstract class NotificationDrawableIds {
    /**
     * This field is assigned in the static block below rather than inline, so it is not a
     * compile-time constant. Other classes read it from this class at run time instead of copying
     * the value into their own code.
     */
    public static final int abc_vector_test;
    
    static {
        abc_vector_test = 2131165269;
    }
    
    public static final int notification_action_background = 2131165417;
    public static final int notification_bg = 2131165418;
    public static final int notification_bg_low = 2131165419;
    public static final int notification_bg_low_normal = 2131165420;
    public static final int notification_bg_low_pressed = 2131165421;
    public static final int notification_bg_normal = 2131165422;
    public static final int notification_bg_normal_pressed = 2131165423;
    public static final int notification_icon_background = 2131165424;
    public static final int notification_template_icon_bg = 2131165425;
    public static final int notification_template_icon_low_bg = 2131165426;
    public static final int notification_tile_bg = 2131165427;
    public static final int notify_panel_notification_icon_bg = 2131165428;
}
