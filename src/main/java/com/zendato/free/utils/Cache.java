/*
 * Shares the search results across the process through one static field, which is null until
 * assigned.
 */
package com.zendato.free.utils;

import com.zendato.free.models.SearchResult;

import java.util.ArrayList;

/**
 * Holds the last search API results.
 */
public class Cache {

    public static ArrayList<SearchResult> items;
}
