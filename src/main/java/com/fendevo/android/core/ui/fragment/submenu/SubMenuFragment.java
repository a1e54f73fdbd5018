/*
 * Serves as the shared base for menu screens: it reads the current Menu from the fragment
 * arguments, wires an adapter and a presenter to the view, and turns clicks into navigation.
 * onCreate sets the menu that createAdapter and createPresenter read, so it must run first.
 * onViewCreated creates the adapter and presenter only if they don't exist yet, reusing them when
 * the view is recreated. It then attaches the presenter to this screen until onDestroyView
 * detaches it. The presenter delivers data through setMenus, which replaces all rows with a single
 * change notification.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.MenuListPresenterImpl;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuContent;
import com.fendevo.android.core.ui.screens.MenuListScreen;

import java.io.Serializable;
import java.util.List;

public abstract class SubMenuFragment<C extends MenuContent>
                        extends ContentFragment
                        implements MenuListScreen, AdapterView.OnItemClickListener {

    private MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> mMenuAdapter;
    private Menu mCurrentMenu = null;
    private MenuListPresenter mPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing or non-Menu extra leaves mCurrentMenu null,
        // which gives a null title and a presenter built with no menu.
        Serializable obj = getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        if(obj != null && obj instanceof Menu){
            mCurrentMenu = (Menu)obj;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter and presenter outlive the view, so a recreated view is bound to the existing
        // rows and the same presenter.
        if (mMenuAdapter == null) {
            mMenuAdapter = createAdapter();
        }
        setAdapter(mMenuAdapter);

        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        mPresenter.attachScreen(this);

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // Pairs with attachScreen in onViewCreated, so the presenter is attached only while a view
        // exists; the presenter itself is kept for the next view.
        mPresenter.detachScreen();
        super.onDestroyView();
    }

    @Override
    public String getTitle(){
        if(mCurrentMenu == null){
            return null;
        }
        else {
            // Uses the long title when present and falls back to the short title only when the
            // long one is null.
            return mCurrentMenu.getTitleLong() != null ? mCurrentMenu.getTitleLong() : mCurrentMenu.getTitle();
        }
    }

    public MenuListPresenter createPresenter() {
        return new MenuListPresenterImpl(DataProviderHolder.getInstance().get(MenuProvider.class), mCurrentMenu);
    }

    public MenuListPresenter getPresenter() {
        return mPresenter;
    }

    public abstract MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> createAdapter();

    public abstract void setAdapter(MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> adapter);

    protected abstract List<C> convertToContentRows(List<Menu> menus);

    @Override
    public void setMenus(List<Menu> menus) {
        MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> menuAdapter = getMenuAdapter();
        // Notification stays off during clear and addAll, so listeners see one change after the
        // full swap instead of one per step.
        menuAdapter.setNotifyOnChange(false);
        menuAdapter.clear();
        menuAdapter.addAll(convertToContentRows(menus));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(IncrowdException exception) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the clicked position to its Menu; subclasses such as the side menu
        // override onMenuItemClick to change where that Menu goes.
        Menu menu = getMenuAdapter().getRowContent(position);
        onMenuItemClick(menu);
    }

    public void onMenuItemClick(Menu item) {
        Intent intent = new Intent();
        // Opens the next screen with the item's type, its layout and the item itself, stored under
        // the same EXTRA_MENU key that onCreate reads, so the new fragment starts with this item
        // as its current menu.
        intent.putExtra("incrowd.defines.TYPE", item.getType());
        intent.putExtra("incrowd.defines.LAYOUT", item.getLayout());
        intent.putExtra("incrowd.defines.EXTRA_MENU", item);
        startFragment(intent);
    }

    public Menu getMenu(){
        return mCurrentMenu;
    }

    public MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> getMenuAdapter() {
        return mMenuAdapter;
    }

}
