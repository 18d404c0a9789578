package com.lanbera.quest.content.html4.parse;

import java.util.BitSet;

/**
 * Parse state for one nesting level: the anchor, the word text gathered so far and the saved
 * anchor offsets into that text.
 */
class ParseState
{
   String anchorName;
   int anchorStart;
   int depth;
   StringBuffer text;     // parsed word buffer
   
   private final TokenHighlighter owner;
   
   String pending;
   BitSet[] masks;
      
   int level;
   int count;
   int[] positions;  // saved anchor positions
   int index;
   
   ParseState(TokenHighlighter owner, int size)
   {
      this.owner = owner;
      depth = 0;
      anchorStart = 0;
      text = new StringBuffer();
      // Holds 20 saved anchor positions; clearPositions() zeroes exactly this many, so both must
      // change together.
      positions = new int[20];
      index = 0;
      this.masks = new BitSet[size];
      for (int i = 0; i < size; i++)
      {
         this.masks[i] = new BitSet();
      }
   }

   void reset()
   {
      // reset anchor
      anchorName = null;
      anchorStart = 0;
      
      depth = 0;
      
      // reset word buffer
      text.setLength(0);
      pending = null;
      
      level = 0;
      count = 0;
      // reset masks
      for (int i = 0; i < masks.length; i++)
      {
         // Keeps only the bits also set in the owner's pending flags; an empty mask stays empty.
         if (masks[i] != null)
            masks[i].and(TokenHighlighter.getPendingFlags(owner));
      }
      clearPositions();
   }
   
   void clearPositions()
   {
      for (int i = 0; i < 20; i++)
      {
         positions[i] = 0;
      }
   }
      
   void saveAnchor()
   {
      int start = text.length();
      // The anchor is recorded as the current text length, the offset where the next appended word
      // starts.
      positions[index] = start;
      if (TokenHighlighter.isTraceEnabled(owner))
         TokenHighlighter.getLog(owner).trace("SAVE ANCHOR FOR " + anchorName + " AT POS " + start + " [" + index);
      index = TokenHighlighter.advanceIndex(index);
   }
         
   void appendFrom(ParseState p)
   {
      int offset = p.anchorName.length() + p.text.length();
      // Runs before the append so that text.length() is still the offset where p's anchor name and
      // text begin.
      index = TokenHighlighter.spreadDistancesOf(owner, positions, index, text.length(), p.positions, p.index);
      text.append(p.anchorName).append(p.text.toString());
   }   
}
