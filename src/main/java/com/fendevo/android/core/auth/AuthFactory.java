/*
 * Registry of authentication modules keyed by each module's getKey value. Registering a module
 * with an existing key replaces the earlier one. getModules returns a copy of the map, and the
 * default module is the one registered under the password key, or null if none was registered.
 */
package com.fendevo.android.core.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthFactory {
    public static final String AUTH_KEY_PASSWORD = "password_auth_module";
    public static final String AUTH_KEY_PIN= "pin_code_auth_module";

    Map<String, AuthModule> mModules = new HashMap<>();

    public void registerModule(AuthModule module) {
        mModules.put(module.getKey(), module);
    }

    public Map<String, AuthModule> getModules() {
        return new HashMap(mModules);
    }

    public AuthModule getModule(String key) {
        return mModules.get(key);
    }

    public AuthModule getDefaultModule() {
        return mModules.get(AUTH_KEY_PASSWORD);
    }
}
