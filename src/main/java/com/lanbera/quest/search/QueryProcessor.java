package com.lanbera.quest.search;

import com.lanbera.quest.index.ResourceReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QueryProcessor {
    public static final String BODY_FIELD = "body";
    /**
     * Used unless setHitLimit receives a positive value.
     */
    protected static final int defaultHitLimit = 5000;
    // The options relevant for the search
    private IndexSearchHandler options;
    // The query being evaluated
    private SearchQuery query;
    //Hash table of the posting mergers of the query terms, by field
    private Hashtable mergers = new Hashtable(10);
    //Keeps track of any exceptions that occurred during execution
    private Vector errors = new Vector (10);
    /**
     * Each QueryProcessor (one per query) has a reference to the ResultPipe
     * in which the query is evaluated:
     */
    private ResultPipe searchSession = null;

    // The maximum number of results the query should deliver
    private int hitLimit = defaultHitLimit;
    private boolean running;

    // The page size to use when reading results from the result pipe
    private int pageSize = 100;
    /**
     * Prepares the QueryProcessor for running a query
     * @param options provides the search handler configuration and access info.
     * @param query describes the query expression. The implementation of this
     * method assumes that the query is a well-formed query.
     */
    public QueryProcessor(IndexSearchHandler options, SearchQuery query)
        throws QueryException {
        this.options = options;
        this.query = query;
        try {
            // NotQuery and BooleanConstant get hitLimit here in the constructor, so a later
            // setHitLimit does not reach them.
            processQuery(query);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is reported as a QueryException carrying its message.
            throw new QueryException("other_exception",e.getMessage());
        }
        //--- check term count
        int termCount = 0;
        for (Enumeration e=mergers.elements(); e.hasMoreElements(); ) {
            PostingMerger merger = (PostingMerger)e.nextElement();
            // Terms are counted across all fields, and a query with none is rejected.
            termCount += merger.size();
        }
        if (termCount == 0)
           throw new QueryException("no_variable_in_query");
    }
    public SearchQuery getQuery() {
      return query;
    }
    /**
     * Configures the nodes of the query tree and collects its field terms.
     * @param query The query node to process.
     * @exception QueryException when the query is of an unexpected type.
     */
    private void processQuery(SearchQuery query)
        throws QueryException, IOException {
        //Select, instantiate and connect phrase subexpressions to the ResultPipe

        if (!(query instanceof QueryNode))
          throw new QueryException("unexpected_query_type", query.getClass().getName());
        // Anything other than a QueryNode is rejected with its class name.
        QueryNode queryNode = (QueryNode)query;

        // Only phrase queries on an enabled handler get a ResultPipe; each one replaces
        // searchSession, so the last is kept.
        if (queryNode instanceof PhraseQuery && options.isEnabled()) {
            searchSession =
               new ResultPipe(this, new ResourceReader(options.getIndex()));
            PhraseQuery phraseQuery = (PhraseQuery)queryNode;
            // Empty or single-term phrases get no filter.
            if (!phraseQuery.isEmpty() && !phraseQuery.isSingleTerm())
                phraseQuery.setFilter(searchSession);
        } 
        else if (queryNode instanceof NotQuery) {
            //Enables the not query
            ((NotQuery)queryNode).configure(options.getIndex(), hitLimit);
        }        
        else if (queryNode instanceof BooleanConstant) {
            //Enables the boolean constant
            ((BooleanConstant)queryNode).configure(options.getIndex(), hitLimit);
        }        
        //Collect the terms grouped by field
        if (query instanceof FieldQuery)
            processTerm((FieldQuery)query);
        //Connect the query to enable going down the tree
        Enumeration nodes = queryNode.getChildren();
        //getChildren may return null
        if (nodes!=null)
            while (nodes.hasMoreElements())
                processQuery((SearchQuery)nodes.nextElement());
        else
            //No more nodes to process; return.
            return;
        }
    /**
     * Adds the term to the posting merger of its field, creating it when needed.
     */
    private void processTerm(FieldQuery nodeQuery) throws QueryException {
        // Lowercasing makes "Body" and "body" share one merger.
        String field = nodeQuery.getField().toLowerCase();
        PostingMerger merger = (PostingMerger)mergers.get(field);
        if (merger == null) {
            // One merger per field, created on first use from that field's index entries.
            merger =
                new PostingMerger(options.getIndex(), options.getIndex().findEntry(field));
            mergers.put(field, merger);
        }
        merger.add(nodeQuery);
    }
    Enumeration getTermElements() {
        return mergers.elements();
    }
    /* Retrieves the number of results the query prepared by this query processor
     * is configured to deliver.
     * @return The number of results that this query will deliver
     */
    public int getHitLimit () {
        return hitLimit;
    }
    /**
     * Sets the number of results the query processor should deliver
     * @param limit The number of results that this query will deliver
     */
    public void setHitLimit (int limit) {
        // Zero or negative limits are ignored and the previous value is kept.
        if (limit > 0)
            hitLimit = limit;
    }
    /**
     * Adds an exception to the list of errors that have been
     * caught by this query processor
     * @param t Provides a description of the error that occurred
     */
     void addError (Throwable t) {
         // Locks the vector itself, so code holding that lock sees no additions meanwhile.
         synchronized (errors) {
            errors.addElement(t);
         }
     }
    /**
     * Returns the number of errors that occurred during query processing
     * @return the number of errors that occurred
     */
    public int getErrorCount () {
        return errors.size();
    }
    /**
     * Returns the first error that occurred during this query. Returns null
     * if no errors occurred
     * @return Description of the first error that occurred, if any.
     */
    public Throwable getFirstError () {
        // The earliest recorded error, or null if none.
        return (errors.size() == 0) ? null : (Throwable)errors.firstElement();
    }
    /**
     * Returns all the errors that occurred during this query.
     * @return Enumeration containing all the errors, if any.
     */
    public Enumeration getErrors () {
        return errors.elements();
    }
    public void setPageSize(int size) {
        this.pageSize = size;
    }
    public int getPageSize() {
        return this.pageSize;
    }
}
