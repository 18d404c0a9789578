/*
 * Creates empty resource descriptions and saves or restores the settings that shape them, so that
 * a reader can build matching instances.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface ResourceDescriptionFactory
{
  ResourceDescription createInstance();

  void writeSettings( DataOutput output ) throws IOException, QuestException;
  void readSettings( DataInput input ) throws IOException, QuestException;

}
