package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.MenuListScreen;

/**
 * Defines behaviour for a presenter of a list of menus
 */
public interface MenuListPresenter extends Presenter<MenuListScreen> {
}
