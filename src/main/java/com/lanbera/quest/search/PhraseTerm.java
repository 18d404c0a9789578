package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.DataValue;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.ResourceInfo;
import com.lanbera.quest.index.PositionEntry;
import com.lanbera.quest.index.SectionHeader;

import java.util.Enumeration;

/**
 * Term representation used in a query term expression tree.
 */
public class PhraseTerm extends QueryNode implements FieldQuery
{
   
   /** Lowest position seen so far. */
   protected int minPosition = Integer.MAX_VALUE;
   
   /** Highest position seen so far. */
   protected int maxPosition = -1;
   
   /** Name of indexed term field to search */ 
   protected String fieldName;
   
   protected AgentContext index;
   /**
    * Entry for this term's field, read once at construction and used for scoring.
    */
   protected ResourceInfo termInfo;
   
   protected DataValue evaluator;
   protected SearchSource source;
   protected ResultQueue resultQueue;

   /**
    * Constructs a term for the given <code>SearchSource</code> and field,
    * using the evaluator created by the source.
    */
   public PhraseTerm(SearchSource source, String fieldName, AgentContext ctx)
   throws QuestException {
      this.source = source;
      this.fieldName = fieldName;
      index = ctx;
      // Throws QuestException if the source cannot build an evaluator; the queue is created only
      // after that succeeds.
      evaluator = source.createEvaluator();
      termInfo = index.getEntry(this.fieldName);
      initResultQueue();
   }//--------------------------------------------------------------------------
   public String getField() {
      return fieldName;
   }
   /**
    * Ranked sources get a RankedResultQueue, which holds results and releases them sorted at each
    * marker. Other sources pass results straight through.
    */
   protected void initResultQueue() {
      if (source.isRanked()) {
         resultQueue = new RankedResultQueue();
      }
      else {
         resultQueue = new ResultQueue();
      }
   }//-------------------------------------------------------------------------
 
   public int evaluate( Object obj) {
      return evaluator.compareValue( obj);
   }//-------------------------------------------------------------------------
   
   /**
    * Widens the known position range of this term's results to include
    * the given position.
    */
   void updatePositionRange( int i) {
      // The range starts at MAX_VALUE and -1, so the first call sets both ends. containsPosition
      // is false until then.
      if ( i < minPosition) {
         minPosition = i;
      }
      if ( i > maxPosition) {
         maxPosition = i;
      }
   }//-------------------------------------------------------------------------
   boolean containsPosition( int pos) {
      if ( (minPosition <= pos) && (pos <= maxPosition)) {
         return true;
      }
      else {
         return false;
      }
   }//-------------------------------------------------------------------------
   DataValue getEvaluator() {
      return evaluator;
   }//-------------------------------------------------------------------------
   void addMatch(SectionHeader header, PositionEntry match)
   {
      // The range records the header count, the term's ordinal, which is what the field's "$ser"
      // word lists hold; the match's own position is the document id.
      updatePositionRange( header.getCount());
      SearchHit result = new SearchHit( match, index);
      // Rank comes from Scoring.computeWeight with the field entry read at construction.
      result.setRank( Scoring.computeWeight( match, header, termInfo, index));
      resultQueue.addResult( result);
   }//-------------------------------------------------------------------------
   /**
    * Only END_MARKER and SKIP_MARKER are accepted, and any other result throws
    * IllegalArgumentException. Real matches go through addMatch.
    */
   void addResult(SearchHit result) {
      if ((result == SearchHit.END_MARKER) ||
          (result == SearchHit.SKIP_MARKER)) {
         resultQueue.addResult(result);
      }
      else {
         throw new IllegalArgumentException();
      }
   }//=========================================================================
   public Enumeration getChildren(){
      return null; // no subexpressions
   }//---------------------------------------------------------------------------
   public ResultSource getRootNode() {
      return resultQueue;
   }//---------------------------------------------------------------------------
   /**
    * Describes this term, prefixed with its field when requested and the
    * field is not the default one.
    */
   protected String describe( boolean showField) {
      String desc = null;
      // The field is shown only when requested and not "body", for example "title=foo".
      if ( showField && !"body".equals(fieldName)) {
         desc = fieldName + "=" + evaluator.toString();
      }
      else {
         desc = evaluator.toString();
      }
      // Constant terms get a suffix such as "[const:true]".
      if ( isEmpty()) {
         desc += "[const:" + isConstantTrue() + "]";   
      }
      return desc;
   }//-------------------------------------------------------------------------
   /**
    * Returns underlying <code>SearchSource</code> value.
    */
   public SearchSource getSource() {
      return source;
   }//-------------------------------------------------------------------------
   /**
    * A constant source makes the term empty; isConstantTrue gives its value.
    */
   public boolean isEmpty() {
      return source.isConstant();
   }//-------------------------------------------------------------------------
   public boolean isConstantTrue() {
      return source.isConstantTrue();
   }//-------------------------------------------------------------------------
   public String toString() {
      return describe( true);
   }//=========================================================================




}//=============================================================================
