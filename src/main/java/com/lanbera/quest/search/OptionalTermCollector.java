package com.lanbera.quest.search;

/** 
 * The OptionalTermCollector is a specialized collector that only delivers a result
 * when the same document is present in every child result source.
 * Documents missing in any of the children are dropped.
 */

class OptionalTermCollector
    extends CompositeResultSource
{
    OptionalTermCollector()
    {
    	super(1);
    }
    OptionalTermCollector(ResultSource[] children)
    {
    	super(children, 1);
    }
    OptionalTermCollector(int childCount)
    {
    	super(childCount, 1);
    }
 /**
  * Delivers at most one result per call, or null after dropping a document that some child lacks.
  */
 SearchResult2 fetchNext() 
 {
    SearchResult2 first = findMinimum(false);
    // End and skip markers are removed from every child before being passed up.
    if (first==SearchResult2.END_MARKER || first==SearchResult2.SKIP_MARKER) {
    	removeSame(first);
    	return (first);
    }
    //Is the document present in every child source?
    if (countById(first.getRawId())==pending.length)
    	//Successful; Document is available in all involved result sources.
    	return getById(first.getRawId(), true);
    else
    	//Ignore this result.
    	removeById(first.getRawId());
    // Null means nothing was delivered this round, and the caller must call again.
    return (null);    
}
}
