/*
 * Shows a menu's messages as a list whose rows show title, publish date and time, a push marker,
 * read state and a thumbnail. createPresenter builds the presenter from the message provider, the
 * menu and the pending route id. Message lists are wrapped one by one into MessageContent rows for
 * an ItemAdapter, which binds each row through a MessageViewHolder. The load-more button asks the
 * presenter for more items; showLoading disables it and showContent enables it again, so it cannot
 * fire while a load is on screen.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.presenters.MessageListPresenter;
import com.fendevo.android.core.presenters.impl.MessageListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list fragment.
 *
 **/
public class MessageListFragment extends ItemListFragment<Message, MessageListFragment.MessageContent> {

    /**
     * Assigned in onViewCreated; enableLoadMore dereferences it, so showLoading and showContent
     * must not run before the view exists.
     */
    private Button mLoadMoreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadMoreButton = (Button) view.findViewById(R.id.fragment_message_list_loadmore);
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPresenter casts the base class's presenter, so this relies on createPresenter
                // returning a MessageListPresenter.
                getPresenter().loadMoreItems();
            }
        });

        setEmptyText(getString(R.string.messages_noMessages));
    }

    @Override
    public MessageListPresenter getPresenter() {
        // The cast only holds while createPresenter returns a MessageListPresenter; a subclass
        // that overrides createPresenter with another type makes this throw ClassCastException.
        return (MessageListPresenter) super.getPresenter();
    }

    @Override
    protected ItemListPresenter<Message> createPresenter() {
        return new MessageListPresenterImpl(DataProviderHolder.getInstance().get(MessageProvider.class), getMenu(), getPendingRouteId());
    }

    protected ItemAdapter<Message, MessageContent, ?> createAdapter() {
        // The adapter starts with an empty row list; rows arrive later through
        // convertToContentRows, and MessageViewHolder.class is handed over so the adapter can bind
        // each row with that holder type.
        return new ItemAdapter<>(getActivity(), R.layout.lib_row_messages, getMenu(), new ArrayList<MessageContent>(), MessageViewHolder.class);
    }

    @Override
    protected List<MessageContent> convertToContentRows(List<Message> data) {
        ArrayList<MessageContent> result = new ArrayList<>();
        // A null list yields an empty result instead of an exception; otherwise there is one row
        // per message, in the same order, with duplicates kept.
        if (data!=null) {
            for (int i = 0; i < data.size(); i++) {
                Message currentMessage = data.get(i);
                MessageContent messageContent = new MessageContent(currentMessage);
                result.add(messageContent);
            }
        }

        return result;
    }

    @Override
    public void showLoading(boolean showRefresh) {
        super.showLoading(showRefresh);

        // Disabling here means a click cannot call loadMoreItems again while a load is shown;
        // showContent turns it back on.
        enableLoadMore(false);
    }

    @Override
    public void showContent() {
        super.showContent();

        enableLoadMore(true);
    }

    private void enableLoadMore(boolean enable) {
        mLoadMoreButton.setEnabled(enable);
    }

    /**
     * Caches the row's views once, so populateFrom only sets text, colors, visibility and images.
     */
    public static class MessageViewHolder extends ItemAdapter.ItemViewHolder<MessageContent> {

        private RelativeLayout mRowLayout;
        private TextView mTitle;
        private TextView mDate;
        private ImageView mThumbnail;
        private ImageView mPushPriority;

        public MessageViewHolder(View view) {
            super(view);

            mRowLayout = (RelativeLayout) view.findViewById(R.id.lib_row_messages_root);
            mTitle = (TextView) view.findViewById(R.id.lib_row_messages_title);
            mDate = (TextView) view.findViewById(R.id.lib_row_messages_date);
            mThumbnail = (ImageView) view.findViewById(R.id.lib_row_messages_icon);
            mPushPriority = (ImageView) view.findViewById(R.id.lib_row_messages_push);
        }

        @Override
        public void populateFrom(Context context, Menu parent, MessageContent content) {
            mTitle.setText(content.getContent().getTitle());
            // The long date format and the time, both taken from the publish date, are joined with
            // a single space.
            String dateString = DateTimeUtils.stringFromDate(context, content.getContent().getPublishDate(), DateTimeUtils.DateFormatOption.FORMAT_OPTION_LONG) + " " + DateTimeUtils.timeStringFromDate(context, content.getContent().getPublishDate());
            mDate.setText(dateString!=null?dateString:content.getContent().getPublishDate().toString());
            // GONE removes the push icon's space entirely for messages that did not arrive as a
            // push.
            mPushPriority.setVisibility(content.getContent().wasPush() ? View.VISIBLE : View.GONE);

            // mark row if message is read
            if(true == content.getContent().getFlagMarkedAsRead()) {
                // Both branches set both colors, so a holder that showed a read row does not keep
                // the read colors when it is filled with an unread one.
                mTitle.setTextColor(context.getResources().getColorStateList(R.color.textcolor_row_title_did_read));
                mDate.setTextColor(context.getResources().getColorStateList(R.color.textcolor_row_subtitle_did_read));
            } else {
                mTitle.setTextColor(context.getResources().getColorStateList(R.color.textcolor_row_title));
                mDate.setTextColor(context.getResources().getColorStateList(R.color.textcolor_row_subtitle));
            }

            // The thumbnail hash itself is passed to ImageLoader as the image URI; null and empty
            // both take the fallback branch.
            if (!TextUtils.isEmpty(content.getContent().getThumbnailHash())) {
                ImageLoader.getInstance().displayImage(content.getContent().getThumbnailHash(), mThumbnail);
                mThumbnail.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the icon but keeps its space, unlike GONE; the fallback drawable
                // is still set on the hidden view.
                mThumbnail.setVisibility(View.INVISIBLE);
                mThumbnail.setImageResource(R.drawable.ic_notification);
            }
        }
    }

    /**
     * Wraps a single Message so it can serve as ContentAdapter content; getContent returns the
     * wrapped instance it was given.
     */
    public static class MessageContent implements ContentAdapter.Content<Message> {

        Message content;

        public MessageContent(Message content) {
            super();
            this.content = content;
        }

        @Override
        public Message getContent() {
            return content;
        }
    }
}
