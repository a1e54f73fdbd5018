package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * A screen that shows a list of menus
 */
public interface MenuListScreen extends ContentScreen {

    void setMenus(List<Menu> menus);
}
