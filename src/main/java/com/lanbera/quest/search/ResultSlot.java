/*
 * Holds at most one hit as a blocking handoff. put waits until the slot is empty, take waits until
 * it is full, then empties it and wakes waiting writers. peek waits for a hit but leaves it in
 * place. Interrupts are ignored and waiting resumes.
 */
package com.lanbera.quest.search;

class ResultSlot implements ResultSource
{
    private SearchHit result;


    ResultSlot()
    {
        result = null;
    }


    synchronized void put(SearchHit ro)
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
    public synchronized SearchHit peek()
    {
        awaitResult();
        return result;
    }


    @Override
    public synchronized SearchHit take()
    {
        awaitResult();

        SearchHit retValue = this.result;
        result = null;
        notifyAll();
        return retValue;
    }
}
