/*
 * Result queue for a BooleanConstant that makes its hits page by page when read, instead of
 * waiting for a producer. Each time a reader finds it empty, awaitResult fills the next page of
 * document ids and ends it with a marker.
 */
package com.lanbera.quest.search;

class CountingResultQueue
    extends ResultQueue {
    
    int nextBatch;

   private final BooleanConstant source;

    CountingResultQueue( BooleanConstant source) {
       super();
       this.source = source;
       nextBatch = 0;
    }
    protected synchronized void awaitResult() {
        // A fill happens only when the queue is empty, and every fill adds at least one marker, so
        // readers never block here.
        if ( size() == 0) {
            fillBatch( nextBatch++);
        }
    }//-------------------------------------------------------------------------
    private void fillBatch( int batchId) {
        // Example: with pageSize 50, batch 2 starts at id 101; if maxDocId is 120, a true constant
        // adds ids 101 to 120 and then END_MARKER.
        long start = (batchId * BooleanConstant.getPageSize( source)) + 1;
        // Once the page starts past the last id, only SKIP_MARKER is added.
        if ( start > BooleanConstant.getMaxDocId( source)) {
            addResult( SearchHit.SKIP_MARKER);
            return;
        }
        // A false constant adds no hits, only END_MARKER, giving an empty page.
        if ( BooleanConstant.getValue( source)) {
            long last = Math.min( BooleanConstant.getMaxDocId( source), start +
            BooleanConstant.getPageSize( source) -1); 
            for ( long i=start; i <= last; i++)
            {
                addResult( new SearchHit( i, 1, BooleanConstant.getIndex( source)));
            }
        }
        addResult( SearchHit.END_MARKER);
    }//=========================================================================
  
    
}//=============================================================================
