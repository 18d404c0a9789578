/*
 * Blocking first-in first-out queue of SearchHits shared between code that adds results and a
 * reader that peeks or takes them. Both sides synchronize on the queue, and each add calls
 * notifyAll so a reader waiting in awaitResult wakes. Subclasses override awaitResult to produce
 * results on demand instead of waiting.
 */
package com.lanbera.quest.search;

import java.util.Enumeration;
import java.util.Vector;

/**
* Blocking queue of search results produced by a query node.
*/
    class ResultQueue
          implements ResultSource {
        
        private Vector results;
        
        ResultQueue()
        {
            results = new Vector();
        }//-------------------------------------------------------------------------
        synchronized void addResult( SearchHit result)
        {
            results.addElement( result);
            // notifyAll wakes every waiting reader after each addition.
            notifyAll();
        }//-------------------------------------------------------------------------
        synchronized void addResults( Enumeration e) {
           while ( e.hasMoreElements()) {
              results.addElement( e.nextElement());
           }
           notifyAll();
        }//-------------------------------------------------------------------------
        synchronized int size() {
           return results.size();
        }//-------------------------------------------------------------------------
        protected synchronized void awaitResult() {
           // The size is rechecked after every wakeup; interrupts are swallowed and the reader
           // keeps waiting.
           while( results.size() == 0) {
           try {
              wait();
           }
           catch( InterruptedException ignore) {}
           }
        }//-------------------------------------------------------------------------
        public synchronized SearchHit peek() {
           awaitResult();
           // peek leaves the hit at the front for the next take.
           return (SearchHit)results.firstElement();
        }//-------------------------------------------------------------------------
        public synchronized SearchHit take() {
           awaitResult();
           SearchHit result = (SearchHit)results.firstElement();
           // Removing from the front gives first-in first-out order.
           results.removeElementAt(0);
            return result;
        }//=========================================================================
    }//=============================================================================
