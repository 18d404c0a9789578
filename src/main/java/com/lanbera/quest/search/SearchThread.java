package com.lanbera.quest.search;

/**
 * Searches one id range of one merger on its own thread. Every term of the merger ends the range
 * with END_MARKER, also when the search fails, so that the collector never waits forever.
 */
class SearchThread implements Runnable
{
    private final AsyncSearch asyncSearch;
    private final PostingMerger merger;
    private final long lowerLimit;
    private final long upperLimit;


    SearchThread(IndexSearchHandler handler, AsyncSearch asyncSearch, PostingMerger merger,
                 long lowerLimit, long upperLimit)
    {
        this.asyncSearch = asyncSearch;
        this.merger = merger;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }


    public void run()
    {
        try
        {
            merger.searchRange(lowerLimit, upperLimit);
        }
        catch (Throwable t)
        {
            asyncSearch.addError(t);
            merger.resetAll();
        }
    }
}
