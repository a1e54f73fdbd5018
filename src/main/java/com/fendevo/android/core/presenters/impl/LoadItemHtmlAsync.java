package com.fendevo.android.core.presenters.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StringUtils;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AsyncTask that renders a single item of the application into an HTML file in the cache directory.
 *
 */
public class LoadItemHtmlAsync extends AsyncTask<Void, Void, String> {
    public static final String TAG = "LoadItemHtmlAsync";


    private Context mContext;
    private Menu mMenu;
    private Item mItem;
    private OnLoadItemHtmlAsyncComplete mListener;
    private IncrowdException mException;


    public LoadItemHtmlAsync(Context context, Menu menu, Item item, OnLoadItemHtmlAsyncComplete listener) {
        mContext = context;
        mMenu = menu;
        mItem = item;
        mListener = listener;
    }


    public Context getContext() {
        return mContext;
    }


    public Menu getMenu() {
        return mMenu;
    }


    public Item getItem() {
        return mItem;
    }


    public OnLoadItemHtmlAsyncComplete getListener() {
        return mListener;
    }



    /**
     * Listener that will be triggered when loading the HTML document of this AsyncTask has finished.
     *
     */
    public interface OnLoadItemHtmlAsyncComplete {

        /**
         * Triggered whenever the HTML document was successfully loaded.
         *
         * @param htmlFileUri URI of the cache file that holds the HTML document
         */
        void onLoadComplete(String htmlFileUri);


        /**
         * Triggered whenever the HTML document could not be loaded successfully.
         *
         * @param exception Holds information about the error that could happen on loading the item
         */
        void onLoadFailed(IncrowdException exception);
    }


    /**
     * Group 1 runs from "<img" through the opening src quote, and group 2 from the closing src
     * quote through "/>". Group 3 is the 32-character alphanumeric atthash. For example, in <img
     * src="a.png" atthash="..."/> only a.png is replaced. Matches need src before atthash, a "/>"
     * ending, and the whole tag on one line.
     */
    private static final String REGEX_INLINE_ATTACHMENT = "(<img.*?src=\").*?(\".*?atthash=\"([a-zA-Z0-9]{32})\".*?/>)";
    private static final Pattern sInlinePattern = Pattern.compile(REGEX_INLINE_ATTACHMENT);


