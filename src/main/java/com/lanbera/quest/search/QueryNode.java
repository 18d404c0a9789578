/*
 * Base for nodes of a query tree. optimize walks the children depth-first, optimizing every
 * QueryNode child; subclasses override it to simplify themselves after calling this version.
 */
package com.lanbera.quest.search;

import java.util.Enumeration;

public abstract class QueryNode implements SearchQuery {
   
   public abstract Enumeration getChildren();
   public abstract ResultSource getRootNode();
   public abstract boolean isEmpty();
   public abstract boolean isConstantTrue();

   public void optimize() {
      Enumeration children = getChildren();
      // Leaf nodes return null children, so optimizing them stops here.
      if ( children == null) return;
      while( children.hasMoreElements()) {
         Object node = children.nextElement();
         // Children that are not QueryNodes are left untouched.
         if ( node instanceof QueryNode) {
            ((QueryNode) node).optimize();
         }
      }
   }//-------------------------------------------------------------------------
   
   
}//=============================================================================
