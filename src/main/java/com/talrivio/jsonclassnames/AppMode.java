/*
 * Two constants, DEV and PROD, with no fields or behaviour attached.
 */
package com.talrivio.jsonclassnames;

public enum AppMode {
    DEV,
    PROD
}
