package com.lanbera.quest.search;

/**
 * A blocking handoff of a single hit between one producer and one consumer.
 */
class ResultSlot implements ResultSource
{
    private SearchResult2 result;


    ResultSlot()
    {
        result = null;
    }


    /**
     * Waits until the previous hit has been taken. Interrupts are ignored.
     */
    synchronized void put(SearchResult2 ro)
    {
        while (result != null)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException ex)
            {
            }
        }

        this.result = ro;
        this.notifyAll();
    }


    private synchronized void awaitResult()
    {
        while (result == null)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ex)
            {
            }
        }
    }


    @Override
    public synchronized SearchResult2 peek()
    {
        awaitResult();
        return result;
    }


    @Override
    public synchronized SearchResult2 take()
    {
        awaitResult();

        SearchResult2 retValue = this.result;
        result = null;
        notifyAll();
        return retValue;
    }
}
