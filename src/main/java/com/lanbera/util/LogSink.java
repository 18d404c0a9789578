package com.lanbera.util;

/**
    Receives log messages and errors.
*/
public interface LogSink
{ public void log(String message);
  /**
   * Receives the error object itself; formatting is left to the sink.
   */
  public void logError(Throwable error);
}
