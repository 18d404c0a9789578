package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.QuestException;

/**
 * Implemented by components that can handle and respond to search requests.
 */
public interface SearchHandler
{
	/**
	 * Initializes this search handler with the specified context.
	 * @param identifier A unique name for this handler used to identify
	 * the handler in log entries.
	 * @param context Configuration and resources for this handler.
	 */
	public void init(String identifier, SearchContext context)
		throws QuestException;


	/**
	 * @return A reference to the context object supplied to <code> init() </code>
	 * method when this search handler was initialized.
	 */
    public SearchContext getSearchEngineContext();


	public AgentContext getIndexDatabase();


    public String getReference();


    public String getName();


	public void shutdown();


    /**
     * CollectionManager casts the returned result to CollectionSearch.
     */
    public SearchResult search(SearchRequest req);


    /**
     * CollectionManager treats the system as licensed only if every handler returns true.
     */
    public boolean isLicensed();
}
