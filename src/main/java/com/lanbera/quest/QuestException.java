package com.lanbera.quest;

/**
 * Base exception class; may carry an additional parameter value.
 */
public class QuestException extends Exception
{
  String parameter;

  public QuestException()
  {
    super();
  }

  public QuestException( String message )
  {
    super( message );
  }

  /**
   * The parameter travels alongside the message; getParameter returns null when none was given.
   */
  public QuestException( String message, String parameter )
  {
    super( message );
    this.parameter = parameter;
  }

  public String getParameter() { return parameter; }
}
