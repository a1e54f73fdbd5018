/*
 * Shows one item's HTML content in a WebView, with feedback count and reply buttons and a child
 * feedback-reply fragment, all driven by a presenter. onCreate builds the presenter once, from the
 * arguments or from saved state. onStart attaches this screen to it, and onDestroyView detaches it
 * before the view fields are nulled. The presenter's callbacks (setItem, setHtmlContent,
 * showLoading, showContent, onError) end in the private showContent(boolean, boolean), which sets
 * the WebView, loading helper, button row and reply fragment from the current item's feedback
 * flags. Links tapped in the WebView are matched to the item's attachments by hash or handed to
 * another activity.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.feedback.FeedbackReplyFragment;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

/**
 * A UI for an Item.
 */
public abstract class ItemDetailFragment<ItemType extends Item> extends ContentFragment implements ItemDetailScreen<ItemType>, View.OnClickListener {

	/**
	 * Bundle key under which mFirstLoad survives recreation.
	 */
	private static final String SAVED_FIRST_LOAD = "SAVED_FIRST_LOAD";

	public final static String TAG = "ItemDetailFragment";

	/**
	 * Stays true until the first setItem for a fresh item has tracked the screen and marked the
	 * item opened. It is saved and restored so that recreation does not repeat that work.
	 */
	private Boolean mFirstLoad = true;

	private ItemDetailPresenter<ItemType> mPresenter;


