package com.lanbera.quest.search;

import com.lanbera.quest.ResourceDescription;

    /**
     * This subclass of <code>CompositeResultSource</code> is used by the resultpipe
     * to load the resource information from the index database.
     */
class ResourceLoadingCollector extends CompositeResultSource {
    
    private final ResultPipe owner;
    
    ResourceLoadingCollector(ResultPipe owner) {
        super(Scoring.OP_SUM);
        this.owner = owner;
    }
    /**
     * Loads resources until the skip marker arrives or the pipe is stopped.
     */
    void collect() {
        while (!owner.stopped && take() != SearchHit.SKIP_MARKER) {
        }
    }
     /**
      * Results are handed over through assignDescription rather than returned, so this returns
      * null except for the skip marker.
      */
     SearchHit fetchNext() {
        SearchHit first = findMinimum(false);
        //Check for negative statuses
    	if (first==SearchHit.END_MARKER) {
    	    //Remove values that are left.
    		removeSame(first);
    		// The end marker is swallowed here, unlike in the term collectors.
    		return (null);
    	} else if (first==SearchHit.SKIP_MARKER) {
    	    removeSame(first);
    		return (first);
    	}
    	try {
            long id = first.getRawId();
            ResourceDescription body = owner.indexReader.readResource(id);
            assignDescription(id, body);
        } catch (Exception ex) {
            // A read failure is recorded and stops the pipe, and the result's pending slot is not
            // cleared.
            owner.query.addError(ex);
            owner.stopped = true;
        }
    	return null;
    }
    void assignDescription(long raw, ResourceDescription body) {
        //Hands the resource description read from the index to all pending results with this id.
        synchronized (ResultPipe.getLock(owner)) {
            for (int j=0; j<pending.length; j++) {
                if (pending[j].getRawId()==raw) {
                    pending[j].setResource(body);
                    pending[j] = null;
                }
            }
            owner.lastOrdinal = raw;
            ResultPipe.getLock(owner).notifyAll();
        }
    }
}
