/*
 * Plays a video attachment streamed from the API in a full-window VideoView. onResume takes an
 * attachment hash from the launching Intent and loads the current session and matching Attachment
 * on a background AsyncTask, then startVideo builds the tokenised stream URI and starts playback.
 * Once both fields are loaded, later resumes skip the fetch and restart the video directly.
 * Completion, the home button, or an error near the end of the clip closes the activity. Landscape
 * orientation hides the action bar and goes fullscreen.
 */
package com.welvodex.incrowd.android.framework.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.widgets.CDTypefaceSpan;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.database.model.Session;

public class VideoActivity extends Activity {

  public static final String TAG = "VideoActivity";

  /**
   * The extra holds the attachment hash as a String, not the Attachment itself; onResume reads it
   * with getStringExtra.
   */
  public static final String EXTRA_ATTACHMENT = "EXTRA_ATTACHMENT";

  private VideoView mVideoView = null;
  private MediaController mMediaController = null;

  /**
   * Both this and mSession are filled by the background fetch. When both are non-null, onResume
   * starts playback without fetching again.
   */
  private Attachment mVideoAttachment = null;
  private Session mSession = null;

  /**
   * Kept in a field so that onPause can cancel a fetch that is still running.
   */
  private AsyncTask<String, Void, Void> mAsyncFetcher = null;

  /**
   * -1 means onPrepared has not reported a duration yet, so showPlayerError skips its near-end
   * check.
   */
  private int mTotalVideoLength = -1;

  @Override
  protected void onCreate(Bundle savedInstanceBundle) {
    super.onCreate(savedInstanceBundle);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.lib_activity_video);
    mVideoView = (VideoView) findViewById(R.id.activity_video_videoview);
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsController.getInstance().activityStarted(this);
    MultitaskingTracker.getInstance().activityStarted(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsController.getInstance().activityStopped(this);
    MultitaskingTracker.getInstance().activityStopped(this);
  }

  @Override
  protected void onPause() {
    // cancel(false) lets doInBackground run to completion, but a cancelled AsyncTask does not call
    // onPostExecute. The fields may still be set, so the next resume can start the video directly.
    if (mAsyncFetcher != null) {
      mAsyncFetcher.cancel(false);
      mAsyncFetcher = null;
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mSession != null && mVideoAttachment != null) {
      startVideo();
    } else {
      mAsyncFetcher = new AsyncTask<String, Void, Void>() {

        @Override
        protected Void doInBackground(String... params) {
          final CDICStorage storage = LibraryApp.getCurrent().getStorage();
          final String attachmentHash = params[0];
          // These fields are written on the worker thread and read on the UI thread in
          // onPostExecute via startVideo.
          mSession = LibraryApp.getCurrent().getCurrentSession();
          mVideoAttachment = Attachment.getAttachmentWithHash(attachmentHash, storage);
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          startVideo();
        }

      };
      final String attachmentHash = getIntent().getStringExtra(EXTRA_ATTACHMENT);
      // With a missing or empty hash, showPlayerError only logs, because mTotalVideoLength is
      // still -1. The activity stays open with no video.
      if (!TextUtils.isEmpty(attachmentHash)) {
        mAsyncFetcher.execute(new String[] { attachmentHash });
      } else {
        showPlayerError("Attachment details not found");
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean eaten = false;
    if (android.R.id.home == item.getItemId()) {
      eaten = true;
      closeVideo();
    } else {
      eaten = super.onOptionsItemSelected(item);
    }
    return eaten;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DLog.d(TAG, getClass().getSimpleName() + ".onConfigurationChanged() new:" + newConfig);
    fixLayoutForOrientation(newConfig);
  }

  private void fixLayoutForOrientation(Configuration config) {
    if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getActionBar().hide();
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getActionBar().show();
    }
  }

  /**
   * Example: hash "abc" and token "t" give API_URL +
   * "attachment/abc/binary?token=t&variant[]=android_high&variant[]=original". API_URL is
   * prepended as is, with no separator added.
   */
  private Uri createStreamingUri() {
    final String fmt = "attachment/%s/binary?token=%s";
    final String attachment = String.format(fmt, mVideoAttachment.hash, mSession.sessionToken);
    final String url = LibraryApp.getGlobals().API_URL + attachment;
    return Uri.parse(url + "&variant[]=android_high&variant[]=original");
  }

  private void startVideo() {
    // This also covers a fetch whose hash lookup returned no Attachment.
    if (mSession == null || mVideoAttachment == null) {
      showPlayerError("Insufficient parameters to start playing");
      return;
    }
    // The layout is applied here for the current orientation, because onConfigurationChanged only
    // fires when the orientation changes later.
    fixLayoutForOrientation(getResources().getConfiguration());
    final SpannableString actionbarTitle = CDTypefaceSpan.createString(this, mVideoAttachment.originalFilename, getString(R.string.font_actionbar));
    getActionBar().setTitle(actionbarTitle);
    mVideoView.setOnErrorListener(new OnErrorListener() {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        final String message = "Media player error: " + mp + ", what: " + what + ", extra: " + extra;
        // Returning true tells the MediaPlayer the error was handled. Returning false lets
        // VideoView fall back to its own error handling.
        return showPlayerError(message);
      }
    });
    mVideoView.setOnCompletionListener(new OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        closeVideo();
      }
    });
    mVideoView.setOnPreparedListener(new OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {
        // This records the length that showPlayerError compares the playback position against.
        mTotalVideoLength = mp.getDuration();
      }
    });
    mVideoView.setVideoURI(createStreamingUri());
    // The themed wrapper makes the controller use Library_VideoTheme instead of the activity's own
    // theme.
    final ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.Library_VideoTheme);
    mMediaController = new MediaController(wrapper);
    mVideoView.setMediaController(mMediaController);
    mVideoView.start();
    mVideoView.requestFocus();
  }

  private boolean showPlayerError(final String errorMessage) {
    DLog.w(TAG, "Error during playback:" + errorMessage);
    boolean eaten = false;
    // Example: with a duration of 100000 ms, the threshold is 95000. An error at position 96000
    // closes the player and returns true, while an error at 50000 returns false and leaves it
    // open.
    if (-1 != mTotalVideoLength) {
      if (mVideoView.getCurrentPosition() > (double) mTotalVideoLength * 0.95) {
        eaten = true;
        // To act more like a normal app, close the dialog when video was at its end and an error occured!
        closeVideo();
      }
    }
    return eaten;
  }

  private void closeVideo() {
    // The controller is hidden before playback stops and the activity finishes.
    if ((mMediaController != null) && true == mMediaController.isShowing()) {
      mMediaController.hide();
    }

    if (mVideoView != null) {
      mVideoView.stopPlayback();
    }
    finish();
  }
}
