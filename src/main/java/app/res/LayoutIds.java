/*
 * Integer layout resource ids; DialogHelper inflates text_dialog from here.
 */
package app.res;

public final class LayoutIds {
    public static final int img_spinner_drop = 2131492939;
    public static final int img_spinner_sel  = 2131492940;
    public static final int text_dialog     = 2131493013;
}
