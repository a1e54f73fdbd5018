/*
 * Assembles Universal Image Loader settings: default display options that cache in memory and on
 * disc, a disc cache in the app's internal cache directory whose files are named by
 * LibraryFileNameGenerator, and AttachmentDownloader for fetching. It also owns the log tag and
 * the two custom schemes that both the downloader and the name generator consult. Builders are
 * returned, so callers can change settings before building.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Initialise Universal Imageloader
 */
public class ImageLoaderFactory {

    protected static final String TAG = "CDICImageLoader";
    protected static CustomScheme THUMBNAIL = new CustomScheme("thumbnail");
    protected static CustomScheme ATTACHMENT = new CustomScheme("attachment");

    public static DisplayImageOptions.Builder createDisplayImageOptions(final Context context) {
        final DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true);
        return displayImageOptions;
    }

    public static ImageLoaderConfiguration.Builder createImageLoaderConfig(final Context context) {

        final DisplayImageOptions defaultOptions = createDisplayImageOptions(context).build();

        // use internal
        final File internalCacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext(), false);
        final FileNameGenerator fileNameGenerator = new LibraryFileNameGenerator();
        // UnlimitedDiscCache applies no size limit, so cached files are never trimmed by size.
        final DiscCacheAware discCache = new UnlimitedDiscCache(internalCacheDir, fileNameGenerator);
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per uri in the memory
        // cache.
        final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .denyCacheImageMultipleSizesInMemory().discCache(discCache).imageDownloader(new AttachmentDownloader(context))
                .defaultDisplayImageOptions(defaultOptions);
        // Debug logging is switched on for every configuration this method builds.
        builder.writeDebugLogs();

        return builder;

    }

}
