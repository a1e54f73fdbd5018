/*
 * Runs one Intent's work as a Runnable and reports to its manager in every case, whether the work
 * ends, is interrupted or throws. Jobs are ordered by id through the shared comparator, so a
 * manager can handle finished jobs in start order.
 */
package com.welvodex.android.cdac.service;

import android.content.Intent;

import com.welvodex.android.cdac.utils.DLog;

import java.util.Comparator;
import java.util.Locale;

/**
 * A <ServiceJob> handles one started Intent in a worker thread and reports back to its <ServiceJobManager> when it has finished.
 */
public abstract class ServiceJob implements Runnable {

	public interface ServiceJobManager {
		void onJobFinished(ServiceJob job);
	}

	protected final String  TAG        = getClass().getSimpleName();
	private   ServiceJobManager mManager;
	private   Integer           mJobId;
	private   Intent            mJobIntent;

	protected ServiceJob(ServiceJobManager manager, int jobId, Intent intent) {
		mManager = manager;
		mJobId = jobId;
		mJobIntent = intent;
	}

	public Integer getJobId() {
		return mJobId;
	}

	public ServiceJobManager getJobManager() {
		return mManager;
	}

	public Intent getJobIntent() {
		return mJobIntent;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s[%d]:%s", getClass().getSimpleName(), mJobId, mJobIntent);
	}

	public static final Comparator<ServiceJob> ServiceJobComparator =
			new Comparator<ServiceJob>() {
				@Override
				public int compare(ServiceJob job1, ServiceJob job2) {
					// Compares the boxed ids; two jobs with the same id compare equal, so a sorted
					// map keyed by jobs keeps just one of them.
					return job1.mJobId.compareTo(job2.mJobId);
				}
			};

	@Override
	public void run() {
		try {
			// An interrupt pending before the work starts skips onHandleIntent and is logged the
			// same as one raised during it.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			onHandleIntent(mJobIntent);
		}
		catch (InterruptedException e) {
			DLog.w(TAG, getClass().getSimpleName() + ".run() interrupted " + this, e);
		}
		catch (Exception e) {
			DLog.w(TAG, getClass().getSimpleName() + ".run() " + this + " crashed unexpected!", e);
		}
		finally {
			backgroundFinished();
			// Clears the interrupt flag so a pooled thread does not carry it into its next job.
			Thread.interrupted();

		}
	}

	protected void backgroundFinished() {
		mManager.onJobFinished(this);
	}

	abstract protected void onHandleIntent(Intent intent) throws InterruptedException;

}
