/*
 * Shows the home screen as a grid of menu items. It reuses the grid fragment's layout and cells,
 * but takes its title from a string resource and loads items through a home-specific presenter fed
 * by the shared menu provider.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.HomeMenuListPresenter;

public class HomeFragment extends SubMenuGridFragment {

    @Override
    public String getTitle() {
        return getString(R.string.menu_home_title);
    }

    @Override
    public MenuListPresenter createPresenter() {
        return new HomeMenuListPresenter(getActivity(), DataProviderHolder.getInstance().get(MenuProvider.class));
    }

}
