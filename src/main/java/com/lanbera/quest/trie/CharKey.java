/*
 * Wraps a word key both as a String and as its char array, the form a character trie walks one
 * char at a time. A trailing '*' makes the key a prefix pattern: compareValue then reports 0 for
 * any key that starts with the prefix and otherwise orders the prefix against it.
 */
package com.lanbera.quest.trie;

import com.lanbera.quest.DataValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataValue implementation for character based tries (words, not paths)
 *
 */
public class CharKey implements DataValue
{
   private String value;
   // cached prefix for comparison
   private String prefix = null;
   protected char[] chars;

   public CharKey()
   {
   }

   public CharKey(String value)
   {
      setValue(value);
   }

   /**
    * A null argument leaves all fields unchanged. A value ending in '*' also sets the comparison
    * prefix, e.g. "ab*" gives "ab"; any other value clears it.
    */
   public void setValue(Object obj)
   {
      if (obj == null)
         return;

      if (obj instanceof String)
      {
         value = (String)obj;
      }
      else
         value = obj.toString();
      if (value.endsWith("*"))
         prefix = value.substring(0, value.length() - 1);
      else
         prefix = null;
      // chars is rebuilt on every non-null setValue and keeps the '*' of a prefix key, so "ab*"
      // gives three chars.
      chars = new char[value.length()];
      value.getChars(0, value.length(), chars, 0);
   }

   public int getType()
   {
      return(DataValue.TEXT);
   }

   public int compareValue(Object obj)
   {
      CharKey entry = (CharKey)obj;
      // Only this key's prefix matters; a '*' on the other key is compared as a plain character.
      // For example, "ab*" against "abc" gives 0, and against "b" it gives a negative result.
      String text = entry.value;
      int compare;
      if (prefix != null)
      {
         if (text.startsWith(prefix))
            return(0);
         compare = prefix.compareTo(text);
      }
      else
         compare = value.compareTo(text);

      return(compare);
   }

   public void read(DataInput input) throws IOException
   {
      setValue( input.readUTF() );
   }

   public void write(DataOutput output) throws IOException
   {
      output.writeUTF( value );
   }

   public static void writeString(String text, DataOutput output)
       throws IOException
   {
      output.writeUTF(text);
   }

   public String toString()
   {
      return(value);
   }

   public boolean equals(Object obj)
   {
      String text = obj.toString();
      if (value.equals(text))
         return(true);
      return(false);
   }

    public Object getValue()
    {
        return (value);
    }
}
