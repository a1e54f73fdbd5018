package com.welvodex.incrowd.android.framework.fragment.mediastream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.android.cdac.widgets.CDButton;
import com.welvodex.android.cdac.widgets.CDEditText;
import com.welvodex.android.cdac.widgets.CDTextView;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.model.Menu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Fragment implementing composing a new MediaItem
 */
public class MediaComposeFragment extends ContentFragment implements View.OnClickListener {
    public static final String TAG = "MediaComposeFragment";

    /**
     * One request code is shared by the camera and the gallery picker. onActivityResult treats
     * both the same way and reads the image Uri from the returned intent.
     */
    private static final int RESULT_PICTURE = 1338;
    private static final String SAVED_STATE_DESCRIPTION = "SAVED_STATE_DESCRIPTION";
    /**
     * These keys must stay the same on both sides: onSaveInstanceState writes them and onCreate
     * reads them back.
     */
    private static final String SAVED_STATE_PHOTO_URI = "SAVED_STATE_URI";

    private Menu mMenu = null;

    private CDButton mSendButton;
    private ImageView mCameraButton;
    private ImageView mGalleryButton;
    private CDTextView mCharCountText;
    private ImageView mPhotoPreview;
    private CDEditText mComposeText;
    private ProgressBar mSpinner;

    /** The text we're composing */
    private String mSavedText = null;
    /** The url of the photo chosen */
    private Uri mPhotoFileUri = null;
    /** Where the camera app writes the photo it takes; null when the gallery was asked last */
    private File mCameraFile = null;
    /** A post result received while paused, handled on resume */
    private Intent mPendingPostResult = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu identifies which post broadcasts belong to this fragment. Without it,
        // mMediaPostedCallback ignores every result.
        mMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");

        // Restored text is only held here, because the views do not exist yet. onViewCreated puts
        // it into the input field.
        if (null != savedInstanceState) {
            mSavedText = savedInstanceState.getString(SAVED_STATE_DESCRIPTION);
            mPhotoFileUri = savedInstanceState.getParcelable(SAVED_STATE_PHOTO_URI);
        }
        registerCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_media_compose, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mSendButton = (CDButton) view.findViewById(R.id.fragment_media_compose_send);
        mCameraButton = (ImageView) view.findViewById(R.id.fragment_media_compose_camera);
        mGalleryButton = (ImageView) view.findViewById(R.id.fragment_media_compose_gallery);
        mCharCountText = (CDTextView) view.findViewById(R.id.fragment_media_compose_char_count);
        mPhotoPreview = (ImageView) view.findViewById(R.id.fragment_media_compose_media);
        mComposeText = (CDEditText) view.findViewById(R.id.fragment_media_compose_input);
        mSpinner = (ProgressBar) view.findViewById(R.id.fragment_media_stream_progressBar);

        // Add click listener to scrolling view
        view.findViewById(R.id.fragment_media_compose_scroll).setOnClickListener(this);
        // Taps on empty space in the container or scroll view reach onClick, which brings the
        // keyboard back.
        view.findViewById(R.id.fragment_media_compose_container).setOnClickListener(this);

        mSendButton.setOnClickListener(this);
        mCameraButton.setOnClickListener(this);
        mGalleryButton.setOnClickListener(this);
        mPhotoPreview.setOnClickListener(this);

        mComposeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passing false refreshes the counter and send state without reloading the image
                // on every keystroke.
                MediaComposeFragment.this.reloadUI(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //empty
            }
        });

        mComposeText.requestFocus();
        // The text is set after the TextWatcher is added, so the counter and send button update
        // right away. A null mSavedText leaves the field empty.
        mComposeText.setText(mSavedText);

        // The spinner stays hidden until send() starts a post.
        mSpinner.setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the preview from mPhotoFileUri, which may have been restored from saved state
        // after the view was recreated.
        reloadUI(true);
        KeyboardUtils.showKeyboard(mComposeText);
        // A post result that arrived while paused is handled now, after the resume, because
        // closing the composer needs a fragment manager that is not executing transactions.
        if (null != mPendingPostResult) {
            final Intent pending = mPendingPostResult;
            mPendingPostResult = null;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mMediaPostedCallback.onReceive(getActivity(), pending);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the text so onViewCreated can restore it if the view is recreated.
        mSavedText = mComposeText.getText().toString();
        KeyboardUtils.hideKeyboard(mComposeText);
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here, so reloadUI, hasText and send must not run afterwards. The
        // receiver stays registered until onDestroy.
        mSendButton = null;
        mPhotoPreview = null;
        mGalleryButton = null;
        mCameraButton = null;
        mComposeText = null;
        mCharCountText = null;
        mSpinner = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterCallbacks();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_DESCRIPTION,
                (null != mComposeText) ? mComposeText.getText().toString() : mSavedText);
        outState.putParcelable(SAVED_STATE_PHOTO_URI, mPhotoFileUri);
    }

    @Override
    public boolean onBackItemSelected() {
        // Returning true consumes the back action; the discard dialog then decides whether the
        // fragment closes.
        boolean handled = false;
        if ((true == hasPhoto()) || (true == hasText())) {
            showDiscardDialog();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if ((true == hasPhoto()) || (true == hasText())) {
            showDiscardDialog();
            handled = true;
        }
        return handled;
    }


    /**
     * Get menu that corresponds with this fragment
     */
    protected Menu getMenu() {
        return mMenu;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_media_compose);
    }

    /**
     * Reload UI takes care of:
     * - reloading ImageView w/ image from configured file-uri
     * - updating Char-Count
     * - enable/disable send-button
     */
    public void reloadUI(boolean reloadPhoto) {
        // The image is only reloaded on request, not on every text change.
        if (reloadPhoto) {
            if (true == hasPhoto()) {
                String imgUri = mPhotoFileUri.toString();
                ImageLoader.getInstance().displayImage(imgUri, mPhotoPreview);
                mPhotoPreview.setVisibility(View.VISIBLE);
            } else {
                mPhotoPreview.setVisibility(View.GONE);
            }
        }

        int chars = mComposeText.getText().length();
        mCharCountText.setText(getString(R.string.media_compose_char_count, chars));

        // Send requires a photo or text, and at most 300 characters. For example, a photo with 0
        // characters is enabled, while 301 characters is disabled even with a photo.
        boolean enableSend = (true == hasPhoto() || true == hasText()) && (chars <= 300);
        mSendButton.setEnabled(enableSend);
    }

    private boolean hasPhoto() {
        // The file must still exist on disk. A Uri whose file was deleted counts as no photo.
        return ((null != mPhotoFileUri) && (true == new File(mPhotoFileUri.getPath()).exists()));
    }

    private boolean hasText() {
        // Whitespace-only input counts as text, because the value is not trimmed.
        return !TextUtils.isEmpty(mComposeText.getText().toString());
    }

    /**
     * User hits back-button or back item an we have a photo or composed text, promt user to prevent data loss!
     */
    private void showDiscardDialog() {
        DialogFragment dialog = GenericDialogFragment.newDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button discards and closes; the negative one keeps the draft.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    finishFragment();
                }
            }
        }, getString(R.string.dialog_media_compose_discard_title),
                getString(R.string.dialog_media_compose_discard_message),
                R.string.dialog_media_compose_discard_positive,
                R.string.dialog_media_compose_discard_negative);
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * Asks a user if he wants to send photo w/o body-text
     */
    private void showNoBodyDialog() {
        DialogFragment dialog = GenericDialogFragment.newDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the negative button sends the photo without text. The positive one just
                // dismisses the dialog.
                if (DialogInterface.BUTTON_NEGATIVE == which) {
                    send();
                }
            }
        }, getString(R.string.dialog_media_compose_no_body_title),
                getString(R.string.dialog_media_compose_no_body_message),
                R.string.dialog_media_compose_no_body_positive,
                R.string.dialog_media_compose_no_body_negative);
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * Closes the fragment
     */
    private void finishFragment() {
        getFragmentManager().popBackStackImmediate();
    }

 	public void registerCallbacks() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter postFilter = new IntentFilter("framework.services.api.MEDIA_JOB_POST_CALLBACK");
        manager.registerReceiver(mMediaPostedCallback, postFilter);
    }

    private void unregisterCallbacks() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(mMediaPostedCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == mSendButton) {
            // Text, with or without a photo, is sent straight away. Photo-only asks first. With
            // neither, nothing happens.
            if (true == hasText()) {
                // Has text (and maybe a photo)
                send();
            } else if ((true == hasPhoto()) && !hasText()) {
                // Has no text but has photo
                showNoBodyDialog();
            }

        } else if (v == mCameraButton) {
            startCameraApp(MediaStore.ACTION_IMAGE_CAPTURE, RESULT_PICTURE);

        } else if (v == mGalleryButton) {
            showGaleryPicker("image/*", RESULT_PICTURE);

        } else if ((v.getId() == R.id.fragment_media_compose_scroll)
                    || (v.getId() == R.id.fragment_media_compose_container)) {
            // Container or the ScrollView has been touched, shift focus to input-field
            KeyboardUtils.showKeyboard(mComposeText);

        }
    }

    /**
     * Actually send the /multi-media post part of composing.
     * Is called when valid message has been entered.
     * Sends data to the API
     */
    private void send() {
        String message = mComposeText.getText().toString();
        // Despite its name, this holds a file-system path, not a Uri string.
        String imageUri = null;
        if (true == hasPhoto()) {
            imageUri = mPhotoFileUri.getPath();
        }

        // This is checked again here, since send() is also reached from the no-body dialog.
        if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(imageUri)) {
            mSpinner.setVisibility(View.VISIBLE);
            APIServiceHelper.postToMediaStream(getActivity(), getMenu(), message, imageUri);
            // The button stays disabled until the post callback arrives. On error, reloadUI(false)
            // re-enables it.
            mSendButton.setEnabled(false);
        }
    }

    /**
     * Start Camera app, one of: <p>
     *     MediaStore.ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE"<br/>
     *     MediaStore.ACTION_VIDEO_CAPTURE = "android.media.action.VIDEO_CAPTURE"<br/>
     * Receive captured info using {@link #onActivityResult(int, int, Intent)}
     * @param intentAction MediaStore.ACTION_IMAGE_CAPTURE or MediaStore.ACTION_VIDEO_CAPTURE
     * @param requestResult Request result paramter, received as requestCode in {@link #onActivityResult(int, int, Intent)}
     */
    private void startCameraApp(String intentAction, int requestResult) {
        Intent intent = new Intent(intentAction);
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intentAction)) {
            // The quality extra applies only to video capture.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        } else {
            // Without an output location the camera app returns only a thumbnail and no data Uri
            mCameraFile = new File(getActivity().getCacheDir(), "camera/" + System.currentTimeMillis() + ".jpg");
            mCameraFile.getParentFile().mkdirs();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                    LibraryApp.getGlobals().APP_ID + ".fileprovider", mCameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(intent, requestResult);
    }

    /**
     * Startup an activit for picking images/videos from the mediastore
     * Receive result in {@link #onActivityResult(int, int, Intent)}
     * @param requestResult Unique request-code passed as requestCode in onActivityResult()
     */
    private void showGaleryPicker(String mimeType, int requestResult) {
        mCameraFile = null;
        Intent intent = new Intent();
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Media"), requestResult);
    }

    /**
     * Handle result from galery picker of camera-app <p/>
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, String.format("requestCode:%d resultCode:%d data:%s", requestCode, resultCode, data));
        // Cancelled results and other request codes are ignored, so any previously chosen photo is
        // kept.
        if ((resultCode == Activity.RESULT_OK) && (RESULT_PICTURE == requestCode)) {
            // The camera's photo is in the file given to it. A gallery result without a data Uri
            // ends up in the null-scheme branch below.
            Uri imageUri = (null != mCameraFile) ? Uri.fromFile(mCameraFile) : (null == data) ? null : data.getData();
            String scheme = (null == imageUri) ? null : imageUri.getScheme();
            Uri internalContentUri = null;

            if (null == scheme) {
                // Galery picker gave a photo we cannot find-back
                // Inform caller and ignore
                DLog.e(TAG, getClass().getSimpleName() + ".onActivityResult() Could not resolve/reach image-uri:" + imageUri);
                Toast.makeText(getActivity(), R.string.media_compose_error_image_missing, Toast.LENGTH_LONG).show();

            } else if ("file".equalsIgnoreCase(scheme)) {
                // Photo is already in file:// scheme
                internalContentUri = imageUri;

            } else {
                // Resolve actual file-system path to file:// scheme URI
                String filename = FileUtils.getPath(getActivity(), imageUri);

                // The prefix makes Uri.parse produce a file scheme, so getPath() in hasPhoto
                // returns the plain path again.
                if (!filename.startsWith("file://")) {
                    filename = "file://" + filename;
                }

                internalContentUri = Uri.parse(filename);
            }

            // The existing photo is only replaced when a new Uri was resolved.
            if (null != internalContentUri) {
                mPhotoFileUri = internalContentUri;
                reloadUI(true);
            }
        }
    }

	/**
	 * Callback for APIServiceHelper.postToMediaStream()
     */
    private BroadcastReceiver mMediaPostedCallback = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
	                final int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

                    // The post broadcast is shared, so results for other menus must not close or
                    // alter this composer.
                    if ((null != mMenu) && (mMenu.getObjectId() == menuId)) {
                        if (!isResumed()) {
                            mPendingPostResult = intent;
                            return;
                        }
                        APIJob.ApiJobResult resultCode = APIJob.ApiJobResult.getResultFromIntent(intent);
                        if (APIJob.ApiJobResult.Ok == resultCode) {
                            // A successful post closes the composer and drops the draft.
                            finishFragment();

                        } else {
							String errorTitle = getString(R.string.media_compose_error_title);
							String errorMsg = getString(R.string.media_compose_error_message);
							GenericDialogFragment dialog = GenericDialogFragment.newDialog(errorTitle, errorMsg, R.string.media_compose_error_ok);
							dialog.show(getFragmentManager(), "MediaComposeError");

	                        // On failure, the spinner is hidden and reloadUI recomputes the send
	                        // state from the current contents.
	                        mSpinner.setVisibility(View.GONE);
	                        reloadUI(false);
                        }
                    }
                }
            };
}
