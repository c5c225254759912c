/*
 * Holds shared MsdkError constants, each pairing a numeric code with a readable message. Code -1
 * stands for an unknown failure, and codes 1000 through 1012 stand for specific failures such as a
 * missing app, a user cancel or denial, network or server faults, bad input and authorization
 * problems. All of them, and the singleton INSTANCE, are created once in the static block, and the
 * private constructor blocks any other instance of this class.
 */
package msdk;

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
        // -1 sits outside the 1000-based range that the other codes here use.
        UNKNOWN_ERROR = new MsdkError(-1, "Unknown error occurred");
        // From here the codes rise by one per constant with no gaps, 1000 to 1012, so the next
        // free code in this range is 1013.
        APP_NOT_INSTALLED = new MsdkError(1000, "The application is not installed");
        UNSUPPORTED_OPERATION = new MsdkError(1001, "Unsupported operation");
        USER_CANCELED = new MsdkError(1002, "The user canceled the request");
        USER_DENIED = new MsdkError(1003, "The user denied the request");
        NETWORK_ERROR = new MsdkError(1004, "Network error");
        SERVER_ERROR = new MsdkError(1005, "Server error");
        INVALID_PARAMETER = new MsdkError(1006, "The parameter is invalid");
        MD5_ERROR = new MsdkError(1007, "MD5 encrypt error");
        FILE_NOT_FOUND = new MsdkError(1008, "The file is not found");
        JAVASCRIPT_ERROR = new MsdkError(1009, "Javascript execution error");
        REQUEST_LIMIT_EXCEEDED = new MsdkError(1010, "Request exceeds limit");
        NOT_AUTHORIZED = new MsdkError(1011, "Not authorized to request");
        INVALID_SIGNATURE = new MsdkError(1012, "Invalid signature");
    }

    private ErrorCodes() {
    }
}
