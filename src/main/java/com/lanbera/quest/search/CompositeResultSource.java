package com.lanbera.quest.search;

/**
 * A base implementation of the ResultSource interface that allows to merge results from other sources in one way or another (AND,
 * OR, etc).
 * 
 */
public abstract class CompositeResultSource implements ResultSource {

    /**
     * The list of ResultSources that provide input.
     */
    ResultSource[] sources;

    /**
     * Current SearchResults for each source. Note that if during propagation of an item, we out-do a result, the result needs to
     * be marked as null and later pulled again.
     */
    SearchHit[] pending;

    /**
     * Current result, so we can peek at it etc.
     */
    SearchHit current;
    
    /**
     * The mode used to combine the ranks of results with the same id.
     */
    int rankMode = Scoring.OP_SUM;

    /**
     * DuplicateHandler, which merges duplicates to single one, thus eliminating them.
     */
    DuplicateHandler handler = null;


    /**
     * pending[i] holds the next unconsumed result of sources[i]. Null means it must be pulled
     * again.
     */
    CompositeResultSource(ResultSource[] list, int nRankMode) {
        this.sources = list;
        this.pending = new SearchHit[sources.length];
	this.rankMode = nRankMode;
    }


    /**
     * sources and pending stay null until addSource is called.
     */
    CompositeResultSource(int mode) { 
        this.rankMode = mode; 
    }

    /**
     * Constructor ... set the sources to a given size.
     * 
     * @param cnt the count of items to allocate
     */
    CompositeResultSource(int cnt, int mode) {
        // The slots stay null until setSource fills them, and fillPending needs every slot set.
        sources = new ResultSource[cnt];
        pending = new SearchHit[sources.length];
	this.rankMode = mode;
    }

    /**
     * Sets the source at the specified index
     * 
     * @param index the index of the source
     * @param source the source to set
     */
    void setSource(int index, ResultSource source) {
        sources[index] = source;
    }

    /**
     * Add a new source and return a new array length.
     * @param source the source to add
     */
    public int addSource(ResultSource source) {

    	// Create a new array out of it.
    	if (sources == null)
		{
    		sources = new ResultSource[] { source };
            pending = new SearchHit[1];
		}
    	else
    	{
        	ResultSource array[] = new ResultSource[sources.length + 1];
        	System.arraycopy(sources, 0, array, 0, sources.length);
        	array[sources.length] = source;

        	// Assign the array to the sources and return the count
        	sources = array;
        	// The pending array is replaced with an empty one, so results already pulled are
        	// dropped. Sources should be added before reading starts.
        	pending = new SearchHit[sources.length];
    	}
    	
    	return sources.length;
    }

    /**
     * Eliminate duplicates with the same result entry.
     * 
     * @param handler the handler for duplicates
     */
    void setHandler(DuplicateHandler handler) {
        this.handler = handler;
    }

    /**
     * Fills the pending list with results from each source.
     */
    void fillPending() {

        for (int i = 0; i < sources.length; i++) {
            // Only empty slots are pulled. A slot holding a marker keeps it until something clears
            // the slot.
            if (pending[i] == null)
                pending[i] = sources[i].take();
        }
    }

    /**
     * Takes from each source until its pending result is the specified result.
     * 
     * @param r the result to advance to
     */
    void advancePast(SearchHit r) {
        for (int i = 0; i < sources.length; i++) {
            // Each source must eventually yield r itself, since the match is by reference, or this
            // loop never ends.
            while (pending[i] != r)
                pending[i] = sources[i].take();
        }
    }

    /**
     * Removes from the list of sources pending any result with the same id ...
     * 
     * @param id the id to remove
     */
    int removeById(long id) {

        int removed = 0;
        for (int i = 0; i < pending.length; i++) {
            // Clearing the slot makes the next fillPending pull that source's next result.
            if ((pending[i] != null) && (pending[i]).getRawId() == id) {
                pending[i] = null;
                removed++;
            }
        }

        return removed;
    }

    /**
     * Removes all items that are the same reference as the specified reference.
     * 
     * @param r the reference to remove
     */
    int removeSame(SearchHit r) {
        int removed = 0;
        for (int i = 0; i < sources.length; i++) {
            if (pending[i] == r) {
                pending[i] = null;
                removed++;
            }
        }
        
        return removed;
    }

    /**
     * Get a peek at the next item in the stream
     */
    public synchronized SearchHit peek() {
        // Repeated peeks return the same cached object without advancing the sources.
        if (current == null){
            current = computeNext();
        }
        return current;
    }

