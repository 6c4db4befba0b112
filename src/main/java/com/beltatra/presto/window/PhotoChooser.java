/*
 * Lets a caller get a photo from the system document picker or the camera, and separately writes
 * image bytes to a file and registers it with the media scanner. askUserForPhoto requests
 * permissions first. A plain instance created with new then picks the source, either directly or
 * through a ChoicePopup, and starts this class as an activity with an "action" extra. That
 * activity instance launches the picker or camera in onCreate and delivers the outcome in
 * onActivityResult. The two instances share only the static mChoiceDelegate, so the delegate must
 * be set before the activity starts, and a later request replaces an earlier one's delegate.
 */
package com.beltatra.presto.window;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Keep;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PermissionRequest;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@Keep
public class PhotoChooser extends Activity implements MessageListener {
    public static final int PHOTO_CHOOSER_SOURCE_LIBRARY = (1 << 0);
    public static final int PHOTO_CHOOSER_SOURCE_SAVED = (1 << 1);
    public static final int PHOTO_CHOOSER_SOURCE_CAMERA = (1 << 2);
    /**
     * Source flags combine by bitwise OR; ALL_TYPES adds the three distinct bits to give 7.
     */
    public static final int ALL_TYPES = (PHOTO_CHOOSER_SOURCE_CAMERA + PHOTO_CHOOSER_SOURCE_LIBRARY + PHOTO_CHOOSER_SOURCE_SAVED);
    /**
     * Static because the instance created with new sets it and the separate activity instance the
     * system creates reads it; it is cleared after each result.
     */
    private static ChoiceCallback mChoiceDelegate;
    /**
     * Request codes for startActivityForResult, also sent as the "action" extra that onCreate
     * reads.
     */
    private static final int TAKE_PICTURE = 101;
    private static final int SELECT_PHOTO = 100;
    /**
     * Bundle keys for the camera state that must survive recreation of this activity while the
     * camera is open.
     */
    private static final String CAMERA_PHOTO_URI_STATE = "com.beltatra.presto.PhotoChooser.CAMERA_PHOTO_URI_STATE";
    private static final String CAMERA_DATE_STARTED_STATE = "com.beltatra.presto.PhotoChooser.CAMERA_DATE_STARTED_STATE";
    /**
     * MediaStore entry the camera was told to write into, or the newest image found after the
     * camera returns.
     */
    private Uri mCameraPhotoUri;
    /**
     * Time the camera was launched; MediaStore images taken after it count as the camera's output.
     */
    private Date mDateCameraStarted;
    /**
     * Set only on the instance created by askUserForPhoto, which uses it to start this activity.
     */
    private Activity mParentActivity;


    /**
     * Receives the outcome of askUserForPhoto: the chosen image's Uri, or a cancellation on
     * refused permission, no enabled source, a dismissed popup, a non-OK result or a failed read.
     */
    public interface ChoiceCallback {
        void onCancelled();

        void onPhotoSelected(Uri selectedImageUri);
    }

    // -------------------------------------------------------------------------------
    public interface ResultCallback {

        /**
         * In the shown code this is only called with false, on refused permission or a write
         * failure; success is reported through onPathReady.
         */
        void onFinished(boolean result);

        /**
         * Receives the path reported by the media scanner, on the UI thread.
         */
        void onPathReady(String path);
    }

    // --------------------------------------------------------------------------------
    public static void askUserForPhoto(final String hint, final int sourceOptions, final Activity activity, final ChoiceCallback choiceCallback) {
        // The camera permission is asked for only when the camera flag is set; both storage
        // permissions are always requested.
        String[] permissions;
        if ((sourceOptions & PHOTO_CHOOSER_SOURCE_CAMERA) != 0)
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionRequest.request(permissions, new MessageListener() {
            @Override
            public void listenToMessage(int id, Object value1, Object value2) {
                // 100: permissions granted
                if (id == 100) {
                    // This instance comes from new, not from the system, and goes through no
                    // activity lifecycle; it only chooses the source and starts the real activity.
                    PhotoChooser pc = new PhotoChooser();
                    pc.askForSource(choiceCallback, hint, sourceOptions, activity);
                } else
                    choiceCallback.onCancelled();
            }
        });
    }

