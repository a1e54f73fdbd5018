/*
 * Sets menu icons on ImageViews, either from a drawable resource named after the menu or from a
 * remote thumbnail loaded by Universal Image Loader. The prefix constants select which set of
 * drawables is looked up.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welvodex.android.cdac.utils.DLog;
import com.fendevo.android.core.model.Menu;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawableUtils
{
    public static final String TAG = "Utils";

    public static final String SIDE_MENU_PREFIX = "tab_";

    public static final String SUB_MENU_HEADER_PREFIX = "submenu_header_";

    public static final String MENU_GRID_PREFIX = "menu_sq_";
    
    public static final String MENU_THUMB_PREFIX = "menu_thumb_";

    public static boolean loadMenuDrawable(Context context, Menu menu, ImageView iconView, String idPrefix)
    {
        boolean result = false;
        // Dots are replaced by underscores and the prefix is prepended. With prefix "tab_", an
        // identifier "news.latest" becomes "tab_news_latest".
        String sIdentifier = menu.getStringIdentifier().replace('.', '_');
        sIdentifier = idPrefix+sIdentifier;
        int iIconId = context.getResources().getIdentifier(sIdentifier, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no such drawable exists. In that case the image is cleared
        // rather than left as it was.
        if (iIconId > 0) 
        {
            iconView.setImageResource(iIconId);
            result = true;
        }
        else
        {
            DLog.i(TAG,"DrawableUtils.setMenuIcon() could not find drawable:"+sIdentifier);
            iconView.setImageDrawable(null);
        }

        return result;
    }
    
    public static boolean loadMenuThumbnail(Menu menu, ImageView iconView) {
    	boolean result = false;
    	
    	if(!TextUtils.isEmpty(menu.getThumbnailHash()))
    	{
            // The thumbnail hash is passed as the image URI. An empty or null hash leaves the view
            // untouched and returns false.
            ImageLoader.getInstance().displayImage(menu.getThumbnailHash(), iconView);
            result = true;
    	}
		return result;
	}

}
