package com.lanbera.quest.search;

import java.util.Vector;

/**
 * ANDs terms together into a Boolean query.
 */
public class AndQuery extends CompoundNode {
   
   public AndQuery( SearchQuery[] operands) {
      super( operands);
   }
/**
 * Convenience constructor for when this <code>AndQuery</code> has one term.
 */   
   public AndQuery( SearchQuery o1) {
      super( o1);
   }
/**
 * Convenience constructor for building <code>AndQuery</code>s with two terms.
 *
 * @param o1 first operand 
 * @param o2 second operand
 */   
   public AndQuery( SearchQuery o1, SearchQuery o2) {
      super( o1);
      addOperand( o2);
   }//=========================================================================
   /**
    * An AND is collected with a RequiredTermCollector.
    */
   protected CompositeResultSource createQueue() {
      return new RequiredTermCollector();
   }//-------------------------------------------------------------------------
   /**
    * <code>AndQuery.optimize</code> simplifies this query by
    * collapsing any empty component queries. If any component query evaluates false then
    * this query will also evaluate to false, otherwise any empty component queries can be
    * retracted from this query without affecting the results.
    */
   public void optimize() {
      // Children are optimized first, so their isEmpty and isConstantTrue reflect constants found
      // below them.
      super.optimize();
      SearchQuery[] kept = operands;
      Vector filtered = new Vector(10);
      for ( int i=0; i < kept.length; i++) {
         // An empty operand is a constant. A true one is dropped; a false one reduces the whole
         // AND to that single operand.
         if ( kept[i].isEmpty()) {
            if ( !kept[i].isConstantTrue()) {
               // false: discard entire AND
               setOperands( new SearchQuery[]{kept[i]});
               filtered = null;
               break;
            }
         }
         else {
            filtered.addElement( kept[i]);
         }
      }
      if ( filtered != null) {
         // no false constant found: keep only the non-empty sub-queries
         SearchQuery[] filteredQueries = new SearchQuery[ filtered.size()];
         filtered.copyInto( filteredQueries);
         // setOperands also rebuilds the queue from the kept operands.
         setOperands( filteredQueries);
      }
   }//-------------------------------------------------------------------------
   public String toString() {
      return super.formatOperands( "AND");
   }//=========================================================================
}//=============================================================================
