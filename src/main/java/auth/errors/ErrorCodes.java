/*
 * Gathers the authentication errors as shared MsdkError constants. The ones built here carry their
 * own codes in the 5000 range and messages, all with the same trailing arguments (null, 4, null).
 * The generic cases (internal, timeout, not signed in, cancelled, unknown and service unavailable)
 * are taken from ErrorFactory when the class initialises. Code can then hand out or compare these
 * fixed objects instead of building errors at each use.
 */
package auth.errors;

import core.ErrorFactory;

import msdk.MsdkError;

public final class ErrorCodes {
    /**
     * The private constructor makes this the only instance; the constants themselves are static
     * and need no instance to be read.
     */
    public static final ErrorCodes INSTANCE = new ErrorCodes();

    public static final MsdkError ERROR_NO_BINDING_INFO =
            new MsdkError(5000, "No binding info found for the user", null, 4, null);

    /**
     * Each of these fields keeps the single object the factory returned during class
     * initialisation, so every read of the field gives that same object.
     */
    public static final MsdkError ERROR_INTERNAL = ErrorFactory.INSTANCE.internalError();
    public static final MsdkError ERROR_TIMEOUT = ErrorFactory.INSTANCE.timeoutError();
    public static final MsdkError ERROR_NOT_SIGNED_IN = ErrorFactory.INSTANCE.notSignedInError();
    public static final MsdkError ERROR_CANCELLED = ErrorFactory.INSTANCE.cancelledError();
    public static final MsdkError ERROR_UNKNOWN = ErrorFactory.INSTANCE.unknownError();

    public static final MsdkError ERROR_ALREADY_BOUND =
            new MsdkError(5006, "The user has already bound", null, 4, null);

    public static final MsdkError ERROR_INVALID_VERIFIER_TOKEN =
            new MsdkError(5007, "The verifier token is invalid", null, 4, null);

    public static final MsdkError ERROR_INVALID_IDENTITY_TOKEN =
            new MsdkError(5008, "The identity token is invalid", null, 4, null);

    public static final MsdkError ERROR_MOBILE_OR_EMAIL_IN_USE =
            new MsdkError(5009, "The mobile number or email has been used", null, 4, null);

    public static final MsdkError ERROR_PASSWORD_MISMATCH =
            new MsdkError(5010, "The password does not match the existing user's", null, 4, null);

    public static final MsdkError ERROR_ACCOUNT_MISMATCH =
            new MsdkError(5011, "The mobile number or email does not match with the existing user's", null, 4, null);

    public static final MsdkError ERROR_SERVICE_UNAVAILABLE = ErrorFactory.INSTANCE.serviceUnavailableError();

    public static final MsdkError ERROR_BIND_REQUEST_ONGOING =
            new MsdkError(5013, "There is an ongoing bind request", null, 4, null);

    public static final MsdkError ERROR_REQUEST_CREATE_FAILED =
            new MsdkError(5014, "Error when creating request", null, 4, null);

    public static final MsdkError ERROR_REQUEST_DELETE_FAILED =
            new MsdkError(5015, "Error when deleting request", null, 4, null);

    public static final MsdkError ERROR_ACCOUNT_NOT_SWAPPED =
            new MsdkError(5016, "Current account hasn't been swapped", null, 4, null);

    public static final MsdkError ERROR_TOO_MANY_PASSWORD_ATTEMPTS =
            new MsdkError(5017, "Excessive failed password attempts", null, 4, null);

    public static final MsdkError ERROR_EMAIL_BLACKLISTED =
            new MsdkError(5018, "Email has been blacklisted", null, 4, null);

    /**
     * Private so that no instance other than INSTANCE can be created.
     */
    private ErrorCodes() {

    }
}