    // --------------------------------------------------------------------------------
    private void askForSource(ChoiceCallback choiceCallback, String hint,
                              int sourceOptions, Activity activity) {
        // Kept so presentPicker and takePhoto can start the activity from the caller's activity.
        mParentActivity = activity;

        int countSources;
        boolean atLibrary, atSaved, atCamera;

        atLibrary = ((sourceOptions & PHOTO_CHOOSER_SOURCE_LIBRARY) != 0);
        atSaved = ((sourceOptions & PHOTO_CHOOSER_SOURCE_SAVED) != 0);
        atCamera = ((sourceOptions & PHOTO_CHOOSER_SOURCE_CAMERA) != 0);

        // Library and saved photos are offered as a single library choice
        if (atLibrary || atSaved) {
            // After this, atSaved is always false, so at most two sources remain and 601 is never
            // sent from here.
            atLibrary = true;
            atSaved = false;
        }

        // if none of the options are set, fail.
        countSources = 0;
        // Example: SAVED|CAMERA (6) becomes library plus camera, count 2, so the popup is shown;
        // LIBRARY alone (1) gives count 1 and opens the picker directly.
        if (atLibrary)
            countSources++;
        if (atSaved)
            countSources++;
        if (atCamera)
            countSources++;
        if (countSources == 0) {
            choiceCallback.onCancelled();
            return;
        }

        // Set only once a source will really be opened, so the cancel path above leaves an earlier
        // delegate untouched.
        mChoiceDelegate = choiceCallback;
        // If there is only one source, just do it
        if (countSources == 1) {
            // Ids 600, 601 and 602 are the messages listenToMessage switches on, the same ones the
            // popup buttons carry.
            if (atLibrary)
                listenToMessage(600, this, null);
            else if (atSaved)
                listenToMessage(601, this, null);
            else
                listenToMessage(602, this, null);

        }

        // Alert: let's ask the appropriate source
        else {
            // This instance is passed in as the listener that receives the chosen button's id.
            ChoicePopup p = new ChoicePopup(this, hint);
            if (atLibrary)
                p.addButton(StringUtil.getResourceString(R.string.photo_src_library), 600);
            if (atSaved)
                p.addButton(StringUtil.getResourceString(R.string.photo_src_saved), 601);
            if (atCamera)
                p.addButton(StringUtil.getResourceString(R.string.photo_src_camera), 602);
            p.show();
        }
    }

    // --------------------------------------------------------------------------------
    public static String createGalleryPath(String uniqueName) {
        // Only builds a path in the public Pictures directory; the file is not created here, and
        // the result of mkdirs is ignored, so an existing directory causes no failure.
        String albumName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File imagePath = new File(albumName);
        imagePath.mkdirs();

        File image = new File(imagePath, uniqueName);
        return image.getPath();
    }

