/*
 * Defines the lifecycle every data provider shares: start with a Context, stop, report whether it
 * is started, and add or remove update listeners.
 */
package com.fendevo.android.core.dataproviders;

import android.content.Context;

public interface DataProvider {
    public String TAG = "DataProvider";

    /**
     * Start the data provider.
     */
    public void start(final Context context);

    /**
     * Terminates the data provider.
     */
    public void stop();

    public boolean isStarted();

    public void addUpdateListener(Listener listener);

    public void removeUpdateListener(Listener listener);
}
