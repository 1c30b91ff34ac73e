package app.playservices;

/**
 * Constants of Play services
 */

public abstract class ResourceIds {

    /**
     * Hardcoded resource id. It is valid only while the generated resource table assigns this same
     * value.
     */
    public final static int common_google_play_services_unknown_issue = 2131689508;
}
