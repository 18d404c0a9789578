package com.lanbera.quest.search;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.util.SearchMessages;

/**
 * SearchException is an specific kind of QuestException that is thrown by the
 * search engine. These error messages are localized. 
 */

public class FormattedSearchException
    extends QuestException
{
    /**
     * Create a SearchException by applying <code>key</code> to the resource bundle and
     * taking the obtained message as exception message.
     * @param key Provides the message and the optional parameters.
     */
    public FormattedSearchException(String key) {
        // The message is resolved when the exception is built; the key itself is not kept.
        super(SearchMessages.getMessage(key));
    }
    /**
     * Create a SearchException by applying <code>key</code> to the resource bundle and
     * taking the obtained message as exception message.
     * @param key Provides the message template.
     * @param parameter Provides the single message parameter.
     */
    public FormattedSearchException(String key, String parameter) {
        // The single parameter is wrapped in a one-element array, the same form the array
        // constructor passes on.
        super(SearchMessages.getFormattedMessage(key, new Object[] { parameter }));
    }
    /**
     * Create a SearchException by applying <code>key</code> to the resource bundle and
     * taking the obtained message as exception message.
     * @param key Provides the message template.
     * @param parameters Provides the collection of error attributes.
     */
    public FormattedSearchException(String key, Object[] parameters) {
        // Parameters are handed to the template in array order.
        super(SearchMessages.getFormattedMessage(key, parameters));
    }
}
