/*
 * Holds a path key as a single string; splitPath cuts it into the segments the path trie walks.
 * Each segment keeps the slashes that follow it, and leading slashes form a first segment of their
 * own. As with word keys, a key ending in '*' acts as a prefix in compareValue, matching any key
 * that starts with the text before the star.
 */
package com.lanbera.quest.trie;

import com.lanbera.quest.DataValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PathKey
    implements DataValue
{
   protected String key;

   public PathKey() {}

    public PathKey(String txt)
    {
        setValue( txt );
    }

   public void setValue(Object obj)
   {
      if (obj == null)
         return;

      if (obj instanceof String)
      {
         key = (String)obj;
      }
      else
      {
         key = obj.toString();
      }
   }

   public int getType()
   {
      return (DataValue.PATH);
   }

   public int compareValue(Object obj)
   {
      PathKey entry = (PathKey)obj;
      String text = entry.key;
      int compare;
      if (key.endsWith("*"))
      {
         String prefix = key.substring(0, key.length() - 1);
         if (text.startsWith(prefix))
            return (0);
         compare = prefix.compareTo(text);
      }
      else
         compare = key.compareTo(text);

      return (compare);
   }

    public void read( DataInput input ) throws IOException
    {
        key = input.readUTF();
    }

    public void write( DataOutput output ) throws IOException
    {
        output.writeUTF( key );
    }
   
   public String toString()
   {
      return( key );
   }

   public boolean equals(Object obj)
   {
      String text = obj.toString();
      if (key.equals(text))
         return( true );
      return( false );
   }

   protected static String[] splitPath(String path)
   {
      // Slashes come back as tokens, so they are collected in buf. For example, "/a//b/" gives the
      // segments "/", "a//" and "b/", and "a/b" gives "a/" and "b".
      StringTokenizer st = new StringTokenizer(path, "/", true);
      int stage = 0;
      Vector v = new Vector(10);
      StringBuffer buf = new StringBuffer();
      while (st.hasMoreTokens())
      {
         String token = st.nextToken();
         switch (stage)
         {
         case 0:
            if (token.equals("/"))
            {
               buf.append("/");
            }
            else
            {
               // A new name first flushes what buf holds: with leading slashes this is the
               // slash-only first segment, otherwise it is the previous name with its trailing
               // slashes.
               if (buf.length() > 0)
               {
                  v.addElement(buf.toString());
                  buf.setLength(0);
               }
               buf.append(token);
               stage = 1;
            }
            break;
         case 1:
            if (token.equals("/"))
            {
               buf.append("/");
               stage = 0;
            }
            else
               throw new RuntimeException("Expected: /");
            break;
         }
      }
      // Adds the last name with any trailing slashes; an empty path yields an empty array.
      if (buf.length() > 0)
         v.addElement(buf.toString());
      String[] parts = new String[v.size()];
      v.copyInto(parts);
      return (parts);
   }

    public Object getValue()
    {
        return (key);
    }
}
