/*
 * Holds a user's name, auth module settings and password, with the clear password kept only in a
 * transient field and persisted only as an AES blob. encryptAsync and decryptAsync validate on the
 * calling thread, run encryptInternal or decryptInternal through AsyncTask.execute, and report
 * through ThreadedCallback, which posts results back to the calling thread's Handler. Decryption
 * is verified by an app-id prefix in front of the password. Failed attempts are counted and saved
 * through the current UserStorage after each change, and the limit stops both decryption and
 * password checks. A password must be present, from setPassword or a successful decrypt, before
 * encryptAsync or checkPassword can succeed.
 */
package com.fendevo.android.core.auth;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.UUID;

public class User implements Serializable {

    //////////////////////////////////////////////////
    // Consts

    private static final long serialVersionUID = 75125609665262456L;
    private static final String TAG = "User";
    /**
     * Once the count reaches 5, increaseFailedAttempts throws and decryptAsync refuses before
     * starting.
     */
    private static final int MAX_ATTEMPTS = 5;

    //////////////////////////////////////////////////
    // Members

    // user name
    private String mUserName;
    // flag if auth modules should be offered
    private boolean mOfferAuthModule;
    // type of module used for encrypting the password
    private String mAuthModuleKey;
    // encrypted password blob
    private String mEncryptedPassword;
    // salt for generating the key from
    private String mRandomSalt;

    // decrypted password
    private transient String mPassword;

    // counting failed attempts
    private int mAttemptCount;

    //////////////////////////////////////////////////
    // Constructors

    private User() {
        mAttemptCount = 0;
    }

    public User(String userName) {
        mUserName = userName;
        // New users start with auth modules offered.
        mOfferAuthModule = true;
        mAttemptCount = 0;
    }

    //////////////////////////////////////////////////
    // Accessors

    public String getUserName() {
        return mUserName;
    }

    public void setOfferAuthModules(boolean offerAuthModule) {
        mOfferAuthModule = offerAuthModule;
    }

    public boolean getOfferAuthModules() {
        return mOfferAuthModule;
    }

    public String getAuthModuleKey() {
        return mAuthModuleKey;
    }

