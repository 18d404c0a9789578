package com.lanbera.quest.search;

/** 
 * The RequiredTermCollector is a specialized collector that delivers the lowest
 * pending result of its child sources, whichever child provided it.
 */
class RequiredTermCollector
    extends CompositeResultSource
{
    RequiredTermCollector() {
    	super(0);
    }
    RequiredTermCollector(ResultSource[] children) {
    	super(children, 0);
    }
    RequiredTermCollector(int childCount) {
    	super(childCount, 0);
    }
 /**
  * Delivers the lowest pending document even when only one child holds it.
  */
 SearchResult2 fetchNext() {
    SearchResult2 first = findMinimum(false);
    // Markers are removed from all children before being passed up.
    if (first == SearchResult2.END_MARKER || first == SearchResult2.SKIP_MARKER) {
    	removeSame(first);
    	return (first);
    }
    //Successful; Document is available in any involved result sources.
    return getById(first.getRawId(), true);
    
}
}
