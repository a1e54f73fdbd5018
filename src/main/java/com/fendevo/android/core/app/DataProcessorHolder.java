/*
 * Holds one DataProcessor instance per class, reached through the current LibraryApp. Registering
 * the same class again replaces the earlier instance, and clear empties the whole cache.
 */
package com.fendevo.android.core.app;

import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.dataproviders.processor.DataProcessor;

import java.util.HashMap;
import java.util.Map;

public class DataProcessorHolder {

    private Map<Class, DataProcessor> mProcessorCache = new HashMap<>();

    public static DataProcessorHolder getInstance() {
        return LibraryApp.getCurrent().getDataProcessorHolder();
    }

    public <T extends DataProcessor> void register(Class<T> clazz, @NonNull  T provider) {
        mProcessorCache.put(clazz, provider);
    }

    public <T extends DataProcessor> T get(Class<T> key) {
        // Unchecked cast back to the requested type; returns null when nothing was registered for
        // that class.
        return (T)mProcessorCache.get(key);
    }

    public void clear() {
        mProcessorCache.clear();
    }

}
