/*
 * Holds layout resource ids for the browser actions context menu page and its rows, set when the
 * class loads.
 */
package androidx.browser;

public final class R$layout {
    public static int browser_actions_context_menu_page;
    public static int browser_actions_context_menu_row;

    static {
        R$layout.browser_actions_context_menu_page = 2131427360;
        R$layout.browser_actions_context_menu_row = 2131427361;
    }

    public R$layout() {
        super();
    }
}
