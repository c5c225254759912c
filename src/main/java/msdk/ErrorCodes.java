package msdk;

/**
 * Shared error constants: -1 for an unknown error, then codes 1000 to 1012 in sequence. Each code
 * must stay unique, and the next free one is 1013.
 */
public final class ErrorCodes {
    public static final ErrorCodes INSTANCE;
    public static final MsdkError UNKNOWN_ERROR;
    public static final MsdkError APP_NOT_INSTALLED;
    public static final MsdkError UNSUPPORTED_OPERATION;
    public static final MsdkError USER_CANCELED;
    public static final MsdkError USER_DENIED;
    public static final MsdkError NETWORK_ERROR;
    public static final MsdkError SERVER_ERROR;
    public static final MsdkError INVALID_PARAMETER;
    public static final MsdkError MD5_ERROR;
    public static final MsdkError FILE_NOT_FOUND;
    public static final MsdkError JAVASCRIPT_ERROR;
    public static final MsdkError REQUEST_LIMIT_EXCEEDED;
    public static final MsdkError NOT_AUTHORIZED;
    public static final MsdkError INVALID_SIGNATURE;

    static {
        INSTANCE = new ErrorCodes();
        // Every entry passes null and 4 as the last two arguments, the same as in ActivityErrors.
        UNKNOWN_ERROR = new MsdkError(-1, "Unknown error occurred", null, 4, null);
        APP_NOT_INSTALLED = new MsdkError(1000, "The application is not installed", null, 4, null);
        UNSUPPORTED_OPERATION = new MsdkError(1001, "Unsupported operation", null, 4, null);
        USER_CANCELED = new MsdkError(1002, "The user canceled the request", null, 4, null);
        USER_DENIED = new MsdkError(1003, "The user denied the request", null, 4, null);
        NETWORK_ERROR = new MsdkError(1004, "Network error", null, 4, null);
        SERVER_ERROR = new MsdkError(1005, "Server error", null, 4, null);
        INVALID_PARAMETER = new MsdkError(1006, "The parameter is invalid", null, 4, null);
        MD5_ERROR = new MsdkError(1007, "MD5 encrypt error", null, 4, null);
        FILE_NOT_FOUND = new MsdkError(1008, "The file is not found", null, 4, null);
        JAVASCRIPT_ERROR = new MsdkError(1009, "Javascript execution error", null, 4, null);
        REQUEST_LIMIT_EXCEEDED = new MsdkError(1010, "Request exceeds limit", null, 4, null);
        NOT_AUTHORIZED = new MsdkError(1011, "Not authorized to request", null, 4, null);
        INVALID_SIGNATURE = new MsdkError(1012, "Invalid signature", null, 4, null);
    }

    private ErrorCodes() {
    }
}
