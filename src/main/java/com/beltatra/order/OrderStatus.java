/*
 * Maps server order status codes to display data. Each constant holds its code, a label, title and
 * description string resource, and a text and background color. fromCode turns a code plus the
 * misorder flag into a constant.
 */
package com.beltatra.order;

import android.graphics.Color;

import com.beltatra.studio.biz.R;

public enum OrderStatus {
    CREATED(0, R.string.order_created, R.string.order_created_title, R.string.order_created_desc, Color.WHITE, Color.GRAY),
    IN_PROGRESS(2, R.string.order_in_progress, R.string.order_in_progress_title, R.string.order_in_progress_desc, Color.BLACK, 0xFFE7EFFF),
    COMPLETED(3, R.string.order_completed, R.string.order_completed_title, R.string.order_completed_desc, Color.WHITE, 0xFF00A651),
    PAYMENT_PENDING(4, R.string.order_payment_pending, R.string.order_payment_title, R.string.order_payment_desc, Color.WHITE, Color.GRAY),
    REVISION_IN_PROGRESS(5, R.string.order_revision_in_progress, R.string.order_revision_title, R.string.order_revision_desc, Color.WHITE, Color.GRAY),
    PENDING_REF_PHOTOS(13, R.string.order_pending_refs, R.string.order_pending_refs_title, R.string.order_pending_refs_desc, Color.WHITE, Color.GRAY),
    QUESTION_PENDING(14, R.string.order_question_in_progress, R.string.order_question_title, R.string.order_question_desc, Color.WHITE, 0xFF5F88BF),
    WARNING_MESSAGE(15, R.string.order_warning, R.string.order_warning_title, R.string.order_warning_desc, Color.BLACK, 0xFFFFE65C),
    /**
     * MISORDER reuses the warning strings and is reached only through the misorder flag; fromCode
     * never matches its code 400.
     */
    MISORDER(400, R.string.order_warning, R.string.order_warning_title, R.string.order_warning_desc, Color.WHITE, 0xFFD72C2C);
    
    public final int code;
    public final int labelResId;
    public final int titleResId;
    public final int descriptionResId;
    /**
     * The constructor takes text color before background color, so WARNING_MESSAGE draws black
     * text on 0xFFFFE65C.
     */
    public final int textColor;
    public final int backgroundColor;

    OrderStatus(int code, int labelResId, int titleResId, int descriptionResId, int textColor, int backgroundColor) {
        this.code = code;
        this.labelResId = labelResId;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public static OrderStatus fromCode(int code, boolean misorder) {
        // The flag matters only for code 3: fromCode(3, true) gives MISORDER and fromCode(3,
        // false) gives COMPLETED, while a misorder with any other code maps as usual.
        if (misorder && code == 3) {
            // We have a misorder that is completed. 
            return MISORDER;
        }
        // Normal flow.
        switch (code) {
            case 0: return CREATED;
            case 3: return COMPLETED;
            case 4: return PAYMENT_PENDING;
            case 5: return REVISION_IN_PROGRESS;
            case 13: return PENDING_REF_PHOTOS;
            case 14: return QUESTION_PENDING;
            case 15: return WARNING_MESSAGE;
        }
        // Code 2 has no case of its own, so it lands here along with every unknown code, such as
        // 99, as IN_PROGRESS.
        return IN_PROGRESS; // in case we don't have the mapping, return default value.
    }
}
