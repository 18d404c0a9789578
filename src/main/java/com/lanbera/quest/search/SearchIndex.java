package com.lanbera.quest.search;

/**
* Looks up the search sources for an index value.
*/
public interface SearchIndex {
   /**
    * Returns the sources for one index value; failures surface as SearchException.
    */
   SearchSource[] lookupSources( String indexValue) throws SearchException;
}
