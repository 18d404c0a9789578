/*
 * Runs one index search on its own thread and lets callers block until its hits arrive.
 * startSearchProcess moves the state from idle to searching, records the start time and starts a
 * SearchRunnable given this object; complete stores the hits, marks the search complete and wakes
 * the threads waiting in getHits. Every state change and the wait happen under this object's
 * monitor, so waiters see each update. Cancelling only raises a flag that the running search can
 * read through isCancelRequested.
 */
package com.lanbera.quest.search;

public class AsyncSearch extends CollectionSearch {
   
   private IndexSearchHandler source;
   private QueryProcessor result;
   private boolean cancelRequested = false;

   protected AsyncSearch( IndexSearchHandler source,
                          SearchRequest  options) {
      super( source.getReference(), options);
      this.source = source;
   }//-------------------------------------------------------------------------
   /**
    * Blocks until complete() sets STATUS_COMPLETE; interrupts are ignored and the wait resumes.
    * A search not yet started is started first.
    */
   public synchronized HitCollection getHits() {
      if ( state == STATUS_IDLE) {
         // Calling getHits on an idle search starts it, so callers need not call
         // startSearchProcess first.
         startSearchProcess();
      }
      while( state != STATUS_COMPLETE) { 
         try {
            wait();
         }
         catch( InterruptedException ignore) {
         }
      }
      return hits;
   }//---------------------------------------------------------------------------
   public synchronized void startSearchProcess() {
      // Calls after the first return here, so at most one search thread is ever started.
      if ( state != STATUS_IDLE) {
         return;
      }
      state = STATUS_SEARCHING;
      // getSearchTime measures elapsed time from this value.
      startTime = System.currentTimeMillis();
      new Thread( new SearchRunnable( this)).start();
   }//---------------------------------------------------------------------------
   protected synchronized void complete( HitCollection hits) {
      this.hits = hits;
      // A null result becomes an empty collection, so getHits never returns null once the search
      // is complete.
      if ( this.hits == null) {
         this.hits = new HitCollection();
      }
      state = STATUS_COMPLETE;
      endTime = System.currentTimeMillis();
      // If complete runs when startSearchProcess never set startTime, the search time comes out as
      // zero instead of endTime minus zero.
      if ( startTime == 0) {
         startTime = endTime;
      }
      // notifyAll wakes every thread blocked in getHits, not just one.
      notifyAll();
   }//---------------------------------------------------------------------------
   /**
    * Only a running search can be cancelled. This only sets a flag, read through
    * isCancelRequested; the state stays STATUS_SEARCHING until complete() runs.
    */
   public synchronized boolean cancelSearchProcess() { 
      if ( state != STATUS_SEARCHING) {
         return false;
      }
      cancelRequested = true;
      return true;   
   }//---------------------------------------------------------------------------
   protected synchronized boolean isCancelRequested() {
      return cancelRequested;
   }//---------------------------------------------------------------------------
   protected void setResult( QueryProcessor result) {
      this.result = result;
   }//---------------------------------------------------------------------------
   protected QueryProcessor getResult() {
      return result;
   }
   
   public SearchQuery getQuery() {
      // Until setResult has been called there is no processor, so there is no query to report.
      if ( result == null) {
         return null;
      }
      else return result.getQuery();
   }//---------------------------------------------------------------------------
   /**
    * Static accessor that gives code in this package the handler passed to the constructor.
    */
   static IndexSearchHandler getSource( AsyncSearch result)
   {
      return result.source;
   }

}//=============================================================================
