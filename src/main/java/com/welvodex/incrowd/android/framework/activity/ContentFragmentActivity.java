package com.welvodex.incrowd.android.framework.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.widgets.CDTypefaceSpan;
import com.welvodex.incrowd.android.framework.Defines;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.app.Route;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.ContentFragmentHost;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts ContentFragments in R.id.content_frame. It turns Intents and routes into fragment
 * transactions and keeps the action bar's up button and title in step with the back stack.
 */
public class ContentFragmentActivity extends FragmentActivity
    implements ContentFragmentHost, OnBackStackChangedListener {

  /** Logging target tag */
  protected static final String TAG = "ContentFragmentActivity";

  /** Resolves Intents to Fragments */
  private FragmentResolver mFragmentResolver = null;

  /** Our content container we are gonna place everything in... */
  private View mContentContainer = null;

  /**
   * Listen to session un auth messages. Any user on this screen is already logged in, so the session was valid, but it might have
   * expired since. Relogin in that case.
   */
  BaseApiReceiver mSessionUnAuthReceiver = new BaseApiReceiver() {
    // The broadcast itself means the session is no longer authorized, so success and error both
    // lead back to login.
    @Override
    public void onSuccess(final Intent intent) {
      LibraryApp.getCurrent().startLogin();
    }

    @Override
    public boolean onError(final Intent intent, final IncrowdException error) {
      LibraryApp.getCurrent().startLogin();
      return true;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    DLog.i(TAG, getClass().getSimpleName() + ".onCreate() isCurrentSessionValid:" + LibraryApp.getCurrent().isCurrentSessionValid());
    // An invalid session sends the user to login and finishes the activity. super.onCreate must
    // still run or Android throws. It gets null so no saved fragments are restored, and
    // mFragmentResolver stays null.
    if (!LibraryApp.getCurrent().isCurrentSessionValid()) {
      LibraryApp.getCurrent().startLogin();
      finish();
      super.onCreate(null);
    } else {
      super.onCreate(savedInstanceState);
      // Prevent screenshots and display of the app in task switcher lists
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      // Listen to back stack changes
      getSupportFragmentManager().addOnBackStackChangedListener(this);

      // Get hold of the fragment resolver:
      mFragmentResolver = LibraryApp.getFragmentResolver();
    }
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    // Runs after every setContentView, including the one in ensureContent, so setting content is
    // what opens the route or root.
    mContentContainer = (View) findViewById(R.id.content_frame);
    if (mContentContainer == null) {
      throw new RuntimeException("Your content must have a ViewGroup-Layout whose id attribute is 'R.id.content_frame'");
    }
    // Check if there is a route to resolve
    if (true == isRouteAvailable()) {
      openRoute();
    } else showRoot();
  }

  @Override
  public void onBackPressed() {
    if (!onFragmentHandleBack(true)) {
      super.onBackPressed();
    }
  }

  private boolean onFragmentHandleBack(boolean sourceIsButton) {
    // Only the fragment currently in the container gets the back event. If it returns false, the
    // default behaviour applies.
    Fragment f = getSupportFragmentManager().findFragmentById(mContentContainer.getId());
    if (f != null && f instanceof ContentFragment) {
      // The hardware back button and the action bar up item go to different ContentFragment
      // callbacks.
      return true == sourceIsButton ? ((ContentFragment) f).onBackPressed() : ((ContentFragment) f).onBackItemSelected();
    }
    return false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsController.getInstance().activityStarted(this);
    MultitaskingTracker.getInstance().activityStarted(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsController.getInstance().activityStopped(this);
    MultitaskingTracker.getInstance().activityStopped(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    syncActionBarContent();
    // Registered only while resumed and paired with the unregister in onPause, so login is never
    // started from a background screen.
    mSessionUnAuthReceiver.register(this, new IntentFilter("incrowd.framework.services.api.SESSION_UNAUTHORIZED_CALLBACK"));
  }

  @Override
  protected void onPause() {
    mSessionUnAuthReceiver.unregister(this);
    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    DLog.d(TAG, getClass().getSimpleName() + ".onNewIntent() intent" + intent);
    // Without setIntent, isRouteAvailable and openRoute would keep reading the original launch
    // intent.
    setIntent(intent);
    if (true == isRouteAvailable()) {
      openRoute();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.lib_content_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean eaten = false;
    switch (item.getItemId()) {
    case android.R.id.home:
      // Up navigation the fragment did not consume pops one entry. This does nothing when the back
      // stack is empty.
      if (!onFragmentHandleBack(false)) {
        // No fragment handled it, or no fragments at all:
        getSupportFragmentManager().popBackStack();
      }
      eaten = true;
      break;
    default:
      eaten = super.onOptionsItemSelected(item);
      break;
    }
    return eaten;
  }

  /*
   * Route handling *******************************************************************************************************************
   */
  /**
   * Check if this event demands to open a certain route
   */
  protected boolean isRouteAvailable() {
    return getIntent().hasExtra("incrowd.intent.extra.SHOW_ROUTE");
  }

  /**
   * Open the route identified by this event
   */
  protected void openRoute() {
    if (true == isRouteAvailable()) {
      // The whole route is parsed from the single SHOW_ROUTE string extra.
      final Route route = Route.createRoute(getIntent().getStringExtra("incrowd.intent.extra.SHOW_ROUTE"));
      // Start the resolver (task)
      resolveRouteAsync(route);
    }
  }

  /**
   * Resolve a route into actual fragment intents. The method will obtain all Intents necessary to displaying the content
   * identified by the route. That intents will be stored in an ArrayList as a stack, at 0 index will be the root submenu this item belongs
   * to. Will pass that ArrayList to onRouteResolved when finished.
   */
  protected void resolveRouteAsync(final Route route) {
    final MenuProvider provider = DataProviderHolder.getInstance().get(MenuProvider.class);
    provider.getParentMenus(route.getMenuId(), new Callback<List<com.fendevo.android.core.model.Menu>>() {

      @Override
      public void onSuccess(List<com.fendevo.android.core.model.Menu> data) {
        final List<Intent> intentStack = new ArrayList<Intent>();
        Intent intent;
        com.fendevo.android.core.model.Menu menu;
        // Prepare intents
        for (int i = 0, count = data.size(); i < count; i++) {
          menu = data.get(i);
          intent = new Intent();
          intent.putExtra(Defines.EXTRA_TYPE, menu.getType());
          intent.putExtra(Defines.EXTRA_LAYOUT, menu.getLayout());
          intent.putExtra(Defines.EXTRA_MENU, menu);
          intentStack.add(intent);
        }

        if (!intentStack.isEmpty()) {
          // Add item id!
          intentStack.get(intentStack.size() - 1).putExtra(Defines.EXTRA_ITEM_ID, route.getItemId());
          // Add flag to clear back stack
          intentStack.get(0).putExtra("flag.clear.backstack", true);
        }
        onRouteResolved(route, intentStack);
      }

      @Override
      public void onError(IncrowdException exception) {
        // The root is shown if the container is still empty, and SHOW_ROUTE is left on the intent,
        // so a later onContentChanged or onNewIntent resolves the route again.
        DLog.e(TAG, getClass().getSimpleName() + ".resolveRoutAsync() Resolving route failed!", exception);
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
          showRoot();
        }
      }
    });

  }

  protected void onRouteResolved(final Route route, final List<Intent> intents) {
    // A route with no parent menus falls back to the home root.
    if (intents == null || intents.isEmpty()) {
      showRoot();
    } else {
      startFragments(intents);
    }
    // Remove route information from our own little intent pretty please...
    final Intent launchOptions = getIntent();
    // Removed so that a later onContentChanged does not open the same route a second time.
    launchOptions.removeExtra("incrowd.intent.extra.SHOW_ROUTE");
    setIntent(launchOptions);
  }

  /*
   * Handle Content *******************************************************************************************************************
   */

  /** Default fragment intent for root */
  protected Intent getRootFragmentIntent() {
    final Intent i = new Intent();
    i.putExtra(Defines.EXTRA_TYPE, Defines.TYPE_SUBMENU);
    i.putExtra(Defines.EXTRA_LAYOUT, Defines.LAYOUT_HOME);
    return i;
  }

  /**
   * Retrieve content title
   * 
   * @return content title
   */
  protected String getContentTitle() {
    String title = null;
    // The same container that onContentChanged looked up. Any fragment that is not a
    // ContentFragment, or a null title, falls back to the app name.
    final Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
    if (f instanceof ContentFragment) {
      title = ((ContentFragment) f).getTitle();
    }
    if (title == null) {
      title = getString(R.string.app_name);
    }

    return title;

  }

  /**
   * Resolve intent to fragment instance.
   */
  protected ContentFragment resolveIntent(final Intent intent) {
    // A null result is passed on, and showFragment then does nothing, so an unresolvable intent is
    // only logged.
    final ContentFragment f = mFragmentResolver.resolveFragment(intent);
    if (f == null) {
      DLog.w(TAG, getClass().getSimpleName() + ".startFragment() could not resolve intent:" + intent);
    }
    return f;
  }

  /**
   * Runs in list order, so the first intent becomes the base and each later one is stacked on top.
   */
  @Override
  public void startFragments(List<Intent> intents) {
    for (int i = 0; i < intents.size(); i++) {
      startFragmentInternal(intents.get(i));
    }
  }

  @Override
  public void startFragment(Intent intent) {
    startFragmentInternal(intent);
  }

  @Override
  public void startFragment(final Fragment fragment) {
    showFragment(fragment, null);
  }

  protected void startFragmentInternal(final Intent intent) {
    final ContentFragment f = resolveIntent(intent);
    // The stack is cleared before the new replace is committed, so the new fragment ends up as the
    // only content.
    if (true == intent.getBooleanExtra("flag.clear.backstack", false)) {
      clearBackStack();
    }
    showFragment(f, intent);
  }

  /**
   * Ensures the container exists, even if a subclass never set content, before any transaction
   * uses its id.
   */
  private void showFragment(final Fragment fragment, final @Nullable Intent intent) {
    ensureContent();
    if (fragment != null) {
      boolean flagClearStack = false;
      boolean flagAllowStateLoss = false;
      if (intent != null) {
        // A fragment started directly with startFragment(Fragment) has no intent. It is always
        // added to the back stack and committed normally.
        flagClearStack = intent.getBooleanExtra("flag.clear.backstack", false);
        flagAllowStateLoss = intent.getBooleanExtra("flag.allow.state.loss", false);
      }
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(mContentContainer.getId(), fragment);
      // Dont add to backstack based upon flag
      if (!flagClearStack) {
        ft.addToBackStack(null);
      }
      if (true == flagAllowStateLoss) {
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
      }
      // commitAllowingStateLoss lets the transaction go through after onSaveInstanceState, where
      // commit() would throw. It comes with no transition animation.
      if (true == flagAllowStateLoss) {
        ft.commitAllowingStateLoss();
      } else {
        ft.commit();
      }
    }
  }

  /**
   * Clear all backstack entries at once
   */
  protected void clearBackStack() {
    final FragmentManager fMgr = getSupportFragmentManager();
    while (true == fMgr.popBackStackImmediate());
  }

  /**
   * Show the root content view.
   */
  protected void showRoot() {
    final Intent root = getRootFragmentIntent();
    // The root always starts a fresh back stack.
    root.putExtra("flag.clear.backstack", true);
    startFragment(root);
    // Make sure the actionbar content is visible after start, there may be actionbar items added.
    // By making sure the intent is executed.
    getSupportFragmentManager().executePendingTransactions();
    syncActionBarContent();
  }

  @Override
  public void setFragmentTitle(ContentFragment fragment, String title) {
    setActionBarTitle(title);
  }

  @Override
  public void onBackStackChanged() {
    syncActionBarContent();
  }

  /*
   * Helpers **************************************************************************************************************************
   */

  protected void setActionBarTitle(String title) {
    // A null or empty title is replaced by the app name before the action bar font is applied.
    final SpannableString actionbarTitle = CDTypefaceSpan.createString(this, TextUtils.isEmpty(title) ? getString(R.string.app_name) : title,
        getString(R.string.font_actionbar));
    getActionBar().setTitle(actionbarTitle);
  }

  protected void syncActionBarContent() {
    // The up arrow is shown only when there is at least one entry to pop back to.
    final boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
    // Only show up navigation when there is a back stack
    getActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
    // Sync title on backstack change
    setActionBarTitle(getContentTitle());
  }

  /**
   * Ensure the content container frame exists
   */
  private void ensureContent() {
    // setContentView triggers onContentChanged, which sets mContentContainer or throws if the
    // layout has no content_frame.
    if (mContentContainer == null) {
      setContentView(R.layout.lib_side_menu_activity);
    }
  }

  @Override
  public ManagedObjectStorage getMOS() {
    return LibraryApp.getCurrent().getStorage();
  }

  /**
   * Loading error in the Application this managing storage is in, check for session errors and route to login!
   */
  @Override
  public void onError(IncrowdException exception) {
    // Only these two codes lead to login. Every other error is ignored here.
    if (exception.getCode() == ErrorCodes.API_INVALID_SESSION_PROVIDED || exception.getCode() == ErrorCodes.API_SESSION_EXPIRED) {
      LibraryApp.getCurrent().startLogin();
    }
  }
}
