/*
 * Query exception that passes its message, and optionally a values string, to
 * FormattedSearchException.
 */
package com.lanbera.quest.search;

public class QueryException extends FormattedSearchException {
   
   public QueryException( String message) {
      super( message);
   }//-------------------------------------------------------------------------
   public QueryException( String message, String values) {
      super( message, values);
   }

}//=============================================================================
