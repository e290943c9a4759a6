package com.talrivio.jsonclassnames;

/**
 * This class consists of Pickup Area and Drop Area
 */
public class FromTo {
    TripLocation from;
    TripLocation to;

    public FromTo() {}

    public TripLocation getFrom() {
        return from;
    }

    public TripLocation getTo() {
        return to;
    }

    /**
     * Exchanges pickup and drop; if one side is null, the other side becomes null.
     */
    public void swapFromTo() {
        TripLocation temp = from;
        from = to;
        to = temp;
    }
}
