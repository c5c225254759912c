/*
 * Holds resource ids for the browser actions context menu's maximum width and minimum padding, set
 * once when the class loads.
 */
package androidx.browser;

public final class R$dimen {
    public static int browser_actions_context_menu_max_width;
    public static int browser_actions_context_menu_min_padding;

    static {
        R$dimen.browser_actions_context_menu_max_width = 2131099731;
        R$dimen.browser_actions_context_menu_min_padding = 2131099732;
    }

    public R$dimen() {
        super();
    }
}
