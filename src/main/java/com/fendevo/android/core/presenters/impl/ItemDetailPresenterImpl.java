package com.fendevo.android.core.presenters.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.attachment.DownloadAttachmentReceiver;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

import java.util.List;

/**
 * Defines a presenter of the base item detail view
 */
public class ItemDetailPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>>
        extends BaseContentPresenter<ItemDetailScreen<ItemType>>
        implements ItemDetailPresenter<ItemType>, Listener {

    public static final String TAG = "ItemListPresenter";
    private ProviderType mItemProvider;
    private Menu mMenu;
    private ItemType mItem;
    private String mHtmlContent;
    private LoadItemHtmlAsync mLoadHtmlTask;

    /**
     * Package visible so ItemSingleItemPresenter can pass it to its own fetches.
     */
    Callback<ItemType> mGetItemCallback = new Callback<ItemType>() {
        @Override
        public void onSuccess(ItemType data) {
            setItem(data);
        }

        @Override
        public void onError(IncrowdException exception) {
            handleError(exception);
        }
    };

    /**
     * Refreshes the content when an offline attachment of the current item has been downloaded
     */
    private DownloadAttachmentReceiver mAttachmentReceiver = new DownloadAttachmentReceiver() {

        @Override
        public void onDownloadError(Context context, Attachment a, String message) {
        }

        @Override
        public void onDownloadProgress(Context context, Attachment a, float progress) {
        }

        @Override
        public void onDownloadFinished(Context context, Attachment a) {
            ItemType item = getItem();
            // Downloads can finish when no item or no attachment list is present; those broadcasts
            // are ignored.
            if (item == null || item.getAttachments() == null) {
                return;
            }
            List<Attachment> attachments = item.getAttachments();
            int n = attachments.size();

            for (int i = 0; i < n; i++) {
                Attachment itemAttachment = attachments.get(i);
                // Only a finished offline attachment of this item matters; the current html is
                // sent to the screen again, not rebuilt.
                if (itemAttachment.equals(a) && itemAttachment.offlineAvailable) {
                    itemContentsChanged();
                    break;
                }
            }
        }
    };

    LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete mHtmlContentCallback = new LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete() {
        @Override
        public void onLoadComplete(String htmlFileUri) {
            // The task is dropped first so that a later load may start a new one.
            stopLoadContentHtmlAsync();
            setHtmlContentCreated(htmlFileUri);
        }

        @Override
        public void onLoadFailed(IncrowdException exception) {
            // Cleared before handleError, which shows the error only when no html task is running.
            stopLoadContentHtmlAsync();

            handleError(exception);
        }
    };


    /**
     * Constructor
     *
     * @param dataProvider The provider for items
     * @param menu         The menu that this item provider is loading data for
     * @param savedItem    The item that should be shown
     */
    public ItemDetailPresenterImpl(ProviderType dataProvider, Menu menu, ItemType savedItem) {
        mItemProvider = dataProvider;
        mMenu = menu;
        mItem = savedItem;
    }

    @Override
    public void attachScreen(@NonNull ItemDetailScreen<ItemType> Screen) {
        // The base attach runs first so the screen is attached before loading state, item and
        // errors are pushed to it.
        super.attachScreen(Screen);
        // Registered here and removed in detachScreen, so provider updates arrive only between
        // attach and detach.
        mItemProvider.addUpdateListener(this);
        mAttachmentReceiver.register(
                LibraryApp.getCurrent(),
                new IntentFilter("incrowd.android.services.api.ATTACHMENT_JOB_CALLBACK")
        );

        // Loading is shown first; setItem then replaces it with content or an error.
        showLoading();


        // A saved item is shown without a fetch; its feedback count is requested only when
        // feedback reading is enabled.
        if (mItem != null) {
            setItem(mItem);

            if (true == mItem.isFeedbackReadEnabled()) {
                mItemProvider.loadFeedbackCount(mItem.getObjectId());
            }
        } else {
            reloadItem();
        }
    }

    @Override
    public void detachScreen() {
        // A running html task is cancelled, but html already produced is kept, so a later attach
        // shows it without a new task.
        stopLoadContentHtmlAsync();
        mItemProvider.removeUpdateListener(this);
        mAttachmentReceiver.unregister(
                LibraryApp.getCurrent()
        );

        super.detachScreen();
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    protected ItemProvider<ItemType> getItemProvider() {
        return mItemProvider;
    }

    @Override
    public ItemType getItem() {
        return mItem;
    }

    protected void reloadItem() {
        // Requires a non-null item; ItemSingleItemPresenter overrides this for the case without
        // one.
        mItemProvider.getItem(mItem.getObjectId(), mGetItemCallback);
    }

    /**
     * Passes the new item to the screen and continues by loading or showing
     * its contents.
     *
     * @param item The new item that should be configured
     */
    public void setItem(ItemType item) {
        mItem = item;
        // The screen is given the item even when it is null.
        if (isScreenAttached()) {
            getScreen().setItem(mItem);
        }

        if (mItem != null) {
            loadOrShowItemContents();
        } else {
            // Code 30 always reaches the screen through handleError.
            handleError(
                    new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found...")
            );
        }
    }

    /**
     * Will show the content of the current item or, if this content is not yet
     * available, will start anasynctask to create a local HTML file of the item
     * contents.
     */
    protected void loadOrShowItemContents() {
        if (mItem != null) {
            // No html and no task starts the build; html present is shown; a running task is left
            // to finish through its callback.
            if (mHtmlContent == null && mLoadHtmlTask == null) {
                // Attachment downloads run alongside the html build; each finished one re-sends
                // the html through the receiver.
                downloadMissingInlineAttachments();
                loadContentHtmlAsync();
            } else if (mHtmlContent != null) {
                itemContentsChanged();

                if (isScreenAttached()) {
                    getScreen().showContent();
                }
            }
        }
    }

    /**
     * Passes the current html content to the screen
     */
    protected void itemContentsChanged() {
        if (isScreenAttached()) {
            getScreen().setHtmlContent(mHtmlContent);
        }
    }

    @Override
    public void markItemAsOpened() {
        if (mItem != null) {
            mItemProvider.markItemAsOpened(mMenu.getObjectId(), mItem.getObjectId());
        }
    }

    /**
     * Starts downloads for offline attachments of the item that are not yet available.
     */
    protected void downloadMissingInlineAttachments() {
        if (mItem != null && mItem.getAttachments() != null) {
            AttachmentController attCtrl = AttachmentController.getInstance();
            ItemType item = getItem();

            List<Attachment> attachments = item.getAttachments();
            int n = attachments.size();
            for (int i = 0; i < n; i++) {
                Attachment attachment = attachments.get(i);
                // Only attachments flagged for offline use and not yet stored are downloaded.
                if (true == attachment.offlineAvailable && !attCtrl.isAttachmentAvailable(attachment)) {
                    attCtrl.downloadAttachment(LibraryApp.getCurrent(), attachment);
                }
            }
        }
    }

    /**
     * Callback triggered from the HtmlAsyncLoader
     *
     * @param htmlContent Html that will be displayed in the webviewer
     */
    protected void setHtmlContentCreated(String htmlContent) {
        mHtmlContent = htmlContent;
        loadOrShowItemContents();
    }

    /**
     * Creates a new background task that will generate the html file for use in the webview
     */
    protected void loadContentHtmlAsync() {
        // At most one html task exists at a time.
        if (mLoadHtmlTask == null) {
            mLoadHtmlTask = new LoadItemHtmlAsync(
                    LibraryApp.getCurrent(),
                    getMenu(),
                    getItem(),
                    mHtmlContentCallback);
            mLoadHtmlTask.execute();
        }
    }

    /**
     * Cancels and then destroys an existing background task that will configure the detail view
     * html
     */
    protected void stopLoadContentHtmlAsync() {
        if (mLoadHtmlTask != null) {
            mLoadHtmlTask.cancel(true);
            mLoadHtmlTask = null;
        }
    }

    @Override
    public void onGotoFeedback(boolean showKeyboard) {
        // The feedback screen receives the current item; false leaves the keyboard hidden.
        Intent intent = new Intent();
        intent.putExtra(
                "incrowd.defines.TYPE",
                "feedback");

        intent.putExtra(
                "incrowd.defines.LAYOUT",
                "default");

        intent.putExtra(
                "incrowd.defines.EXTRA_ITEM",
                mItem
        );

        intent.putExtra(
                "incrowd.defines.EXTRA_SHOW_KEYBOARD",
                showKeyboard
        );

        startFragment(intent);
    }

    protected void showLoading() {
        if (isScreenAttached()) {
            getScreen().showLoading();
        }
    }

    /**
     * Extends the base implementation by defaulting to an error view, if no content
     * is being rendered at the moment
     */
    @Override
    public void handleError(IncrowdException exception) {
        // Codes 30 and 31 always reach the screen. Any other error is shown only while nothing is
        // on screen or being built: no item, or empty html with no task. Otherwise it is dropped
        // and the shown content stays.
        if (ErrorCodes.APP_ITEM_HTML_NOT_CREATED == exception.getCode() || ErrorCodes.APP_ITEM_NOT_AVAILABLE == exception.getCode()) {
            super.handleError(exception);
        } else if (mItem == null || ((TextUtils.isEmpty(mHtmlContent)) && mLoadHtmlTask == null)) {
            super.handleError(exception);
        }
    }

    @Override
    public void onUpdate(DataProvider dataProvider) {
        // Updates from other providers are ignored; the refetched item goes through setItem again.
        if (mItemProvider == dataProvider) {
            reloadItem();
        }
    }

    @Override
    public void onError(DataProvider dataProvider, IncrowdException exception) {
        handleError(exception);
    }
}
