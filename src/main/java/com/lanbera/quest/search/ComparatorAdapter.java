package com.lanbera.quest.search;

import com.lanbera.util.ItemComparator;

/**
 * Adapter class to bridge the ItemComparator and ResultComparator to allow using a result comparator as an item comparator.
 */
class ComparatorAdapter implements ItemComparator {

    ResultComparator comparator;

    ComparatorAdapter(ResultComparator comparator) { 
        this.comparator = comparator;
    }

    public int compare(Object a, Object b) { 
        // Only SearchHit objects may be compared; any other object throws ClassCastException.
        return comparator.compareResults((SearchHit)a, (SearchHit)b); 
    }
}
