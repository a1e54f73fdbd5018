package com.welvodex.incrowd.android.framework.activity.sidemenu;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.fragment.submenu.SideMenuFragment;

/**
 * A Activity with a side-menu that can be opened by the user.
 * 
 * <br/>
 * Furthermore the side-menu content is a simple Fragment.<br/>
 * So the list of provided parameters for the onCreate() method of the {@link ContentFragmentActivity}
 * are extended with following parameters:<br/>
 * <ul>
 * <li>incrowd.defines.EXTRA_MENU - The idomatic definition of the selected side-menu option</li>
 * </ul>
 * 
 * @see {@link SideMenuFragment}, {@link ContentFragmentActivity}
 */
public class SideMenuActivity extends ContentFragmentActivity
implements SideMenuFragment.OnMenuSelectedListener
{
    /** The top-layer view to display the side menu */
    private DrawerLayout mDrawerLayout;
    /** The side menu indicator in the action-bar */
    private ActionBarDrawerToggle mSideMenuIndicator;
    /** The fragment displaying the side menu */
    private ContentFragment mMenuFragment;
    
    
    /** {@inheritDoc} */
    public void onContentChanged() {
        // Runs after every setContentView(). Any layout used here must contain both
        // R.id.drawer_layout and R.id.side_menu_frame, or the activity fails with a
        // RuntimeException.
        mDrawerLayout = (DrawerLayout)findViewById( R.id.drawer_layout );
        if ( null == mDrawerLayout ) {
            // we might not use the general layout
            throw new RuntimeException( "Your content must have a DrawerLayout whose id " +
                    "attribute is 'R.id.drawer_layout'" );
        }
        // check for side-menu frame
        View menu = findViewById( R.id.side_menu_frame );
        if ( null == menu ) {
            // we might not use the general layout
            throw new RuntimeException( "Your content must have a ViewGroup-Layout whose id " +
                    "attribute is 'R.id.side_menu_frame'" );
        }
        // The indicator is created before super.onContentChanged() runs. Anything the superclass
        // triggers from there then finds mSideMenuIndicator already set.
        initSideMenu();
        super.onContentChanged();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        // ensureSideMenu() installs the default layout if no content view was set. That fires
        // onContentChanged(), which assigns mSideMenuIndicator, so syncState() below never sees
        // null.
        super.onPostCreate( savedInstanceState );
        // only in case we use a easy intent created layout
        ensureSideMenu();
        // sync the indicator with the drawer state
        mSideMenuIndicator.syncState();
    }
    
    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // only in case we use a easy intent created layout
        ensureSideMenu();
        // ensureSideMenu() comes first so that mSideMenuIndicator exists before it is used.
        mSideMenuIndicator.onConfigurationChanged( newConfig );
    }

    /**
     * Gets the title for the side navigation menu
     * 
     * @return The title for the side navigation menu
     */
    protected String getMenuTitle() {
        return getString( R.string.side_menu_title );
    }
    
    /**
     * {@inheritDoc}<br/>
     * Adds specific settings for this Activity.
     */
    @Override
    protected void syncActionBarContent() {
        super.syncActionBarContent();
        ensureSideMenu();
        // show the arrow in the back to get a side menu indicator
        getActionBar().setDisplayHomeAsUpEnabled( true );
        // The drawer icon shows only while the back stack is empty. With one or more entries, the
        // ic_menu_back indicator shows instead and home taps go to the superclass.
        mSideMenuIndicator.setDrawerIndicatorEnabled(
            1 > getSupportFragmentManager().getBackStackEntryCount()
            );
    }

    /** {@inheritDoc} */
    @Override
    protected Intent getRootFragmentIntent() {
        // The root content is the "home" layout of type "submenu". The drawer itself uses
        // "side_menu" of the same type.
        Intent homeIntent = new Intent();
        homeIntent.putExtra( "incrowd.defines.TYPE", "submenu" );
        homeIntent.putExtra( "incrowd.defines.LAYOUT", "home" );
        return homeIntent;
    }
    
    /**
     * Gets the side menu Intent definition<br/>
     * 
     * @return The side menu Intent definition
     */
    protected Intent getSideMenuContentIntent() {
        Intent homeIntent = new Intent();
        homeIntent.putExtra( "incrowd.defines.TYPE", "submenu" );
        homeIntent.putExtra( "incrowd.defines.LAYOUT", "side_menu" );
        return homeIntent;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        // A tap is passed on to the superclass when the drawer indicator is disabled or when the
        // toggle does not consume the item. Only a consumed toggle returns true here.
        ensureSideMenu();
        // toggle side-menu
        if (
               true != mSideMenuIndicator.isDrawerIndicatorEnabled()
            || true != mSideMenuIndicator.onOptionsItemSelected( menuItem )
        ) {
            // not handled by the side-menu
            return super.onOptionsItemSelected( menuItem );
        }
        return true;
    }
    
    /**
     * {@inheritDoc}<br/>
     * Builds the arguments based on the side-menu definition
     * and adds the menu-definition itself as extra
     */
    @Override
    public void onMenuSelected( Menu menuDefinition ) {
        // The selected Menu travels as EXTRA_MENU, so Menu must be storable as an Intent extra.
        // The drawer is closed before the new content starts.
        mDrawerLayout.closeDrawer( Gravity.START );
        Intent menuIntent = new Intent();
        menuIntent.putExtra( "incrowd.defines.TYPE", menuDefinition.getType() );
        menuIntent.putExtra( "incrowd.defines.LAYOUT", menuDefinition.getLayout() );
        menuIntent.putExtra( "incrowd.defines.EXTRA_MENU", menuDefinition );
        menuIntent.putExtra( "flag.clear.backstack", true );
        startFragment( menuIntent );
    }
    
    /**
     * Ensures that the necessary contents are available
     * <br/>
     * Assumes that there is or there is not always a content view
     * set in the very moment we need it (e.g. the Activity
     * is created using a Intent).
     */
    private void ensureSideMenu() {
        // A null mDrawerLayout means no content view has been set yet. setContentView() triggers
        // onContentChanged(), which assigns it, so later calls do nothing.
        if ( null == mDrawerLayout ) {
            // we might use a easy layout => add it
            setContentView( R.layout.lib_side_menu_activity );
        }
    }
    
    /**
     * Initialize the side menu<br/>
     * <strong>must be called after the super class has been initialized!</strong>
     * 
     */
    private void initSideMenu() {
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow( R.drawable.side_menu_shadow, Gravity.START );
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mSideMenuIndicator = new ActionBarDrawerToggle(
            this,   // host Activity
            mDrawerLayout,  // DrawerLayout object
            R.drawable.ic_side_menu_icon,   // nav drawer image to replace 'Up' caret
            // "open drawer" description for accessibility
            R.string.accessibility_menu_open,
            // "close drawer" description for accessibility
            R.string.accessibility_menu_closed
        ) {
            /** Called when a drawer has settled in a completely closed state */
            @Override
            public void onDrawerClosed( View drawerView ) {
                // When the drawer closes, the action bar title returns to the content title. The
                // options menu is then rebuilt.
                super.onDrawerClosed( drawerView );
                setActionBarTitle( getContentTitle() );
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
            
            /** Called when a drawer has settled in a completely open state */
            @Override
            public void onDrawerOpened( View drawerView ) {
                // While the drawer is open, the action bar shows the menu title instead of the
                // content title.
                super.onDrawerOpened( drawerView );
                setActionBarTitle( getMenuTitle() );
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // This indicator is shown whenever setDrawerIndicatorEnabled(false) is in effect, that is,
        // while the back stack is not empty.
        mSideMenuIndicator.setHomeAsUpIndicator( R.drawable.ic_menu_back );
        // set the custom drawer indicator as the the Drawer Listener
        mDrawerLayout.setDrawerListener( mSideMenuIndicator );
        // add the side-menu fragment
        Intent nextContentFrag = getSideMenuContentIntent();
        // Each onContentChanged() creates a new toggle and replaces whatever fragment sits in
        // side_menu_frame, so the frame never holds two menu fragments.
        mMenuFragment = resolveIntent( nextContentFrag );
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.side_menu_frame,
                mMenuFragment
            )
            .commit();
    }
    
}
