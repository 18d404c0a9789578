package com.lanbera.quest.search;

import java.util.Enumeration;

/**
 * Represents a pending search result from deliver search call.
 */

public interface SearchResult {

    /**
     * Values 0 to 2 returned by getStatus; see its description for each state.
     */
    public final static int 
        STATUS_IDLE      = 0,
        STATUS_SEARCHING = 1,
        STATUS_COMPLETE  = 2;
    /**
     * The CollectionReference of the collection that produced this search result.
     */
    public String getCollectionReference();
    /**
     * Returns one of the following status codes:
     *   SearchResult.STATUS_IDLE : Search has not been started yet.
     *   SearchResult.STATUS_SEARCHING : search is running asynchronously.
     *   SearchResult.STATUS_COMPLETE : search has completed succesfull.
     * 
     */
    public int getStatus();
    /**
     * getHits
     */
    public HitCollection getHits();
    /**
     * hasMessages
     * @return boolean
     */
    public boolean hasMessages();
    /**
     * getMessages
     * @return Enumeration
     */
    public Enumeration getMessages();
    /**
     * Errors are reported apart from messages.
     */
    public boolean hasErrors();
    public Enumeration getErrors();
    /**
     * Start searching and remove the results when done.
     */
    public void startSearchProcess();
    /**
     * <p>Cancels the search result while in the STATUS_SEARCHING status.
     * <p>In STATUS_IDLE status there is no search process so there is also
     * nothing to revoke. The methods returns <i>false</i> to indicate
     * this condition.
     * <p>In STATUS_COMPLETE there is no use to revoke the search result and this
     * is indicated by returning <i>false</i> from this method.
     * @return the value <i>true</i> when the search was revoked 
     * successfully and <i>false</i> when nothing was aborted.
     */
    public boolean cancelSearchProcess();
    public long getSearchTime();
    public long getID();    
}
