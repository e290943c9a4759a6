/*
 * Declares an empty package-private class with no members.
 */
package com.talrivio.utils;

class EmptyHolder {
}
