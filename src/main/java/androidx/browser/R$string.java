/*
 * Holds string resource ids for the copy toast message and for the fallback menu's copy-link,
 * open-in-browser and share-link items, all assigned in the static block at class load.
 */
package androidx.browser;

public final class R$string {
    public static int copy_toast_msg;
    public static int fallback_menu_item_copy_link;
    public static int fallback_menu_item_open_in_browser;
    public static int fallback_menu_item_share_link;

    static {
        R$string.copy_toast_msg = 2131689571;
        R$string.fallback_menu_item_copy_link = 2131689581;
        R$string.fallback_menu_item_open_in_browser = 2131689582;
        R$string.fallback_menu_item_share_link = 2131689583;
    }

    public R$string() {
        super();
    }
}
