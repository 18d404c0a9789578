/*
 * Query error type. Each constructor passes its message and any argument or arguments unchanged to
 * FormattedSearchException.
 */
package com.lanbera.quest.query;

import com.lanbera.quest.search.FormattedSearchException;

public class QueryException
        extends FormattedSearchException {

    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, String argument) {
        super(message, argument);
    }

    public QueryException(String message, Object[] arguments) {
        super(message, arguments);
    }
}
