/*
 * Connects per-thread result slots to one collector thread. addSlot registers a new slot with the
 * ResourceLoadingCollector. The first enqueue starts a thread running the collector's collect
 * method, which drains the slots. push hands a hit over without waiting. waitFor also blocks on
 * the shared lock until the hit's resource is set or the pipe is stopped. getLock exposes that
 * same monitor to other classes in the package.
 */
package com.lanbera.quest.search;

import com.lanbera.util.ObjectList;
import com.lanbera.quest.index.ResourceReader;

/**
 * Hands search hits from the search threads over to a collector thread and
 * lets callers wait until the resource of a hit is loaded.
 */
class ResultPipe
{
    QueryProcessor query;
    ResourceReader indexReader;
    boolean stopped = false;
    /**
     * A hit whose raw id is below this value makes waitFor throw.
     */
    long lastOrdinal = -1;
    ResourceLoadingCollector sink;
    ObjectList buffer;
    Thread thread;


    private final Object lock = new Object();


    ResultPipe(QueryProcessor query, ResourceReader indexReader)
    {
        this.buffer = new ObjectList();

        this.query = query;
        this.indexReader = indexReader;

        sink = new ResourceLoadingCollector(this);
    }


    int addSlot()
    {
        // Slot numbers are buffer positions, starting at 0; callers pass them back to push and
        // waitFor.
        int slot = buffer.size();
        ResultSlot retValue = new ResultSlot();
        buffer.add(retValue);
        sink.addSource(retValue);
        return slot;
    }


    boolean waitFor(int slot, SearchHit resultObject)
    {
        enqueue(slot, resultObject);
        synchronized (lock)
        {
            // Returns true once the resource is set, or false if the pipe stops first. Interrupts
            // are ignored and the wait continues.
            while (resultObject.getResource() == null)
            {
                if (stopped)
                    return false;

                if (lastOrdinal > resultObject.getRawId())
                    throw new IllegalStateException();

                try
                {
                    lock.wait();
                }
                catch (InterruptedException ex)
                {
                }
            }
            return true;
        }
    }


    void push(int slot, SearchHit resultObject)
    {
        enqueue(slot, resultObject);
    }


    static Object getLock(ResultPipe owner)
    {
        return owner.lock;
    }


    /**
     * Synchronized so that only one collector thread is started, even when several search threads
     * enqueue their first hit at once.
     */
    private synchronized void enqueue(int slot, SearchHit resultObject)
    {
        if (thread == null)
        {
            thread = new Thread(new PipeRunner(this));
            thread.start();
        }

        ResultSlot objectOrder = (ResultSlot)buffer.get(slot);
        // This blocks while the slot still holds an unconsumed hit, so each slot carries one hit
        // at a time.
        objectOrder.put(resultObject);
    }
}
