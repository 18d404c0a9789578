/*
 * Result queue that holds incoming hits in a RankSorter and releases them, in the sorter's order,
 * only when an END or SKIP marker arrives, so each batch is ordered before readers see any of it.
 */
package com.lanbera.quest.search;

import java.util.Enumeration;

public class RankedResultQueue
       extends ResultQueue {
       
       protected RankSorter sorter;
       
       public RankedResultQueue() {
          super();
          sorter = new RankSorter( this);
       }//-------------------------------------------------------------------------
       synchronized void addResult( SearchHit result) {
          if (result == SearchHit.END_MARKER) {
             // The sorted hits are queued ahead of the marker, so the marker stays last in its
             // batch.
             flushSorter();
             super.addResult( result);
          }
           else if (result == SearchHit.SKIP_MARKER) {
               flushSorter();
               super.addResult( result);
           }
          else {
              sorter.add( result);
          }
       }//-------------------------------------------------------------------------
       protected void flushSorter() {
          if ( sorter.size() == 0) {
             return;
          }
          // copy list from sorter to results
          Enumeration resources = sorter.elements();
          this.addResults( resources);
          // The sorter is emptied so the next batch starts fresh.
          sorter.truncate( 0);
       }//=========================================================================
    }//=============================================================================
