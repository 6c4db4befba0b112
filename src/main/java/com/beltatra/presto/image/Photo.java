/*
 * Pairs a Bitmap with its width and height, both read once at construction and never changed.
 * Constructors decode the bitmap from a resource, content URI or byte array, or wrap one that
 * already exists. Each transform delegates to BitmapUtils and returns a new Photo, or this when
 * nothing changes. For orientation, readOrientation tries EXIF first and falls back to MediaStore,
 * and fixOrientation applies the result through rotate.
 */
package com.beltatra.presto.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.MathUtil;

import java.io.IOException;
import java.io.InputStream;

public class Photo
{
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    /**
     * Decodes the resource scaled for ViewUtils.densityDpi.
     */
    public Photo(int resourceImageId)
    {
        bitmap = BitmapUtils.decodeResourceBitmap(resourceImageId);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Rejecting null here lets every other member use bitmap without checking.
     */
    public Photo(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            throw new IllegalArgumentException("Null bitmap given to Photo class.");
        }
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Images larger than maxSize on either side shrink to fit a maxSize square with their aspect
     * ratio kept. Read errors and out-of-memory both surface as Exception.
     */
    public Photo(Uri imageUri, int maxSize, boolean hasAlpha) throws Exception
    {
        this.bitmap = BitmapUtils.decodeUri(imageUri, maxSize, hasAlpha);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public Photo(byte[] data, int length) throws IOException
    {
        this.bitmap = BitmapUtils.decodeBytes(data, length);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Removes other's opaque areas from image; the result keeps image's size and has alpha.
     */
    public static Photo subtract(Photo image, Photo other) throws IOException
    {
        return new Photo(BitmapUtils.subtract(image.bitmap, other.bitmap));
    }

    // Rotation in degrees from the image's EXIF orientation, or -1 if unknown.
    private static int readExifRotation(Uri imageUri)
    {
        if (imageUri != null)
        {
            InputStream in = null;
            try
            {
                ContentResolver contentResolver = Presto.context().getContentResolver();
                in = contentResolver.openInputStream(imageUri);
                androidx.exifinterface.media.ExifInterface reader = new androidx.exifinterface.media.ExifInterface(in);
                int rotation = reader.getAttributeInt("Orientation",1);

                // EXIF codes 3, 6 and 8 map to 180, 90 and 270. The normal code 1 and the flipped
                // codes 2, 4, 5 and 7 give 0, so no rotation. A missing tag defaults to 1.
                switch (rotation)
                {
                    // Code 0, unknown codes, read failures and a null URI all return -1 so
                    // readOrientation falls back to MediaStore.
                    case 0:
                        return -1;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        break;
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return -1;
                }
                return 0;
            }
            catch (Exception e)
            {
                Log2.logInfo("Failed to read EXIF: " + e.getMessage());
                return -1;
            }
            finally
            {
                // Runs on every path, including the early returns inside the switch.
                AppUtils.closeQuietly(in);
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns degrees. The MediaStore ORIENTATION column is queried only when EXIF yields -1, and
     * it counts only when exactly one row matches; otherwise the result is 0.
     */
    public static int readOrientation(Uri imageUri)
    {
        int rotation = readExifRotation(imageUri);

        if (rotation == -1)
        {
            ContentResolver contentResolver = Presto.context().getContentResolver();
            String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = contentResolver.query(imageUri, projection, null, null, null);

            if (cursor != null && cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                rotation = cursor.getInt(0);
                cursor.close();
            }
            else
            {
                if (cursor != null) cursor.close();
                rotation = 0;
            }
        }

        return rotation;
    }

    public ByteData toJpeg(int percentQuality) throws IOException
    {
        return BitmapUtils.toJpegBytes(bitmap, percentQuality);
    }

    /**
     * Returns this when trimBorders hands back the same bitmap, meaning there was nothing to trim.
     */
    public Photo trim()
    {
        Bitmap trimmed = BitmapUtils.trimBorders(bitmap);
        if (trimmed == bitmap) return this;
        return new Photo(trimmed);
    }

    public Photo crop(Rect cropRect)
    {
        // The copy absorbs cropToRect's shift to the origin, so the caller's Rect is untouched.
        // Equal source and destination sizes make this a 1:1 pixel copy.
        Rect offset = new Rect(cropRect);
        Bitmap cropped = BitmapUtils.cropToRect(bitmap, cropRect, offset);
        return new Photo(cropped);
    }

    /**
     * rotation is in radians, and cropRect is rewritten in place by rotateDraw. The result is
     * frame-sized with no alpha.
     */
    public Photo rotateOnto(Rect cropRect, float rotation, Photo backgroundImage, Rect frame)
    {
        Bitmap rotated = BitmapUtils.rotateDraw(bitmap, cropRect, rotation, backgroundImage.bitmap, frame);
        return (rotated != null) ? new Photo(rotated) : null;
    }

    public Photo fixOrientation(Uri imageUri)
    {
        int rotation = readOrientation(imageUri);
        // The angle is in degrees, as rotate expects.
        return rotation != 0 ? rotate(rotation) : this;
    }

    /**
     * side 0 puts other on the left; any other value puts it below.
     */
    public Photo concatenate(Photo other, int side) throws IOException
    {
        // The result has no alpha; areas that neither image covers are white.
        Bitmap combined = BitmapUtils.concatenate(bitmap, other.bitmap, side);
        return combined != null ? new Photo(combined) : null;
    }

    /**
     * rotation is in degrees; 0 returns this.
     */
    public Photo rotate(float rotation)
    {
        if (rotation != 0)
        {
            Bitmap rotated = BitmapUtils.rotate(bitmap, rotation);
            if (rotated != bitmap)
            {
                return new Photo(rotated);
            }
        }
        return this;
    }

    /**
     * Never enlarges. With trim the image fits inside w×h with its aspect ratio kept; without trim
     * it is stretched to exactly w×h.
     */
    public Photo scaleDownTo(int w, int h, boolean trim) throws IOException
    {
        if (width <= w && height <= h)
        {
            return this;
        }
        else
        {
            return resize(w, h, trim);
        }
    }

    /**
     * Longer side over shorter side, so it is at least 1 whatever the orientation: 600×800 gives
     * 1.333. A zero side gives 0.
     */
    public float aspectRatio()
    {
        int min = MathUtil.min(width, height);
        int max = MathUtil.max(width, height);
        return (min > 0) ? (max / (float)min) : 0f;
    }

    /**
     * Non-positive w or h throws IllegalArgumentException from scaleBitmap.
     */
    public Photo resize(int w, int h, boolean fit) throws IOException
    {
        Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, w, h, fit);
        return new Photo(scaled);
    }

    public ByteData toPng() throws IOException
    {
        return BitmapUtils.toPngBytes(bitmap);
    }
}
