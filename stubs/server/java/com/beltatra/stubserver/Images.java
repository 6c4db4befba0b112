// Part of the stub server (stubs/server), the replacement of the app's backend: plain generated placeholder
// images (one solid colour from the name, the name written on it), as JPEG or PNG.
package com.beltatra.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class Images
{
    private Images()
    {
    }

    public static byte[] placeholder(int width, int height, String label)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (label.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(width / 8, width * 3 / 2 / Math.max(1, label.length())))));
        g.drawString(label, (width - g.getFontMetrics().stringWidth(label)) / 2, height / 2);
        g.dispose();
        return encode(image, "jpg");
    }

    public static BufferedImage read(byte[] bytes) throws IOException
    {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    public static byte[] encode(BufferedImage image, String format)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
