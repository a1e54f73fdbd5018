/*
 * Event detail screen that inflates its own layout and supplies a presenter through
 * createPresenter, choosing between two presenter implementations from a fragment argument.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.EventDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.EventSingleItemPresenterImpl;

public class EventDetailFragment extends ItemDetailFragment<Event> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    protected ItemDetailPresenter<Event> createPresenter(Menu menu, Event item) {
        // Only a LAYOUT argument equal to "_detail", ignoring case, selects the detail presenter;
        // a missing value defaults to the empty string and so selects the single-item presenter.
        // Both presenters receive the EventProvider from the shared DataProviderHolder instance.
        return (true == getArguments().getString("incrowd.defines.LAYOUT", "").equalsIgnoreCase("_detail"))?
                new EventDetailPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), menu ,item) :
                new EventSingleItemPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), menu, item);
    }
}
