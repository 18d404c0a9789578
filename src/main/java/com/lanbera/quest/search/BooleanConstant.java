package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;

import java.util.Enumeration;

/**
 * A query with a fixed truth value: isEmpty is always true, and isConstantTrue returns the value
 * itself.
 */
public class BooleanConstant extends QueryNode {
   
   private boolean value;
   private ResultQueue queue;
   
   // read by CountingResultQueue through the static access methods
   private long maxDocId;
   private int pageSize;
   private AgentContext index;
   
   public BooleanConstant( boolean value) {
      this.value = value;
      // The queue reads the page size and maximum document id, which only configure sets.
      // configure must therefore run before results are read.
      queue = new CountingResultQueue( this);
   }//---------------------------------------------------------------------------
   void configure(AgentContext index, int pageSize) {
      this.index = index;
      this.pageSize = pageSize;
      // The index timestamp serves as the highest document id generated.
      maxDocId = index.getTimestamp();
   }//---------------------------------------------------------------------------
   /**
    * Returns Enumeration of source or component queries for this query.
    * <code>BooleanConstant</code> returns <code>null</code>.
    */
   public Enumeration getChildren() {
      return null;
   }//---------------------------------------------------------------------------
   public ResultSource getRootNode() {
      return queue;
   }//---------------------------------------------------------------------------
   /**
    * All BooleanConstants are empty  (always return empty or constant set).
    */
   public boolean isEmpty() {
      return true;
   }//---------------------------------------------------------------------------
   /**
    * Returns underlying value.
    */
   public boolean isConstantTrue() {
      return value;
   }//---------------------------------------------------------------------------
   public String toString() {
      return "const:" + value;
   }//=========================================================================
   /**
    * Package accessors used by CountingResultQueue.
    */
   static int getPageSize( BooleanConstant term) {
      return term.pageSize;
   }//---------------------------------------------------------------------------
   static long getMaxDocId( BooleanConstant term) {
      return term.maxDocId;
   }//---------------------------------------------------------------------------
   static boolean getValue( BooleanConstant term) {
      return term.value;
   }//---------------------------------------------------------------------------
   static AgentContext getIndex( BooleanConstant term) {
      return term.index;
   }
   

}//=============================================================================