    /**
     * Returns the next item in the stream and advances the stream
     */
    public synchronized SearchHit take() {

        // If we don't have a current item, try to retrieve one from the stream.
        if (current == null)
            current = computeNext();

        // The skip marker stays current and is returned.
        if (current == SearchHit.SKIP_MARKER) {
            // Once reached, the skip marker stays current, so later peek and take calls return it
            // without consulting the sources.
            return current;
        } else {
            // Clear the current item before returning it.
            SearchHit item = current;
            current = null;
            return item;
        }
    }

    /**
     * Simple computation of the next item. 
     */
    SearchHit computeNext() {
        // A null from fetchNext or from the handler repeats the loop. Markers are non-null and end
        // it.
        SearchHit result = null; // Holds the result to return.

        // Loop until an item is found.
        while (result == null) {

            // Fill all items to make sure they are pending
            fillPending();

            // Now, we basically need to run the algorithm in the fetchNext()
            // method of the subclass and fill the correct ones
            // unless they are filtered by the duplicate handler.
            result = fetchNext();

            // Let the duplicate handler see the result.
            if ((handler != null) && (result != null)) {

                // Markers are discarded, other results are resolved.
                if ((result == SearchHit.END_MARKER) || (result == SearchHit.SKIP_MARKER)) {
                    handler.discard(result);
                } else {
                    result = handler.resolve(result);
                }
            }
        }

        return result;
    }

    /**
     * This method fetches the next item that matches the requisite of the method you use. 
     */
    abstract SearchHit fetchNext();

    /**
     * Returns the item with the lowest id from the specified list. 
     * This method also returns special markers (END and SKIP) 
     */
    SearchHit findMinimum(boolean needsCompleteList) {

        // Loop through all the items
        SearchHit minimum = null;
        long minimalId = Long.MAX_VALUE;
        int nControl = 0, nSkip = 0;
        
        for (int i = 0; i < pending.length; i++) {
            SearchHit result = pending[i];

            // With needsCompleteList set, any marker is returned at once. Otherwise markers are
            // only counted and passed over.
            if (result == SearchHit.END_MARKER) {
                nControl++;

                // Check if needed to return a value.
                if (needsCompleteList) return result;
            } else if (result == SearchHit.SKIP_MARKER) {
               nSkip++;

               // Check if needed to return a value.
               if (needsCompleteList) return result;
            } else {
                long id = result.getRawId();
                // Strict comparison keeps the first of several pending results with the same id.
                if (id < minimalId) {
                    minimalId = id;
                    minimum = result;
                }
            }
        }

        // When all pending items are the same marker, return that marker. 
        if (pending.length == nControl) return SearchHit.END_MARKER;
        if (pending.length == nSkip) return SearchHit.SKIP_MARKER;

        // A mix of END and SKIP markers with no real result returns null.
        return minimum;
    }

    /**
     * Returns the count of items we're pending with the same id ...
     * 
     * @param nId The current id to compare with, so we can choose to operate on certain IDs.
     */
    int countById(long nId) {

        int nCount = 0;

        // Count the pending items with the given id.
        for (int i = 0; i < pending.length; i++) {
            if ((pending[i] != null) && (pending[i]).getRawId() == nId) {
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * Returns the item in the pending list with the given id, and if removeAll is true, removes it (or-es the ranking)
     * 
     * @param id the id to look for
     * @param removeAll
     *            true to remove all the items with this id from the pending list
     * @return the result found amongst the pending items with the given id.
     */
    SearchHit getById(long id, boolean removeAll) {

        SearchHit mainref = null;

        // Go through all the pending items.
        for (int i = 0; i < pending.length; i++) {
            // Every slot must be filled, as after fillPending, or this throws
            // NullPointerException. Markers carry id 0.
            SearchHit item = pending[i];

            // Reference to this guy with the proper id ...
            if (item.getRawId() == id) {

                // It's the first time we encounter the guy.
                if (mainref == null)
                    mainref = item;
                else {

                    // Ah ha! We've got another refer with the same id, so let's make sure
                    // that we do some merging from it.
                    float r1 = mainref.getRank();
                    float r2 = item.getRank();

		    // Ranks are folded in slot order. For example, three results with id 7 give
		    // combine(combine(r1, r2), r3).
		    mainref.setRank(Scoring.combine(rankMode, r1, r2));

                    // This guy doesn't have a resource ?
                    if (mainref.getResource() == null) {
                        mainref.setResource(item.getResource());
                    }
                }
            }
        }

        // See if we've got to remove all
        if (removeAll == true) removeById(id);
        // Removal happens after merging, so the merged result is returned while every slot with
        // this id, including its own, is cleared.
        return mainref;
    }
}
