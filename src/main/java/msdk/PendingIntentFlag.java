/*
 * Maps PendingIntent creation options to their Android flag bits, read through getValue.
 */
package msdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PendingIntentFlag {
    /**
     * Each value is a single distinct bit, so several flags can be ORed into one argument.
     */
    CANCEL_CURRENT(268435456),
    NO_CREATE(536870912),
    ONE_SHOT(1073741824),
    UPDATE_CURRENT(134217728);

    private static final EnumEntries<PendingIntentFlag> LOOKUP = EnumEntriesKt.enumEntries(values());
    private final int value;

    private PendingIntentFlag(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
