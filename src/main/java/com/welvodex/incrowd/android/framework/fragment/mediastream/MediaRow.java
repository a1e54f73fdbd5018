package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.MediaAttachment;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents an item on the mediafeed. Maintains its own clicklisteners, and different views
 * for different usages of this item.
 */
public class MediaRow implements View.OnClickListener{
    /**
     * Keep track of the mediarowcontent.
     */
    MediaRowContent mRowContent = null;
    /**
     * Set by setMediaRowContent and cleared at the end of reloadUI, so a direct call to reloadUI
     * never restarts the image load.
     */
    boolean contentChanged = false;

    /**
     * Needed for creating new views around here.
     */
    private final Context mContext;
    private final MediaRowListener mListener;

    /**
     * Regexes for finding hashtags and links.
     */
    private final Pattern hashPattern = Pattern.compile("#([a-zA-Z0-9_]+)");
    private final Pattern linkPattern = Pattern.compile("(?:(([A-Za-z]{3,9}:(?://)?)([A-Za-z0-9.-]+)|(?:www\\.)[A-Za-z0-9.-]+)((?:/[\\+~%/.\\w\\-_]*)?\\??(?:[\\-\\+=&;%@.\\w_]*)#?(?:[\\w]*))?)");

    /**
     * Inner views of this row.
     */
    private final TextView mUsername;
    private final TextView mDate;
    private final TextView mMessage;
    private final ImageView mImage;
    private final Button mLikeButton;
    private final Button mCountButton;
    private final ImageView mDeleteButton;
    private final View mLoadGapContainer;
    private final Button mLoadGapButton;
    private final ProgressBar mLoadGapProgress;

    /**
     * Constructor, fills up the component fields, and links up on the views.
     * @param c Context owning this view.
     * @param row The root of this row.
     */
    public MediaRow(Context c, View row, MediaRowListener listener){
        mContext = c;
        mListener = listener;

        // Grab the inner views of this component.
        mUsername = (TextView) row.findViewById(R.id.row_media_username);
        mDate = (TextView) row.findViewById(R.id.row_media_date);
        mMessage = (TextView) row.findViewById(R.id.row_media_message);
        mImage = (ImageView) row.findViewById(R.id.row_media_image);
        mLikeButton = (Button) row.findViewById(R.id.row_media_like_button);
        mCountButton = (Button) row.findViewById(R.id.row_media_count_button);
        mDeleteButton = (ImageView) row.findViewById(R.id.row_media_delete_button);
        mLoadGapContainer = row.findViewById(R.id.row_media_gap_container);
        mLoadGapButton = (Button) row.findViewById(R.id.row_media_gap_button);
        mLoadGapProgress = (ProgressBar) row.findViewById(R.id.row_media_gap_progress);

        // Notify when views are clicked for action.
        mImage.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mCountButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mLoadGapButton.setOnClickListener(this);
    }

    /**
     * Set the content of this row and reload the entire row.
     * @param content New state of the mediaitem.
     */
    public void setMediaRowContent(@NonNull MediaRowContent content){
        // On the first call mRowContent is null, and equals returns false for null, so the image
        // is always loaded the first time.
        contentChanged = !content.equals(mRowContent);

        mRowContent = content;
        reloadUI();
    }

