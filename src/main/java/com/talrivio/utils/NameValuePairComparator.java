/*
 * Orders NameValuePair objects by name with String.compareTo, so the order is case-sensitive; an
 * argument that is not a NameValuePair fails the cast with ClassCastException.
 */
package com.talrivio.utils;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairComparator implements Comparator{
    @Override
    public int compare(Object obj1, Object obj2)
    {
        NameValuePair piar1 = (NameValuePair)obj1;
        NameValuePair piar2 = (NameValuePair)obj2;
        return compareNames(piar1, piar2);
    }

    public int compareNames(NameValuePair nameValuePair1, NameValuePair nameValuePair2)
    {
        return nameValuePair1.getName().compareTo(nameValuePair2.getName());
    }
}
