package com.lanbera.quest.search;

import com.lanbera.quest.ResourceDescription;
import com.lanbera.util.BoundedSortedList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list containing the documents found in a search operation.
 * The list is kept in the order given by its comparator.
 */

public class HitCollection {
    private BoundedSortedList results;

	/** Count of resources dropped because maxsize was
	 * reached while adding a hit to this collection 
	 */
    private long extraHitCount = 0;
    
    /** Internal rank normalization value; is -1 if not yet determined */
    private float maxRank = -1;
    /**
     * Creates a HitCollection.
     */
    public HitCollection() {
    	// Uses the default scorer held by IndexSearchHandler.
    	this(IndexSearchHandler.defaultScorer);
    }
    /**
     * Creates a HitCollection.
     */
    public HitCollection(ResultComparator scorer) {
		results = new BoundedSortedList(new ComparatorAdapter(scorer));
    }
/**
 * Creates a HitCollection.
 */
private HitCollection(Vector source, ResultComparator scorer) {
	// Builds the list from existing items; used by sort.
	results = new BoundedSortedList(source, new ComparatorAdapter(scorer));
}
protected void addHit(ResourceDescription resource) {
	// Null is rejected, so the list never holds null hits.
	if (resource == null)
		throw new IllegalArgumentException();
	results.add(resource);
}
/**
 * Adds all hits in <code>otherList</code> to hits list.
 */
protected void addAll(HitCollection otherList) {
    Enumeration source = otherList.getHits();
    while (source.hasMoreElements())
        addHit((ResourceDescription)source.nextElement());
    // Kept hits of the other list may be dropped again by this list's limit, while its dropped
    // hits are added as a count.
    addExtraHits(otherList.countDroppedHits());
}
public Enumeration getHits() {
	return results.elements();
}
public int getHitCount() {
	return results.size();
}
/**
 * Returns the number of hits in the result set if it is not
 * cropped at maxSize
 */
public int getEstimatedTotalHitCount() {
	// 50 kept and 12 dropped hits give 62. The long sum is clamped to the int range.
	long total = results.size()+countDroppedHits();
    if (total>Integer.MAX_VALUE)
    	return Integer.MAX_VALUE;
    else
    	return (int)total;
}
/**
 * Adds extra hits which were dropped by the sorted table when maxsize is reached.
 */
protected void addExtraHits(long extraCount) {
    extraHitCount += extraCount;
}
/**
 * Returns the number of hits that were dropped from this collection.
 */
protected long countDroppedHits() {
	return results.getDroppedCount()+extraHitCount;
}
/**
 * Returns an enumeration over the hits of the given page.
 */
public Enumeration getHitsPage(int pageNo, int pageSize) {
	// pageNo is 1-based.
	return new HitPageEnumeration(this, pageNo, pageSize);
}
public ResourceDescription getHit(int ordinal) {
	// ordinal is 0-based, and an out-of-range value throws from the Vector.
	return (ResourceDescription)results.getItems().elementAt(ordinal);
}
/**
 * get Hit index.
 * THIS METHOD IS VERY SLOW on large array of resources, avoid to use it, pleas.
 */
public int getHitIndex(ResourceDescription hit) {
    return results.getItems().indexOf(hit);
}
/**
 * Returns the number of hit pages needed for such a page size.
 */
public int getPageCount(int pageSize) {
    // A non-positive page size puts everything on one page.
    if (pageSize <= 0)
        return 1;
    int hitCount = getHitCount();
	// Rounds up: 25 hits at 10 per page give 3 pages, and 0 hits give 0 pages.
	int pageCount = hitCount / pageSize;
	if (hitCount % pageSize > 0)
		pageCount++;
	return pageCount;
}
protected void truncateHits(int newMaxSize) {
	results.setLimit(newMaxSize);
	} 
		
/**
 * Returns a copy of this HitCollection sorted according to a specified scorer.
 * The returned collection contains all hits in this collection and carries over
 * the count of hits dropped from the underlying list. Whether the 
 * order of the hits in the list are actually changed depends on the scorer. 
 * @param scorer  provides the sort algorithm.
 */
public HitCollection sort(ResultComparator scorer) {
    // The copy is built from the current items, and every dropped hit carries over as a count.
    HitCollection sorted = new HitCollection(results.getItems(), scorer);
    sorted.addExtraHits(countDroppedHits()); 
    return sorted;
}
/**
 * Returns an integer normalized ranking score in the range 1-100
 * that is appropriate for this hit.
 */
public int getNormalizedRank(float rank) {
    // Computed once and cached, so hits added later do not change the maximum.
    if (maxRank == -1)
        maxRank = computeMaxRank();
    // Rank 2.5 with maximum 10 gives 25. With maximum 0 the division yields NaN or infinity, which
    // casts to 0 or Integer.MAX_VALUE and is clamped to 1 or 100.
    int normalized = (int)(rank / maxRank * 100.0);
    //Force the rank to range 1-100
    if (normalized > 100)
        normalized = 100;
    else if (normalized < 1)
        normalized = 1;
    return normalized;
}
private float computeMaxRank () {
    //Return the maximum rank in the result set
    float maxRank = 0;
    for (Enumeration hits = results.elements(); hits.hasMoreElements(); ) {
        // Every hit must be a SearchHit here, or the cast throws.
        SearchHit hit = (SearchHit)hits.nextElement();
        if (hit.getRank() > maxRank)
            maxRank = hit.getRank();
    }
    // Starting at 0 means negative ranks never lower the maximum, and an empty list gives 0.
    return maxRank;
}
}
