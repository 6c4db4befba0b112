// Part of the stub server (stubs/server): a plain stand-in for the image services (segment, recommend,
// describe), an ML service that can't be had. It works from the uploaded photo alone: the colour of the photo's
// border is taken as the background, the rest as the product.
//   POST niki/segment    multipart token, uid, image  -> PNG mask of the upload's size: opaque where the
//                                                        background is (to cut away), clear on the product
//   POST niki/recommend  same                         -> catalogue lookbooks and designs, those whose keywords
//                                                        name the product's colour first, then by demand
//   POST niki/describe   same                         -> {"category": n}, the product's colour (1..7, as COLOURS)
//   GET  niki/images/{category}.jpg                   -> one image per category
// The back office can play an outage of segment: admin/config {"segmentStatus": 503} (null clears it).
package com.beltatra.stubserver;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.beltatra.stubserver.Store.map;

public class ImageServiceRoutes
{
    private static final String[] COLOURS = {"white", "grey", "black", "pink", "blue", "beige", "green"};
    private static final int[][] RGB = {{240, 240, 240}, {128, 128, 128}, {20, 20, 20}, {235, 150, 180},
            {40, 70, 170}, {215, 195, 155}, {50, 140, 60}};
    /** Pixels nearer than this to the border colour are background. */
    private static final int NEAR = 60;

    private final Store store;

    ImageServiceRoutes(StubServer server)
    {
        store = server.store;
        server.route("POST", "niki/segment", this::segment);
        server.route("POST", "niki/recommend", this::recommend);
        server.route("POST", "niki/describe", this::describe);
        server.route("GET", "niki/images", this::image);
    }

    /** The uploaded image, or null (the caller answers 400) when the form lacks it or it does not decode. */
    private static BufferedImage upload(Exchange x) throws Exception
    {
        Object image = x.parts().get("image");
        return image instanceof byte[] ? Images.read((byte[]) image) : null;
    }

    private static int[] borderColour(BufferedImage image)
    {
        long[] sum = new long[3];
        int count = 0;
        int w = image.getWidth();
        int h = image.getHeight();
        for (int i = 0; i < w; i++)
            for (int y : new int[] {0, h - 1})
                count += add(sum, image.getRGB(i, y));
        for (int i = 0; i < h; i++)
            for (int px : new int[] {0, w - 1})
                count += add(sum, image.getRGB(px, i));
        return new int[] {(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
    }

    private static int add(long[] sum, int rgb)
    {
        sum[0] += rgb >> 16 & 0xff;
        sum[1] += rgb >> 8 & 0xff;
        sum[2] += rgb & 0xff;
        return 1;
    }

    private static int distance(int rgb, int[] colour)
    {
        return Math.abs((rgb >> 16 & 0xff) - colour[0]) + Math.abs((rgb >> 8 & 0xff) - colour[1])
                + Math.abs((rgb & 0xff) - colour[2]);
    }

    private static boolean isBackground(int rgb, int[] border)
    {
        return distance(rgb, border) < NEAR;
    }

    private void segment(Exchange x) throws Exception
    {
        if (store.config.get("segmentStatus") != null)
        {
            x.fail((int) Store.number(store.config.get("segmentStatus")));
            return;
        }
        BufferedImage image = upload(x);
        if (image == null)
        {
            x.fail(400);
            return;
        }
        int[] border = borderColour(image);
        BufferedImage mask = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int i = 0; i < image.getWidth(); i++)
                mask.setRGB(i, y, isBackground(image.getRGB(i, y), border) ? 0xff000000 : 0);
        x.image(Images.encode(mask, "png"), "image/png");
    }

    /** The index in COLOURS of the colour nearest to the product's mean colour (the whole photo if all is background). */
    private static int productColour(BufferedImage image)
    {
        int[] border = borderColour(image);
        long[] product = new long[3];
        long[] all = new long[3];
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int i = 0; i < image.getWidth(); i++)
            {
                int rgb = image.getRGB(i, y);
                add(all, rgb);
                if (!isBackground(rgb, border))
                    count += add(product, rgb);
            }
        long[] sum = count > 0 ? product : all;
        int n = count > 0 ? count : image.getWidth() * image.getHeight();
        int mean = (int) (sum[0] / n) << 16 | (int) (sum[1] / n) << 8 | (int) (sum[2] / n);
        int best = 0;
        for (int c = 1; c < RGB.length; c++)
            if (distance(mean, RGB[c]) < distance(mean, RGB[best]))
                best = c;
        return best;
    }

    @SuppressWarnings("unchecked")
    private void recommend(Exchange x) throws Exception
    {
        BufferedImage image = upload(x);
        if (image == null)
        {
            x.fail(400);
            return;
        }
        String colour = COLOURS[productColour(image)];
        List<Map<String, Object>> designs = store.designs();
        designs.sort(Comparator.comparing((Map<String, Object> d) -> !String.valueOf(d.get("keywords")).contains(colour))
                .thenComparing(d -> -Store.number(d.get("demand"))));
        List<List<String>> designRows = new ArrayList<>();
        List<List<String>> lookbookRows = new ArrayList<>();
        for (Map<String, Object> design : designs.subList(0, 12))
        {
            designRows.add(List.of((String) design.get("hashtag")));
            for (Map<String, Object> lookbook : store.list("lookbooks"))
                if (((List<Object>) lookbook.get("lookbookDesigns")).contains(design)
                        && !lookbookRows.contains(List.of(lookbook.get("name"))))
                    lookbookRows.add(List.of((String) lookbook.get("name")));
        }
        x.json(map("recommendation", map("lookbooks", lookbookRows, "designs", map("all", designRows))));
    }

    private void describe(Exchange x) throws Exception
    {
        BufferedImage image = upload(x);
        if (image == null)
        {
            x.fail(400);
            return;
        }
        x.json(map("category", productColour(image) + 1));
    }

    /** niki/images/{category}.jpg */
    private void image(Exchange x)
    {
        int category = Integer.parseInt(x.arg(0).replace(".jpg", ""));
        if (category < 1 || category > COLOURS.length)
        {
            x.fail(404);
            return;
        }
        x.image(Images.placeholder(1000, 750, COLOURS[category - 1] + " products"), "image/jpeg");
    }
}
