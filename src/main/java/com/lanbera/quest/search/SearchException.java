package com.lanbera.quest.search;

/**
 * SearchException is an specific kind of QuestException that is thrown by the
 * search engine. These error messages are localized. 
 */

public class SearchException
    extends FormattedSearchException
{
    /**
     * Create a SearchException by applying <code>key</code> to the resource bundle and
     * taking the obtained message as exception message.
     * @param key Provides the message and the optional parameters.
     */
    public SearchException(String key) {
    	// Only the key-only lookup is available here, so this exception carries no message
    	// parameters.
    	super(key);
    }
}
