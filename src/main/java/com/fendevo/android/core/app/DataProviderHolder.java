/*
 * Holds one DataProvider instance per class, reached through the current LibraryApp, and drives
 * their lifecycle as a group. start passes the context to each registered provider, and stop stops
 * each one and then forgets them all.
 */
package com.fendevo.android.core.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.DataProvider;

import java.util.HashMap;
import java.util.Map;

public class DataProviderHolder {

    private Map<Class, DataProvider> mProviderCache = new HashMap<>();

    public static DataProviderHolder getInstance() {
        return LibraryApp.getCurrent().getDataProviderHolder();
    }

    public <T extends DataProvider> void register(Class<T> clazz, @NonNull  T provider) {
        // A second registration for the same class replaces the first, so only the latest provider
        // is started or stopped.
        mProviderCache.put(clazz, provider);
    }

    public <T extends DataProvider> T get(Class<T> key) {
        return (T)mProviderCache.get(key);
    }

    public void start(Context c) {
        for (DataProvider provider : mProviderCache.values()) {
            provider.start(c);
        }
    }

    public void stop() {
        for (DataProvider provider : mProviderCache.values()) {
            provider.stop();
        }
        // After stop the cache is empty, so providers must be registered again before the next
        // start has anything to run.
        mProviderCache.clear();
    }

}
