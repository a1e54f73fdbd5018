package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.processor.DataProcessor;

/**
 * Base class for all data processors
 */
public class BaseProcessor implements DataProcessor {

    /**
     * Get an instance of the storage engine
     * @return The storage
     */
    protected CDICStorage getStorage() {
        // Resolved from the current application on every call, so processors keep no storage
        // reference of their own.
        return LibraryApp.getCurrent().getStorage();
    }

}
