/*
 * Answers searches against one on-disk index. init reads the "index", "queryParser" and option
 * settings, splits the index path into a resource directory and a file name, and usually loads the
 * index at once. search loads the index lazily if needed, then parses a query string into a
 * QueryElement tree. compileQuery turns that tree into SearchQuery nodes, and optimizeQuery wraps
 * the result in a QueryProcessor attached to an AsyncSearch. collectHits starts one SearchThread
 * per term element for each successive id range and drains the root node until END_MARKER. Errors
 * are added to the AsyncSearch rather than thrown to the caller.
 */
package com.lanbera.quest.search;

import com.lanbera.util.FallbackProperties;
import com.lanbera.util.PrefixedPropertySource;
import com.lanbera.util.PropertySource;
import com.lanbera.quest.AgentContext;
import com.lanbera.quest.DataValue;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.trie.PrefixSet;
import com.lanbera.quest.index.IndexEntry;
import com.lanbera.quest.index.QuestIndex;
import com.lanbera.quest.index.ResourceReader;
import com.lanbera.quest.stream.StreamSource;
import com.lanbera.quest.parser.Parser;
import com.lanbera.quest.parser.QueryParser;
import com.lanbera.quest.query.QueryElement;
import com.lanbera.quest.query.QueryGroup;
import com.lanbera.quest.query.QueryTerm;
import com.lanbera.quest.util.BundleMessages;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * Implements the <code>SearchHandler</code> interface with a database
 * as the data source.
 */
public class IndexSearchHandler implements SearchHandler
{
    /**
     * Used when a request names no default field and as the starting field when compiling the
     * query tree.
     */
    private static final String DEFAULT_INDEX_FIELD = "body";


    /**
     * Configuration parameters.
     */
    protected String reference;
    protected String name;
    protected QuestIndex indexDatabase;
    protected String indexFile;
    protected SearchContext context;
    protected StreamSource resourceSource;
    protected Parser queryParser;
    protected PropertySource properties;


    private boolean enabled = true;


    private boolean licenseCheckEnabled = true;


    public static final ResultComparator defaultScorer = new RankComparator();




    /**
     * State variables.
     */
    protected boolean queryOptimizationEnabled = true;


    protected boolean initialized = false;


    /**
     * Set in loadIndex's finally block, so the loading body runs at most once even when reading
     * the index throws.
     */
    protected boolean loaded = false;





    /**
     * When false, search returns after attaching the query processor, without collecting hits or
     * completing the search.
     */
    protected boolean collectingEnabled = true;


    public IndexSearchHandler()
    {
    }




    public void init(String reference, SearchContext context) throws QuestException
    {
        this.context = context;
        properties = context.getConfig();
        this.reference = reference;
        this.name = properties.getProperty("name", reference);

        // This local shadows the field; the field gets only the file-name part below.
        String indexFile = properties.getProperty("index");
        if (indexFile == null)
            throw new FormattedSearchException("index_param_not_specified", reference);

        // Only the exact string "true" enables optimization; any other value disables it.
        queryOptimizationEnabled = "true".equals(properties.getProperty("queryOptimizationEnabled", "true"));

        try
        {
            // Divide the path into database file and source path components
            String path = null;
            // For example, "data/main.idx" gives the resource directory "data/" and the file
            // "main.idx". A path without "/" leaves the directory null, so the context's base
            // resources are used.
            int i = indexFile.lastIndexOf("/");
            if (i == -1)
                this.indexFile = indexFile;
            else
            {
                path = indexFile.substring(0, i + 1);
                this.indexFile = indexFile.substring(i + 1);
            }
            this.resourceSource = context.getResources(path);

            String parserClass = properties.getProperty("queryParser");
            if (parserClass != null)
            {
                try
                {
                    // If the custom parser can't be created, the error is logged and the built-in
                    // QueryParser is used instead.
                    queryParser = (Parser)Class.forName(parserClass).newInstance();
                    log.debug("Initialized custom query parser class " + parserClass);
                }
                catch (Exception ex2)
                {
                    log.error("Failed to init custom query parser class " + parserClass, ex2);
                }
            }
            if (queryParser == null)
                queryParser = new QueryParser();
            queryParser.configure(new FallbackProperties(properties));

            // Loading defaults to init time. Any value other than "true" defers it to the first
            // search.
            boolean loadOnInit = "true".equals(properties.getProperty("loadCollectionOnInit", "true"));
            log.debug("Load DB on init: " + properties.getProperty("loadCollectionOnInit"));
            if (loadOnInit)
                loadIndex();

            initialized = true;
        }
        catch (IOException ex)
        {
            log.error("Error loading database", ex);
            // I/O failures become a FormattedSearchException; QuestExceptions from loadIndex pass
            // through unchanged. Either way, initialized stays false.
            throw new FormattedSearchException("other_exception", ex.getMessage());
        }
    }


