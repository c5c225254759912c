/*
 * Holds view ids for the browser actions menu's header text, item icon, item text, item list and
 * menu view, all assigned in the static block when the class first loads.
 */
package androidx.browser;

public final class R$id {
    public static int browser_actions_header_text;
    public static int browser_actions_menu_item_icon;
    public static int browser_actions_menu_item_text;
    public static int browser_actions_menu_items;
    public static int browser_actions_menu_view;

    static {
        R$id.browser_actions_header_text = 2131230816;
        R$id.browser_actions_menu_item_icon = 2131230817;
        R$id.browser_actions_menu_item_text = 2131230818;
        R$id.browser_actions_menu_items = 2131230819;
        R$id.browser_actions_menu_view = 2131230820;
    }

    public R$id() {
        super();
    }
}
