package com.lanbera.util;

/**
    Static logging front end that forwards messages to the current sink,
    if one is set.
*/
public class SinkLog
{ private static LogSink sink=null;
  /**
   * Returns the previous sink so it can be restored; a null sink makes logging discard messages.
   */
  public static synchronized LogSink setSink(LogSink newSink)
  { LogSink prev=sink;
    sink=newSink;
    return prev;
  }
  /**
   * Synchronized, so calls into the sink are serialized.
   */
  public static synchronized void log(String message)
  { if (sink!=null)
      sink.log(message);
  }
  public static synchronized void logError(Throwable error)
  { if (sink!=null) 
      sink.logError(error);
  }
}
