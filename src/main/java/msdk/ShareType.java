/*
 * Kinds of shared content, each mapped by getMimeType to its MIME type.
 */
package msdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.NoWhenBranchMatchedException;

public enum ShareType {
    /** Default Type */
    DEFAULT,

    /** Image Type */
    IMAGE,

    /** Video Type */
    VIDEO;

    private static final EnumEntries<ShareType> LOOKUP = EnumEntriesKt.enumEntries(values());

    /**
     * Get Mime Type
     */
    public final String getMimeType() {
        String mimeType;
        switch(this) {
            case VIDEO:
                mimeType = "video/*";
                break;
            case IMAGE:
                mimeType = "image/*";
                break;
            case DEFAULT:
                mimeType = "text/plain";
                break;
            // None of the three constants reaches this branch; a new constant without its own case
            // would throw here.
            default:
                throw new NoWhenBranchMatchedException();
        }

        return mimeType;
    }
}
