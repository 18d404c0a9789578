/*
 * Builds search handlers from configuration and sends each search request to one of them. The
 * constructor reads the "collections" list and loads each token through loadCollection. That
 * method caches every handler by name, builds a composite handler when a collection lists
 * "sources", and otherwise builds a single handler class. search picks a handler by index or by
 * reference and turns any QuestException into a result that carries the error. It then stamps the
 * result with a counter shared under counterLock. Load failures are kept in errors until getErrors
 * hands them out.
 */
package com.lanbera.quest.search;

import com.lanbera.util.PrefixedPropertySource;
import com.lanbera.util.PropertySource;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.stream.StreamSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Loads the data sources supported by the system and provides
 * methods to search the data sources.
 */
public class CollectionManager
{
	protected PropertySource config;
	protected PropertySource collectionConfig;
	protected StreamSource resourceSource;
	/**
	 * Holds the top-level collections only, in the order of the "collections" list; index lookups
	 * in search refer to this order.
	 */
	protected Vector collectionHandlers = new Vector(10);
	/**
	 * Caches every handler that initialized, including sub-sources, so a source named by several
	 * collections is built once and shared.
	 */
	protected Hashtable handlersByName = new Hashtable(10);
	protected SearchHandler defaultHandler = null;
	/**
	 * The chain of composite collections currently being loaded, used to detect a collection that
	 * refers back to itself.
	 */
	protected Vector loadingStack = new Vector(10);
	/**
	 * Holds throwables from failed loads until getErrors drains them.
	 */
	protected Vector errors = new Vector(10);


	protected Log log = com.lanbera.quest.util.Loggers.getLogger(CollectionManager.class);


	protected long searchCounter = 0;
	protected Object counterLock = new Object();


	public CollectionManager(PropertySource config, StreamSource resourceSource)
	{
		this.config = config;
		this.resourceSource = resourceSource;
		// Each collection's settings are read through this "collection" prefix, further scoped by
		// the collection token in loadCollection.
		this.collectionConfig = new PrefixedPropertySource(config, "collection");

		// Loading happens in the constructor, so handlers are initialized and their errors are
		// recorded before the manager is usable.
		loadCollections();
	}


	protected void loadCollections()
	{
        String collectionList = config.getProperty("collections");
        log.debug("Loading resource collection list: " + collectionList);

		StringTokenizer st = tokenize(collectionList);
		while (st.hasMoreTokens())
		{
            String token = st.nextToken();

            // A failed composite load can leave tokens on the stack, because the catch in
            // loadCollection skips the removeElement. Clearing it here keeps one top-level
            // collection's leftovers from being reported as a cycle in the next.
            loadingStack.setSize(0);

            SearchHandler handler = loadCollection(token);
            if (handler != null)
				collectionHandlers.addElement(handler);

            // The first token handled here becomes the target for requests that give neither an
            // index nor a reference.
            if (defaultHandler == null)
				defaultHandler = handler;
		}
	}


    public SearchResult search(SearchRequest req)
    {
        CollectionSearch collectionSearch = null;
        String sourceReference = null;

        try
        {
            if (getCollectionCount() == 0)
                throw new FormattedSearchException("collection_list_empty");

            SearchHandler handler = null;
            int index = req.getCollectionIndex();
            // An index of -1 means select by reference. Any other value goes through
            // getCollectionHandler(int), which maps out-of-range indexes to 0.
            if (index != -1)
                handler = getCollectionHandler(index);
            else
            {
                sourceReference = req.getCollectionReference();
                handler = getCollectionHandler(sourceReference);
                if (handler == null)
                    throw new FormattedSearchException("collection_not_available", sourceReference);
            }

            if (req.getQueryString() == null && req.getQueryStatement() == null)
                throw new FormattedSearchException("no_query_specified");

            collectionSearch = (CollectionSearch)handler.search(req);
        }
        catch (QuestException ex)
        {
            // On the index path sourceReference is still null, so the error result carries no
            // collection reference.
            collectionSearch = new CollectionSearch(sourceReference, req);
            collectionSearch.addError(ex);
        }

        synchronized (counterLock)
        {
            // The id runs from 1 up to Integer.MAX_VALUE and then starts again at 1, so ids stay
            // within int range.
            if (searchCounter == Integer.MAX_VALUE)
                searchCounter = 0;

            searchCounter++;
            collectionSearch.setSearchId(searchCounter);
        }

        return collectionSearch;
    }


