/*
 * Unchecked exception that carries a numeric error code and an optional reason, and can be passed
 * between components as a serializable Intent extra. storeInIntent writes it under a fixed key and
 * fromIntent reads it back, wrapping or replacing whatever it finds there.
 */
package com.fendevo.android.core.app;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;

public class IncrowdException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = -7324545435766939L;

    private static final String KEY_EXCEPTION = "IncrowdException";
    int mCode = 0;
    String mReason = null;

    public IncrowdException(int code, String reason, Throwable t) {
        // For example, code 10 with reason "No error" gives the message "Reason(10):No error"; a
        // null reason shows as "null" in the message.
        super("Reason(" + code + "):" + reason, t);
        this.mCode = code;
        this.mReason = reason;
    }

    public IncrowdException(int code) {
        this(code, null, null);
    }

    public IncrowdException(int code, Throwable t) {
        this(code, null, t);
    }

    public IncrowdException(int code, String reason) {
        this(code, reason, null);
    }

    public int getCode() {
        return mCode;
    }

    public String getReason() {
        // A null or empty reason is reported as "unexpected error", so callers always get text to
        // show.
        return TextUtils.isEmpty(mReason)?"unexpected error":mReason;
    }

    public static IncrowdException fromIntent(Intent i) {
        final Serializable obj = i.getSerializableExtra(KEY_EXCEPTION);
        if(obj instanceof IncrowdException) {
            return (IncrowdException)obj;
        } else if (obj instanceof Exception) {
            // Any other exception stored under the key is kept as the cause, with code
            // APP_UNKNOWN_ERROR.
            return new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, (Exception)obj);
        }
        // When the extra is missing or is not an exception, a plain APP_UNKNOWN_ERROR is returned
        // rather than null.
        return new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR);
    }

    public void storeInIntent(Intent i) {
        i.putExtra(KEY_EXCEPTION, this);
    }
}
