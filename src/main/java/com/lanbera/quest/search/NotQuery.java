package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.util.ArrayEnumeration;

import java.util.Enumeration;

public class NotQuery extends QueryNode {
   
   SearchQuery operand;
   ResultSource queue;
   ResultQueue resultQueue;
   /**
    * Next document id to emit; ids start at 1.
    */
   long nextDocId = 1;
   long maxDocId;
   int pageSize;
   /**
    * Number of id ranges ended so far.
    */
   int batchCount = 0;
   
   // shared with the negated result queue
   AgentContext index;
   
   
   public NotQuery( SearchQuery operand) {
      this.operand = operand;
      // The operand's root is taken here and again in configure, after optimize may rebuild it.
      this.queue = this.operand.getRootNode();
      resultQueue = new NegatedResultQueue( this);
   }//-------------------------------------------------------------------------
   /**
    * Must run before results are read. pageSize must not be zero, since nextBatchEnd divides by
    * it.
    */
   void configure( AgentContext ctx, int pageSize) {
      index = ctx;
      queue = operand.getRootNode();
      this.pageSize = pageSize;
      maxDocId = index.getTimestamp();
   }//-------------------------------------------------------------------------
   /**
    * Exclusive end of the next batch; each call ends one range. Example: pageSize 100, the second
    * call and maxDocId 180 give min(181, 201) = 181.
    */
   long nextBatchEnd() {
      long currentBatch = ++batchCount * (long) pageSize;
      return Math.min( maxDocId + 1, currentBatch + 1);
   }//=========================================================================
   public Enumeration getChildren() {
      return new ArrayEnumeration( new Object[]{ operand});
   }//-------------------------------------------------------------------------
   public ResultSource getRootNode(){
      return resultQueue;
   }//-------------------------------------------------------------------------
   public boolean isEmpty() {
      return operand.isEmpty();
   }//-------------------------------------------------------------------------
   /**
    * NOT of a constant flips its value; isEmpty passes through unchanged.
    */
   public boolean isConstantTrue() {
      return !operand.isConstantTrue();
   }//-------------------------------------------------------------------------
   public String toString() {
      return new StringBuffer().append( "( NOT ").append( operand).
         append( " )").toString();
   }//-------------------------------------------------------------------------

}//=============================================================================