	protected SearchHandler loadCollection(String token)
	{
        // Returning the cached handler is what lets shared sub-sources skip a second init.
        SearchHandler handler = (SearchHandler)handlersByName.get(token);
        if (handler != null)
            return handler;

        PropertySource sourceConfig = new PrefixedPropertySource(collectionConfig, token);
        SearchContext context = new SearchContext(sourceConfig, resourceSource);

        log.debug("Initializing resource collection: " + token);
        try
        {
            String sources = sourceConfig.getProperty("sources");
            if (sources != null)
            {
                // For example, A lists B and B lists A. Loading A pushes A, then loading B calls
                // loadCollection(A). A is not cached yet because caching happens after init, so
                // this throws. The error is recorded and B simply gets no child for A.
                if (loadingStack.contains(token))
                    throw new FormattedSearchException("cyclic_collection_reference", token);

                loadingStack.addElement(token);

                String name = sourceConfig.getProperty("name", "[no name]");
                log.debug("Collection " + token + " is named '" + name + "'");

                CompositeSearchEngine compositeSearch = new CompositeSearchEngine();
                handler = compositeSearch;
                log.debug("Collection " + token + " data sources: " + sources);

                StringTokenizer st = tokenize(sources);
                while (st.hasMoreTokens())
                {
                    String sourceName = st.nextToken();
                    SearchHandler subsource = loadCollection(sourceName);

                    // Children that failed to load return null and are left out, so a composite
                    // can end up with fewer children than it lists, or none.
                    if (subsource != null)
                    {
                        log.debug("Adding data source '" + sourceName + "' to collection '" + token + "'");
                        compositeSearch.addChild(subsource);
                    }
                }

                loadingStack.removeElement(token);
            }
            else
            {
                String handlerClass = sourceConfig.getProperty("handler");
                if (handlerClass != null)
                {
                    log.debug("Loading handler of type: " + handlerClass);
                    handler = (SearchHandler)Class.forName(handlerClass).newInstance();
                }
                else
                {
                    // A leaf collection without a "handler" class gets the index-based handler.
                    handler = new IndexSearchHandler();
                }
            }
            handler.init(token, context);
            // Only handlers whose init succeeded are cached. A failed token is retried each time
            // it is referenced again.
            handlersByName.put(token, handler);
        }
        catch (Throwable tx)
        {
            errors.addElement(tx);
            log.error("Failed to load source '" + token + "'", tx);
            handler = null;
        }
        return handler;
	}


	protected StringTokenizer tokenize(String tokenStr)
	{
		if (tokenStr == null)
			tokenStr = "";

		// Tokens are split on newlines, carriage returns, tabs, spaces and commas, so "a, b\nc"
		// gives a, b and c. A null list gives no tokens.
		return new StringTokenizer(tokenStr, "\n\r\t ,", false);
	}


	public int getCollectionCount()
	{
		return collectionHandlers.size();
	}


	public Enumeration getCollectionHandlers()
	{
		return collectionHandlers.elements();
	}


	public SearchHandler getCollectionHandler(String reference)
	{
		if (reference == null)
			return defaultHandler;

		return (SearchHandler)handlersByName.get(reference);
	}


	public SearchHandler getCollectionHandler(int i)
	{
		// With an empty list, elementAt(0) would throw. search checks getCollectionCount first for
		// this reason.
		if (i < 0 || i >= collectionHandlers.size())
			i = 0;

		return (SearchHandler)collectionHandlers.elementAt(i);
	}


	public boolean isLicensed()
	{
		boolean isLicensed = true;
		Enumeration e = collectionHandlers.elements();
		// This is an AND over all top-level handlers, and true when there are none.
		while (e.hasMoreElements())
			isLicensed &= ((SearchHandler)e.nextElement()).isLicensed();

		return isLicensed;
	}


	public boolean hasErrors()
	{
		return errors.size() > 0;
	}


	public Enumeration getErrors()
	{
		// Returns a snapshot and clears the list, so each error is handed out once.
		Vector cloned = (Vector)errors.clone();
		errors.setSize(0);
		return cloned.elements();
	}

}