	private String mHtmlContentUri;
	private WebView mWebView = null;
	private ViewGroup mButtonContainer = null;
	private Button mFeedbackCount = null;
	private Button mFeedbackReply = null;
	private View mFeedbackDivider = null;
	private LoadingUiHelper mLoadingHelper = null;
	private FeedbackReplyFragment mReplyFrag = null;
	/**
	 * The last item passed to setItem, or the one restored from saved state. While it is null,
	 * getTitle falls back to the menu title and showContent hides every feedback control.
	 */
	private ItemType mItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guard keeps an existing presenter if onCreate runs again on the same instance.
		if (mPresenter == null) {
			Menu menu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
			ItemType item = (ItemType) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

			// Saved state replaces the arguments because it holds the presenter's current item and
			// menu. Presetting mItem also makes setItem skip the first-load tracking.
			if (savedInstanceState != null) {
				// A bundle without the key counts as already loaded, so nothing is tracked again.
				mFirstLoad = savedInstanceState.getBoolean(SAVED_FIRST_LOAD, false);
				menu = (Menu) savedInstanceState.getSerializable("incrowd.defines.EXTRA_MENU");
				item = (ItemType) savedInstanceState.getSerializable("incrowd.defines.EXTRA_ITEM");
				mItem = item;
			}

			// Subclasses choose the concrete presenter for this menu and item.
			mPresenter = createPresenter(menu, item);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The layout must provide both the WebView and the reply container, or the fragment fails
		// immediately.
		mWebView = (WebView) view.findViewById(R.id.webview);
		if (mWebView == null) {
			throw new RuntimeException("Your content must have a WebView with id:'R.id.webview'");
		}

		// FeedbackReply Fragment
		View replyView = view.findViewById(R.id.feedback_reply_fragment);
		if (replyView == null) {
			throw new RuntimeException("Your content must contain a view with id:'R.id.feedback_reply_fragment'!");
		}

		// After recreation, the child fragment manager may already hold the reply fragment, so it
		// is reused instead of adding a second one.
		Fragment childFrag = getChildFragmentManager().findFragmentById(R.id.feedback_reply_fragment);
		if (childFrag != null) {
			mReplyFrag = (FeedbackReplyFragment) childFrag;
		} else {
			mReplyFrag = FeedbackReplyFragment.newInstance();
			// The new reply fragment starts hidden and stays hidden until showContent decides to
			// show it.
			getChildFragmentManager().beginTransaction()
				.add(R.id.feedback_reply_fragment, mReplyFrag)
				//Important: Hide it here, without a animation!
				.hide(mReplyFrag)
				.commit();
		}

		// Sends link taps to mWebViewClient, which handles attachments and external links.
		mWebView.setWebViewClient(mWebViewClient);

		// Feedback read / write buttons
		mButtonContainer = (ViewGroup) view.findViewById(R.id.item_feedback_button_container);
		mFeedbackDivider = view.findViewById(R.id.item_feedback_button_divider);
		mFeedbackReply = (Button) view.findViewById(R.id.item_feedback_reply_button);
		mFeedbackCount = (Button) view.findViewById(R.id.item_feedback_count_button);
		mFeedbackReply.setOnClickListener(this);
		mFeedbackCount.setOnClickListener(this);

		// LoadingUiHelper
		mLoadingHelper = new LoadingUiHelper(view);

		// Initial flags
		showContent(false, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// From here the presenter can call back into this screen.
		mPresenter.attachScreen(this);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Saves the presenter's current item and menu, which can differ from those in the
		// arguments.
		state.putSerializable("incrowd.defines.EXTRA_ITEM", mPresenter.getItem());
		state.putSerializable("incrowd.defines.EXTRA_MENU", mPresenter.getMenu());
		state.putBoolean(SAVED_FIRST_LOAD, mFirstLoad);
	}

	@Override
	public void onDestroyView() {
		// Detaches first so the presenter stops calling into views that are about to be nulled.
		mPresenter.detachScreen();

		if (mReplyFrag != null) {
			// State loss is allowed because view teardown can follow onSaveInstanceState. The next
			// onViewCreated then finds no child and adds a new one.
			getChildFragmentManager().beginTransaction().remove(mReplyFrag).commitAllowingStateLoss();
		}

		mWebView = null;
		mButtonContainer = null;
		mFeedbackCount = null;
		mFeedbackReply = null;
		mFeedbackDivider = null;
		mLoadingHelper = null;
		mReplyFrag = null;

		super.onDestroyView();
	}

	public ItemDetailPresenter<ItemType> getPresenter() {
		return mPresenter;
	}

	protected abstract ItemDetailPresenter<ItemType> createPresenter(com.fendevo.android.core.model.Menu menu, ItemType item);

	@Override
	public String getTitle() {
		// Uses the item title once an item is known, and otherwise the menu's display title.
		return mItem != null ? mItem.getTitle() : mPresenter.getMenu().getDisplayTitle();
	}

	@Override
	public void setItem(ItemType item) {
		// Runs only for the first item of a fresh load. For a menu type "news", item id 42 and
		// title "Hi", the tracked screen is "news:42:Hi".
		if (mItem == null && mFirstLoad) {
			AnalyticsController.getInstance().trackScreen(String.format("%s:%d:%s", getPresenter().getMenu().getType(), item.getObjectId(), item.getTitle()));
			getPresenter().markItemAsOpened();
			mFirstLoad = false;
		}

		mItem = item;
		setFragmentTitle(mItem.getTitle());

		mReplyFrag.setItem(item);

		// With a count of 0 the "none" string is used. With 3, the plural resource is picked for
		// quantity 3 and formatted with 3.
		String text = getResources().getString(R.string.feedback_count_none);

		if (item.getFeedbackCount() != 0) {
			text = getResources().getQuantityString(R.plurals.feedback_count_plural, item.getFeedbackCount(), item.getFeedbackCount());
		}

		mFeedbackCount.setText(text);
	}

	@Override
	public void setHtmlContent(String htmlContentUri) {
		// The same URL is reloaded to refresh it, and any other URL is loaded. TextUtils.equals
		// also copes with getUrl returning null before the first load.
		if (TextUtils.equals(mWebView.getUrl(), htmlContentUri)) {
			mWebView.reload();
		} else {
			mWebView.loadUrl(htmlContentUri);
		}
	}

	@Override
	public void onError(IncrowdException exception) {
		DLog.e(TAG, getClass().getSimpleName() + ".onError()", exception);

		// On failure the spinner stops, the error text appears and the content stays hidden.
		mLoadingHelper.showProgress(false);
		mLoadingHelper.showLoadingText(true);
		mLoadingHelper.setLoadingText(R.string.load_failed_item_detail_html);
		showContent(false, true);
	}

	@Override
	public void showLoading() {
		mLoadingHelper.showLoadingText(true);
		mLoadingHelper.showProgress(true);

		showContent(false, true);
	}

	@Override
	public void showContent() {
		showContent(true, true);
	}

	private void showContent(boolean show, boolean animated) {

		// The loading helper is visible exactly when the content is not.
		mLoadingHelper.show(!show, animated);

		if (true == animated) {
			mWebView.animate().alpha(show ? 1.0f : 0.0f);
		} else {
			mWebView.setAlpha(show ? 1.0f : 0.0f);
		}

		// showReadFeedback is true only when writing is enabled but reading is not. In that case
		// the reply fragment is shown inline instead of the buttons. For example, read off and
		// write on gives the inline fragment; read on and write on gives both buttons.
		boolean showReadFeedbackButton = false, showWriteFeedbackButton = false, showReadFeedback = false;
		if (mItem != null) {
			showReadFeedbackButton = mItem.isFeedbackReadEnabled();
			showWriteFeedbackButton = mItem.isFeedbackWriteEnabled();
			showReadFeedback = !showReadFeedbackButton && showWriteFeedbackButton;
		}
		// Every feedback control is tied to show, so while loading or after an error all of them
		// are hidden.
		showReadFeedbackButton = showReadFeedbackButton && show;
		showWriteFeedbackButton = showWriteFeedbackButton && show;
		showReadFeedback = showReadFeedback && show;

		if (!showReadFeedback) {
			// Update the feedback buttons
			mFeedbackCount.setVisibility(showReadFeedbackButton ? View.VISIBLE : View.GONE);
			mFeedbackReply.setVisibility(showWriteFeedbackButton ? View.VISIBLE : View.GONE);
			// The divider is visible exactly when the reply button is.
			mFeedbackDivider.setVisibility(!showWriteFeedbackButton ? View.GONE : View.VISIBLE);

			if (true == animated) {
				// The container's slide and fade follow only the read button: when it is hidden,
				// the container moves down by its measured height and fades out.
				mButtonContainer.animate()
								.translationY(showReadFeedbackButton ? 0f : mButtonContainer.getMeasuredHeight())
								.alpha(!showReadFeedbackButton ? 0f : 1f);
			} else {
				mButtonContainer.setAlpha(!showReadFeedbackButton ? 0f : 1f);
				mButtonContainer.setTranslationY(!showReadFeedbackButton ? mButtonContainer.getMeasuredHeight() : 0f);
			}

			// Hide the Feedback Reply Fragment
			if (true == mReplyFrag.isAdded() && !mReplyFrag.isHidden()) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				if (true == animated) {
					ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
				}
				ft.hide(mReplyFrag);
				ft.commit();
			}
		} else if (true == mReplyFrag.isHidden()) {
			// Show the Feedback Reply Fragment
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if (true == animated) {
				ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
			}
			ft.show(mReplyFrag);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.item_feedback_count_button == v.getId() || R.id.item_feedback_reply_button == v.getId()) {
			// Both buttons lead to feedback. The flag is true only for the reply (write) button.
			mPresenter.onGotoFeedback(R.id.item_feedback_reply_button == v.getId());
		}
	}

