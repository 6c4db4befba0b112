package com.beltatra.order.message;

import com.beltatra.presto.util.PropertyBag;

/**
 * Parses an order message result into public fields of this class
 */
public class MessageResult
{
    public final MessageType type;

    public MessageResult(PropertyBag bag)
    {
        // The error field is read but its value is not used
        bag.getString("error");

        // Read message type
        // fromCode throws IllegalStateException for an unknown code, so an unexpected type makes
        // this constructor throw.
        type = MessageType.fromCode(bag.getInt("messageType"));
    }
}
