/*
 * Names disc-cache files for the image loader: uris of the thumbnail and attachment schemes are
 * named by their cropped id, and all other uris by the hash-code generator.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import com.welvodex.android.cdac.utils.DLog;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class LibraryFileNameGenerator implements FileNameGenerator {

    private FileNameGenerator mFallbackGenerator = null;

    public LibraryFileNameGenerator() {
        mFallbackGenerator = new HashCodeFileNameGenerator();
    }

    /**
     * A thumbnail uri and an attachment uri that crop to the same id share one file name, which
     * matches the downloader fetching the same URL for both.
     */
    @Override
    public String generate(final String imageUri) {
        DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".generate() returning:" + imageUri);
        // Custom scheme uris are named after their cropped id, others fall back to the hash code
        return ImageLoaderFactory.THUMBNAIL.belongsTo(imageUri) ? ImageLoaderFactory.THUMBNAIL.crop(imageUri) : ImageLoaderFactory.ATTACHMENT
                .belongsTo(imageUri) ? ImageLoaderFactory.ATTACHMENT.crop(imageUri) : mFallbackGenerator.generate(imageUri);
    }

}
