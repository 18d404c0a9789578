/*
 * Base implementation of SearchResult that holds the state, hits, messages, errors and timing of
 * one search over a named collection. Subclasses move state from STATUS_IDLE through
 * STATUS_SEARCHING to STATUS_COMPLETE and set startTime and endTime, and getSearchTime reads them
 * according to the current state. Messages and errors collect in vectors that are created on first
 * use, and the has and get methods report nothing until then. The search-control methods here do
 * no work and are left for subclasses to override.
 */
package com.lanbera.quest.search;

import java.util.Enumeration;
import java.util.Vector;

/**
* Generic superclass for CollectionSearch implementations.
*/
public class CollectionSearch implements SearchResult {
   
   /** search state: one of SearchResult.STATUS_IDLE, STATUS_SEARCHING, STATUS_COMPLETE */
   protected int state = STATUS_IDLE;
   
   /** search ID */
   protected long searchId = 0;
   
   /**
    * Data collection to which search is applied
    */
   protected String collectionReference;
   /**
    * Kept as given; the constructor reads only the maximum hit count from it.
    */
   protected SearchRequest options;
   
   protected HitCollection hits;
   protected Vector messages;
   protected Vector errors;
   /**
    * Copied once from options, so setMaxHits changes this copy and not the request.
    */
   protected int maxHits;

   /**
    * Stays 0 until a subclass records the start.
    */
   protected long startTime;
   protected long endTime;
   
   public CollectionSearch( String collectionReference,
                            SearchRequest  options) {
      this.collectionReference = collectionReference;
      this.options = options;
      // options must not be null, since getMaxHits is called on it immediately.
      this.maxHits = options.getMaxHits();
   }//-------------------------------------------------------------------------
   public String getCollectionReference() {
      return collectionReference;
   }//-------------------------------------------------------------------------
   protected void setCollectionReference( String reference) {
      collectionReference = reference;
   }//-------------------------------------------------------------------------
   public synchronized int getStatus() {
      return state;
   }//-------------------------------------------------------------------------
   public synchronized HitCollection getHits() {
      // Created on demand, so callers receive an empty collection rather than null.
      if ( hits == null) {
        hits = new HitCollection();
      }
      return hits;
   }//-------------------------------------------------------------------------
   public synchronized void addMessage( String message) {
      // The vector is created on the first message, so hasMessages stays false until then.
      if ( messages == null) {
         messages = new Vector(5);
      }
      messages.addElement( message);
   }//-------------------------------------------------------------------------
   protected synchronized void addMessages( Vector messages) {
      // Delegates to the Enumeration overload, which creates the vector if needed.
      addMessages( messages.elements());
   }//-------------------------------------------------------------------------
   protected synchronized void addMessages( Enumeration messages) {
      if ( this.messages == null)
      {
         this.messages = new Vector(5);
      }
      // The enumeration is drained completely and cannot be reused by the caller.
      while( messages.hasMoreElements()) {
         this.messages.addElement( messages.nextElement());
      }
   }//-------------------------------------------------------------------------
   public synchronized void addError( Throwable error) {
      if ( errors == null)
      {
         errors = new Vector(5);
      }
      errors.addElement( error);
   }//-------------------------------------------------------------------------
   protected synchronized void addErrors( Vector errors) {
      addErrors( errors.elements());
   }//-------------------------------------------------------------------------
   protected synchronized void addErrors( Enumeration errors) {
      if ( this.errors == null)
      {
         this.errors = new Vector(5);
      }
      while( errors.hasMoreElements()) {
         this.errors.addElement( errors.nextElement());
      }
   }//-------------------------------------------------------------------------
   public synchronized boolean hasMessages() {
      // Tests whether the vector exists, not its size: passing an empty Vector to addMessages
      // still makes this return true with no elements.
      return messages != null;
   }//-------------------------------------------------------------------------
   public synchronized Enumeration getMessages() {
      if ( hasMessages()) {
         return  messages.elements();
      }
      else {
         // Null rather than an empty enumeration is returned when no message was ever added, so
         // callers check hasMessages first.
         return null;
      }
   }//-------------------------------------------------------------------------
   public synchronized boolean hasErrors() {
      // As with messages, true once the vector exists, even if it holds no errors.
      return (errors != null);
   }//-------------------------------------------------------------------------
   public synchronized Enumeration getErrors() {
      if ( hasErrors()) {
         return  errors.elements();
      }
      else  {
         // Null when no error was recorded; callers check hasErrors first.
         return null;
      }
   }//=========================================================================
   public  void startSearchProcess() {
      // Does nothing here; subclasses override it to start their search.
      return;
   }//-------------------------------------------------------------------------
   public boolean cancelSearchProcess() {
      // Reports success without doing anything.
      return true;
   }//-------------------------------------------------------------------------
   public void setMaxHits( int maxHits) {
      this.maxHits = maxHits;
   }//-------------------------------------------------------------------------
   public int getMaxHits() {
      return maxHits;
   }//-------------------------------------------------------------------------
   public void setSearchId( long searchId) {
      this.searchId = searchId;
   }//-------------------------------------------------------------------------
   public long getID() {
      return searchId;
   }//-------------------------------------------------------------------------
   public synchronized long  getSearchTime() {
      // Result depends on state: idle gives 0, searching gives the time elapsed so far, and any
      // other state gives endTime minus startTime. Example: started at 1000 and read at 1250 while
      // searching, it returns 250.
      switch( state) {
      case STATUS_IDLE:
         return 0;
      case STATUS_SEARCHING:
         return (System.currentTimeMillis() - startTime);
      // The default branch covers STATUS_COMPLETE and any other state value.
      default:
         return (endTime - startTime);
      }
   }

}//=============================================================================
