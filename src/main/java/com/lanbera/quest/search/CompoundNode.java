/*
 * Base for Boolean query nodes that combine several sub-queries through one CompositeResultSource.
 * Subclasses choose the collector through createQueue, and the root node of every non-empty
 * operand is added to it as a source, while empty (constant) operands stay in the operand array
 * but feed nothing. setOperands discards the old collector and builds a new one, which is how
 * subclasses replace their operands during optimize. isEmpty and isConstantTrue pass through to
 * the operand when there is exactly one and are false otherwise.
 */
package com.lanbera.quest.search;

import com.lanbera.util.ArrayEnumeration;

import java.util.Enumeration;

abstract class CompoundNode extends QueryNode {
   
   protected SearchQuery[] operands;
   protected CompositeResultSource queue;
   
   public CompoundNode( SearchQuery[] operands) {
      setOperands( operands);
   }//-------------------------------------------------------------------------
   public CompoundNode( SearchQuery o1) {
      // The collector must exist before the operand is added, since addToQueue writes into it.
      queue = createQueue();
      addOperand( o1);
   }//-------------------------------------------------------------------------
   private boolean addToQueue( SearchQuery operand) {
     // A constant operand contributes no source; the false it returns is ignored by both callers.
     if ( operand.isEmpty()) {
        return false;
     }
     else {
        queue.addSource( operand.getRootNode());
     }
     return true;
   }//-------------------------------------------------------------------------
   protected void setOperands( SearchQuery[] operands) {
      this.operands = operands;
      // A fresh collector is created so that sources from the previous operands are dropped.
      queue = createQueue();
      for ( int i=0; i < operands.length; i++) {
         addToQueue( operands[i]);
      }
   }//-------------------------------------------------------------------------
   protected abstract CompositeResultSource createQueue();
   /**
    * Adds another query term to this Boolean query.
    *
    * @param operand SearchQuery to add to this query
    * @return number of component queries in this query
    */
   public int addOperand( SearchQuery operand) {
      // Only the single-operand constructor reaches here with a null array; the array constructor
      // goes through setOperands.
      if ( operands == null) {
         operands = new SearchQuery[]{ operand};
      }
      else {
         // grow array
         SearchQuery[] tmp = new SearchQuery[ operands.length+1];
         // Each addition copies the whole array into one a single element longer.
         System.arraycopy( operands,0, tmp, 0, operands.length);
         tmp[ tmp.length-1] = operand;
         operands = tmp;
      }
      addToQueue( operand);
      return operands.length;
   }//-------------------------------------------------------------------------
   public ResultSource getRootNode() {
      return queue;
   }//-------------------------------------------------------------------------
   public boolean isEmpty() {
     // With one operand the node acts as that operand; with two or more, or none, it is never
     // reported empty, even when every operand is constant.
     if ( operands.length == 1) {
         return operands[0].isEmpty();
     }
     else {
        return false;
     }
   }//-------------------------------------------------------------------------
   public boolean isConstantTrue() {
      if ( operands.length == 1) {
         return operands[0].isConstantTrue();
      }
      else {
         return false;
      }      
   }//-------------------------------------------------------------------------
   public Enumeration getChildren() {
      return new ArrayEnumeration( operands);
   }//-------------------------------------------------------------------------
   protected String formatOperands( String opLabel) {
      // Example: operands a and b with the label AND give "( a AND b )".
      StringBuffer buf = new StringBuffer("(");
      for ( int i=0; i < operands.length; i++) {
         if ( i > 0) {
            buf.append( ' ').append( opLabel);
         }
         buf.append( ' ').append( operands[i]);
      }
      buf.append( " )");
      return buf.toString();
   }//========================================================================
}//=============================================================================