    /**
     * Synchronized so that concurrent first searches read the index once.
     */
    protected synchronized void loadIndex() throws IOException, QuestException
    {
        if (loaded)
            return;

        try
        {
            indexDatabase = new QuestIndex(resourceSource);
            // The try-with-resources block closes the index stream even when readIndex fails.
            try (DataInputStream in = new DataInputStream(resourceSource.openStream(indexFile)))
            {
                indexDatabase.readIndex(in);
            }

            indexDatabase.setParameters(new PrefixedPropertySource(properties, "param", false));

            // Load query expansion rules
            String expansionRules = properties.getProperty("query.expansionRules");
            // Expansion rules can only be added to the built-in QueryParser; a custom parser gets
            // none.
            if (expansionRules != null && queryParser instanceof QueryParser)
            {
                String po = indexDatabase.getProperty("PO");
                String pr = indexDatabase.getProperty("Pr");
                // Rules are skipped only when the index has a "PO" property and lacks "Pr".
                if (po == null || pr != null)
                {
                    try
                    {
                        log.debug("Loading query expansion rules from: " + expansionRules);
                        Properties terms = new Properties();
                        try (InputStream rules = resourceSource.openStream(expansionRules))
                        {
                            terms.load(rules);
                        }
                        ((QueryParser)queryParser).addExpansions((Hashtable)terms);
                    }
                    catch (Throwable tx)
                    {
                        log.error("Failed to load query expansion rules.", tx);
                    }
                }
            }

            log.info("Loaded index \"" + reference + "\"");
            String userId = indexDatabase.getProperty("ee");
            if (userId != null)
                log.info(" (Author ID: " + userId + ")");
        }
        finally
        {
            loaded = true;
        }
    }


    public SearchContext getSearchEngineContext()
    {
        return context;
    }


    public AgentContext getIndexDatabase()
    {
        return indexDatabase;
    }


    public String getReference()
    {
        return reference;
    }


    public String getName()
    {
        return name;
    }


    protected QuestIndex getIndex()
    {
        return indexDatabase;
    }


    public void shutdown()
    {
    }


