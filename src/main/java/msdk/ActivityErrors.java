/*
 * Singleton holding the MsdkError with code -1000, reported when an activity cannot be started.
 */
package msdk;

public final class ActivityErrors {
    public static final ActivityErrors INSTANCE;
    public static final MsdkError ACTIVITY_START_ERROR;

    static {
        INSTANCE = new ActivityErrors();
        ACTIVITY_START_ERROR = new MsdkError(-1000, "Cannot start the activity");
    }

    private ActivityErrors() {
    }
}
