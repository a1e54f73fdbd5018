package com.welvodex.incrowd.android.framework.services.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Menu;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds and starts the intents for APIService jobs. Each request sets a callback action under one
 * shared extra key. createResultIntent later turns that action into the result intent, so a
 * request without a callback produces no result intent.
 */
public class APIServiceHelper
{
    /**
     * Log tag for the paths that skip a delete or a post without starting a job.
     */
    private final static String TAG = "APIService";

    // API prefix to use
    protected final static String API_PREFIX = "com.welvodex.incrowd.android.framework.services.api" + ".";
    // key api identifying the job type
    protected final static String API_JOBTYPE = API_PREFIX + "JOBTYPE";


    /**
     * Start a session login job
     * @param c the context to use
     * @param user the username
     * @param pass the password
     * @param key the api key
     * @param secret the api secret
     */
    public static void sessionLogin(Context c, String user, String pass, String key, String secret)
    {
        // The login fields are put into a Bundle and merged into the intent with putExtras. They
        // end up as plain extras under "username", "password", "key" and "secret".
        Intent intent = new Intent(c, APIService.class);
        // setup the needed data for the intent
        {
            Bundle b = new Bundle();
            b.putString("username", user);
            b.putString("password", pass);
            b.putString("key", key);
            b.putString("secret", secret);
            intent.putExtras(b);
        }

        // callback specific for the login
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.framework.services.api.SESSIONS_JOB_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.Login);
    }


    /**
     * Starts a logout request on the server
     * @param c the context to use
     */
    public static void logoutSession(Context c)
    {
        // Logout sends nothing but the callback action and the job type that fireIntent adds.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the logout
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.framework.services.api.SESSION_LOGOUT_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.Logout);
    }


    // ************************************************************************
    // HTTPAPI


    /**
     * Start a menu retrieval job
     * @param c the context to use
     */
    public static String retrieveMenus(Context c)
    {
        // This returns fireIntent's value, which is the same fixed string for every job.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the menu's retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.MenusGetJob.JOB_CALLBACK");

        // and start the job
        return fireIntent(c, intent, APIService.JobType.GetMenu);
    }


    /**
     *  Start an items retrieval job for the menu
     * @param c the context to use
     * @param menuId   The menu id to use to determine the items for
     * @param type  the type of items to retrieve
     */
    public static String getItemsForMenu(Context c, int menuId, final String type)
    {
        // -1 means there is no starting point. All items are requested and no "load more" event is
        // tracked.
        return getItemsForMenu(c, menuId, type, -1);
    }
    /**
     * Start an refresh job for the items in the menu, optionally triggered from the load more
     * function
     * @param c the context to use
     * @param menuId   The menu id to use to determine the items for
     * @param type  the type of items to retrieve
     * @param loadFrom 	 if set to something other than -1, will retrieve items earlier than (before) this id. Use to get lower 'starting point'.
     */
    public static String getItemsForMenu(Context c, int menuId, final String type, int loadFrom)
    {
        // if we are loading an older item, then we are loading more
        if (-1 != loadFrom)
        {
            // This event is tracked before the type is checked. A call with an unsupported type
            // and a loadFrom still records "load more" before it throws.
            AnalyticsController.getInstance().trackEvent("UI", "Refresh", "load more", null);
        }

        // EXTRA_ITEM_ID is always sent. It holds -1 when no older starting point is wanted.
        Intent intent = new Intent(c, APIService.class);

        // let the api know what type we want
        intent.putExtra("incrowd.defines.TYPE", type);
        // and the menu we want it for
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
        // and the load from, which is for older items
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", loadFrom);

        // callback specific for the item's retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK");

        // and start the job
        if ("calendar".equalsIgnoreCase(type))
        {
            // Only "calendar" and "message" are accepted, compared without regard to case. A null
            // type fails both comparisons and reaches the exception below, so no service is
            // started.
            return fireIntent(c, intent, APIService.JobType.GetEvents);
        }
        else if ("message".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.GetMessages);
        }
        else
        {
            // The intent built above is dropped, and the caller gets an unchecked exception
            // instead of a callback.
            throw new IllegalArgumentException("Type not implemented:" + type);
        }
    }


    /**
     * Start an update job for the menu item flags (opened / marked as read) flags
     * @param c the context to use
     * @param menuId   The menu id to use to determine the items for
     * @param itemId   The itemId
     * @param didOpen  if the item was opened or not
     * @param asRead   if the item should be flagged as read or not
     * @param type  the type of items to retrieve
     */
    public static String updateItemFlags(Context c, int menuId, int itemId, boolean didOpen, boolean asRead, final String type)
    {
        // Both flags travel as booleans. The type picks the job by the same "calendar"/"message"
        // rule as getItemsForMenu, and any other value throws.
        Intent intent = new Intent(c, APIService.class);

        // let the api know what type we want
        intent.putExtra("incrowd.defines.TYPE", type);
        // and the menu we want it for
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
        // and the item we want
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);
        // and if it was opened
        intent.putExtra("extra_opened_value", didOpen);
        // and if it should be marked as read
        intent.putExtra("extra_mark_value", asRead);

        // callback specific for the item flags update
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.ItemMarkAsReadJob.JOB_CALLBACK");

        // and start the job
        if ("calendar".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.MarkEventAsRead);
        }
        else if ("message".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.MarkMessageAsRead);
        }
        else
        {
            throw new IllegalArgumentException("Type not implemented:" + type);
        }
    }


    /**
     * Starts an update job to retrieve the read list for the given menu item type
     * @param c the context to use
     * @param menuId   The menu id to use to determine the items for
     * @param type  the type of items to retrieve
     */
    public static String updateReadListForMenu(Context c, int menuId, final String type)
    {
        // Only the type and menu id are sent, with no item id, so the request covers every item of
        // that type in the menu.
        Intent intent = new Intent(c, APIService.class);

        // let the api know what type we want
        intent.putExtra("incrowd.defines.TYPE", type);
        // and the menu we want it for
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);

        // callback specific for the read status retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.ItemFlagsSyncJob.JOB_CALLBACK");

        // and start the job
        if ("calendar".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.GetAllDidReadEvents);
        }
        else if ("message".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.GetAllDidReadMessages);
        }
        else
        {
            throw new IllegalArgumentException("Type not implemented:" + type);
        }
    }


    /**
     * Starts a retrieval job for feedback connected to the given id
     * @param c the context to use
     * @param itemId    the id of the item the feedback is for
     */
    public static void retrieveFeedback(Context c, int itemId)
    {
        // Unlike retrieveFeedbackCount, this takes no type and returns nothing.
        Intent intent = new Intent(c, APIService.class);

        // pass the item id
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);

        // callback specific for the feedback retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.android.services.api.FEEDBACK_RETRIEVE_FEEDBACK_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetFeedback);
    }


    /**
     * Starts an update job for the communication item count for feedback
     * @param c the context to use
     * @param itemId   The item id to get the feedback count for
     * @param type  the type of items to retrieve
     */
    public static String retrieveFeedbackCount(Context c, int itemId, final String type)
    {
        // Here EXTRA_ITEM_ID names the item whose feedback is counted. It is not a starting point
        // as in getItemsForMenu.
        Intent intent = new Intent(c, APIService.class);

        // let the api know what type we want
        intent.putExtra("incrowd.defines.TYPE", type);
        // and the item we want it for
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);

        // callback specific for the feedback count retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.ItemGetFeedbackCountJob.JOB_CALLBACK");

        // and start the job
        if ("calendar".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.UpdateEventFeedbackCount);
        }
        else if ("message".equalsIgnoreCase(type))
        {
            return fireIntent(c, intent, APIService.JobType.UpdateMessageFeedbackCount);
        }
        else
        {
            throw new IllegalArgumentException("Type not implemented:" + type);
        }
    }


    /**
     * Start a new feedback reply job
     * @param c the context to use
     * @param itemId    the item id the feedback is connected to
     * @param text      the text to send
     */
    public static void sendFeedbackReply(Context c, int itemId, final String text)
    {
        // The event label is the item id formatted with "%d", so the label for item 42 is "42".
        AnalyticsController.getInstance().trackEvent(
            "Feedback",
            "Write",
            String.format("%d", itemId),
            null);

        // The reply text is stored as a String under FEEDBACKJOBS_EXTRA_REPLY. toggleFeedbackLike
        // stores an int id under the same key, so what the key holds depends on the job type.
        Intent intent = new Intent(c, APIService.class);

        // pass the item id
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId);

        // and pass the reply text
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.FEEDBACKJOBS_EXTRA_REPLY", text);

        // callback specific for the feedback reply
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.android.services.api.FEEDBACK_SEND_REPLY_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.SendFeedback);
    }


    /**
     * Register (or remove) the like for the given feedback item
     * @param c the context to use
     * @param feedbackId    the feedback to update
     * @param didVote       set to true if this is an update to remove the vote, false otherwise
     */
    public static void toggleFeedbackLike(Context c, int feedbackId, boolean didVote)
    {
        // didVote only chooses the analytics label: true records "Unlike" and false records
        // "Like". It is never put on the intent.
        AnalyticsController.getInstance().trackEvent(
            "Feedback",
            true == didVote ? "Unlike" : "Like",
            String.format("%d", feedbackId),
            null);

        // The feedback id is stored as an int under the key that sendFeedbackReply uses for its
        // reply text.
        Intent intent = new Intent(c, APIService.class);

        // pass the feedback id to use
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.FEEDBACKJOBS_EXTRA_REPLY",
                feedbackId);

        // callback specific for the like toggle
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.android.services.api.FEEDBACK_TOGGLE_LIKE_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.ToggleFeedbackLike);
    }


    // ************************************************************************
    // File manager

    /**
     * Downloads an attachment
     * @param c the context to use
     * @param toDownload the attachment to download
     */
    public static void downloadAttachment(Context c, Attachment toDownload)
    {
        // The whole Attachment goes into the intent as one extra under EXTRA_ATTACHMENT.
        Intent intent = new Intent(c, APIService.class);
        // set the attachment
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.EXTRA_ATTACHMENT", toDownload);

        // callback specific for the attachment download
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.android.services.api.ATTACHMENT_JOB_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.DownloadAttachment);
    }


    /**
     * Downloads a file from a url into the destination
     * @param context       the context to use
     * @param destination   the file to download into
     * @param fullPath      the url to download
     */
    public static void downloadFile(Context context, File destination, String fullPath)
    {
        // destination must not be null. Only its absolute path is passed, so the job receives a
        // path string, not the File.
        Intent intent = new Intent(context, APIService.class);
        // set the location to download to
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.EXTRA_FILE_DESTINATION",
                destination.getAbsolutePath());

        // set the url
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.EXTRA_URL_PATH", fullPath);

        // callback specific for the file download
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.android.services.api.DOWNLOAD_JOB_CALLBACK");

        // and start the job
        fireIntent(context, intent, APIService.JobType.DownloadFile);
    }


    // ************************************************************************
    // Push service


    /**
     * Start a new push options job for the current push settings
     * @param c the context to use
     */
    public static void sendPushSettings(Context c)
    {
        // No settings are sent, only the callback action and the job type.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the push settings
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "incrowd.framework.api.push.SEND_SETTINGS_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.SendPushSettings);
    }


    // ************************************************************************
    // Media stream


    /**
     * Queries a media stream
     * @param c the context to use
     * @param menu The menu to load the stream for
     */
    public static void loadMediaItems(Context c, Menu menu)
    {
        // Every media loader ends in startLoadingMediaItem with a limit of -1. A null filter,
        // since or before leaves that part out of the request.
        startLoadingMediaItem(c, menu, null, null, null, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a media stream with the given filter
     * @param c the context to use
     * @param menu The menu to load the stream for
     * @param filter The filter to use
     */
    public static void loadMediaItemsFiltered(Context c, Menu menu, String filter)
    {
        startLoadingMediaItem(c, menu, filter, null, null, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a media stream starting at the MediaItem
     * @param c the context to use
     * @param menu The menu to load the stream for
     */
    public static void loadNewerMediaItems(Context c, Menu menu, MediaItem since)
    {
        startLoadingMediaItem(c, menu, null, since, null, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a filtered media stream starting at the MediaItem
     * @param c the context to use
     * @param menu The menu to load the stream for
     * @param filter The filter to use
     */
    public static void loadNewerMediaItemsFiltered(Context c, Menu menu, String filter, MediaItem since)
    {
        startLoadingMediaItem(c, menu, filter, since, null, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a media stream up max till the MediaItem
     * @param c the context to use
     * @param menu The menu to load the stream for
     */
    public static void loadOlderMediaItems(Context c, Menu menu, MediaItem before)
    {
        startLoadingMediaItem(c, menu, null, null, before, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a filtered media stream up max till the MediaItem
     * @param c the context to use
     * @param menu The menu to load the stream for
     */
    public static void loadOlderMediaItemsFiltered(Context c, Menu menu, String filter, MediaItem before)
    {
        startLoadingMediaItem(c, menu, filter, null, before, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a media stream between the 2 MediaItems
     * @param c the context to use
     * @param menu The menu to load the stream for
     */
    public static void loadMediaItemsInGap(Context c, Menu menu, MediaItem since, MediaItem before)
    {
        startLoadingMediaItem(c, menu, null, since, before, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a filtered media stream between the 2 MediaItems
     * @param c the context to use
     * @param menu The menu to load the stream for
     * @param filter The filter to use
     */
    public static void loadMediaItemsInGapFiltered(Context c, Menu menu, String filter, MediaItem since, MediaItem before)
    {
        startLoadingMediaItem(c, menu, filter, since, before, LoadMediaStreamJob.LOAD_LIMIT_DEFAULT);
    }


    /**
     * Queries a media stream with the given limit
     * @param c the context to use
     * @param menu The menu to load the stream for
     * @param filter The filter to use, when null not filtered
     * @param since  The MediaItem to start, when null not passed
     * @param before the MediaItem to end, when null not passed
     * @param limit the maximum number of entries to load
     */
    private static void startLoadingMediaItem(Context c, Menu menu,
                                              String filter, MediaItem since, MediaItem before,
                                              int limit)
    {
        // menu must not be null, because its object id becomes the menu id extra.
        Intent intent = new Intent(c, APIService.class);

        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId());

        // since and before are only added when they are given, so a missing extra leaves that side
        // of the stream open. Giving both asks for the gap between the two items.
        if (null != since)
        {
            intent.putExtra("EXTRA_SINCE_ID", since.getItemId());
        }
        if (null != before)
        {
            intent.putExtra("EXTRA_BEFORE_ID", before.getItemId());
        }
        // The limit is always sent. Every caller in this class passes -1.
        intent.putExtra("EXTRA_ITEM_LIMIT", limit);

        // Only null counts as unfiltered. An empty filter string still selects the filtered job.
        // Both branches use the same callback action, so a receiver cannot tell the two jobs apart
        // by action.
        if (null != filter)
        {
            intent.putExtra("EXTRA_FILTER", filter);

            // callback specific for the stream's retrieval
            intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                    "framework.services.api.MEDIA_JOB_LOAD_CALLBACK");

            // and start the job
            fireIntent(c, intent, APIService.JobType.LoadFilteredMediaStream);
        }
        else
        {
            // callback specific for the stream's retrieval
            intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                    "framework.services.api.MEDIA_JOB_LOAD_CALLBACK");

            // and start the job
            fireIntent(c, intent, APIService.JobType.LoadMediaStream);
        }
    }


    /**
     * Toggle the like/unlike functionality of a media item
     * @param c the context to use
     * @param mediaItem the item to update
     */
    public static void toggleLikeMediaItem(Context c, MediaItem mediaItem)
    {
        // No like or unlike direction is sent, only the menu id and the item id.
        Intent intent = new Intent(c, APIService.class);

        // menu this is from
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", mediaItem.getMenuId());
        // the Media item we voted on
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", mediaItem.getItemId());

        // callback specific for the like toggle
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.MEDIAJOB_TOGGLE_LIKE_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.LikeMediaItem);
    }


    /**
     * Start a sync likes job for the given ids
     * @param c the context to use
     * @param menu      the menu the items belong to
     * @param itemIds   the ids to use
     */
    public static void syncLikesMediaStream(Context c, Menu menu, ArrayList<Integer> itemIds)
    {
        // The ids go in as an integer ArrayList extra under "EXTRA_ITEM_IDS". A null list is
        // stored as a null extra.
        Intent intent = new Intent(c, APIService.class);

        // menu this is from
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId());

        // the Media item ids we want to sync
        intent.putIntegerArrayListExtra("EXTRA_ITEM_IDS", itemIds);

        // callback specific for the likes sync
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.MEDIAJOB_SYNC_LIKES_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.SyncLikesMediaStream);
    }


    /**
     * Start a get likers job for the given item
     * @param c the context to use
     * @param mediaItem the item to get the likes for
     */
    public static void getLikersForMediaItem(Context c, MediaItem mediaItem)
    {
        Intent intent = new Intent(c, APIService.class);

        // menu this is from
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", mediaItem.getMenuId());
        // the Media item to get the likers for
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", mediaItem.getItemId());

        // callback specific for the likers retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.MEDIAJOB_GET_LIKERS_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetLikersForMediaItem);
    }


    /**
     * Start a delete job for the given item
     * @param c the context to use
     * @param item the item to delete
     */
    public static void deleteMediaItem(Context c, MediaItem item)
    {
        // only items of the current user can be deleted
        if (false == item.isFromCurrentUser())
        {
            // For items of other users no job starts and no callback ever fires. The log line is
            // the only trace.
            DLog.i(TAG, "APIServiceHelper.postToMediaStream() cannot delete item not your's");
            return;
        }

        // The menu id and item id are both sent, as for the like and likers jobs.
        Intent intent = new Intent(c, APIService.class);

        // set the overall item id to identify it
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", item.getMenuId());
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", item.getItemId());

        // callback specific for the delete
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.MEDIAJOB_DELETE_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.DeleteMediaItem);
    }


    /**
     * Posts a text/Imageto the menu
     * @param c the context to use
     * @param menu The menu to post to
     * @param text The text to show
     * @param imageUri The image to upload
     */
    public static void postToMediaStream(Context c, Menu menu, String text, String imageUri)
    {
        // if we have no text and no image, we cannot post...
        if (true == TextUtils.isEmpty(text) && true == TextUtils.isEmpty(imageUri))
        {
            // Null and "" both count as empty. A post needs text, an image, or both.
            DLog.i(TAG, "APIServiceHelper.postToMediaStream() cannot send empty message");
            return;
        }

        Intent intent = new Intent(c, APIService.class);

        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId());

        // Both extras are always put, so when only one part is given the other holds null or an
        // empty string.
        intent.putExtra("EXTRA_MESSAGE", text);
        intent.putExtra("EXTRA_IMAGE_URI", imageUri);

        // callback specific for the post
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.MEDIA_JOB_POST_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.PostMediaItem);
    }


    // ************************************************************************
    // Contact jobs


    /**
     * Starts a retrieval job on the definitions used for the contacts
     * @param c the context to use
     */
    public static void updateContactsDetailDefinitions(Context c)
    {
        // No menu id is sent, unlike updateContactsForMenu.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the contacts detail definitions
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.CONTACTS_DETAILS_JOB_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetContactDetailDefinitions);
    }


    /**
     * Starts a retrieval job on the contacts for the given menu
     * @param c the context to use
     * @param menu the menu to use
     */
    public static void updateContactsForMenu(Context c, Menu menu)
    {
        Intent intent = new Intent(c, APIService.class);

        // and the menu we want it for
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId());

        // callback specific for the contacts's for the menu retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.CONTACTSJOB_LOAD_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetContacts);
    }


    // ************************************************************************
    // Location jobs


    /**
     * Starts a retrieval job on the definitions used for the locations
     * @param c the context to use
     */
    public static void updateLocationsDetailDefinitions(Context c)
    {
        // No menu id is sent, unlike updateLocationsForMenu.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the locations detail definitions
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.LOCATIONS_DETAILS_JOB_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetLocationDetailDefinitions);
    }


    /**
     * Starts a retrieval job on the locations for the given menu
     * @param c the context to use
     * @param menu the menu to use
     */
    public static void updateLocationsForMenu(Context c, Menu menu)
    {
        Intent intent = new Intent(c, APIService.class);

        // and the menu we want it for
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId());

        // callback specific for the locations for the menu retrieval
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "framework.services.api.LOCATIONSJOB_LOAD_CALLBACK");

        // and start the job
        fireIntent(c, intent, APIService.JobType.GetLocations);
    }


    // ************************************************************************
    // Status message jobs


    /**
     * Starts a new status message job
     * @param c the context to use
     * @return the id of the request
     */
    public static String getStatusMessage(Context c)
    {
        // The returned id is fireIntent's fixed string, not a value per request.
        Intent intent = new Intent(c, APIService.class);

        // callback specific for the status message
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.StatusMessageGetJob.JOB_CALLBACK");

        // and start the job
        return fireIntent(c, intent, APIService.JobType.GetStatusMessage);
    }


    // ************************************************************************
    // Link jobs


    /**
     * Starts a new links job for the given menu
     * @param c the context to use
     * @param menuId the menu to get the links for
     */
    public static String getLinksForMenu(Context c, int menuId)
    {
        Intent intent = new Intent(c, APIService.class);

        // menuId is passed as given, with no check.
        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);

        // callback specific for the links
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.LinkGetJob.LINK_GET_JOB_CALLBACK");

        // and start the job
        return fireIntent(c, intent, APIService.JobType.GetLinks);
    }


    /**
     * Starts a new link to resolve the url for the given link in this menu
     * @param c the context to use
     * @param menuId the menu the link belongs to
     * @param linkId the link to resolve
     */
    public static String resolveUrlLink(Context c, int menuId, int linkId)
    {
        Intent intent = new Intent(c, APIService.class);

        intent.putExtra("incrowd.defines.EXTRA_MENU_ID", menuId);
        // The link id travels under the item id key.
        intent.putExtra("incrowd.defines.EXTRA_ITEM_ID", linkId);

        // callback specific for the link resolve
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK",
                "api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK");

        // and start the job
        return fireIntent(c, intent, APIService.JobType.LinkResolveUrl);
    }


    /**
     * Fire the intent to start the job
     * @param c the context to use
     * @param i the intent to trigger
     * @param type the job type that will be used
     * @return the update id
     */
    protected static String fireIntent(Context c, Intent i, APIService.JobType type)
    {
        // mark the job type for the API job
        i.putExtra(API_JOBTYPE, type.ordinal());

        // The job type was stored above as its enum ordinal. Reordering or inserting
        // APIService.JobType constants changes which job an intent built by this code starts, so
        // sender and service must agree on the order. setPackage limits resolution to that package
        // name.
        i.setPackage("com.welvodex.incrowd.android");

        // startService only hands the intent over. The job runs later in the service and reports
        // through the callback action, so this returns before any work is done.
        c.startService(i);

        // Every call returns this same literal, whatever the job.
        return "uniqueUpdateId";
    }


    /**
     * Creates the result intent for the given job intent
     * @param originalIntent the intent that started the job
     * @param result the result of the job
     * @return the result intent, or null when no callback was set
     */
    public static Intent createResultIntent(Intent originalIntent, APIJob.ApiJobResult result)
    {
        // This is the three-argument form with no exception.
        return createResultIntent(originalIntent, null, result);
    }


    /**
     * Creates the result intent for the given job intent
     * @param originalIntent the intent that started the job
     * @param exception the error that occurred, or null
     * @param result the result of the job
     * @return the result intent, or null when no callback was set
     */
    public static Intent createResultIntent(Intent originalIntent, IncrowdException exception,
                                            APIJob.ApiJobResult result)
    {
        // This key must match the one every request method uses, character for character. The
        // double dot belongs to it: the key is API_PREFIX followed by ".service.EXTRA_CALLBACK".
        String callbackName = originalIntent.getStringExtra(
                "com.welvodex.incrowd.android.framework.services.api..service.EXTRA_CALLBACK");
        // A missing or empty callback yields null, so callers must handle a null result.
        if (true == TextUtils.isEmpty(callbackName))
        {
            return null;
        }

        // The callback name becomes the action, so receivers must register for exactly that
        // string.
        Intent intent = new Intent(callbackName);
        // fillIn copies the request's data and merges all of its extras. The result therefore
        // carries the job type, ids and other inputs of the request. RESULT is put afterwards and
        // wins over any request extra with the same key.
        intent.fillIn(originalIntent, Intent.FILL_IN_DATA);
        // The result is stored as the ordinal of APIJob.ApiJobResult, so reordering that enum
        // changes what receivers read.
        intent.putExtra("com.welvodex.incrowd.android.framework.services.api.RESULT", result.ordinal());

        if (null != exception)
        {
            // The exception details are stored before the action is swapped, so the session
            // callback receives them as well.
            exception.storeInIntent(intent);

            // unauthorized session errors go to the session callback instead
            if (ErrorCodes.API_INVALID_SESSION_PROVIDED == exception.getCode() || ErrorCodes.API_SESSION_EXPIRED == exception.getCode())
            {
                // For these two codes the job's own callback action is replaced, so its listeners
                // never get this failure.
                intent.setAction("incrowd.framework.services.api.SESSION_UNAUTHORIZED_CALLBACK");
            }
        }

        return intent;
    }
}