    public SearchResult search(SearchRequest req)
    {
        AsyncSearch asyncSearch = new AsyncSearch(this, req);
        try
        {
            // Covers loadCollectionOnInit=false, where the index is first read here.
            if (!loaded)
                loadIndex();

            if (!initialized)
                throw new IllegalStateException("Query handler is not initialized.");

            // An expiry of zero or less means no expiry. A past expiry completes the search with
            // no hits and an explanatory message.
            if (indexDatabase.getExpiry() > 0 && indexDatabase.getExpiry() < System.currentTimeMillis())
            {
                asyncSearch.addMessage(
                    "Your software evaluation period has expired. " +
                    "Please contact sales@vendor.example to obtain a license.");
                asyncSearch.complete((HitCollection)null);
                return asyncSearch;
            }

            QueryElement queryStatement = req.getQueryStatement();
            // A pre-parsed statement takes precedence; the string is parsed only when no statement
            // is given.
            if (queryStatement == null)
            {
                String queryString = req.getQueryString();
                if (queryString == null)
                    throw new FormattedSearchException("no_query_specified");

                String defaultField = req.getDefaultIndexField();
                if (defaultField == null || defaultField.length() == 0)
                    defaultField = DEFAULT_INDEX_FIELD;

                queryStatement = queryParser.parse(queryString, defaultField, req.isQueryExpansionEnabled());
                log.debug("Parsed query: " + queryString + " -> " + queryStatement);
            }

            // The top level starts with no enclosing phrase. Fields named in the tree override
            // DEFAULT_INDEX_FIELD for their subtrees.
            SearchQuery query = compileQuery(queryStatement, null, DEFAULT_INDEX_FIELD);
            log.debug("Compiled query: " + query);

            QueryProcessor queryProcessor = optimizeQuery(query);
            log.debug("Optimized query: " + queryProcessor.getQuery());

            // The request's maximum hit count becomes the processor's page size, which collectHits
            // uses to cap the collection.
            queryProcessor.setPageSize(req.getMaxHits());

            // The processor is attached before the empty-query check, so it is available even when
            // that check throws.
            asyncSearch.setResult(queryProcessor);

            if (query.isEmpty())
            {
                // An empty query matches everything when constant true and nothing otherwise; both
                // cases are reported as errors.
                if (query.isConstantTrue())
                    throw new FormattedSearchException("query_is_constant_true");
                else
                    throw new FormattedSearchException("query_is_constant_false");
            }

            if (collectingEnabled)
                collectResults(asyncSearch);
        }
        catch (Throwable ex)
        {
            // Any failure is printed, recorded on the search, and the search is completed with no
            // hits.
            ex.printStackTrace();
            asyncSearch.addError(ex);
            asyncSearch.complete((HitCollection)null);
        }

        return asyncSearch;
    }


    /**
     * When expandQuery is non-null, term statements add their terms to it and return null. A null
     * return therefore means "absorbed into the enclosing phrase", not a failure.
     */
    protected SearchQuery compileQuery(QueryElement statement,
                                       ExpandablePhraseQuery expandQuery,
                                       String defaultField) throws QuestException
    {
        // A statement without its own index inherits the field passed down from its parent.
        String field = statement.getIndex();
        if (field == null)
            field = defaultField;

        if (statement instanceof QueryTerm)
        {
            QueryTerm varStatement = (QueryTerm)statement;
            // The term filter is chosen per field, keyed by the lowercased field name and the
            // index's locale.
            TermFilter termFilter = indexDatabase.getContent().getFilter(":default/query/" + field.toLowerCase(), indexDatabase.getLocale());
            TermQueryParser termParser = new TermQueryParser(termFilter);

            // One query term may yield several sources. Several are treated as an ordered phrase,
            // while one becomes a single PhraseTerm.
            SearchSource[] terms = termParser.lookupSources(varStatement.getTerm());
            if (terms == null || terms.length == 0)
                throw new QueryException("no_variable_in_query");

            if (terms.length == 1)
            {
                PhraseTerm phraseTerm = createTerm(terms[0], field);
                if (expandQuery != null)
                {
                    expandQuery.addTerm(phraseTerm);
                    return null;
                }
                else
                    return phraseTerm;
            }
            else
            {
                PhraseTerm[] sources = new PhraseTerm[terms.length];
                for (int i = 0; i < terms.length; i++)
                    sources[i] = createTerm(terms[i], field);

                // Inside a phrase the pieces are merged into the enclosing phrase. At other levels
                // a new ordered phrase is built for this term alone.
                ExpandablePhraseQuery epq = expandQuery;
                if (epq == null)
                {
                    epq = new ExpandablePhraseQuery(field);
                    epq.setOrdered(true);
                }

                epq.addTerms(sources);

                if (expandQuery != null)
                    return null;

                return epq;
            }
        }

        if (statement instanceof QueryGroup)
        {
            QueryGroup accumulator = (QueryGroup)statement;
            if (accumulator.size() == 0)
            {
                log.warn(BundleMessages.getFormattedMessage(
                    "com.lanbera.quest.resources.SearchEngineMessages",
                    "no_terms_in_query_group",
                    new Object[] { statement.toString() }));

                // An empty group is only logged and compiles to a term in MODE_NONE built from the
                // group's text, so the query still compiles.
                return createTerm(new TermRule(statement.toString(), TermRule.MODE_NONE), field);
            }

            QueryElement[] statements = accumulator.getElements();
            switch (accumulator.getOperator())
            {
                // NOT negates each child and ANDs the results; a single child becomes a plain
                // NotQuery. PHRASE and NEAR build a framed phrase. Every other type is AND.
                case QueryGroup.OR:
                    return new OrQuery(compileAll(statements, field));

                case QueryGroup.NOT:
                    SearchQuery[] notQueries = compileAll(statements, field);
                    if (notQueries.length == 1)
                        return new NotQuery(notQueries[0]);

                    for (int i = 0; i < notQueries.length; i++)
                        notQueries[i] = new NotQuery(notQueries[i]);

                    return new AndQuery(notQueries);

                case QueryGroup.PHRASE:
                case QueryGroup.NEAR:

                    ExpandablePhraseQuery epq = new ExpandablePhraseQuery(field);
                    // The group's frame end sets the positional window of the phrase or NEAR
                    // query.
                    epq.setFrame(accumulator.getFrameEnd());

                    for (int i = 0; i < statements.length; i++)
                    {
                        // Term children add themselves to epq and return null. Only non-null
                        // results are added here, so no term is added twice.
                        PhraseTerm term = (PhraseTerm)compileQuery(statements[i], epq, field);
                        if (term != null)
                            epq.addTerm(term);
                    }
                    return epq;
            }

            // Operators not handled by the switch, as well as a PHRASE or NEAR switch case falling
            // out, end up here as AND.
            return new AndQuery(compileAll(statements, field));
        }

        throw new IllegalArgumentException(BundleMessages.getFormattedMessage(
            "com.lanbera.quest.resources.SearchEngineMessages",
            "unsupported_query_type",
            new Object[] { statement.toString() }));
    }


