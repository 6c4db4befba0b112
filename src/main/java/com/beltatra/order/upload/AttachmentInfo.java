package com.beltatra.order.upload;

/**
 * Represents a single attachment to be uploaded.
 */
public class AttachmentInfo
{
	/** Unique identifier for the attachment (used in upload naming). */
	public final int id;

	/** URI of the attachment image. */
	public final String uri;

	/**
	 * Neither value is checked here; uri is parsed only when the upload starts.
	 */
	public AttachmentInfo(int id, String uri)
	{
		this.id = id;
		this.uri = uri;
	}
}
