/*
 * Phrase query whose terms are added one at a time after construction, with a frame that grows as
 * groups of terms are added. setFrame stores a base frame, and computeFrame adds extraFrames to it
 * unless the base is 0, which keeps the phrase exact. Each added term's root node is wired into
 * the collector inherited from PhraseQuery.
 */
package com.lanbera.quest.search;

import java.util.Vector;

class ExpandablePhraseQuery
   extends PhraseQuery {
      
   private Vector extraTerms = new Vector(10);
   private int baseFrame = 0;
   private int extraFrames = 0;
      
   ExpandablePhraseQuery( String field)
   {
      super();
      // The field may be null; the first term added then supplies it.
      setField( field);
   }//-------------------------------------------------------------------------
   ExpandablePhraseQuery() {
      this( null);
   }//-------------------------------------------------------------------------
   void addTerm( PhraseTerm term) {
      // terms is still null after the protected no-argument superclass constructor.
      if ( terms == null) {
         terms = new PhraseTerm[]{term};
      }
      else {
         PhraseTerm[] tmp = new PhraseTerm[ terms.length +1];
         System.arraycopy( terms, 0, tmp, 0, terms.length);
         tmp[ terms.length] = term;
         this.terms = tmp;            
      }
      if ( getField() == null) {
         // Only a null field is filled in, so the first term's field sticks and later terms do not
         // change it.
         setField( term.getField());
      }
      this.frame = computeFrame();
      // queue is the RequiredTermCollector created by the superclass constructor, with this query
      // as its handler.
      queue.addSource( term.getRootNode());
   }//-------------------------------------------------------------------------
   void addTerms( PhraseTerm[] newTerms) {
      for ( int i=0; i < newTerms.length; i++) {
         addTerm( newTerms[i]);
      }
      // widen the frame by the terms added beyond the first
      extraFrames += (newTerms.length -1);
      // Example: adding a group of three terms raises extraFrames by 2, so a base frame of 5
      // becomes 7; an empty group lowers extraFrames by one.
      frame = computeFrame();
   }//-------------------------------------------------------------------------
   int termCount() {
      if ( terms == null) {
         return 0;
      }
      return terms.length;
   }//-------------------------------------------------------------------------
   public void setFrame( int frame) {
      // The base frame is kept apart from frame so later addTerms calls can recompute from it.
      this.baseFrame = frame;
      this.frame = computeFrame();
   }//-------------------------------------------------------------------------
   int computeFrame() {
      // if frame == 0, this is a exact phrase, no frame adjustment.
      if ( baseFrame == 0) {
         return 0;
      }
      return baseFrame + extraFrames;
   }//=========================================================================
}//=============================================================================