    protected SearchQuery[] compileAll(QueryElement[] statements,
                                       String defaultField) throws QuestException
    {
        // The output matches the input length and position for position. Null results are kept in
        // place and only logged.
        SearchQuery[] compiled = new SearchQuery[statements.length];
        for (int i = 0; i < statements.length; i++)
        {
            compiled[i] = compileQuery(statements[i], null, defaultField);
            if (compiled[i] == null)
                log.warn("Compiled to null: " + statements[i]);
        }
        return compiled;
    }


    protected PhraseTerm createTerm(SearchSource source, String field)
        throws QuestException
    {
        // For non-constant sources, if the field's prefix set holds the evaluated value, the
        // source is replaced by an exact MODE_ALL rule for that value. Otherwise the source is
        // used as given.
        if (!source.isConstant())
        {
            IndexEntry entry = indexDatabase.findEntry(field);
            if (entry != null)
            {
                PrefixSet set = entry.getData(false);
                if (set != null)
                {
                    DataValue termValue = source.createEvaluator();

                    // Check if PrefixSet contains the key for the rule
                    if (set.contains(termValue))
                        source = new TermRule(termValue.toString(), TermRule.MODE_ALL);
                }
            }
        }

        return new PhraseTerm(source, field, indexDatabase);
    }


    protected QueryProcessor optimizeQuery(SearchQuery query) throws QueryException
    {
        // Only QueryNode instances are optimized, and only when queryOptimizationEnabled is set.
        if (queryOptimizationEnabled && query instanceof QueryNode)
            ((QueryNode)query).optimize();

        return new QueryProcessor(this, query);
    }


