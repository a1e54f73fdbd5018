/*
 * Presents one link on a detail screen. When a screen attaches, the presenter starts listening to
 * the link provider, shows loading, and then either shows the link it was given or asks the
 * provider for it. setLink is the hub: it hands the link to the screen and then either displays it
 * at once or first asks a background service to resolve its URL, waiting for the answer on a
 * registered broadcast receiver. Provider update notifications fetch the link again, and the
 * result flows back through the same callback into setLink. detachScreen must undo everything that
 * attachScreen and resolveLink registered.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkDetailPresenterImpl extends BasePresenter<LinkDetailScreen> implements LinkDetailPresenter, Listener {

    private LinkProvider mProvider;
    private Link mLink;
    private Menu mMenu;
    private CallbackReceiver mResolveCallback;
    private String mResolvedLink;

    public LinkDetailPresenterImpl(LinkProvider provider, Menu menu, Link link) {
        mProvider = provider;
        mLink = link;
        mMenu = menu;
    }

    @Override
    public void attachScreen(@NonNull LinkDetailScreen screen) {
        super.attachScreen(screen);
        // Registered before any loading starts, so provider notifications that arrive during the
        // first fetch still reach onUpdate; detachScreen removes it again.
        mProvider.addUpdateListener(this);
        showLoading();
        if (mLink != null) {
            setLink(mLink);
        } else {
            // The base reloadLink does nothing when mLink is null, because it looks the link up by
            // its object id; subclasses override it to fetch without a known link.
            reloadLink();
        }
    }

    @Override
    public void detachScreen() {
        // Unregisters the resolve receiver and clears the field, so a later attach can register a
        // new receiver and send a new resolve request.
        if (mResolveCallback != null) {
            mResolveCallback.unregister(LibraryApp.getCurrent());
            mResolveCallback = null;
        }
        mProvider.removeUpdateListener(this);
        super.detachScreen();
    }

    public LinkProvider getProvider() {
        return mProvider;
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    public void reloadLink() {
        if (mLink != null) {
            mProvider.getLink(mLink.getObjectId(), mGetLinkCallback);
        }
    }

    /**
     * Package-visible so subclasses use it too: every provider lookup answers through this
     * callback, so each result, including null, ends in setLink.
     */
    Callback<Link> mGetLinkCallback = new Callback<Link>() {
        @Override
        public void onSuccess(Link data) {
            setLink(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    @Override
    public Link getLink() {
        return mLink;
    }

    /**
     * The screen receives the link before any URL is known. Resolvable links are displayed only
     * after the resolve broadcast arrives, and all others are displayed at once; a null link ends
     * in an item-not-available error.
     */
    public void setLink(Link link) {
        mLink = link;
        if (isScreenAttached()) {
            getScreen().setLink(mLink);
        }
        if (mLink != null) {
            if (mLink.getIsResolvable()) {
                resolveLink();
            } else {
                showLink();
            }
        } else {
            handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found..."));
        }
    }

    protected void resolveLink() {
        // The field is cleared only on detach, so each attached screen registers at most one
        // receiver and sends at most one resolve request.
        if (mResolveCallback == null && mLink != null) {
            mResolveCallback = new CallbackReceiver() {
                @Override
                public void onSuccess(Intent intent) {
                    // If the extra is missing or empty, showLink falls back to the link's own URL.
                    mResolvedLink = intent.getStringExtra("EXTRA_RESOLVED_LINK");
                    showLink();
                }

                @Override
                public void onError(Intent intent, IncrowdException e) {
                    handleError(e);
                }
            };
            // The receiver is registered before the request is sent, so the result broadcast
            // cannot arrive while nothing is listening.
            mResolveCallback.register(LibraryApp.getCurrent(),
                            new IntentFilter("api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK"));
            APIServiceHelper.resolveUrlLink(LibraryApp.getCurrent(), mLink.getMenuId(), mLink.getObjectId());
        }
    }

    protected void showLoading() {
        if (isScreenAttached()) {
            getScreen().showLoading();
        }
    }

    /**
     * External targets always open the link's own URL. Internal targets prefer the resolved URL;
     * when mResolvedLink is null or empty, for example because the link was not resolvable, the
     * original URL is used.
     */
    protected void showLink() {
        if (isScreenAttached() && mLink != null) {
            Link.LinkTarget target = mLink.getTarget();
            if (Link.LinkTarget.EXTERN == target || Link.LinkTarget.EXTERN_CONFIRM == target) {
                getScreen().showLinkExtern(mLink.getUrl());
            } else {
                String url = mResolvedLink;
                if (TextUtils.isEmpty(url)) {
                    url = mLink.getUrl();
                }
                getScreen().showLinkIntern(url);
            }
        }
    }

    @Override
    public void onUpdate(DataProvider provider) {
        // This is a reference comparison, so notifications from any other provider are ignored.
        if (mProvider == provider) {
            reloadLink();
        }
    }

    @Override
    public void onError(DataProvider provider, IncrowdException exception) {
        handleError(exception);
    }
}
