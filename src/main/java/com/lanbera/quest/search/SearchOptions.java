/*
 * Mutable holder of the parameters of one search request, with defaults of 100 maximum hits,
 * "body" as the default index field, query expansion enabled and a collection index of -1. Each
 * getter returns what its matching setter last stored; only the string constructor presets the
 * query string.
 */
package com.lanbera.quest.search;

import com.lanbera.quest.query.QueryElement;

/**
* Basic implementation of SearchRequest.
* For each parameter, implements both get and set access methods.
*/
public class SearchOptions implements SearchRequest { 
   
   /**
    * Stays -1 until setCollectionIndex is called.
    */
   private int collectionIndex = -1;
   private String collectionReference;
   /**
    * The statement and the query string are stored separately; setting one does not update the
    * other.
    */
   private QueryElement queryStatement;
   private String queryString;
   /**
    * CollectionSearch copies this value when it is constructed, so a later change does not reach a
    * search already created.
    */
   private int maxHits = 100;
   /**
    * The same field name PhraseQuery uses when it is given no field.
    */
   private String defaultIndexField = "body";
   private boolean queryExpansionEnabled = true;
   
   
   public SearchOptions() {
   }//-------------------------------------------------------------------------
   public SearchOptions( String query)
   {
      queryString = query;
   }//-------------------------------------------------------------------------
   public String toString() {
      // Returns the raw query string, or null when none was set.
      return queryString;
   }//-------------------------------------------------------------------------
   public int getCollectionIndex() {
      return collectionIndex;
   }//-------------------------------------------------------------------------
   public void setCollectionIndex( int index) {
      this.collectionIndex = index;
   }//-------------------------------------------------------------------------
   public String getCollectionReference() {
      return collectionReference;
   }//-------------------------------------------------------------------------
   public void setCollectionReference( String ref)
   {
      collectionReference = ref;
   }//-------------------------------------------------------------------------
   public QueryElement getQueryStatement() {
      return queryStatement;
   }//-------------------------------------------------------------------------
   public void setQueryStatement( QueryElement statement) {
      queryStatement = statement;
   }//-------------------------------------------------------------------------
   public String getQueryString() {
      return queryString;
   }//-------------------------------------------------------------------------
   public void setQueryString( String query) {
      this.queryString = query;
   }//-------------------------------------------------------------------------
   public void setDefaultIndexField( String defaultfield) {
      defaultIndexField = defaultfield;
   }//-------------------------------------------------------------------------
   public String getDefaultIndexField() {
      return defaultIndexField;
   }//-------------------------------------------------------------------------
   public int getMaxHits() {
      return maxHits;
   }//-------------------------------------------------------------------------
   public void setMaxHits( int maxHits) {
      this.maxHits = maxHits;
   }//-------------------------------------------------------------------------
   public void setQueryExpansionEnabled( boolean state) {
      queryExpansionEnabled = state;
   }//-------------------------------------------------------------------------
   public boolean isQueryExpansionEnabled() {
      return queryExpansionEnabled;
   }

}//=============================================================================
