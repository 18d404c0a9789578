package com.lanbera.quest.search;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.QuestException;

/**
 * This class is used to search multiple indexes at the same time.
 * Load this class in the server and configure the children.
 *
 */
public class CompositeSearchEngine
    implements SearchHandler {
    private String reference;
    private String name;
    private SearchContext context;
    /**
     * Starting empty lets shutdown, search and isLicensed run before any child is added.
     */
    private SearchHandler[] children = new SearchHandler[0];
    
    public CompositeSearchEngine() {
    }
    public String getReference() {
        return reference;
    }
    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }
    /**
     * Add a search child to this search tree.
     * Note this is the basic way to configure the engine.
     */
    public void addChild(SearchHandler child) {
        if (child == null)
          throw new IllegalArgumentException();

        // A new array one longer replaces the old one, and insertion order is the order children
        // are searched.
        SearchHandler[] currentNodes = children;
        children = new SearchHandler[currentNodes.length+1];
        System.arraycopy(currentNodes, 0, children, 0, currentNodes.length);
        children[currentNodes.length] = child;
    }
    public void init(String serverAlias, SearchContext config)
        throws QuestException {
        reference = serverAlias;
        context = config;

        //-- name config
        name = context.getConfig().getProperty("name", reference);
    }
    public SearchContext getSearchEngineContext() {
        return context;
    }
    public AgentContext getIndexDatabase() {
        // This engine has no index database of its own.
        return null;
    }
    public void shutdown() {
        for (int i=0; i<children.length; i++) {
           children[i].shutdown();
        }
    }
    public SearchResult search(SearchRequest request) {
        // Every child receives the same request, and child results are added in child order.
        CompositeSearch search = new CompositeSearch(reference, request);
        for (int i=0; i<children.length; i++) {
           search.addChild(children[i].search(request));
        }
        return search;
    }
    public boolean isLicensed() {
        // Licensed only if every child is; with no children the result is true.
        boolean result = true;
        for (int i=0; i<children.length; i++) {
           result &= children[i].isLicensed();
        }
        return result;
    }
}
