package com.welvodex.android.cdac.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welvodex.android.cdac.utils.DLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * The <ThreadedJobService> processes started Intent objects in parallel on a thread pool, unlike the <IntentService> which handles them
 * one at a time.
 * <p/>
 * Subclasses implement <createServiceJob> to create the <ServiceJob> that handles an Intent.
 * <p/>
 * When jobs finish, <stopSelf> is called for every finished job in start order, up to the first job that has not finished yet.
 */
public abstract class ThreadedJobService extends Service implements ServiceJob.ServiceJobManager {

	public static final String TAG = "ThreadedJobService";

	private static final int KEEP_ALIVE_TIME = 1;

	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private ThreadPoolExecutor mGeneralThreadPool;

	private Handler mHandler;

	private final int CORE_POOL_SIZE;

	private final int MAX_CORE_POOL_SIZE;

	private static final int START_JOB = 1;

	private static final int JOB_FINISHED = 2;

	// Thread pool
	private BlockingQueue<Runnable> mGeneralWorkQueue;

	// All jobs in progress ordered by start id, mapped to whether they have finished (successfully or not),
	// so stopSelf can be called for them in order
	private ConcurrentSkipListMap<ServiceJob, Boolean> mJobsReady = new ConcurrentSkipListMap<ServiceJob, Boolean>(
			ServiceJob.ServiceJobComparator);

	/**
	 * Runs on the thread that created mHandler in onCreate, which is the main thread. mJobsReady
	 * is therefore changed from one thread only, even though jobs finish on pool threads.
	 */
	Handler.Callback mHandlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean rv = true;
			ServiceJob arg = (ServiceJob) msg.obj;
			switch (msg.what) {
			// register the job and to the thread pool
			case START_JOB:
				// The job is registered before it runs. Its JOB_FINISHED message is queued behind
				// this one, so it always finds an entry.
				mJobsReady.put(arg, false);
				mGeneralThreadPool.execute(arg);
				break;

			case JOB_FINISHED:
				mJobsReady.put(arg, true);
				// stop all <ThreadJobs> that have ended in order of registration
				ServiceJob iterateToHere = null;
				// Walks jobs in start-id order and stops each finished one until the first
				// unfinished job. stopSelf(id) stops the service only when id is the latest start
				// id, so this order keeps a newer job from stopping the service while older ones
				// still run. Example: ids 3, 4, 5 with 3 and 5 done gives stopSelf(3) only, and 5
				// waits for 4.
				for (Map.Entry<ServiceJob, Boolean> j : mJobsReady.entrySet()) {
					if (j.getValue() == false) {
						iterateToHere = j.getKey();
						break;
					}
					else {
						stopSelf(j.getKey().getJobId());
					}
				}
				// remove all jobs we have stopped
				if (iterateToHere != null) {

					// Removes the stopped entries ahead of the first unfinished job. The skip-list
					// map allows removal while iterating.
					for (ServiceJob j : mJobsReady.keySet()) {
						if (iterateToHere != j) {
							mJobsReady.remove(j);
						}
						else {
							break;
						}
					}
				}
				else {
					mJobsReady.clear();
				}
				break;
			default:
				rv = false;
				break;
			}
			return rv;
		}
	};

	/**
	 * Creates a <ThreadedJobService> object whose executor uses as many core threads as there are processors, and two more as maximum.
	 */
	public ThreadedJobService() {
		// Example: 4 processors give 4 core and 6 maximum threads.
		this(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors() + 2);
		DLog.d(TAG, getClass().getSimpleName() + ".constructor() cores:" + Runtime.getRuntime().availableProcessors());
	}

	/**
	 * Creates a <ThreadedJobService> object whose executor uses the given number of threads as both core and maximum pool size.
	 */
	public ThreadedJobService(int nThreads) {
		this(nThreads, nThreads);
	}

	/**
	 * Creates a <ThreadedJobService> object whose executor uses the given core and maximum pool sizes.
	 */
	public ThreadedJobService(int nCore, int nMax) {
		CORE_POOL_SIZE = nCore;
		MAX_CORE_POOL_SIZE = nMax;

	}

	/**
	 * Creates the thread pool that runs the jobs and the handler that registers started and finished jobs.
	 */
	@Override
	public void onCreate() {
		DLog.i(TAG, getClass().getSimpleName() + ".onCreate() starting service");
		// FIFO queue of the jobs waiting for a thread
		mGeneralWorkQueue = new LinkedBlockingQueue<Runnable>();

		// The one-second keep-alive applies only to threads above the core size.
		mGeneralThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_CORE_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mGeneralWorkQueue);
		mHandler = new Handler(mHandlerCallback);

	}

	/**
	 * Creates a <ServiceJob> for the Intent and hands it to the handler, which runs it on the thread pool. Returns
	 * <START_REDELIVER_INTENT> so the Intent is delivered again if the service is killed before the job finished.
	 */
	@Override
	public int onStartCommand(Intent intent, int r, int startId) {
		DLog.i(TAG, getClass().getSimpleName() + ".onStartCommand() startId:" + startId + " intent:" + intent);
		// The job id is the start id, which is the value later passed to stopSelf.
		ServiceJob job = createServiceJob(intent, startId);
		// Handed to the handler rather than executed here, so mJobsReady is only changed on the
		// handler thread.
		mHandler.obtainMessage(START_JOB, job).sendToTarget();
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		DLog.i(TAG, getClass().getSimpleName() + ".onDestroy() shutting down service");
		cancelAllJobs();
	}

	/**
	 * Cancel all jobs in progress by shutting down the thread pool; jobs that never started are logged.
	 */
	private void cancelAllJobs() {
		// Running jobs are interrupted. Queued jobs are returned here and never run.
		List<Runnable> leftOvers = mGeneralThreadPool.shutdownNow();
		DLog.d(TAG, getClass().getSimpleName() + ".cancelAll() leftOvers:" + leftOvers);
	}

	@Override
	public void onJobFinished(ServiceJob job) {
		DLog.i(TAG, getClass().getSimpleName() + ".onJobFinished() startId:" + job.getJobId());
		// Called on a pool thread, so the update is passed to the handler thread that owns
		// mJobsReady.
		mHandler.obtainMessage(JOB_FINISHED, job).sendToTarget();
	}

	/**
	 * Creates the job that handles the given Intent; the job id is the start id of the command.
	 */
	abstract protected ServiceJob createServiceJob(Intent intent, int jobId);
}
