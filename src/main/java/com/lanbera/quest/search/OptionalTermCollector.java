package com.lanbera.quest.search;

/** 
 * The OptionalTermCollector is a specialized collector that delivers the lowest
 * pending result of its child sources, whichever child provided it.
 */
class OptionalTermCollector
    extends CompositeResultSource
{
    OptionalTermCollector() {
    	super(Scoring.OP_SUM);
    }
    OptionalTermCollector(ResultSource[] children) {
    	super(children, Scoring.OP_SUM);
    }
    OptionalTermCollector(int childCount) {
    	super(childCount, Scoring.OP_SUM);
    }
 /**
  * Delivers the lowest pending document even when only one child holds it.
  */
 SearchHit fetchNext() {
    SearchHit first = findMinimum(false);
    // Markers are removed from all children before being passed up.
    if (first == SearchHit.END_MARKER || first == SearchHit.SKIP_MARKER) {
    	removeSame(first);
    	return (first);
    }
    //Successful; Document is available in any involved result sources.
    return getById(first.getRawId(), true);
    
}
}
