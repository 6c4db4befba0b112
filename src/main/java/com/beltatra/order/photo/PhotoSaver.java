/*
 * Saves an order's finished photo to the gallery, reusing a file already saved under the same
 * name. save derives the file name from the order and the user's signature settings and returns at
 * once if that file exists. Otherwise it downloads the signed or plain full-size image and writes
 * it through PhotoChooser, passing the resulting path to the caller.
 */
package com.beltatra.order.photo;

import com.beltatra.order.detail.OrderDetail;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class PhotoSaver
{
    public interface SaveCallback
    {
        void onSaved(String path);
    }

    /**
     * Starts at 17 and, for each character, multiplies by 37 and adds the char value, with int
     * overflow wrapping; "ab" gives (17*37+97)*37+98 = 26960, and an empty string gives 17.
     */
    private static int hashString(String str)
    {
        final char[] val = str.toCharArray();
        final int len = val.length;

        int h = 17;
        for (int i = 0; i < len; i++)
        {
            h = 37 * h + val[i];
        }
        return h;
    }

    private String buildFileName(OrderDetail order, UserAccount user, boolean useSignature)
    {
        // The hashes make the name differ when the message, the signature text or the logo setting
        // differs, so the exists check finds only a photo saved with the same settings; a negative
        // hash gives a double dash, such as "--42".
        String id = "-" + Integer.toString(hashString(order.message));
        if (useSignature)
        {
            id += "-" + Integer.toString(hashString(user.signature));
            if (user.useLogo)
                id += "-l";
        }

        return PhotoChooser.createGalleryPath("Northwind-" + order.order.orderId + id + ".jpg");
    }

    public void save(OrderDetail order, final SaveCallback callback)
    {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        final boolean useSignature = user.isSignatureEnabled();

        final String fileName = buildFileName(order, user, useSignature);

        // Check if already downloaded
        if (FileUtil.exists(fileName))
        {
            // A hit skips the download and reports the stored name as the path.
            callback.onSaved(fileName);
            return;
        }

        // Download and save the photo
        String downloadUrl = useSignature ? order.fullSignedUrl : order.fullUrl;
        new PhotoDownloader().download(downloadUrl, new PhotoDownloader.DownloadCallback()
        {
            @Override
            public void onDownloaded(ByteData data)
            {
                LoadingWindow.show();
                PhotoChooser.savePhoto(fileName, data, new PhotoChooser.ResultCallback()
                {
                    @Override
                    public void onPathReady(String path)
                    {
                        LoadingWindow.hide();
                        callback.onSaved(path);
                    }

                    @Override
                    public void onFinished(boolean saved)
                    {
                        LoadingWindow.hide();
                        // A failed save shows an error alert, and this branch does not call the
                        // caller's callback.
                        if (!saved)
                            AlertWindow.showMessageById(R.string.download_save_err);
                    }
                });
            }
        });
    }
}
