/*
 * Holds one process-wide Otto event bus, created when the class loads.
 */
package com.talrivio.consumer;

public class SharedInstanceHolder {
    static com.squareup.otto.Bus sharedInstance = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getSharedInstance() {
        return sharedInstance;
    }
}
