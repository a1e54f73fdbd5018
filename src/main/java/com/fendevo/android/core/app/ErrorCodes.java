package com.fendevo.android.core.app;

/**
 * Codes of zero and above are raised by the app itself, and negative codes mirror values returned
 * by the API. IncrowdException carries only the number, so every value must stay distinct. Code 10
 * is used when a status response fails without an error body. Code 20 is used when a login
 * callback succeeds but leaves no valid session.
 */
public interface ErrorCodes {


    /**
     * APP_UNKNOWN_ERROR is also what IncrowdException.fromIntent falls back to when an intent
     * holds no IncrowdException.
     */
    public static final int APP_UNKNOWN_ERROR=0;
    public static final int APP_CONFIGURATION_ERROR=1;

    // API Communication Errors
    public static final int APP_UNDEFINED_CONNECTION_ISSUE=10;
    public static final int APP_UNDEFINED_API_JOB_ERROR=11;
    public static final int APP_JSON_PARSE_ERROR=12;
    public static final int APP_UNDEFINED_SQL_ERROR=13;

    // API Errors
    /**
     * The API is undergoing scheduled maintenance and will return later.
     */
    public static final int API_SYSTEM_MAINTENANCE_SCHEDULED=-1;

    /**
     * The API is undergoing maintenance but there is no estimate on the time it will return.
     */
    public static final int API_SYSTEM_MAINTENANCE_UNSCHEDULED=-2;

    /**
     * Unknown error
     */
    public static final int API_UNKNOWN_CLIENT_ERROR=-4000;

    /**
     * The API device has not been registered.
     */
    public static final int API_DEVICE_NOT_ACTIVATED=-4001;

    /**
     * Username or password invalid.
     */
    public static final int API_INVALID_CREDENTIALS=-4003;

    /**
     * The user account hasn't been activated.
     */
    public static final int API_USER_NOT_ACTIVATED=-4019;

    /**
     * The session passed into a request was invalid
     */
    public static final int API_INVALID_SESSION_PROVIDED=-4005;

    /**
     * The user does not have the appropriate permissions to access an item or a view.
     */
    public static final int API_INSUFFICIENT_PERMISSIONS=-4006;

    /**
     * Invalid input parameters passed to request.  Failed validation.
     */
    public static final int API_INVALID_PARAMETERS_PROVIDED=-4007;

    /**
     * Object not found.
     */
    public static final int API_OBJECT_NOT_FOUND=-4008;

    /**
     * Fatal server error.
     */
    public static final int API_SERVER_ERROR=-5000;

    public static final int API_STATUS_HEADER_ERROR=-40001;

    /**
     * User has been locked out.
     */
    public static final int API_USER_LOCKED_OUT=-4031;

    /**
     * Session has expired.
     */
    public static final int API_SESSION_EXPIRED=-4018;

    /**
     * Time validation has failed
     */
    public static final int APP_AUTH_CHECK_TIME = 20;
    public static final int APP_AUTH_PWD_CHANGED = 21;

    /**
     * General error message while handling encryption
     */
    public static final int APP_USER_ENCRYPTION_EXCEPTION = 22;

    public static final int APP_USER_INVALID_PARAMS = 23;

    /**
     * Error message thrown by auth module
     */
    public static final int APP_USER_WRONG_AUTH_MODULE = 24;

    /**
     * The user tried to enter his/her PIN code too many times
     */
    public static final int APP_USER_TOO_MUCH_ATTEMPTS = 25;

    /**
     * The user provided a wrong password
     */
    public static final int APP_USER_BAD_PASSWORD = 26;

    /**
     * No announcements exist with the given ID
     */
    public static final int APP_ITEM_NOT_AVAILABLE = 30;

    public static final int APP_ITEM_HTML_NOT_CREATED = 31;

    /**
     * There is no valid session currently available
     */
    public static final int APP_SESSION_MISSING = 40;

    /**
     * The session currently cached is invalid
     */
    public static final int APP_SESSION_INVALID = 41;
}
