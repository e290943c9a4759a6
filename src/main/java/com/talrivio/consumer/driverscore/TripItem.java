/*
 * Holds one reason's text and id; the reasons form shows the text on a check box and submits the
 * id.
 */
package com.talrivio.consumer.driverscore;

/**
 * One feedback reason offered on the reasons form.
 */
public class TripItem {
    private String reasonText;
    private int reasonId;

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public int getReasonId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }
}
