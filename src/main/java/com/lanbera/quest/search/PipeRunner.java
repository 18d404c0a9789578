package com.lanbera.quest.search;

/**
 * Runs the collector of a result pipe.
 */
class PipeRunner implements Runnable
{
    private final ResultPipe owner;


    PipeRunner(ResultPipe owner)
    {
        this.owner = owner;
    }


    /**
     * Runs the collector loop on the pipe's own thread.
     */
    public void run()
    {
        owner.sink.collect();
    }
}
