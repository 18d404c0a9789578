/*
 * Single query word with an optional index name. toString shows the raw term, adds the escaped
 * form when escaping changes it, and then adds the index.
 */
package com.lanbera.quest.query;

import com.lanbera.util.StringUtils;

public class QueryTerm
        implements QueryElement {

    private String term;
    private String index;

    public QueryTerm(String term) {
        this(term, null);
    }

    public QueryTerm(String term, String index) {
        this.term = term;
        this.index = index;
    }

    public String getTerm() {
        return term;
    }

    public void setIndex(String indexName) {
        index = indexName;
    }

    public String getIndex() {
        return index;
    }

    public String toString() {
        String unescapedString = term;
        String escapedString = StringUtils.escape(term);
        // The escaped form is shown only when StringUtils.escape returns something different from
        // the term itself.
        if (!escapedString.equals(term)) {
            unescapedString += "[unicode:" + escapedString + "]";
        }
        if (index != null) {
            unescapedString += "[@" + index + "]";
        }
        return unescapedString;
    }
}