    /**
     * True only after a successful encryptInternal has set the key, and false again after
     * resetAuthModule.
     */
    public boolean hasAuthModule() {
        return !TextUtils.isEmpty(mAuthModuleKey);
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Because mPassword is transient, a freshly deserialized user reads as not decrypted until
     * decryptAsync succeeds or setPassword is called.
     */
    public boolean isDecrypted() {
        return !TextUtils.isEmpty(mPassword);
    }

    public int getFailedAttemptCount() {
        return mAttemptCount;
    }
    //////////////////////////////////////////////////
    // Public API

    public boolean checkPassword(String password) throws IncrowdException {
        // Compares against the in-memory password, so while it is still null any non-null input
        // fails. Each call saves the changed count: with a count of 4, a wrong password raises it
        // to 5, saves, and then throws APP_USER_TOO_MUCH_ATTEMPTS instead of returning false.
        boolean result = TextUtils.equals(password, getPassword());

        // count failds attempts or reset
        if(result == true) {
            clearFailedAttempts();
        } else {
            increaseFailedAttempts();
        }

        return result;
    }

    /**
     * Clears the blob, salt and module key but not the in-memory password or the attempt count,
     * and does not save.
     */
    public void resetAuthModule() {
        mEncryptedPassword = null;
        mRandomSalt = null;
        mAuthModuleKey = null;
    }

    public void encryptAsync(AuthModule module, String panic,
                             final Callback<Void> callback) {
        // When a condition fails, the error is delivered synchronously on the caller's thread
        // rather than through the Handler.
        if(isDecrypted() == true && !TextUtils.isEmpty(panic) && module != null && !TextUtils.isEmpty(module.getKey())) {

            // run async, report back on calling thread
            final ThreadedCallback threadedCallback = new ThreadedCallback(callback);
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    encryptInternal(module, panic, threadedCallback);
                }
            };
            // encryptInternal mutates this object's fields on the background thread.
            AsyncTask.execute(r);
        } else {
            callback.onError(new IncrowdException(ErrorCodes.APP_USER_INVALID_PARAMS));
        }
    }

    public void decryptAsync(AuthModule module, String panic, final Callback<Void> callback) {

        // The checks stop at the first failure, in this order: missing blob, salt or panic, then a
        // module key mismatch, then the attempt limit.
        Integer error = -1;
        if (TextUtils.isEmpty(mEncryptedPassword) ||
                TextUtils.isEmpty(mRandomSalt) ||
                TextUtils.isEmpty(panic) ) {
                error = 23;
        } else if(!TextUtils.equals(mAuthModuleKey, module.getKey())) {
            error = 24;
        } else if(MAX_ATTEMPTS <= getFailedAttemptCount()) {
            error = 25;
        }

        if(-1 != error) {
            callback.onError(new IncrowdException(error));

        } else {

            final ThreadedCallback threadedCallback = new ThreadedCallback(callback);
            // run async, report back on calling thread
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    decryptInternal(module, panic, threadedCallback);
                }
            };
            AsyncTask.execute(r);
        }
    }

    //////////////////////////////////////////////////
    // Helper
    private void encryptInternal(AuthModule module, String panic, Callback<Void> callback) {
        // get a random salt if we don't have yet
        if(TextUtils.isEmpty(mRandomSalt)) {
            // The salt is generated once and reused on every later encryption until
            // resetAuthModule clears it.
            mRandomSalt = UUID.randomUUID().toString();
        }

        // add some salt
        String peanuts = getPeanuts();
        // For example, an app id "app1" and the password "secret" give "app1secret", and
        // decryptInternal checks for this prefix.
        String peanutsPwd = peanuts + mPassword;

        try {
            // now do the actual encryption
            AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKeyFromPassword(panic, mRandomSalt);
            // The string form of the result carries the IV, MAC and ciphertext, and
            // decryptInternal parses that form back.
            AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = AesCbcWithIntegrity.encrypt(peanutsPwd, secretKeys);
            // store string for export
            mEncryptedPassword = cipherTextIvMac.toString();
            // store current auth module
            mAuthModuleKey = module.getKey();
            // reset attemt count
            mAttemptCount = 0;
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // encryptInternal never saves, so the new blob and module key persist only when save()
            // is called later.
            callback.onError( new IncrowdException(ErrorCodes.APP_USER_ENCRYPTION_EXCEPTION, "Encryption failed",e) );
            return;
        }

        callback.onSuccess(null);
    }

    private void decryptInternal(AuthModule module, String panic, Callback<Void> callback) {
        IncrowdException exception = null;

        // The outer catch receives the limit exception thrown by increaseFailedAttempts, which
        // replaces the bad-password error.
        try {
            try {
                // generate the encryption key
                AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKeyFromPassword(panic, mRandomSalt);
                // parse cipher text, iv and mac
                AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity.CipherTextIvMac(mEncryptedPassword);
                // do the actual decryption
                String decrypted = AesCbcWithIntegrity.decryptString(cipherTextIvMac, secretKeys);

                // get our peanuts &&  check if decryption was successful
                boolean success = decrypted.startsWith(getPeanuts());

                // everything ok => store password
                // strip off peanuts from password
                if(success) {
                    // Strips the prefix, so "app1secret" becomes "secret"; an empty remainder
                    // counts as a failure.
                    mPassword = decrypted.substring(getPeanuts().length());
                    success = !mPassword.isEmpty();
                }

                // decryption failed => increase failed attemps
                if(!success) {
                    // Reached when the decrypted text lacks the prefix or leaves an empty
                    // password.
                    increaseFailedAttempts();
                    exception = new IncrowdException(ErrorCodes.APP_USER_BAD_PASSWORD);
                }
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                increaseFailedAttempts();
                exception = new IncrowdException(ErrorCodes.APP_USER_BAD_PASSWORD, "Decryption failed", e);
            }
        } catch (IncrowdException e) {
            // max failed attempts reached
            exception = e;
        }

        // send the result to the caller
        if(exception == null) {
            // Success resets the count and saves it.
            clearFailedAttempts();
            callback.onSuccess(null);
        } else {
            callback.onError(exception);
        }
    }

    // prefix added to the password to verify decryption
    protected String getPeanuts() {
        // Any change to APP_ID makes existing blobs fail the prefix check on decryption.
        return LibraryApp.getGlobals().APP_ID;
    }

    private void increaseFailedAttempts() throws IncrowdException {
        ++mAttemptCount;
        // The count is saved before the limit check, so it persists even though the throw aborts
        // the caller.
        save();

        if(MAX_ATTEMPTS <= getFailedAttemptCount()) {
            throw new IncrowdException(ErrorCodes.APP_USER_TOO_MUCH_ATTEMPTS);
        }
    }

    private void clearFailedAttempts() {
        mAttemptCount = 0;
        save();
    }

    public boolean save() {
        boolean success;
        // Runs on the calling thread, which during decryptInternal is the AsyncTask worker.
        UserStorage userStorage = LibraryApp.getCurrent().getUserStorage();
        success = userStorage.save(this);
        return success;
    }

    @Override
    public String toString() {
        // never expose the password itself
        return String.format("User{name:%s, module:%s, first:%b, password:%s}",
                mUserName, mAuthModuleKey, mOfferAuthModule, mPassword == null ? null : "***");
    }

    //////////////////////////////////////////////////
    // Helper

    private static class ThreadedCallback implements Callback<Void> {
        Callback<Void> mOriginalCallback;
        /**
         * Bound in the constructor to the constructing thread's Looper; both callback methods post
         * there so the wrapped callback runs on that thread.
         */
        Handler mCallingHandler;

        ThreadedCallback(Callback<Void> callback) {
            mOriginalCallback = callback;
            mCallingHandler = new Handler();
        }

        @Override
        public void onSuccess(final Void data) {
            mCallingHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOriginalCallback.onSuccess(data);
                }
            });

        }

        @Override
        public void onError(final IncrowdException exception) {
            mCallingHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOriginalCallback.onError(exception);
                }
            });
        }
    }
}
