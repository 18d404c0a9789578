package com.lanbera.quest.search;

import com.lanbera.quest.ResourceDescription;

import java.util.Enumeration;

/**
 * An enumeration over a collection of hits. This enumeration is used to retrieve a given subset 
 * of the search hits associated with a HitCollection. For example, if a
 * search returned 25 results, the
 * first ten search results can be seen by calling <pre>hits.GetHitsPage(1, 10)</pre> 
 */
 
class HitPageEnumeration
implements Enumeration {
    int start;
    int end;
    int position;
    private final HitCollection hits;
    HitPageEnumeration(HitCollection hits, int pageNo, int pageSize) {
		this.hits = hits;
		// Positions are 1-based: page 2 of size 10 spans 11 to 20.
		start = (pageNo - 1) * pageSize + 1;
		end = (start - 1) + pageSize;
		// The last page is cut at the hit count, and a page past the end has start greater than
		// end, so it yields nothing.
		if (end > hits.getHitCount())
			end = hits.getHitCount();
    	position = start;
    }
public boolean hasMoreElements() {
	if (position > end)
		return false;
	else
    	return true;
  }
public Object nextElement() {
	//position is 1-based, the hit list is 0-based
	ResourceDescription nextElement = hits.getHit(position - 1);
	position++;
    return nextElement;
}
}
