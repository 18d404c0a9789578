/*
 * Set of words kept in the inherited character trie, where the value 1 marks the last character of
 * each added word. Unlike the parent it has no depth limit and ignores setCapacity, and only the
 * node of a word's final character gets the value. contains asks measure for the exact key and
 * counts a result above zero as present, so adding "abc" does not make "ab" contained.
 */
package com.lanbera.quest.trie;

import com.lanbera.quest.DataValue;

public class CharPrefixSet
    extends CharIndex
    implements PrefixSet
{

   public CharPrefixSet()
   {
      super();
      maxDepth = -1;
   }

   public void setCapacity(int value)
   {
   }

   public boolean contains(String key)
   {
      // Null and empty keys count as contained, and add ignores an empty string, so no empty key
      // is stored.
      if (key == null || key.length() == 0)
         return (true);

      return (contains(new CharKey(key)));
   }

   public boolean contains(DataValue entry)
   {
      if (entry == null)
         return (true);
      if (measure(entry) > 0)
         return (true);
      return (false);
   }

   public void add(String key)
   {
      if (key.length() == 0)
         return;

      add(new CharKey(key));
   }

   public void add(DataValue entry)
   {
      setValue(entry, 1);
   }

   protected CharNode insertNode(CharNode node, char[] chars,
                                 int index, int value)
   {
      if (index >= chars.length)
         return (node);

      int val = chars[index];

      // a new node carries the value only for the last character
      if (node == null)
      {
         int which;
         if (index == chars.length - 1)
            which = value;
         else
            which = 0;

         node = new CharNode((char) val, which);
      }

      if (val < node.ch)
         node.less = insertNode(node.less, chars, index, value);
      else if (val > node.ch)
         node.greater = insertNode(node.greater, chars, index, value);
      else if (index == chars.length - 1)
         node.value = value;
      else
         node.equal = insertNode(node.equal, chars, index + 1, value);

      return (node); // pass up this node
   }

}
