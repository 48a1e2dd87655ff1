/*
 * Integer view ids; DialogHelper looks up checkBox and textView inside the text_dialog layout.
 */
package app.res;

public final class ViewIds {
    public static final int icon  = 2131296463;
    public static final int name  = 2131296559;
    public static final int checkBox = 2131296357;
    public static final int textView = 2131296676;

}
