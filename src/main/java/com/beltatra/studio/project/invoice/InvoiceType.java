/*
 * Invoice kinds; code goes into the invoice request body and label into tracking events.
 */
package com.beltatra.studio.project.invoice;

public enum InvoiceType {
    ORDER(0, "New Order"),
    REVISION(2, "Reedit");

    public final int code;
    public final String label;

    InvoiceType(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
