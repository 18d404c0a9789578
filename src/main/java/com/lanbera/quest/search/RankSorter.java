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
        * Returns only two codes: 3 when b ranks higher than a, and 2 otherwise, including equal
        * ranks. It never returns 0 or a negative value.
        */
       protected int compare( Object o1, Object o2) {
          SearchHit a = (SearchHit) o1;
          SearchHit b = (SearchHit) o2;
          if ( (b.getRank() - a.getRank()) > 0) {
              return 3;
          }
          else {
              return 2;
          }
       }//------------------------------------------------------------------------
    }//========================================================================