    // --------------------------------------------------------------------------------
    private void makePersistentUri(Intent intent, Uri uri) {
        // Persistable grants exist only from KitKat on; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int flags = intent.getFlags();
                // Keeps only the read and write grant bits from the result intent; a result
                // carrying just the read grant persists read access only.
                flags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, flags);
            } catch (Exception e) {
                Log2.logException(e);
            }
        }
    }

    // ------------------------------------------------------------------------------------
    private void presentPicker() {
        // Starts this class as a new activity, whose onCreate reads the action extra to open the
        // document picker.
        Intent intent = new Intent(mParentActivity, PhotoChooser.class);
        intent.putExtra("action", SELECT_PHOTO);
        mParentActivity.startActivity(intent);
    }

    // --------------------------------------------------------------------------------
    public static void savePhoto(final String path, final ByteData bytes, final ResultCallback resultCallback) {
        // Writing the file needs only the storage permissions.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionRequest.request(permissions, new MessageListener() {
            @Override
            public void listenToMessage(int id, Object value1, Object value2) {
                // 100: permissions granted
                if (id == 100) {
                    try {
                        File imagePath = new File(path);
                        // Any existing file at the path is removed first, so the new bytes replace
                        // it entirely.
                        imagePath.delete();
                        try (FileOutputStream outputStream = new FileOutputStream(imagePath)) {
                            // Writes exactly bytes.length bytes from the start of the backing
                            // array.
                            outputStream.write(bytes.bytes, 0, bytes.length);
                            outputStream.flush();
                        }
                        // Register the saved file with the media scanner.
                        MediaScannerConnection.scanFile(Presto.context(), new String[]{imagePath.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(final String path, Uri uri) {
                                        // onPathReady is posted to the UI thread of the app's
                                        // current activity, with the path the scanner reported.
                                        Activity activity = Presto.activity();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resultCallback.onPathReady(path);
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        // Failures reach the callback as onFinished(false).
                        Log2.logThrowable(e);
                        resultCallback.onFinished(false);
                    }
                } else
                    resultCallback.onFinished(false);
            }
        });

    }

    // ---------------------------------------------------------------------------------------------
    private void takePhoto() {
        // Same activity as the picker but with TAKE_PICTURE as the action, so onCreate opens the
        // camera.
        Intent intent = new Intent(mParentActivity, PhotoChooser.class);
        intent.putExtra("action", TAKE_PICTURE);
        mParentActivity.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void listenToMessage(int messageId, Object value1, Object value2) {
        // Ids come from askForSource directly or from the ChoicePopup buttons.
        switch (messageId) {
            // library / saved photos
            case 600:
            // 601 is handled like 600, and both open the document picker.
            case 601:
                presentPicker();
                break;

            // camera
            case 602:
                takePhoto();
                break;

            // popup dismissed without a choice
            case 402:
                // The delegate is not cleared here.
                if (mChoiceDelegate != null)
                    mChoiceDelegate.onCancelled();
                break;

        }
    }

    // -----------------------------------------------------------------------------------------
    @Override
    // ------------------------------------------------------------------------------------
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case SELECT_PHOTO:
            case TAKE_PICTURE:
                // With no delegate, for example after the statics were lost, the result is
                // discarded but the activity still finishes.
                if (mChoiceDelegate != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        Cursor cursor = null;
                        try {
                            if (requestCode == SELECT_PHOTO) {
                                // When no data intent comes back, the intent that started this
                                // activity is used instead.
                                if (intent == null)
                                    intent = getIntent();
                                Uri selectedImage = intent.getData();
                                // Persisting the grant keeps the Uri readable after this activity
                                // finishes.
                                makePersistentUri(intent, selectedImage);
                                mChoiceDelegate.onPhotoSelected(selectedImage);
                            } else {
                                // For the camera, the most recently inserted external MediaStore
                                // image, by descending _ID, is looked up.
                                String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
                                final String orderBy = MediaStore.Images.Media._ID + " DESC";
                                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
                                // A null or empty cursor makes the reads below throw, and the
                                // catch turns that into onCancelled.
                                cursor.moveToFirst();

                                int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String selectedImagePath = cursor.getString(dataIdx);
                                Uri uri = Uri.fromFile(new File(selectedImagePath));

                                if (uri != null) {
                                    dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                                    // Example: with the camera started at 1000 ms and the newest
                                    // image dated 1500 ms, that image replaces the Uri inserted in
                                    // onCreate; an image dated 900 ms is older, so the inserted
                                    // Uri is kept.
                                    Date dateOfImage = new Date(cursor.getLong(dataIdx));
                                    // Use the newest image if it was taken after the camera was started
                                    if (dateOfImage.after(mDateCameraStarted))
                                        mCameraPhotoUri = uri;
                                }
                                // Otherwise fall back to the uri from the intent
                                if (mCameraPhotoUri == null) {
                                    // Reached only when onCreate's insert gave no Uri and no newer
                                    // image replaced it.
                                    if (intent == null)
                                        intent = getIntent();
                                    mCameraPhotoUri = intent.getData();
                                    makePersistentUri(intent, mCameraPhotoUri);
                                }
                                mChoiceDelegate.onPhotoSelected(mCameraPhotoUri);
                            }
                        } catch (Throwable e) {
                            // Any failure, including one thrown by the delegate's own callback, is
                            // reported as a cancellation.
                            e.printStackTrace();
                            mChoiceDelegate.onCancelled();
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    } else
                        mChoiceDelegate.onCancelled();
                }
                // Cleared for results and cancellations alike so the next request starts fresh;
                // the activity then finishes after handling one result.
                mChoiceDelegate = null;
                mParentActivity = null;
                finish();
                break;
            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no delegate, e.g. after the process lost its statics, no picker is launched. Nor is
        // one launched when this activity is recreated, since the first launch still waits for
        // its result.
        if (mChoiceDelegate == null || savedInstanceState != null)
            return;

        int requestCode;
        Intent photoPickerIntent;

        // A missing extra defaults to the picker.
        int action = getIntent().getIntExtra("action", SELECT_PHOTO);
        if (action == SELECT_PHOTO) {
            photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits results to items that can be opened as streams.
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only this last setAction counts, so the intent uses OPEN_DOCUMENT on KitKat and
            // later and GET_CONTENT before.
            photoPickerIntent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
            requestCode = SELECT_PHOTO;
        } else {
            // Recorded before the camera starts so onActivityResult can tell new images from older
            // ones.
            mDateCameraStarted = new Date();
            mCameraPhotoUri = null;
            photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
            String filename = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);

            // Creates the MediaStore entry the camera writes to through EXTRA_OUTPUT; its title is
            // the current time in milliseconds plus ".jpg".
            mCameraPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);

            requestCode = TAKE_PICTURE;
        }
        // The outcome comes back in onActivityResult under this request code.
        startActivityForResult(photoPickerIntent, requestCode);
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The date is stored as a string of milliseconds, so it is parsed back with
        // Long.parseLong.
        if (savedInstanceState.containsKey(CAMERA_DATE_STARTED_STATE)) {
            mDateCameraStarted = new Date(Long.parseLong(savedInstanceState.getString(CAMERA_DATE_STARTED_STATE)));
        }
        if (savedInstanceState.containsKey(CAMERA_PHOTO_URI_STATE))
            mCameraPhotoUri = Uri.parse(savedInstanceState.getString(CAMERA_PHOTO_URI_STATE));
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only non-null values are saved, which is why restore checks each key before reading it.
        if (mDateCameraStarted != null)
            savedInstanceState.putString(CAMERA_DATE_STARTED_STATE, Long.toString(mDateCameraStarted.getTime()));
        if (mCameraPhotoUri != null)
            savedInstanceState.putString(CAMERA_PHOTO_URI_STATE, mCameraPhotoUri.toString());
    }
}
