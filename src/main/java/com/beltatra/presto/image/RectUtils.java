package com.beltatra.presto.image;

import android.graphics.Rect;

public class RectUtils
{
    // Centers a rectangle of the given aspect ratio (width / height) inside the area,
    // as large as fits. A non-positive ratio returns the whole area.
    public static Rect aspectFitRect(int areaWidth, int areaHeight, float aspectRatio)
    {
        Rect rectangle = new Rect(0, 0, areaWidth, areaHeight);

        // Ratio is width / height. Example: area 1000x500 at ratio 1.5 gives width 750, height
        // 500, inset 125 per side, so Rect(125, 0, 875, 500).
        if (aspectRatio > 0)
        {
            int width;
            int height;

            if (areaWidth > areaHeight)
            {
                width = (int)Math.min((areaHeight * aspectRatio) + 0.5f, areaWidth);
                height = (int)((width / aspectRatio) + 0.5f);
            }
            else
            {
                height = (int)Math.min((areaWidth / aspectRatio) + 0.5f, areaHeight);
                width = (int)((height * aspectRatio) + 0.5f);
            }

            // Halving drops an odd remainder on each side, so the result can come out one pixel
            // larger than width or height.
            rectangle.inset((areaWidth - width) / 2, (areaHeight - height) / 2);
        }

        return rectangle;
    }

    // Scales the source dimensions to fit within rect, keeping the aspect ratio,
    // and centers the result in rect.
    public static Rect centerScaledRect(int sourceWidth, int sourceHeight, Rect rect)
    {
        if (sourceWidth == 0 || sourceHeight == 0)
        {
            throw new IllegalArgumentException("Cannot scale empty dimension images.");
        }

        float ratioWidth = rect.width() / (float)sourceWidth;
        float ratioHeight = rect.height() / (float)sourceHeight;
        // The smaller ratio keeps both sides inside rect. Example: source 400x300 in Rect(0, 0,
        // 200, 200) gives scale 0.5 and Rect(0, 25, 200, 175).
        float scale = ratioWidth <= ratioHeight ? ratioWidth : ratioHeight;

        int centerX = rect.left + rect.width() / 2;
        int centerY = rect.top + rect.height() / 2;

        // Half extents are rounded before doubling, so the result's sides are always even.
        int halfWidth = (int)((sourceWidth * scale) / 2f + 0.5f);
        int halfHeight = (int)((sourceHeight * scale) / 2f + 0.5f);

        Rect bounds = new Rect();
        bounds.top = centerY - halfHeight;
        bounds.bottom = centerY + halfHeight;
        bounds.left = centerX - halfWidth;
        bounds.right = centerX + halfWidth;

        return bounds;
    }
}