    /**
     * Reload the UI with all properties from mRowContent.
     */
    public void reloadUI(){
        // Cache the item.
        MediaItem item = mRowContent.getContent();

        // Populate the item.
        mUsername.setText(item.getUserAlias());
        // A minimum resolution of 1000 ms lets spans under a minute show in seconds rather than
        // rounding to minutes.
        mDate.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedDate().getTime(), System.currentTimeMillis(), 1000));

        highlightLinks(item.getMessage().toString());

        // Both branches set background, text colour, icon and text so nothing from the previously
        // bound item stays on the reused button.
        if(true == item.getDidLike()){
            mLikeButton.setBackgroundResource(R.drawable.button_did_like);
            mLikeButton.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_button_did_like));
            mLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_white, 0,0,0);
            mLikeButton.setText(R.string.row_media_liked);
        }else{
            mLikeButton.setBackgroundResource(R.drawable.button_like);
            mLikeButton.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_button_like));
            mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLikeButton.setText(R.string.row_media_like);
        }

        if(true == item.isFromCurrentUser()){
            mDeleteButton.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the button's space, so the row layout is the same
            // whether or not the user owns the item.
            mDeleteButton.setVisibility(View.INVISIBLE);
        }

        // Show the like count, only clickable when there are likes.
        mCountButton.setEnabled(item.getLikeCount() > 0);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        mCountButton.setText(mContext.getResources().getQuantityString(R.plurals.media_item_like_count, item.getLikeCount(), item.getLikeCount()));

        // Handle the case where theres a gap in this list.
        if(true == item.getGapAfterItem()){
            mLoadGapContainer.setVisibility(View.VISIBLE);
            mLoadGapButton.setVisibility(View.VISIBLE);
            mLoadGapProgress.setVisibility(View.GONE);
            mLoadGapButton.setEnabled(true);
        }else{
            mLoadGapContainer.setVisibility(View.GONE);
            mLoadGapButton.setEnabled(false);
        }

        // Reload image only if this mediaitem was changed.
        if(true == contentChanged){
            // Cancelling first stops an image requested for the previous item from landing in this
            // reused view after the new one is bound.
            ImageLoader.getInstance().cancelDisplayTask(mImage);
            mImage.setImageDrawable(null);
            mImage.invalidate();
            // Only the first attachment is shown, and with none the image stays empty.
            if(item.getAttachments().size() > 0){
                MediaAttachment attachment = item.getAttachments().get(0);
                ImageLoader.getInstance().displayImage(attachment.getLinkUri(), mImage);
            }
        }
        contentChanged = false;
    }

    /**
     * Parse the itemdescription for links, and change them to colorable spans.
     */
    private void highlightLinks(String originalContent){
        // Hashtags are spanned first, then links. A URL that contains "#word" matches both
        // patterns, so it gets two overlapping spans.
        SpannableString spannedText = new SpannableString(originalContent);

        Matcher hashMatcher = hashPattern.matcher(spannedText);
        while(hashMatcher.find()){
            // group() is the whole match, so the reported hashtag link keeps its leading '#'.
            spannedText.setSpan(new ClickableLink(mContext, hashMatcher.group(), mLinkClickListener), hashMatcher.start(), hashMatcher.end(), 0);
        }

        Matcher linkMatcher = linkPattern.matcher(spannedText);
        while(linkMatcher.find()){
            spannedText.setSpan(new ClickableLink(mContext, linkMatcher.group(), mLinkClickListener), linkMatcher.start(), linkMatcher.end(), 0);
        }

        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpans.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mMessage.setText(spannedText);
    }

    /**
     * Forwards clicks on links in the message to the row listener.
     */
    private ClickableLink.OnLinkClicked mLinkClickListener = new ClickableLink.OnLinkClicked(){
        @Override
        public void onLinkClick(ClickableLink link){
            // Reports the current mRowContent at click time, not the content the span was built
            // with.
            mListener.onLinkClicked(MediaRow.this, mRowContent, link.getLink());
        }
    };

    /**
     * Respond to the user's click on the item in MediaRow.
     * @param v View of the item.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.row_media_like_button){
            mListener.onLikeButtonClicked(this, mRowContent);
        }else if(id == R.id.row_media_count_button){
            mListener.onLikeCountClicked(this, mRowContent);
        }else if(id == R.id.row_media_image){
            List<MediaAttachment> attachments = mRowContent.getContent().getAttachments();
            // Taps on an item without attachments are ignored.
            if(attachments.size() > 0){
                mListener.onImageClicked(attachments.get(0).getLinkUri());
            }
        }else if(id == R.id.row_media_delete_button){
            mListener.onDeleteButtonClicked(MediaRow.this, mRowContent);
        }else if(id == R.id.row_media_gap_button){
            // The button is disabled before the listener runs so repeated taps cannot start
            // another load. The next reloadUI with a gap restores it.
            mLoadGapProgress.setVisibility(View.VISIBLE);
            mLoadGapButton.setEnabled(false);
            mListener.onLoadMoreButtonClicked(MediaRow.this, mRowContent);
        }
    }

    /**
     * Clickable link for the item descriptions. Used for making a text clickable.
     */
    private static class ClickableLink extends ClickableSpan{
        private final String mLink;
        private final int notPressedHashtag;
        private final OnLinkClicked mListener;

        public ClickableLink(Context context, String link, OnLinkClicked listener){
            mLink = link;
            mListener = listener;
            // The colour is read once, when each span is created.
            notPressedHashtag = context.getResources().getColor(R.color.media_text_not_pressed_hashtag);
        }

        public String getLink(){
            return mLink;
        }

        @Override
        public void onClick(View tv){
            mListener.onLinkClick(this);
        }

        @Override
        public void updateDrawState(TextPaint ds){
            // Replaces the default link colour and underline so hashtags and links share a single
            // colour.
            ds.setColor(notPressedHashtag);
            ds.setUnderlineText(false);
        }

        /**
         * Allows for easy listening for the ClickableLink.
         */
        private interface OnLinkClicked {
            void onLinkClick(ClickableLink link);
        }
    }

    /**
     * Interface we need to implement to use this view.
     */
    public interface MediaRowListener{
        void onImageClicked(String linkUri);
        void onDeleteButtonClicked(MediaRow row, MediaRowContent content);
        void onLikeButtonClicked(MediaRow row, MediaRowContent content);
        void onLikeCountClicked(MediaRow row, MediaRowContent content);
        void onLoadMoreButtonClicked(MediaRow row, MediaRowContent content);
        void onLinkClicked(MediaRow row, MediaRowContent content, String link);
    }
}
