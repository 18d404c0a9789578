/*
 * Matches a phrase by requiring every term and then checking where the terms sit in each candidate
 * document. A RequiredTermCollector joins the terms' result sources and has this query registered
 * as its DuplicateHandler; resolve keeps or drops each candidate using the document's serialized
 * position data, stored under the field name with "$ser" appended. A frame of 0 asks
 * SequenceMatcher for an exact sequence and rejects documents without one, while a positive frame
 * lets AssignmentOptimizer measure how close the terms lie and raise the rank accordingly.
 * optimize removes constant terms and can turn the whole query into a constant.
 */
package com.lanbera.quest.search;

import com.lanbera.storage.Codec;
import com.lanbera.quest.QuestException;
import com.lanbera.util.ArrayEnumeration;
import com.lanbera.util.IntList;
import com.lanbera.util.SinkLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PhraseQuery
      extends QueryNode
      implements DuplicateHandler {
   
   private String field;
   /**
    * Kept in step with field by setField.
    */
   private String binaryField;
   protected PhraseTerm[] terms;
   protected int frame;
   protected CompositeResultSource queue;
   
   /**
    * Hits are pushed into and awaited from this filter under the slot number held in filterId.
    */
   protected ResultPipe filter;
   protected int filterId;
   private boolean ordered = false;
   /**
    * Set by optimize when every term is constant; constantValue then holds the result.
    */
   protected boolean constant = false;
   protected boolean constantValue = false;
   protected boolean singleTerm = false;
   
   public PhraseQuery( PhraseTerm[] terms) {
      this( terms, "body");
   }

   public PhraseQuery( PhraseTerm[] terms, String field) {
      this.terms = terms;
      // The frame defaults to the number of terms; three terms give frame 3.
      this.frame = terms.length;
      setField( field);
      // The collector is sized to the terms, with one source slot per term in order.
      queue = new RequiredTermCollector( terms.length);
      for( int i=0; i < terms.length; i++) {
         queue.setSource( i, terms[i].getRootNode());
      }
      queue.setHandler( this);
   }//-------------------------------------------------------------------------
   protected PhraseQuery() {
      this.queue = new RequiredTermCollector();
      queue.setHandler( this);
   }//-------------------------------------------------------------------------
   public void setOrdered( boolean enabled) {
      ordered = enabled;
   }//-------------------------------------------------------------------------
   public boolean isOrdered() {
      return ordered;
   }//-------------------------------------------------------------------------
   protected void setField( String field) {
      this.field = field;
      // The serialized-positions name is derived here so that it always changes together with
      // field.
      this.binaryField = this.field + "$ser";
   }//=========================================================================
   /**
    * Checks a candidate result against the phrase; returns the result to
    * keep it or <code>null</code> to drop it.
    */
   public SearchHit resolve( SearchHit result) {
      // Without a filter, or with a single term, there is nothing to check and every candidate is
      // kept.
      if ( (filter == null) || singleTerm) {
         return result;
      }
      // A constant phrase keeps every candidate or none, according to constantValue.
      if ( constant) {
         if ( constantValue) {
            return result;
         }
         else {
            return null;
         }
      }
      // When waitFor reports false the candidate is kept without a position check.
      if ( !filter.waitFor( filterId, result)) {
         return result;
      }
      try {
         if ( applyBinaryScore( result)) {
            return result;
         }
         else {
            return null;
         }
      }
      catch( Exception ex) {
         // A failure while reading or scoring is logged and the candidate is then dropped.
         SinkLog.logError( ex);
      }
      
      return null;
      
   }//-------------------------------------------------------------------------
   public void discard( SearchHit result)
   {
      if ( filter != null) {
         // Discarded hits go to the filter under this query's slot.
         filter.push( filterId, result);
      }
   }//-------------------------------------------------------------------------
   void setFilter( ResultPipe filter) { 
      this.filter = filter;
      if ( filter != null) {
         // A slot is taken only for a non-null filter; a null filter leaves filterId unchanged.
         filterId = this.filter.addSlot();
      }
   }//-------------------------------------------------------------------------
   boolean applyBinaryScore( SearchHit result)
   throws IOException, QuestException
   {
      byte[] binary = result.getResource().getBinary( binaryField);
      if ( binary == null) {
         // A document with no serialized position data is kept with its rank unchanged.
         return true;
      }
      // This local value is the match result, -1 when there is no match, and shadows the frame
      // field.
      int frame = computeBinaryScore( binary);
      if ( this.frame == 0) {
         // exact phrase: results without a match are rejected
         if ( frame >= 0) {
            // An exact match doubles the rank.
            result.setRank( (float) (result.getRank() * 2.0));
         }
         else {
            return false;
         }
      }
      else {
         double rank = result.getRank();
         double  bonus = 0;
         if ( frame >= 0) {
            // Example: a result of 10 gives a bonus of 0.7, so a rank of 2.0 becomes 3.4; a result
            // of 34 or more, or no match, gives no bonus and the result is still kept.
            bonus = 1.0 - (frame * 0.03);
         }
         if ( bonus < 0) {
            bonus = 0;
         }
         result.setRank( (float)(rank * (1.0 + bonus)));
      }
      return true;
   }//-------------------------------------------------------------------------
   private int computeBinaryScore( byte[] binary)
   throws QuestException, IOException
   {
      if ( frame == 0) {
         // For an exact phrase the score is 0 on a match and -1 otherwise.
         return new SequenceMatcher( terms, binary).findMatch() ? 0 : -1;
      }
      IntList offsets = new IntList();
      ByteArrayInputStream bis = new ByteArrayInputStream( binary);
      DataInputStream dis = new DataInputStream( bis);
      // The data is read as variable-length longs until the stream is exhausted, each narrowed to
      // int.
      while( bis.available() > 0) {
         offsets.add( (int) Codec.readVarLong( dis));
      }
      return new AssignmentOptimizer( terms, offsets, frame).solve();
   }//-------------------------------------------------------------------------
   public void optimize() {
      super.optimize();
      Vector validTerms = new Vector(10);
      boolean hasEmpty = false;
      boolean allConstantsTrue = true;
      for ( int i=0; i < terms.length; i++) {
         // Constant terms are set apart, and allConstantsTrue is the AND of their values.
         if ( terms[i].isEmpty()) {
            hasEmpty = true;
            allConstantsTrue &= terms[i].isConstantTrue();
         }
         else {
            validTerms.addElement( terms[i]);
         }
      }
      if ( hasEmpty) {
         // When every term is constant the phrase becomes a constant equal to the AND of their
         // values.
         if ( validTerms.size() == 0) {
            constant = true;
            constantValue = allConstantsTrue;
         }
         else {
            // widen the frame by the number of removed empty terms
            int diff = terms.length - validTerms.size();
            // terms still has its old length here. Example: four terms with frame 6 and two of
            // them removed give max(8, 4) = 8; four terms with frame 0 and one removed give max(1,
            // 4) = 4.
            this.frame = Math.max( frame + diff, terms.length);
            this.terms = new PhraseTerm[ validTerms.size()];
            validTerms.copyInto( terms);
            // The collector is rebuilt over only the remaining terms, and this query is registered
            // on the new one again.
            queue = new RequiredTermCollector( terms.length);
            for( int i=0; i < terms.length; i++) {
               queue.setSource( i, terms[i].getRootNode());
            }
            queue.setHandler( this);
         }
         
      }
      // Checked after removal, so a phrase reduced to one live term skips the position check in
      // resolve.
      if ( terms.length == 1) {
         singleTerm = true;   
      }
   }//-------------------------------------------------------------------------        
   /**
    * Returns true if this <code>PhraseQuery</code> only has one term.
    */   
   boolean isSingleTerm() {
      return singleTerm;
   }//-------------------------------------------------------------------------
   public void setFrame( int newFrame) {
      // Setting 0 makes later checks require an exact sequence.
      this.frame = newFrame;
   }//-------------------------------------------------------------------------
   public int getFrame() {
      return this.frame;
   }//-------------------------------------------------------------------------

   public Enumeration getChildren() {
      return new ArrayEnumeration( terms);
   }//-------------------------------------------------------------------------
   public ResultSource getRootNode() {
      return queue;
   }//-------------------------------------------------------------------------
   public boolean isEmpty() {
      return constant;
   }//-------------------------------------------------------------------------
   public boolean isConstantTrue() {
      return constantValue;
   }//-------------------------------------------------------------------------
   public String getField() {
      return field;
   }//-------------------------------------------------------------------------
   public String toString() {
      StringBuffer buf = new StringBuffer();
      // A constant phrase is printed as its value instead of its terms.
      if ( !constant) {
         buf.append( "[phrase=\"");
         for ( int i=0; i < terms.length; i++) {
            if ( i > 0) {
               buf.append(",");
            }
            buf.append( terms[i].describe( false));
         }
         buf.append( "\";");
         buf.append( "field=").append( field);
         buf.append( ";frame=").append( frame);
         buf.append( ']');
      }
      else {
         buf.append( "[phrase=const:").append( constantValue);
         buf.append( ']');
      }
      return buf.toString();
   }//-------------------------------------------------------------------------

}//=============================================================================
