/*
 * Maps the numeric message type codes 0, 1 and 2 to constants, each carrying the badge style used
 * to show it, and fromCode throws for any other code. The code passed to each constant is not
 * stored, so the switch in fromCode is the only mapping.
 */
package com.beltatra.order.message;

import com.beltatra.presto.util.BadgeType;

/**
 * Categories of order messages
 */
public enum MessageType
{
    NORMAL(0, BadgeType.NORMAL),
    WARNING(1, BadgeType.DANGER),
    QUESTION(2, BadgeType.WARNING);

    public final BadgeType style;

    private MessageType(int code, BadgeType style)
    {
        this.style = style;
    }

    public static MessageType fromCode(int code)
    {
        switch (code)
        {
            case 0:
                return NORMAL;
            case 1:
                return WARNING;
            case 2:
                return QUESTION;
        }

        throw new IllegalStateException("Illegal order message type: " + code);
    }
}