    @Override
    protected String doInBackground(Void... params) {
        // 1. Load HTML page and CSS styles that should be used to render the item
        String htmlFormatString = loadHtmlFormat();
        String htmlStyleString = loadHtmlStyle();

        // 2. Add all html elements to the generated html-format
        String htmlBodyString = loadHtmlBody(getItem());
        String htmlBodyStringWithInlines = loadHtmlReplaceInlineAttachments(htmlBodyString);
        String htmlAttachmentString = loadExternAttachments();

        // The three placeholders are, in order: styles inside head, item body, attachment list. If
        // the style asset could not be read, the text "null" is inserted.
        String htmlData = String.format(
                htmlFormatString,
                htmlStyleString,
                htmlBodyStringWithInlines,
                htmlAttachmentString);

        // 3. Write into cache file
        String singleItemHtmlFileUri = null;
        FileWriter fws = null;
        try {
            // The file name is fixed, so each run overwrites the HTML of the previous item.
            File singleItemFile = new File(getContext().getCacheDir(), "singleMessage.html");
            fws = new FileWriter(singleItemFile);
            fws.write(htmlData);
            singleItemHtmlFileUri = Uri.fromFile(singleItemFile).toString();
        } catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName()+".doInBackground() Writing single item HTML failed", e);
            // A write failure yields error 31 and a null URI.
            mException = new IncrowdException(ErrorCodes.APP_ITEM_HTML_NOT_CREATED, e);
        } finally {
            IOUtils.closeSilently(fws);
        }

        return singleItemHtmlFileUri;
    }


    @Override
    protected void onPostExecute(String htmlFileUri) {
        if (!isCancelled()) {
            // Only a failed write is reported as an error. A missing style asset is only logged.
            if (mException != null) {
                getListener().onLoadFailed(mException);
            } else {
                getListener().onLoadComplete(htmlFileUri);
            }
        }
    }


    /**
     * Returns the HTML format string for an item.
     *
     * @return An HTML format string
     */
    protected static String loadHtmlFormat() {
        // The format string must keep exactly three %s placeholders, matching the arguments in
        // doInBackground.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">%s</head>%s %s</html>";
    }


    /**
     * Read the styles for an item from the assets
     *
     * @return A string with all styles that should be used for an item
     */
    protected String loadHtmlStyle() {
        // Stays null when the asset cannot be opened or read.
        String returnString = null;
        InputStream is = null;
        try {
            is = getContext().getAssets().open("messageStyle.html");
            returnString = StringUtils.stringFromInputStream(is);
        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName()+".readStylesFromFile()", e);
        } finally {
            IOUtils.closeSilently(is);
        }
        return returnString;
    }


    protected String loadHtmlBody(Item item) {
        String htmlBodyContent = item.getContent();
        return htmlBodyContent;
    }


    /**
     * Replaces the sources of inline images in the given content with the
     * local files of the matching attachments of the current item.
     *
     * @param originalContent HTML content of the item
     * @return  An HTML string with text and inline attachments
     */
    protected String loadHtmlReplaceInlineAttachments(String originalContent) {
        // Matches are collected first and replaced afterwards. Identical tags share one map key,
        // and String.replace changes every occurrence.
        Matcher matcher = sInlinePattern.matcher(originalContent);

        Map<String, String> replaceImages = new HashMap<>();
        String newTag;
        AttachmentController attCtrl = AttachmentController.getInstance();
        while (matcher.find()) {
            String start = matcher.group(1);
            String hash = matcher.group(3);
            String end = matcher.group(2);
            for (Attachment attachment : getItem().getAttachments()) {
                // Hashes match case-insensitively. A tag with no matching attachment keeps its
                // original src.
                if (true == attachment.hash.equalsIgnoreCase(hash)) {
                    File f = attCtrl.get(attachment);
                    String image = Uri.fromFile(f).toString();
                    newTag = start + image + end;
                    replaceImages.put(matcher.group(0), newTag);
                    break;
                }
            }
        }

        String replacedContent = originalContent;
        for (Map.Entry<String, String> e : replaceImages.entrySet()) {
            replacedContent = replacedContent.replace(e.getKey(), e.getValue());
        }

        return replacedContent;
    }


    /**
     * Lists all attachments of the currently assigned item that are not available offline in HTML.
     *
     * @return An HTML string with all extern available attachments
     */
    protected String loadExternAttachments() {
        List<Attachment> attachments = getItem().getAttachments();
        DLog.d(TAG, this.getClass().getSimpleName()+".htmlContentString() attachments:" + attachments);

        StringBuilder attStringBuilder = new StringBuilder();

        boolean firstAttachment = true;
        // A null or empty attachment list gives an empty string.
        if (attachments != null && attachments.size() > 0) {
            for (Attachment at : attachments) {
                // Only attachments that are not available offline are listed.
                if (true != at.offlineAvailable.booleanValue()) {
                    // The separator and the list opening are written once, before the first listed
                    // attachment.
                    if (firstAttachment) {
                        attStringBuilder.append("<hr> <ul class='attachments'>");
                    }
                    firstAttachment = false;
                    // All values are HTML-escaped. The token attribute always holds the fixed text
                    // "token".
                    String liString = String
                            .format("<li class=\"attachment %s\" ><a href=\"%s\" token=\"%s\">%s</a></li>",
                                    htmlEncode(at.mimeType), htmlEncode(at.generateUri()), "token",
                                    htmlEncode(at.originalFilename));
                    attStringBuilder.append(liString);
                }
            }

            if (!firstAttachment) {
                attStringBuilder.append("</ul>");
            }
        }

        return attStringBuilder.toString();
    }


    private static String htmlEncode(Object value) {
        // String.valueOf turns null into "null" instead of failing.
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
