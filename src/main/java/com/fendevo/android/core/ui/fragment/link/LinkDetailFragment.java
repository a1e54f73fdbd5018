/*
 * Shows one link either inside a WebView or in an external browser, as the presenter decides.
 * onCreate builds the presenter once from the menu and link in the arguments or the saved state,
 * and createPresenter chooses a detail or single-item presenter from the layout argument. The
 * presenter is attached in onStart and detached in onDestroyView, and between those calls it
 * drives showLoading, setLink, showLinkIntern, showLinkExtern and onError. WebView callbacks
 * refresh the progress bar and the options menu, and onPageFinished fades the page in. mShowMenu,
 * set by showContent, gates the back, forward, refresh and stop items, which onPrepareOptionsMenu
 * derives from the WebView's history and progress.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.presenters.impl.LinkDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.LinkSingleItemPresenterImpl;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

/**
 * Fragment which shows a link detail
 *
 **/
@SuppressWarnings("unused")
public class LinkDetailFragment extends ContentFragment implements LinkDetailScreen {

	public static final String TAG = "LinkDetailFragment";
	/**
	 * Request code for the external browser; onActivityResult uses it to recognize the return from
	 * that browser.
	 */
	public final static int EXTERN_BROWSER = 0x01;

	private LinkDetailPresenter mPresenter;
	private LoadingUiHelper mLoadingHelper;
	/**
	 * True only while the web content is shown; onPrepareOptionsMenu hides every web navigation
	 * item while it is false.
	 */
	private boolean mShowMenu = false;
	/**
	 * Set when the browser is launched and cleared in onActivityResult, so repeated showLinkExtern
	 * calls open at most one browser at a time.
	 */
	private boolean isAlreadyExtern = false;

	private WebView mWebView;
	private ProgressBar mUrlLoadProgress;

