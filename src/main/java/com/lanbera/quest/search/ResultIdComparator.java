package com.lanbera.quest.search;

import com.lanbera.util.ItemComparator;

/**
 * A comparator of search results that is based on their ID.
 *
 */
public class ResultIdComparator implements ResultComparator, ItemComparator {
	
    /**
     * Compares two specified results by their IDs.
     */
    public int compareResults(SearchHit value1, SearchHit value2) {

        long nA = (value1).getID();
        long nB = (value2).getID(); 
        // Only the sign is used, and a float keeps the sign of the long. For example, ids 5 and 9
        // give -4, so the result is -1.
        float difference = (nA - nB);
        if (difference < 0f){
            return -1;
        }else if (difference > 0f){
            return 1;
        }else
        {
            return 0;
        }        
    }

    // interface ItemComparator
    public int compare(Object a, Object b) {
        return compareResults((SearchHit) a, (SearchHit) b);
    }
}
