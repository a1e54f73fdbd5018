/*
 * Abstracts how User objects are created, looked up, listed by name and persisted.
 */
package com.fendevo.android.core.auth;

import android.support.annotation.Nullable;

import java.util.List;

public interface UserStorage {
    User createUser(String username);
    @Nullable User getUser(String username);
    List<String> getAvailableUsers();
    boolean save(User user);
}
