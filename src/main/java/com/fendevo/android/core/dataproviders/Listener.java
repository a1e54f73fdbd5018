/*
 * Receives each update or IncrowdException error together with the DataProvider that reported it.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

public interface Listener {
    public void onUpdate(DataProvider provider);
    public void onError(DataProvider provider, IncrowdException exception);
}
