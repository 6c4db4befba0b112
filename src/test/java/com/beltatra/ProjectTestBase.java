package com.beltatra;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.studio.biz.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * What the project tests share: photos on the device, the system's picker and camera answered as a user's pick,
 * and a new project opened from home.
 */
public abstract class ProjectTestBase extends AppTest
{
    protected static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A JPEG on the device: a product of that colour in the middle half of a white photo. */
    protected Uri photo(int width, int height, int colour) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(colour);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        File file = new File(activity.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * In the photo source popup: the camera, which writes this photo into the media row the app made for it. The
     * device turns while the camera is in front, so the app's chooser activity is made anew and gets the result.
     */
    protected void takeWithCamera(Uri photo) throws Exception
    {
        tapButton("Take a photo");
        ActivityController<PhotoChooser> hosting = startedChooser();
        ShadowActivity.IntentForResult camera = shadowOf(hosting.get()).getNextStartedActivityForResult();
        shadowOf(hosting.get()).clearNextStartedActivities();
        hosting.recreate();
        assertNull("no second camera", shadowOf(hosting.get()).getNextStartedActivityForResult());
        Activity chooser = hosting.get();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = chooser.getContentResolver().query(output, new String[] {MediaStore.Images.Media.DATA}, null, null, null))
        {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(new File(photo.getPath()).toPath(), file.toPath());
        }
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + 1000);
        chooser.getContentResolver().update(output, taken, null, null);
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(100);
    }

    /** From home, with the photo permissions granted: start with a photo, skip the business questions, pick it. */
    protected void startProject(Uri photo)
    {
        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        tap(view(R.id.startWithPhotoId));
        waitUntil("the industry chooser", () -> showing("IndustryChooserWindow"));
        click(R.id.skipIndustriesBtnId);
        pickFromLibrary(photo);
    }

    /** A new project of a blue product, on the design chooser that opens with it (past its first-time notice). */
    protected void newProject() throws Exception
    {
        startToHome();
        startProject(photo(800, 600, Color.BLUE));
        waitUntil("the design chooser", () -> showing("DesignChooserWindow") && !showing("LoadingWindow"));
        tapButton("Got it");
    }

    /** The carousel page on screen. */
    protected View currentPage()
    {
        CarouselView carousel = view(R.id.imageCarouselId);
        for (int i = 0; i < carousel.getChildCount(); i++)
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX())
                return carousel.getChildAt(i);
        return null;
    }

    protected Drawable loaded(View parent, int imageId)
    {
        Drawable drawable = ((ImageView) parent.findViewById(imageId)).getDrawable();
        return drawable == UIImageView.getPlaceholder() ? null : drawable;
    }

    /** Taps a grid cell as a user does (grids take their taps as item clicks), clear of the app's tap gate. */
    protected void tapCell(AdapterView<?> grid, int position) throws InterruptedException
    {
        idle(100);
        Thread.sleep(650);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        Thread.sleep(650);
        idle(100);
    }

    protected boolean badge(int id)
    {
        return view(id).getVisibility() == View.VISIBLE;
    }
}
