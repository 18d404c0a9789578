/*
 * Wraps another exception as a QuestException and keeps it available through getOriginalException.
 * Each constructor prints the cause's stack trace as soon as it is built. The message comes from
 * the explicit text when one was given, and otherwise from the cause.
 */
package com.lanbera.quest;

/**
 * QuestException that wraps another exception, e.g. one thrown by the
 * application layer from read()/write() methods.
 */
public class CompoundQuestException extends QuestException
{
  private String message = null;

  private java.lang.Throwable cause;

  public CompoundQuestException( Throwable cause )
  {
    // The cause must not be null, because its message is read here and it is printed right away.
    super( cause.getMessage() );
    this.cause = cause;
    this.cause.printStackTrace();
  }

  public CompoundQuestException( String message, Throwable cause )
  {
    super( message );
    this.message = message;
    this.cause = cause;
    this.cause.printStackTrace();
  }

  public java.lang.Throwable getOriginalException() { return cause; }
  /**
   * With the single-argument constructor the message is null, so the cause's message is returned.
   */
  public String getMessage() { return ( ( message != null ) ? message : cause.getMessage() ); }
  public String getLocalizedMessage() { return ( ( message != null ) ? message : cause.getLocalizedMessage() ); }
  /**
   * Prints this exception's trace and then the cause's trace.
   */
  public void printStackTrace()
  {
    super.printStackTrace();
    this.cause.printStackTrace();
  }
}
