package com.lanbera.quest.content.html4.parse;

import java.util.BitSet;

/**
 * One matching token in the highlighter's ring: the token, the word text gathered after it, its
 * start and stop marks, the enclosing link tag and the saved anchor offsets into that text.
 */
class TokenBuffer
{
   String token;
   int wordCount;
   int tokenWordCount;
   StringBuffer text;     // parsed word buffer
   
   private final TokenHighlighter owner;
   
   String anchorTag;
   BitSet[] masks;
      
   int stopMarks;
   int startMarks;
   int[] positions;  // saved anchor positions
   int index;
   
   TokenBuffer(TokenHighlighter owner, int size)
   {
      this.owner = owner;
      tokenWordCount = 0;
      wordCount = 0;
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
      token = null;
      wordCount = 0;
      
      tokenWordCount = 0;
      
      // reset word buffer
      text.setLength(0);
      anchorTag = null;
      
      stopMarks = 0;
      startMarks = 0;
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
         TokenHighlighter.getLog(owner).trace("SAVE ANCHOR FOR " + token + " AT POS " + start + " [" + index);
      index = TokenHighlighter.advanceIndex(index);
   }
         
   void appendFrom(TokenBuffer p)
   {
      int offset = p.token.length() + p.text.length();
      // Runs before the append so that text.length() is still the offset where p's token and
      // text begin.
      index = TokenHighlighter.spreadDistancesOf(owner, positions, index, text.length(), p.positions, p.index);
      text.append(p.token).append(p.text.toString());
   }   
}
