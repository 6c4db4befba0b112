package com.beltatra.order;

import com.beltatra.order.message.MessageType;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;

/**
 * Built from a server dictionary; all fields are fixed at construction.
 */
public class Order {
    public final OrderStatus status;
    public final MessageType messageType;
    public final String orderId;
    public final String title;
    public final String createDate;
    public final String thumbnail;
    public final boolean misorder;
    public final boolean hasWarning;

    public Order(PropertyBag dictionary) {
        misorder = dictionary.getBoolean("misorder");
        orderId = dictionary.getString("id");
        title = dictionary.getString("title");
        createDate = dictionary.getString("createDate");
        // misorder is read first because status depends on it: a completed misorder becomes
        // MISORDER.
        status = OrderStatus.fromCode(dictionary.getInt("status"), misorder);
        messageType = MessageType.fromCode(dictionary.getInt("messageType"));
        dictionary.getBoolean("hasWatermark");
        hasWarning = dictionary.getBoolean("warnMessage");
        // "thumb" is Base64 text; the decoded bytes become a string in the platform default
        // charset.
        byte[] thumbImage = StringUtil.decodeBase64(dictionary.getString("thumb"));
        // A String object created by converting an array of bytes is a repreesntation of a URL.
        // This URL represent a thumbnail for the given order which will be displayed in a carousel.
        thumbnail = new String(thumbImage);
    }

}
