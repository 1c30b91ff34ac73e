package app.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a title layout and its content layout.
 */
public class ViewPair {

    public LinearLayout titleView;
    public LinearLayout contentView;

    /**
     * Both views must be LinearLayouts, or the casts throw ClassCastException.
     */
    public ViewPair(View v0, View v1){
        titleView = (LinearLayout)v0;
        contentView = (LinearLayout)v1;
    }
}