	/**
	 * Handle an attachment click. The default implementation opens the file with the systems
	 * default application. Override this method if you do not want to do this
	 * @param att
	 */
	protected void onAttachmentClicked(final Attachment att) {
		AttachmentController.getInstance().openAttachment(getActivity(), att);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			DLog.i(TAG, getClass().getSimpleName() + "shouldOverrideUrlLoading()" + "Attachment tapped in webview! url:" + url);

			// A non-empty hash means the URL names an attachment. Every attachment whose hash
			// matches, ignoring case, is opened.
			String hash = Attachment.hashFromUriString(url);

			if (!TextUtils.isEmpty(hash)) {
				for (final Attachment att : mItem.getAttachments()) {
					if (att.hash.equalsIgnoreCase(hash)) {
						onAttachmentClicked(att);
					}
				}
			} else {
				// Start the activity for any other link
				boolean ok = true;

				// Other links open in an external activity as text/html. Returning true keeps the
				// WebView from loading them; returning false after a failed start lets the WebView
				// load the URL itself.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "text/html");
				try {
					startActivity(intent);
				} catch (Exception e){
					ok = false;
					DLog.e(TAG, getClass().getSimpleName() + ".shouldOverrideUrlLoading()", e);
				}

				return ok;
			}
			// Attachment URLs are always consumed, even when no attachment matches.
			return true;
		}


	};

}
