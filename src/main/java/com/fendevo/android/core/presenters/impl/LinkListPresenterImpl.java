/*
 * Lists the links of one menu, while list state, loading and errors are handled by
 * ListPresenterImpl. A refresh asks the link provider to load the menu's links without a callback.
 * When the provider then notifies its listeners, the base class calls reloadContent, which reads
 * the links back through mContentCallback into setContent. Clicking a link opens its detail view
 * through an intent.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.ui.screens.LinkListScreen;

import java.util.List;

public class LinkListPresenterImpl extends ListPresenterImpl<Link, LinkListScreen> implements LinkListPresenter {

    private Callback<List<Link>> mContentCallback = new Callback<List<Link>>() {
        @Override
        public void onSuccess(List<Link> data) {
            setContent(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    LinkProvider mLinkProvider;

    public LinkListPresenterImpl(LinkProvider provider, Menu menu) {
        // Takes the menu provider from the shared DataProviderHolder registry.
        this(DataProviderHolder.getInstance().get(MenuProvider.class), provider, menu);
    }

    public LinkListPresenterImpl(MenuProvider menuProvider, LinkProvider provider, Menu menu) {
        super(menuProvider, menu);
        mLinkProvider = provider;
        // Added next to the menu provider, so the base class listens to both providers while a
        // screen is attached.
        registerProviderForUpdates(mLinkProvider);
    }

    @Override
    protected void onUpdateContent() {
        mLinkProvider.loadLinksForMenu(getMenu().getObjectId());
    }

    @Override
    protected void reloadContent() {
        mLinkProvider.getLinksForMenu(getMenu().getObjectId(), mContentCallback);
    }

    @Override
    public void onClick(Link item) {
        // The type extra comes from the menu and the layout extra is fixed to the detail layout,
        // so every link in this list opens the same kind of detail screen, carrying the clicked
        // link and the menu as extras.
        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE", getMenu().getType());
        intent.putExtra("incrowd.defines.LAYOUT", "_detail");
        intent.putExtra("incrowd.defines.EXTRA_ITEM", item);
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());

        startFragment(intent);
    }
}
