/*
 * A search query that also names the field it targets.
 */
package com.lanbera.quest.search;

public interface FieldQuery
   extends SearchQuery {
    
    String getField();
}
