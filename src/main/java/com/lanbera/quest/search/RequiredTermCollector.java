package com.lanbera.quest.search;

/** 
 * The RequiredTermCollector is a specialized collector that only delivers a result
 * when the same document is present in every child result source.
 * Documents missing in any of the children are dropped.
 */

class RequiredTermCollector
    extends CompositeResultSource
{
    RequiredTermCollector()
    {
    	super(Scoring.OP_ADD);
    }
    RequiredTermCollector(ResultSource[] children)
    {
    	super(children, Scoring.OP_ADD);
    }
    RequiredTermCollector(int childCount)
    {
    	super(childCount, Scoring.OP_ADD);
    }
 /**
  * Delivers at most one result per call, or null after dropping a document that some child lacks.
  */
 SearchHit fetchNext() 
 {
    SearchHit first = findMinimum(false);
    // End and skip markers are removed from every child before being passed up.
    if (first==SearchHit.END_MARKER || first==SearchHit.SKIP_MARKER) {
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