    protected void sortResults(QueryProcessor queryProcessor)
    {
        if (properties == null)
            return;

        String sortBy = properties.getProperty("SortBy");
        if (sortBy != null && (sortBy.equals("weight") || sortBy.equals("relevance")))
        {
            Object comparator = null;
        }
    }


    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    public void setLicenseCheckEnabled(boolean licenseCheckEnabled)
    {
        this.licenseCheckEnabled = licenseCheckEnabled;
    }


    public boolean isLicenseCheckEnabled()
    {
        return licenseCheckEnabled;
    }


    protected void collectResults(AsyncSearch asyncSearch)
    {
        HitCollection collection = null;
        try
        {
            collection = collectHits(asyncSearch);
        }
        catch (Throwable ex)
        {
            asyncSearch.addError(ex);
        }
        finally
        {
            // Completing in finally means the search is completed whether collecting succeeded or
            // failed; on failure the collection is null.
            asyncSearch.complete(collection);
        }
    }


    private HitCollection collectHits(AsyncSearch asyncSearch) throws IOException, QuestException
    {
        if (asyncSearch.isCancelRequested())
            throwCanceled();

        QueryProcessor queryProcessor = asyncSearch.getResult();

        HitCollection collection = new HitCollection();
        // Hits beyond the page size are cut off by the collection.
        collection.truncateHits(queryProcessor.getPageSize());

        ResultSource dflow = queryProcessor.getQuery().getRootNode();
        ResourceReader reader = null;

        // Ids are searched in ranges of getHitLimit() ids. For example, with a limit of 100 and an
        // index timestamp of 250, the ranges are 1–100, 101–200 and 201–300; at offset 3, 300
        // exceeds 250 and the loop stops.
        int steps = queryProcessor.getHitLimit();
        for (long offset = 0; (offset * steps) <= indexDatabase.getTimestamp(); offset++)
        {
            // Every term element gets a new thread for each range before the root node is drained
            // for that range.
            startThreads(asyncSearch, offset * steps + 1, (offset * steps) + steps);

            do
            {
                SearchHit result = dflow.take();

                // END_MARKER closes a range. Cancellation is checked only at range boundaries, not
                // per hit.
                if (result == SearchHit.END_MARKER)
                {
                    if (asyncSearch.isCancelRequested())
                        throwCanceled();

                    break;
                }

                // Resources are loaded on demand for hits that arrive without one. A single reader
                // is shared across all ranges.
                if (result.getResource() == null)
                {
                    if (reader == null)
                        reader = new ResourceReader(indexDatabase);
                    result.setResource(reader.readResource(result.getRawId()));
                }

                collection.addHit(result);
            }
            while (true);
        }

        // After the last range, each term element's state is cleared.
        Enumeration<PostingMerger> terms = queryProcessor.getTermElements();
        while (terms.hasMoreElements())
            terms.nextElement().clearAll();

        // The root node must then yield SKIP_MARKER. Anything else means the threads and the
        // collector are out of step, and the search fails with bad_search_sync.
        if (dflow.take() != SearchHit.SKIP_MARKER)
            throw new FormattedSearchException("bad_search_sync");

        return collection;
    }


    private void throwCanceled() throws QuestException
    {
        throw new FormattedSearchException("search_canceled");
    }


    /**
     * Starts one thread for each term element of the query, each searching
     * the given range.
     */
    private void startThreads(AsyncSearch asyncSearch, long lowerLimit, long upperLimit)
    {
        QueryProcessor queryProcessor = asyncSearch.getResult();
        Enumeration<PostingMerger> elements = queryProcessor.getTermElements();
        while (elements.hasMoreElements())
        {
            SearchThread searchThread = new SearchThread(this, asyncSearch, elements.nextElement(),
                                            lowerLimit, upperLimit);

            (new Thread(searchThread)).start();
        }
    }


    public boolean isLicensed()
    {
        // Before the index is loaded this reports true. After loading, the result depends only on
        // whether the index has an "ech" property.
        if (indexDatabase != null && loaded)
            return indexDatabase.getProperty("ech") != null;
        return true;
    }


    private Log log = com.lanbera.quest.util.Loggers.getLogger(IndexSearchHandler.class);
}
