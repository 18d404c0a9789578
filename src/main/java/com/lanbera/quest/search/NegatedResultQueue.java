/*
 * Produces the complement of a NotQuery operand's results: for each hit read from the operand's
 * source it emits every id from the shared nextDocId up to, but not including, that hit's id. It
 * shares nextDocId, the index and the batch bounds with its NotQuery, and passes the operand's END
 * and SKIP markers on after filling the rest of the batch.
 */
package com.lanbera.quest.search;

/**
* Yields the documents that are missing from the negated query's results.
*/
    class NegatedResultQueue
            extends ResultQueue {

      private final NotQuery source;
      
        NegatedResultQueue( NotQuery source) {
            super();
            this.source = source;
        }//-------------------------------------------------------------------------
        protected synchronized void awaitResult() {
            // Loops until something is queued, because an operand hit right after the previous one
            // emits nothing.
            while( size() == 0) {
                SearchHit sourceResult = this.source.queue.take();
                if ( sourceResult == SearchHit.END_MARKER) {
                    // At the end of the operand's batch the remaining ids up to the batch end are
                    // emitted before the marker is passed on.
                    fillUntil( source.nextBatchEnd());
                    addResult( sourceResult);
                }
                else if ( sourceResult == SearchHit.SKIP_MARKER) {
                    fillUntil( source.nextBatchEnd());
                    addResult( sourceResult);
                    return;
                }
                else {
                    // Example: with nextDocId 3 and an operand hit with raw id 6, ids 3, 4 and 5
                    // are emitted and nextDocId then becomes 7, skipping the matched id.
                    fillUntil( sourceResult.getRawId());
                    source.nextDocId+=1;
                }
            }
        }//-------------------------------------------------------------------------
        private void fillUntil( long queueMax) {
            // queueMax is exclusive; nextDocId ends equal to it.
            while( source.nextDocId < queueMax) {
               SearchHit result = new SearchHit( source.nextDocId,
                     1, source.index);
               addResult( result);
               source.nextDocId+=1;
            }
        }//=========================================================================
    }//=============================================================================
