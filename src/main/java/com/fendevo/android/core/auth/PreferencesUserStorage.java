/*
 * Persists User objects in SecurePreferences, one entry per user, under the key "user." plus the
 * user name. Each value is the Java-serialized User, Base64-encoded by toString and decoded by
 * fromString. getUser reads an entry only when its key exists, and load deletes any entry that can
 * no longer be deserialized. getAvailableUsers rebuilds the name list from the stored keys, so
 * only save() adds names.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreferencesUserStorage implements UserStorage {
    //////////////////////////////////////////////////
    // Members

    private Context mAppContext;
    /**
     * Every read, write and removal in this class goes through this one store.
     */
    SecurePreferences mSecurePrefs;

    //////////////////////////////////////////////////
    // Constructor

    public PreferencesUserStorage(Context context) {
        // Keeping the application context rather than the passed one ties the stored reference to
        // the app's lifetime.
        mAppContext = context.getApplicationContext();
        mSecurePrefs = new SecurePreferences(mAppContext);
    }

    //////////////////////////////////////////////////
    // UserStorage implementation

    @Override
    public User createUser(String username) {
        // Builds the user in memory only; nothing is stored until save() is called.
        User user = new User(username);
        return user;
    }

    /**
     * Returns null both when no entry exists and when load fails, and a failed load also removes
     * the entry.
     */
    @Override
    @Nullable
    public User getUser(String username) {
        // only try loading if user exists
        User user = (mSecurePrefs.contains(generateKey(username))) ? load(username) : null;
        return user;
    }

    @Override
    public List<String> getAvailableUsers() {
        // Scans every key in the store and keeps those with the user prefix, so "user.alice"
        // yields "alice"; other keys are ignored.
        List<String> available = new ArrayList<>();

        for(String key : mSecurePrefs.getAll().keySet())
        {
            if(true==key.startsWith(UserKey)) {
                String name = key.substring(UserKey.length());
                available.add(name);
            }
        }

        return available;
    }

    @Override
    public boolean save(User user) {
        // Returns false only when serializing the user throws IOException; the result of apply()
        // is not checked.
        boolean success = true;

        try {
            // Logs via User.toString, which masks the password.
            DLog.e(TAG, "PreferencesUserStorage.save() user:" + user);
            String id = generateKey(user.getUserName());
            SecurePreferences.Editor editor = mSecurePrefs.edit();
            // Calls the static Base64 serializer below, not Object.toString.
            editor.putString(id, toString(user));
            editor.apply();
        } catch(IOException e) {
            // return false
            success = false;
            DLog.e(TAG, "PreferencesUserStorage.save() unable to save user", e);
        }

        return success;
    }

    //////////////////////////////////////////////////
    // Helper

    @Nullable
    private User load(String username) {
        User user;
        String id = generateKey(username);

        try {
            // get & convert
            user =  (User) fromString(mSecurePrefs.getString(id, ""));
        } catch(ClassNotFoundException | ClassCastException | IOException e) {
            // loading the user failed, so delete it
            DLog.e(TAG, "PreferencesUserStorage.load() loading user failed removing from storage:" + username, e);
            // Removing the unreadable entry makes the next getUser find no key and return null
            // instead of failing again.
            mSecurePrefs.edit()
                .remove(id)
                .apply();
            // mark as invalid user anyway
            user = null;
        }

        return user;
    }

    private static final String UserKey = "user.";
    private static final String TAG = "PreferencesUserStorage";
    /**
     * The single place the key format is built; getAvailableUsers strips the same prefix, so both
     * must change together.
     */
    private static String generateKey(final String username) {
        return UserKey + username;
    }

    /** Write the object to a Base64 string. */
    private static String toString(Serializable o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( baos );
        oos.writeObject( o );
        // Closing the stream before toByteArray flushes buffered data, so the encoded bytes are
        // complete.
        oos.close();
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Read the object from Base64 string.
     */
    private static Object fromString(String s) throws IOException, ClassNotFoundException {
        // Reverses toString with the same Base64 flags; a mismatch would break every stored user.
        byte [] data = Base64.decode(s, Base64.DEFAULT);
        ObjectInputStream ois;
        ois = new ObjectInputStream(new ByteArrayInputStream(data));
        // The caller casts the result, so a stored object of another type surfaces in load as
        // ClassCastException.
        Object o  = ois.readObject();
        ois.close();
        return o;
    }
}
