package com.lanbera.quest.search;

import com.lanbera.util.BoundedSortedList;

/**
* Keeps search results ordered by rank.
*/
    class RankComparator2
      extends BoundedSortedList {
        
      private final RankedResultQueue owner;
   
       RankComparator2(RankedResultQueue owner) {
          super( new ResultIdComparator());
          this.owner = owner;
       }
       
       /**
        * Returns only two codes: 3 when b ranks higher than a, and 2 otherwise, including equal
        * ranks. It never returns 0 or a negative value.
        */
       protected int compare( Object o1, Object o2) {
          SearchResult2 a = (SearchResult2) o1;
          SearchResult2 b = (SearchResult2) o2;
          if ( (b.getRank() - a.getRank()) > 0) {
              return 3;
          }
          else {
              return 2;
          }
       }//------------------------------------------------------------------------
    }//========================================================================
