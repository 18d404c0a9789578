package com.lanbera.quest.search;

import com.lanbera.util.BoundedSortedList;

/**
* Keeps search results ordered by rank.
*/
    class RankSorter
      extends BoundedSortedList {
        
      private final RankedResultQueue owner;
   
       RankSorter(RankedResultQueue owner) {
          super( new ResultIdComparator());
          this.owner = owner;
       }
       
       /**
        * Returns only two codes: REPLACE_EXISTING when b ranks higher than a, and KEEP_EXISTING
        * otherwise, including equal ranks.
        */
       protected int compare( Object o1, Object o2) {
          SearchHit a = (SearchHit) o1;
          SearchHit b = (SearchHit) o2;
          if ( (b.getRank() - a.getRank()) > 0) {
              return REPLACE_EXISTING;
          }
          else {
              return KEEP_EXISTING;
          }
       }//------------------------------------------------------------------------
    }//========================================================================
