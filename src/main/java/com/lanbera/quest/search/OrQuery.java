package com.lanbera.quest.search;

import java.util.Vector;

/**
 * ORs terms together into a Boolean query.
 */
public class OrQuery extends CompoundNode {
   
/**
 * Constructor used when building OrQuery with fixed
 * set of operands.
 */   
   public OrQuery( SearchQuery[] operands) {
      super( operands);
   }//-------------------------------------------------------------------------
/**
 * Convenience constructor for when this <code>OrQuery</code> has one term.
 */   
   public OrQuery( SearchQuery o1) {
      super( o1);
   }//-------------------------------------------------------------------------
/**
 * Convenience constructor for building <code>OrQuery</code>s with two terms.
 *
 * @param o1 first query operand
 * @param o2 second query operand
 */   
   public OrQuery( SearchQuery o1, SearchQuery o2) {
      super( o1);
      addOperand( o2);
   }//=========================================================================
   protected CompositeResultSource createQueue() {
         // An OR is collected with an OptionalTermCollector.
         return new OptionalTermCollector();
   }//-------------------------------------------------------------------------
   /**
    * Simplifies this query by collapsing any empty component queries. If any
    * component query evaluates true then this query also evaluates true,
    * otherwise empty components can be retracted from this query without 
    * affecting this query's evaluation result.
    */
   public void optimize() {
      // Children are optimized first, so their constant state is final before this scan.
      super.optimize();
      SearchQuery[] kept = operands;
      Vector filtered = new Vector(10);
      for ( int i=0; i < kept.length; i++) {
         // An empty operand is a constant. A false one is dropped; a true one reduces the whole OR
         // to that single operand.
         if ( kept[i].isEmpty()) {
            if (kept[i].isConstantTrue()) { // true: discard entire OR
               setOperands( new SearchQuery[] { kept[i]});
               filtered = null;
               break;
            }
         }
         else {
            filtered.addElement( kept[i]);
         }
      }
      if ( filtered != null) {
         // no true constant found: keep only the non-empty sub-queries
         SearchQuery[] filteredQueries = new SearchQuery[ filtered.size()];
         filtered.copyInto( filteredQueries);
         // setOperands also rebuilds the queue from the kept operands.
         setOperands( filteredQueries);
      }
   }//-------------------------------------------------------------------------
   public String toString() {
      return super.formatOperands( "OR");
   }//=========================================================================
}//=============================================================================
