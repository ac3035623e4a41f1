/*
 * Returns one of five fixed search words, picked uniformly at random on every call.
 */
package kz.ixlavel.ixlavel.helpers;

import java.util.Random;

/**
 * Picks the text query for VK's photos.search, which needs one.
 */
public class QueryRandom {
    private static final String[] QUERIES = {"city", "park", "summer", "friends", "walk"};

    private final Random random = new Random();

    public String getQueryString(){
        return QUERIES[random.nextInt(QUERIES.length)];
    }
}
