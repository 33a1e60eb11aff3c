/*
 * Sorts maps by the string under one key, comparing without regard to case.
 */
package com.valrebex.lock.book.password.secret.utils;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by the value under key, "asc" for ascending, anything else for descending.
 */
public class MapComparator implements Comparator<HashMap<String, String>> {

    private final String key;
    private final String order;

    public MapComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        // A missing key compares as "", so such maps come first in ascending order.
        String firstValue = first.get(key) == null ? "" : first.get(key);
        String secondValue = second.get(key) == null ? "" : second.get(key);
        int result = firstValue.compareToIgnoreCase(secondValue);
        // The check is case-sensitive: "ASC" gives descending order.
        return order.equals("asc") ? result : -result;
    }
}