	private WebViewClient mWebViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DLog.i(TAG, getClass().getSimpleName() + "onPageStarted() url:" + url);
			// Page callbacks can arrive while the fragment is not visible; progress and menu are
			// only touched when it is.
			if(true == isVisible()) {
				updateProgress();
			}
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			DLog.i(TAG, getClass().getSimpleName() + "onPageFinished() url:" + url);
			super.onPageFinished(view, url);
			if(true == isVisible()) {
				// Each finished page hides the loading helper, fades the WebView in and turns the
				// web menu items on.
				showContent(true, true);
				updateProgress();
			}
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		public void onProgressChanged(WebView view, int progress) {
			DLog.i(TAG, getClass().getSimpleName() + "onProgressChanged() progress:" + progress);
			if(true == isVisible()) {
				updateProgress();
			}
			super.onProgressChanged(view, progress);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the presenter only once
		if (mPresenter == null) {
			Menu menu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
			Link link = (Link) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

			// Restore values if fragment is recreated
			if (savedInstanceState != null) {
				menu = (Menu) savedInstanceState.getSerializable("incrowd.defines.EXTRA_MENU");
				link = (Link) savedInstanceState.getSerializable("incrowd.defines.EXTRA_ITEM");
			}

			mPresenter = createPresenter(menu, link);
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_link_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mWebView = (WebView) view.findViewById(R.id.webview);
		if(mWebView == null) {
			// Any layout returned by onCreateView, including a subclass's, must contain a WebView
			// with this id.
			throw new RuntimeException("Your content must have a WebView with id:'R.id.webview'");
		}

		mUrlLoadProgress = (ProgressBar) view.findViewById(R.id.webview_progress);

		mLoadingHelper = new LoadingUiHelper(view);

		initWebView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Once attached, the presenter may call the screen methods, which need mWebView and
		// mLoadingHelper from onViewCreated.
		mPresenter.attachScreen(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateOptionsMenu();
	}

	public void onDestroyView() {
		// Detaching first stops presenter calls into views that are being released; clearing both
		// clients keeps late page callbacks from reaching updateProgress after mWebView is set to
		// null.
		mPresenter.detachScreen();
		mWebView.setWebViewClient(null);
		mWebView.setWebChromeClient(null);
		mWebView = null;

		mLoadingHelper = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same keys onCreate reads back, so a recreated fragment shows the link
		// the presenter holds now.
		outState.putSerializable("incrowd.defines.EXTRA_ITEM", mPresenter.getLink());
		outState.putSerializable("incrowd.defines.EXTRA_MENU", mPresenter.getMenu());
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_link_details, menu);
	}

	@Override
	public void onPrepareOptionsMenu(android.view.Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (mWebView != null) {

			// Any value other than 100 counts as loading; for example, 0 before the first load
			// gives isLoading true, so stop is shown and refresh hidden.
			boolean isLoading = (100 != mWebView.getProgress());

			MenuItem back = menu.findItem(R.id.menu_back);
			MenuItem forward = menu.findItem(R.id.menu_forward);
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			MenuItem stop = menu.findItem(R.id.menu_stop);

			if (back != null) back.setVisible(mShowMenu && mWebView.canGoBack());
			if (forward != null) forward.setVisible(mShowMenu && mWebView.canGoForward());
			if (refresh != null) refresh.setVisible(mShowMenu && isLoading == false);
			if (stop != null) stop.setVisible(mShowMenu && isLoading == true);
		}
	}   

	@Override
    public boolean onBackPressed() {
        // Page history is used up first; only when the WebView cannot go back does the base class
        // handle the back press.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mWebView != null) 
		{
			if( item.getItemId() == R.id.menu_refresh )
			{
				mWebView.reload();
				return true;
			}
			else if( item.getItemId() == R.id.menu_back )
			{
				mWebView.goBack();
				return true;
			}
			else if( item.getItemId() == R.id.menu_forward )            	
			{
				mWebView.goForward();
				return true;
			}
			else if( item.getItemId() == R.id.menu_stop )
			{
				mWebView.stopLoading();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Invalidating makes the activity call onPrepareOptionsMenu again; it is skipped while the
	 * fragment has no activity.
	 */
	private void updateOptionsMenu() {
		if( getActivity() != null )
		{
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Only a layout argument equal to _detail, ignoring case, gives the detail presenter; any
	 * other value, or a missing argument (default empty), gives the single-item presenter.
	 */
	protected LinkDetailPresenter createPresenter(Menu menu, Link link) {

		// check if we have linkdetail in type ( '_detail' ) or _single_item

		return( getArguments().getString("incrowd.defines.LAYOUT", "" ).equalsIgnoreCase("_detail") == true )
				? new LinkDetailPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), menu, link)
				: new LinkSingleItemPresenterImpl( DataProviderHolder.getInstance().get(LinkProvider.class), menu, link);
	}

	@Override
	public String getTitle() {
		// The title falls back from the link's title to the menu's display title, and is null when
		// the presenter holds neither.
		if(mPresenter != null ) {
			if( mPresenter.getLink() != null ) {
				return mPresenter.getLink().getTitle();
			} else if( mPresenter.getMenu() != null ) {
				return mPresenter.getMenu().getDisplayTitle();
			}
		}
		return null;
	}

	@Override
	public void showLoading() {
		mLoadingHelper.showLoadingText(true);
		mLoadingHelper.showProgress(true);
		showContent(false, true);
	}

	@Override
	public void setLink(Link link) {
		// Update the title for the new link
		setFragmentTitle(getTitle());
	}

	@Override
	public void showLinkExtern(String url) {

		// Open the external browser only once
		if( false == isAlreadyExtern) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivityForResult(intent, EXTERN_BROWSER);

			isAlreadyExtern = true;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(EXTERN_BROWSER == requestCode) {
			// return from loading in external browser
			isAlreadyExtern = false;
			// Whatever the result code, returning from the browser pops this fragment at once, so
			// the user does not land on an empty page.
			getFragmentManager().popBackStackImmediate();
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showLinkIntern(String resolvedUrl) {
		// TextUtils.equals also handles a null current URL; the same URL is reloaded instead of
		// loaded again.
		if( TextUtils.equals(mWebView.getUrl(), resolvedUrl) ) {
			mWebView.reload();

		} else {
			mWebView.loadUrl(resolvedUrl);
		}
	}

	private void showContent(boolean show, boolean animate) {
		// toggle loading and webview layouts
		mLoadingHelper.show(!show, animate);

		if( true == animate ) {
			mWebView.animate().alpha( show ? 1 : 0 );
		} else {
			mWebView.setAlpha( show ? 1 : 0 );
		}

		// show webview menu items
		mShowMenu = show;
		updateOptionsMenu();
	}

	@Override
	public void onError(IncrowdException exception) {
		DLog.e(TAG, getClass().getSimpleName() + ".onError()", exception);
		mLoadingHelper.showProgress(false);
		mLoadingHelper.showLoadingText(true);
		// On error the spinner is hidden but the text stays, replaced by the failure message, and
		// the web content and its menu items are hidden.
		mLoadingHelper.setLoadingText(getString(R.string.load_failed_link_detail));
		showContent(false, true);
	}

	private void initWebView() {
		// JavaScript is enabled for every page loaded in this WebView.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// ensure we stay within the webview component
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	private void updateProgress() {
		updateOptionsMenu();
		int progress = mWebView.getProgress();
		// Only values strictly between 0 and 100 show the bar; for example 45 shows it, while 0
		// and 100 hide it.
		boolean loading = progress > 0 && progress < 100;
		mUrlLoadProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mUrlLoadProgress.setProgress(mWebView.getProgress());
	}

}
