package com.beltatra.order.detail;

import com.beltatra.order.Order;
import com.beltatra.order.message.MessageType;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

import java.math.BigDecimal;

/**
 * Parsed representation of detailed information about a single order.
 */
public class OrderDetail
{
	/** The original order this detail is related to. */
	public final Order order;

	/** Order category identifier. */
	public final String category;

	/** Order folder identifier. */
	public final int folderId;

	/** Optional message attached to the order. */
	public final String message;

	/** Whether the message has already been answered. */
	public final boolean messageAnswered;

	/** Type of the attached message (normal, question, etc.). */
	public final MessageType messageType;

	/** Remaining re-edit count. */
	public final int remainingReedit;

	/** Re-edit price. */
	public final BigDecimal reeditPrice;

	/** List of photo IDs (last is the latest). */
	public final ObjectList<Number> photos;

	/** Preview URLs for various renditions. */
	public final String originalPreviewUrl;
	public final String editPreviewUrl;
	public final String fullUrl;
	public final String fullSignedUrl;

	/** Identifier of the latest photo in the sequence. */
	public final String latestPhotoId;

	/**
	 * The photos list must hold at least one id, because the latest id is read at size() - 1. A 1
	 * in messageStatus is the only value that counts as answered.
	 */
	public OrderDetail(PropertyBag data, Order order, String baseOrderUrl)
	{
		this.order = order;
		this.category = data.getString("category");
		data.getString("description");
		this.folderId = data.getInt("folderId");
		this.message = data.getString("message");
		this.messageAnswered = (data.getInt("messageStatus") == 1);
		this.messageType = MessageType.fromCode(data.getInt("messageType"));
		data.getBoolean("misorderStatus");
		// BigDecimal.valueOf goes through Double.toString, so a price of 4.99 stays 4.99 instead
		// of the full binary expansion.
		this.reeditPrice = BigDecimal.valueOf(data.getDouble("reeditPrice"));
		this.remainingReedit = data.getInt("remainingReedit");
		this.photos = data.getList("photos");
		data.getList("recommendations");
		data.getList("troublePhotoList");

		this.latestPhotoId = photos.get(photos.size() - 1).toString();
		// baseOrderUrl is joined without a separator, so it must end with one. Example: with
		// latest id 42, the edit preview is baseOrderUrl + "42/edit/preview".
		this.originalPreviewUrl = baseOrderUrl + this.latestPhotoId + "/original/preview";
		this.editPreviewUrl = baseOrderUrl + this.latestPhotoId + "/edit/preview";
		this.fullSignedUrl = baseOrderUrl + this.latestPhotoId + "/edit/fullsigned";
		this.fullUrl = baseOrderUrl + this.latestPhotoId + "/edit/full";
	}
}
