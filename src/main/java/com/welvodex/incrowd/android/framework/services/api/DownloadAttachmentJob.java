/*
 * Downloads one attachment's binary into the file that AttachmentController assigns to that
 * attachment. It reuses DownloadFileJob's streaming, progress broadcast and error handling, and
 * changes only the request path and the target file.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.database.model.Attachment;

import java.io.File;

public class DownloadAttachmentJob extends DownloadFileJob {

    public static final String ATTACHMENT_JOB_CALLBACK = "incrowd.android.services.api.ATTACHMENT_JOB_CALLBACK" ;
    public static final String EXTRA_ATTACHMENT = "com.welvodex.incrowd.android.framework.services.api.EXTRA_ATTACHMENT";

    private Attachment mAttachment = null;

    public DownloadAttachmentJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
        // Read once at construction. getPath and getFile both dereference it, so the intent must
        // carry the attachment.
        mAttachment = (Attachment) jobIntent.getSerializableExtra(EXTRA_ATTACHMENT);
    }

    @Override
    protected String getPath(Intent intent) {
        return "attachment/" + mAttachment.hash + "/binary?variant[]=android_high&variant[]=original" ;
    }

    @Override
    protected File getFile() {
        return AttachmentController.getInstance().get(mAttachment);
    }
}
