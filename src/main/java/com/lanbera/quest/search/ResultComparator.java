package com.lanbera.quest.search;

/**
 * Results follow the usual sign rule: negative, zero or positive as a orders before, with or after
 * b.
 */
public interface ResultComparator {

    /**
     * Compare two specified items. 
     */
    public int compareResults(SearchHit a, SearchHit b);        
}
