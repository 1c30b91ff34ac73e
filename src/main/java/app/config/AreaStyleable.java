package app.config;

/**
 * Holder for the AreaSelectView styleable declared in res/values/attrs.xml. Index 0 is the
 * areaLayout attribute: the layout AreaSelectView inflates (default view_area_select).
 */
public final class AreaStyleable {

    public static final int[] AreaSelectView = com.privafen.app.R.styleable.AreaSelectView;

    private AreaStyleable() {
    }
}
