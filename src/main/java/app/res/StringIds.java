/*
 * Integer string resource ids that are passed to Activity.getString or to dialog builders.
 * DialogHelper and RatingPrompt use the ok, cancel, later, never, new_, rating and
 * do_not_show_again ids.
 */
package app.res;

public final class StringIds {
    public static final int _day     = 2131755008;
    public static final int _days    = 2131755009;
    public static final int _month   = 2131755010;
    public static final int _months  = 2131755011;
    public static final int _year    = 2131755012;
    public static final int _years   = 2131755013;

    public static final int ads_blocked      = 2131755045;
    public static final int be_text          = 2131755062;
    public static final int be_title         = 2131755063;
    public static final int cancel           = 2131755073;
    public static final int d                = 2131755123;
    /**
     * Default checkbox label in showCheckboxDialog when no notifyText is given.
     */
    public static final int do_not_show_again = 2131755137;
    public static final int later            = 2131755197;
    public static final int m                = 2131755206;
    public static final int never            = 2131755257;
    public static final int new_             = 2131755258;
    public static final int ok               = 2131755288;
    public static final int rating_text      = 2131755318;
    /**
     * rating_title and rating_text make up the RatingPrompt dialog.
     */
    public static final int rating_title     = 2131755319;
    public static final int te_text          = 2131755382;
    public static final int te_title         = 2131755383;
    public static final int y                = 2131755414;

}
