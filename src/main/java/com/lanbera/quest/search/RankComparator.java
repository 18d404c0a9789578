/*
 * Compares two hits by the sign of their rank difference.
 */
package com.lanbera.quest.search;

/**
 * Orders results by descending rank.
 */
public class RankComparator
implements ResultComparator {

    public int compareResults(SearchHit r1, SearchHit r2) {
        // With r1 rank 3 and r2 rank 5, score is 2, returning 1.
        float score = r2.getRank() - r1.getRank();
        if (score < 0)
        	return (-1);
        if (score > 0)
        	return (1);
        return (0);
    }
}
