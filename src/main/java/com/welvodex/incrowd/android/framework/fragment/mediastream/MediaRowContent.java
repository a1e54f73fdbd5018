package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.support.annotation.NonNull;

import com.welvodex.incrowd.android.framework.database.model.MediaItem;

/**
 * Contents of a mediarow.
 */
public class MediaRowContent {
    // Actual data for the mediaitem.
    private final MediaItem mContent;

    /**
     * Constructor.
     * @param content Dataset for the row.
     */
    public MediaRowContent(@NonNull MediaItem content){
        mContent = content;
    }

    /**
     * Get the mediaitem.
     * @return Selected mediaItem
     */
    public MediaItem getContent(){
        return mContent;
    }

    /**
     * Equals method for only comparing the content of the MediaRowContent.
     * @param o Another object.
     * @return True if equal, false if not equal.
     */
    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }else if(o == null || !(o instanceof MediaRowContent)){
            return false;
        }else{
            // Only the wrapped MediaItem is compared. Two wrappers of equal items count as
            // unchanged, so MediaRow keeps the image it already shows.
            return mContent.equals(((MediaRowContent) o).getContent());
        }
    }

    /**
     * Hash code matching equals, based only on the content.
     * @return Hash code of the wrapped MediaItem.
     */
    @Override
    public int hashCode(){
        return mContent.hashCode();
    }
}
