/*
 * Common type for query parts that carry an optional index name.
 */
package com.lanbera.quest.query;

import java.io.Serializable;

public interface QueryElement
        extends Serializable {
    public void setIndex(String indexName);

    public String getIndex();
}
