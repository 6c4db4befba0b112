/*
 * Uploads each attachment as a reference photo into the given folder, starting all uploads at
 * once, and reports one overall result. Every listener shares the success and failure counters
 * kept in fields and updates the loading text as each upload ends. The callback fires once the two
 * counts together reach the list size.
 */
package com.beltatra.order.upload;

import android.net.Uri;

import com.beltatra.app.photo.ReferencePhotoUploader;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.studio.biz.R;

/**
 * Uploads a list of reference photo attachments and reports the overall result.
 */
public class AttachmentUploader
{
	public interface UploadCallback
	{
		void onFailure();
		void onSuccess();
	}

	/**
	 * Reset at the start of each call, so overlapping calls on one instance would share them.
	 */
	private int uploadedCount;
	private int failedCount;

	public void uploadAttachments(final String folder, final ObjectList<AttachmentInfo> attachments, final UploadCallback callback)
	{
		// An empty list succeeds at once, without touching the loading text.
		if (attachments.isEmpty())
		{
			callback.onSuccess();
			return;
		}

		try
		{
			LoadingWindow.setLoadingText(StringUtil.getResourceString(R.string.uploading_attachments));
			uploadedCount = 0;
			failedCount = 0;

			final int count = attachments.size();

			for (int i = 0; i < count; i++)
			{
				final AttachmentInfo attachment = attachments.get(i);

				// The name uses the attachment's id, not its list position: id 7 fills {index}
				// with "7".
				StringUtil.TextTemplate t1 = StringUtil.createTemplate(R.string.ref_photo_name);
				t1.withKeys("{index}");
				t1.replaceKeys(Integer.toString(attachment.id));
				String photoName = t1.getResult();

				Log2.logInfo("Uploading attachment: name=" + photoName + ", id=" + attachment.id + ", uri=" + attachment.uri);
				Uri photoUri = Uri.parse(attachment.uri);

				new ReferencePhotoUploader().uploadReference(photoUri, folder, attachment.id, photoName, new ReferencePhotoUploader.ReferenceUploadListener()
				{
					@Override
					public void onSuccess()
					{
						uploadedCount++;
						reportProgress();
					}

					@Override
					public void onFailure()
					{
						failedCount++;
						reportProgress();
					}

					private void reportProgress()
					{
						// With three attachments, after two have finished, {count} is 2 and
						// {total} is 3.
						int uploadProgressCount = uploadedCount + failedCount;
						StringUtil.TextTemplate t2 = StringUtil.createTemplate(R.string.uploading_image_count);
						t2.withKeys("{count}", "{total}");
						t2.replaceKeys(Integer.toString(uploadProgressCount), Integer.toString(count));
						LoadingWindow.setLoadingText(t2.getResult());

						// All uploads finished: succeed only if none failed
						if (uploadedCount + failedCount == count)
						{
							if (failedCount == 0)
							{
								callback.onSuccess();
							}
							else
							{
								callback.onFailure();
							}
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			// An exception thrown while starting the uploads is logged and reported as a failure.
			Log2.logException(ex);
			callback.onFailure();
		}
	}
}
