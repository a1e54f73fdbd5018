/*
 * Creates the job that runs each request sent to this threaded job service. createServiceJob reads
 * a job type ordinal from the intent's JOBTYPE extra, turns it into a JobType constant, and the
 * switch builds the matching job from this service, the job id and the intent; a type with no case
 * yields null. getStorage lets jobs reach the application's storage through the service.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.service.ThreadedJobService;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.EventJobs;
import com.fendevo.android.core.api.LinkGetJob;
import com.fendevo.android.core.api.LinkResolveUrlJob;
import com.fendevo.android.core.api.MenusGetJob;
import com.fendevo.android.core.api.MessageJobs;
import com.fendevo.android.core.api.StatusMessageGetJob;

/**
 * Android system service implementation.
 */
public class APIService extends ThreadedJobService {

    /**
     * Types travel in intents as ordinals, so inserting or reordering constants changes which job
     * an already-built intent selects; new types belong at the end. Every constant except Unknown
     * has a case below.
     */
    public enum JobType {
        Unknown, Login, Logout, GetMenu, GetMessages, GetEvents, MarkMessageAsRead, MarkEventAsRead, GetAllDidReadMessages, GetAllDidReadEvents, GetFeedback, UpdateMessageFeedbackCount, UpdateEventFeedbackCount, SendFeedback, ToggleFeedbackLike, DownloadAttachment, DownloadFile, SendPushSettings, LoadMediaStream, LoadFilteredMediaStream, LikeMediaItem, SyncLikesMediaStream, GetLikersForMediaItem, DeleteMediaItem, PostMediaItem, GetContacts, GetContactDetailDefinitions, GetLocations, GetLocationDetailDefinitions, GetStatusMessage, GetLinks, LinkResolveUrl
    }

    @Override
    protected ServiceJob createServiceJob(final Intent intent, final int id) {

        // Stays null only for Unknown, the one constant without a case.
        ServiceJob job = null;

        // A missing extra defaults to ordinal 0, Unknown, and so to a null job; a value outside 0
        // to 31 makes the array index throw ArrayIndexOutOfBoundsException instead.
        final JobType type = JobType.values()[intent.getIntExtra("com.welvodex.incrowd.android.framework.services.api.JOBTYPE",
                JobType.Unknown.ordinal())];
        DLog.i("ThreadedJobService", this.getClass().getSimpleName() + ".createServiceJob() creating job for type: " + type);
        // The switch matches by constant, not by position, so case order does not matter; for
        // example an extra of 3 selects GetMenu and builds a MenusGetJob.
        switch (type) {
            case Login:
                // Each job gets this service as its manager; for jobs built on APIJob that makes
                // getAPIService() return this service, the context APIJob uses to broadcast its
                // result.
                job = new SessionJobs.CreateSessionJob(this, id, intent);
                break;
            case Logout:
                job = new SessionJobs.DeleteSessionJob(this, id, intent);
                break;
            case GetMenu:
                job = new MenusGetJob(this, id, intent);
                break;
            case GetMessages:
                job = new MessageJobs.MessagesGetJob(this, id, intent);
                break;
            case GetEvents:
                job = new EventJobs.EventsGetJob(this, id, intent);
                break;
            case MarkMessageAsRead:
                job = new MessageJobs.MarkMessageAsReadJob(this, id, intent);
                break;
            case MarkEventAsRead:
                job = new EventJobs.MarkEventAsReadJob(this, id, intent);
                break;
            case GetAllDidReadMessages:
                job = new MessageJobs.MessageItemFlagsSyncJob(this, id, intent);
                break;
            case GetAllDidReadEvents:
                job = new EventJobs.EventItemFlagsSyncJob(this, id, intent);
                break;
            case GetFeedback:
                job = new FeedbackJobs.LoadFeedbackJob(this, id, intent);
                break;
            case DownloadAttachment:
                job = new DownloadAttachmentJob(this, id, intent);
                break;
            case DownloadFile:
                job = new DownloadFileJob(this, id, intent);
                break;
            case UpdateMessageFeedbackCount:
                job = new MessageJobs.MessageGetFeedbackCountJob(this, id, intent);
                break;
            case UpdateEventFeedbackCount:
                job = new EventJobs.EventGetFeedbackCountJob(this, id, intent);
                break;
            case SendFeedback:
                job = new FeedbackJobs.SendFeedbackReplyJob(this, id, intent);
                break;
            case ToggleFeedbackLike:
                job = new FeedbackJobs.ToggleFeedbackLikeJob(this, id, intent);
                break;
            case SendPushSettings:
                job = new PushJobs.PushSendSettingsJob(this, id, intent);
                break;
            case LoadMediaStream:
                job = new LoadMediaStreamJob(this, id, intent);
                break;
            case LoadFilteredMediaStream:
                job = new FilteredLoadMediaStreamJob(this, id, intent);
                break;
            case LikeMediaItem:
                job = new LikeMediaItemJob(this, id, intent);
                break;
            case SyncLikesMediaStream:
                job = new SyncLikesMediaStreamJob(this, id, intent);
                break;
            case GetLikersForMediaItem:
                job = new GetLikersMediaItemJob(this, id, intent);
                break;
            case DeleteMediaItem:
                job = new DeleteMediaItemJob(this, id, intent);
                break;
            case PostMediaItem:
                job = new PostMediaJob(this, id, intent);
                break;
            case GetContacts:
                job = new GetContactsJob(this, id, intent);
                break;
            case GetContactDetailDefinitions:
                job = new GetContactsDetailDefinitionsJob(this, id, intent);
                break;
            case GetLocations:
                job = new GetLocationsJob(this, id, intent);
                break;
            case GetLocationDetailDefinitions:
                job = new GetLocationsDetailDefinitionsJob(this, id, intent);
                break;
            case GetStatusMessage:
                job = new StatusMessageGetJob(this, id, intent);
                break;
            case GetLinks:
                job = new LinkGetJob(this, id, intent);
                break;
            case LinkResolveUrl:
                job = new LinkResolveUrlJob(this, id, intent);
                break;
            default:
                // Only Unknown reaches here now; a constant added to the enum without a case would
                // also land here and be logged by name.
                DLog.i("ThreadedJobService", getClass().getSimpleName() + ".createServiceJob() Unsupported/unknown jobtype:" + type.name());
                break;
        }

        // For such types the caller receives null and no job is created.
        return job;
    }

    @Override
    public void onDestroy() {
        // Logs first, then leaves shutdown to ThreadedJobService.
        DLog.i("ThreadedJobService", getClass().getSimpleName() + ".onDestroy() Destroying api service...");
        super.onDestroy();
    }

    // Allow services to be a storage provider..
    public synchronized CDICStorage getStorage() {
        // Synchronized on this service instance, and LibraryApp.getCurrent() is looked up on every
        // call, so the storage returned is whatever the app holds at that moment.
        return LibraryApp.getCurrent().getStorage();
    }

}
