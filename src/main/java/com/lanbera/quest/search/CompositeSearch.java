/*
 * Combines several child SearchResults into one search: starting or cancelling it starts or
 * cancels every child, and getHits merges the children's hits, messages and errors into this
 * object's own collections. The merged hits are cached, so later calls return the same collection
 * without consulting the children again. getQuery scans the children in order for a query,
 * descending into nested composites.
 */
package com.lanbera.quest.search;

import java.util.Enumeration;
import java.util.Vector;

/**
* Combined SearchResult drawn from another SearchResult collection.
* The child searches are started, cancelled and collected as a unit.
*/
public class CompositeSearch extends CollectionSearch {

   protected Vector children = new Vector(5);
   
   protected CompositeSearch( String collectionReference, 
                              SearchRequest options) {
      super( collectionReference, options);
   }//-------------------------------------------------------------------------
   protected void addChild( SearchResult child) {
      children.addElement( child);
   }//-------------------------------------------------------------------------
   public SearchQuery getQuery() {
      Enumeration scan = children.elements();
      while( scan.hasMoreElements()) {
         Object child = scan.nextElement();
         // An AsyncSearch child ends the scan with its query even when that query is null; only
         // nested composites that yield null are skipped.
         if ( child instanceof AsyncSearch) {
            return ((AsyncSearch) child).getQuery();
         }
         else if ( child instanceof CompositeSearch) {
            SearchQuery query = ((CompositeSearch) child).getQuery();
            if ( query != null) {
               return query;
            }
         }
      }
      return null;
   }//-------------------------------------------------------------------------
   public synchronized HitCollection getHits() {
      // Once merged, the cached hits are returned and the children are not asked again.
      if ( hits != null) {
         return hits;
      }
      if ( state == STATUS_IDLE) {
        startSearchProcess();
      }
      hits = new HitCollection();
      // The cap is set on the empty collection before any child's hits are added.
      hits.truncateHits( maxHits);
      Enumeration results = children.elements();
      while(results.hasMoreElements()) {
         SearchResult result = (SearchResult) results.nextElement();
         // A child's getHits may block until it finishes, as AsyncSearch.getHits does, so this
         // merge waits for each child in turn.
         hits.addAll( result.getHits());
         if ( result.hasMessages()) {
            addMessages( result.getMessages());
         }
         if ( result.hasErrors()) {
            addErrors( result.getErrors());
         }
      }
      // Once every child has delivered its hits the composite counts as complete, and its end time
      // is set only the first time.
      if ( state != STATUS_COMPLETE) {
         state = STATUS_COMPLETE;
         endTime = System.currentTimeMillis();
      }
      return hits;
   }//-------------------------------------------------------------------------
   public synchronized void startSearchProcess() {
      // The base call does nothing; the idle check below is what keeps children from being started
      // twice.
      super.startSearchProcess();
      if ( state != STATUS_IDLE) {
         return;
      }
      Enumeration results = children.elements();
      while( results.hasMoreElements()) {
         ((SearchResult) results.nextElement()).startSearchProcess();
      }
      state = STATUS_SEARCHING;
      startTime = System.currentTimeMillis();
   }//-------------------------------------------------------------------------
   public synchronized boolean cancelSearchProcess() {
      super.cancelSearchProcess();
      Enumeration results = children.elements();
      while( results.hasMoreElements()) {
         ((SearchResult) results.nextElement()).cancelSearchProcess();
      }
      // Cancelling marks the composite complete whatever the children return, and always reports
      // success.
      state = STATUS_COMPLETE;
      endTime = System.currentTimeMillis();
      return true;
   }

}//=============================================================================
