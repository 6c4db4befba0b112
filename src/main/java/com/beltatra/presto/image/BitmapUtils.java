/*
 * Android bitmap helpers that decode images from app resources, content URIs, streams and byte
 * arrays, reshape them by scaling, rotating, cropping, compositing and trimming, and encode them
 * back to PNG or JPEG ByteData. Decoding from a stream ends in fitWithin, which calls scaleBitmap
 * only when the image exceeds its bound. The compositing methods draw with a Canvas, and subtract
 * and concatenate draw onto a new bitmap from createBlankBitmap. The only shared state is the
 * alpha-only colour filter that subtract uses.
 */
package com.beltatra.presto.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.StreamBuffer;
import com.beltatra.presto.view.ViewUtils;

import java.io.IOException;
import java.io.InputStream;

class BitmapUtils
{
    /**
     * Sets every colour channel to 0 and passes alpha through unchanged, so a bitmap drawn through
     * it keeps only its alpha.
     */
    private static final ColorMatrix transparentMatrix = new ColorMatrix(new float[] {
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0,
    });

    /**
     * Built once from the matrix above and reused by every subtract call.
     */
    private static final ColorMatrixColorFilter transparentFilter = new ColorMatrixColorFilter(transparentMatrix);

    /**
     * Decodes an app resource by id through Presto's context, returning whatever BitmapFactory
     * gives, which is null when the resource cannot be decoded.
     */
    public static Bitmap decodeResourceBitmap(int resource)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A non-zero inDensity takes precedence over the resource folder's density, so scaling
        // follows ViewUtils.densityDpi.
        opts.inDensity = ViewUtils.densityDpi;
        return BitmapFactory.decodeResource(Presto.context().getResources(), resource, opts);
    }

    /**
     * ARGB_8888 keeps an alpha channel; RGB_565 is 16-bit with no alpha. A null result becomes an
     * IOException so callers handle it with other I/O failures.
     */
    public static Bitmap createBlankBitmap(int w, int h, boolean withAlpha) throws IOException
    {
        Bitmap image = Bitmap.createBitmap(w, h, withAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        if (image == null)
        {
            throw new IOException("Failed to composite images.");
        }
        return image;
    }

    /**
     * Angle is in degrees. When it is 0 the same object is returned, which lets Photo.rotate
     * compare by identity. With a matrix, createBitmap sizes the output to the rotated bounds, so
     * 90 turns 400×300 into 300×400.
     */
    public static Bitmap rotate(Bitmap src, float angle)
    {
        Matrix matrix = new Matrix();
        if (angle != 0)
        {
            matrix.preRotate(angle);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    /**
     * Only ever shrinks: an image within width×height, such as 800×600 in a 1024×1024 box, comes
     * back unchanged. trim is passed on as resizeOver, so 2000×1000 with trim becomes 1024×512.
     */
    public static Bitmap fitWithin(Bitmap image, int width, int height, boolean trim) throws IOException
    {
        if (image.getWidth() > width || image.getHeight() > height)
        {
            return scaleBitmap(image, width, height, trim);
        }
        return image;
    }

    /**
     * With resizeOver, width and height form a box that the image fits inside with its aspect
     * ratio kept; without it, the image is stretched to exactly width×height.
     */
    public static Bitmap scaleBitmap(Bitmap image, int width, int height, boolean resizeOver) throws IOException
    {
        if (width <= 0 || height <= 0)
        {
            throw new IllegalArgumentException("Cannot resize images to empty dimensions.");
        }

        // Matching size returns the input object itself rather than a scaled copy.
        if (image.getWidth() == width && image.getHeight() == height)
        {
            return image;
        }

        if (resizeOver)
        {
            // Trace for 2000×1000 into 1024×1024: aspect 2.0, and box ratio 1.0 is not larger, so
            // height becomes (int)(1024 / 2.0 + 0.5) = 512. For a box wider than the image's
            // ratio, width is reduced instead; the + 0.5f rounds to the nearest pixel.
            float aspectRatio = image.getWidth() / (float)image.getHeight();
            if (width / (float)height > aspectRatio)
            {
                width = (int)(height * aspectRatio + 0.5f);
            }
            else
            {
                height = (int)(width / aspectRatio + 0.5f);
            }
        }

        // The filter flag true selects bilinear filtering while scaling.
        image = Bitmap.createScaledBitmap(image, width, height, true);

        if (image == null)
        {
            throw new IOException("Creating a scaled image failed.");
        }

        return image;
    }

    /**
     * Copies src onto a blank ARGB canvas, then erases it wherever yoke is opaque. DST_OUT scales
     * each destination pixel by (1 − yoke alpha): an opaque yoke pixel clears it and a transparent
     * one leaves src as is. The output has src's size, and any part of yoke beyond it is ignored.
     */
    public static Bitmap subtract(Bitmap src, Bitmap yoke) throws IOException
    {
        Bitmap image = createBlankBitmap(src.getWidth(), src.getHeight(), true);

        Canvas c = new Canvas(image);
        c.setDensity(0); //No stretching!
        c.drawBitmap(src, 0, 0, null);

        Paint yokePaint = new Paint();
        // Colour is irrelevant to DST_OUT, so the filter leaves only yoke's alpha to act.
        yokePaint.setColorFilter(transparentFilter);
        yokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(yoke, 0, 0, yokePaint);

        return image;
    }

    /**
     * Trace with image 100×80 and other 40×50: side 0 gives 140×80, with image at x 40 and other
     * at (0, 30); any other side gives 100×130, with other at (60, 80). The canvas grows along one
     * axis only, so a taller (side 0) or wider (other side) other image is clipped.
     */
    public static Bitmap concatenate(Bitmap image, Bitmap other, int side) throws IOException
    {
        int newImageWidth = image.getWidth();
        int newImageHeight = image.getHeight();
        int imageX = 0;
        int otherX = 0;
        int otherY = 0;

        // Side 0 places the other image to the left, aligned to the bottom.
        // Any other side places it below, aligned to the right.
        if (side == 0)
        {
            otherY = newImageHeight - other.getHeight();
            newImageWidth += other.getWidth();
            imageX = other.getWidth();
        }
        else
        {
            otherX = newImageWidth - other.getWidth();
            newImageHeight += other.getHeight();
            otherY = image.getHeight();
        }

        // No alpha channel: transparent pixels of either input end up over the white fill.
        Bitmap newimage = createBlankBitmap(newImageWidth, newImageHeight, false);
        Canvas c = new Canvas(newimage);

        // White shows wherever neither image lands, such as the 40×30 area above other in the
        // side-0 example.
        c.drawColor(Color.WHITE);
        c.drawBitmap(image, imageX, 0, null);
        c.drawBitmap(other, otherX, otherY, null);

        return newimage;
    }

    //Draws baseImage scaled into frame, then sourceImage scaled into sourceCrop,
    //rotated by rotation radians about the center of sourceCrop. sourceCrop is modified.
    public static Bitmap rotateDraw(Bitmap sourceImage, Rect sourceCrop, float rotation, Bitmap baseImage, Rect frame)
    {
        // Canvas.rotate takes degrees, while callers pass radians.
        float degrees = (float) Math.toDegrees(rotation);

        // The output takes frame's size and frame's coordinates place baseImage in it, so only a
        // frame at the origin fills the output exactly.
        Bitmap cropped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(cropped);
        Rect baseRect = new Rect(0, 0, baseImage.getWidth(), baseImage.getHeight());
        c.drawBitmap(baseImage, baseRect, frame, null);
        int width = sourceCrop.width();
        int height = sourceCrop.height();
        // Center of the crop in output coordinates, using integer halves.
        int scaledX = sourceCrop.left + (width / 2);
        int scaledY = sourceCrop.top + (height / 2);

        // Translating before rotating makes the rotation pivot on that center instead of the
        // canvas origin.
        c.translate(scaledX, scaledY);
        c.rotate(degrees);

        // Recenters the crop on the new origin while keeping its size: (10,20,110,80) has a 100×60
        // size and center (60,50), and becomes (−50,−30,50,30). The caller's Rect is changed in
        // place.
        sourceCrop.left = -(width / 2);
        sourceCrop.top = -(height / 2);
        sourceCrop.right = sourceCrop.left + width;
        sourceCrop.bottom = sourceCrop.top + height;

        // The whole source is scaled into the crop rectangle.
        Rect srcRect = new Rect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        c.drawBitmap(sourceImage, srcRect, sourceCrop, null);

        return cropped;
    }

    /**
     * The output's size comes from destRect and its content from sourceRect, scaled if the two
     * differ. destRect is shifted in place, which is why Photo.crop passes a copy.
     */
    public static Bitmap cropToRect(Bitmap image, Rect sourceRect, Rect destRect)
    {
        Bitmap.Config config = image.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap cropped = Bitmap.createBitmap(destRect.width(), destRect.height(), config);
        // Moves destRect to the origin with its size kept: (30,40,130,90) becomes (0,0,100,50).
        destRect.offset(-destRect.left, -destRect.top);
        drawInto(image, sourceRect, cropped, destRect);
        return cropped;
    }

    /**
     * Opens the URI through the activity's content resolver; decodeStream closes the stream.
     */
    public static Bitmap decodeUri(Uri imageUri, int dimension, boolean hasAlpha) throws Exception
    {
        InputStream stream = Presto.activity().getContentResolver().openInputStream(imageUri);
        return decodeStream(stream, dimension, hasAlpha);
    }

    /**
     * Decodes at full size, then fits the image inside a dimension×dimension square with its
     * aspect ratio kept. An OutOfMemoryError is wrapped in a checked Exception so callers catch it
     * with other failures, and the finally closes the stream on every path.
     */
    public static Bitmap decodeStream(InputStream stream, int dimension, boolean hasAlpha) throws Exception
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null)
            {
                throw new IOException("Could not read the image data.");
            }
            return fitWithin(bitmap, dimension, dimension, true);
        }
        catch (OutOfMemoryError e)
        {
            throw new Exception(e);
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * Only the first length bytes of byteData are decoded.
     */
    public static Bitmap decodeBytes(byte[] byteData, int length) throws IOException
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteData, 0, length);

        if (bitmap == null)
        {
            throw new IOException("Could not read the image data.");
        }

        return bitmap;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect.
     */
    public static ByteData toPngBytes(Bitmap bitmap) throws IOException
    {
        StreamBuffer stream = new StreamBuffer();
        boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        if (!success)
        {
            throw new IOException("Failed to compress bitmap to PNG.");
        }

        return stream.toByteData();
    }

    /**
     * percentQuality must be within 0..100, as Bitmap.compress requires. The buffer is flushed and
     * closed before its bytes are read out.
     */
    public static ByteData toJpegBytes(Bitmap bitmap, int percentQuality) throws IOException
    {
        StreamBuffer stream = new StreamBuffer();
        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, percentQuality, stream);

        if (!success)
        {
            throw new IOException("Failed to compress bitmap to JPEG.");
        }

        stream.flush();
        stream.close();
        return stream.toByteData();
    }

    /**
     * Draws the sourceRect part of src scaled into offsetRect of dest. dest must be mutable,
     * because a Canvas cannot wrap an immutable bitmap.
     */
    public static void drawInto(Bitmap src, Rect sourceRect, Bitmap dest, Rect offsetRect)
    {
        Canvas c = new Canvas(dest);
        c.drawBitmap(src, sourceRect, offsetRect, null);
    }

    /**
     * Checks only the first width entries, since the buffer may be longer. Only 0 (fully
     * transparent black) counts as blank, while opaque black 0xFF000000 does not.
     */
    private static boolean isBlankLine(int[] pixels, int width)
    {
        int i;
        for (i = 0; i < width; i++)
        {
            if (pixels[i] != 0)
            {
                return false;
            }
        }
        return true;
    }

    // Crops away the rows and columns at the edges whose pixels are all zero.
    public static Bitmap trimBorders(Bitmap img)
    {
        int left;
        int right;
        int top;
        int bottom;

        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        int longerSide = Math.max(imgWidth, imgHeight);

        // Sized to the longer side so one buffer serves both row reads and column reads.
        int[] pixels = new int[longerSide];

        for (top = 0; top < imgHeight; top++)
        {
            // Stride imgWidth with height 1 reads a single row.
            img.getPixels(pixels, 0, imgWidth, 0, top, imgWidth, 1);
            if (!isBlankLine(pixels, imgWidth))
            {
                break;
            }
        }
        // Nothing found: start at the first row.
        if (top == imgHeight)
        {
            top = 0;
        }

        // The scan stops at top, so rows already found blank above it are not rechecked.
        for (bottom = imgHeight - 1; bottom >= top; bottom--)
        {
            img.getPixels(pixels, 0, imgWidth, 0, bottom, imgWidth, 1);
            if (!isBlankLine(pixels, imgWidth))
            {
                break;
            }
        }
        // Nothing found (a blank image): keep up to the last row.
        if (bottom < top)
        {
            bottom = imgHeight - 1;
        }

        for (left = 0; left < imgWidth; left++)
        {
            // Stride 1, width 1 and height imgHeight place one column's pixels in consecutive
            // entries. Columns are checked over the full height, not just the rows kept.
            img.getPixels(pixels, 0, 1, left, 0, 1, imgHeight);
            if (!isBlankLine(pixels, imgHeight))
            {
                break;
            }
        }
        // Nothing found: start at the first column.
        if (left == imgWidth)
        {
            left = 0;
        }

        for (right = imgWidth - 1; right >= left; right--)
        {
            img.getPixels(pixels, 0, 1, right, 0, 1, imgHeight);
            if (!isBlankLine(pixels, imgHeight))
            {
                break;
            }
        }
        // Nothing found (a blank image): keep up to the last column.
        if (right < left)
        {
            right = imgWidth - 1;
        }

        int width = right - left + 1;
        int height = bottom - top + 1;

        // Example: a 10×10 image with non-zero pixels only in rows 2–7 and columns 3–5 gives a 3×6
        // crop at (3,2). When nothing is trimmed, the bounds cover the whole image and
        // createBitmap may return img itself, which Photo.trim checks for.
        return Bitmap.createBitmap(img, left, top, width, height);
    }
}
