package com.talrivio.consumer;

public class SharedInstanceHolder {
    /**
     * Created once at class load and shared process-wide; never reassigned here.
     */
    static com.h.a.b_2 sharedInstance = new com.h.a.b_2();

    public static com.h.a.b_2 getSharedInstance() {
        return sharedInstance;
    }
}
