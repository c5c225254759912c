/*
 * Holds one xml resource id, for the image sharing file paths.
 */
package androidx.browser;

public final class R$xml {
    public static int image_share_filepaths;

    static {
        R$xml.image_share_filepaths = 2131886086;
    }

    public R$xml() {
        super();
    }
}
