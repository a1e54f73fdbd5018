package com.fendevo.android.core.dataproviders.processor;

/**
 * Base class for all data processors
 */
public interface DataProcessor {

    /**
     * Log tag shared by every processor; the implementations pass it to DLog.
     */
    String TAG = "DataProcessor";

}
