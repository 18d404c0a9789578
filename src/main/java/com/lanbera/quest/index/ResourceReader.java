package com.lanbera.quest.index;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.ResourceDescription;
import com.lanbera.quest.ResourceDescriptionFactory;
import com.lanbera.quest.stream.RandomAccessReader;

import java.io.IOException;

/**
* Reads resource descriptions by ID from the index stream, using the
* fixed length block offsets of the index.
*/
public class ResourceReader {

 private QuestIndex index;
 private RandomAccessReader stream;
 private ResourceDescriptionFactory factory;
 private int blockSize;
 private long position = 0;

 public ResourceReader(QuestIndex index) throws IOException {
   this.index = index;
   factory = index.getFactory();
   blockSize = index.getBlockSize();
   reopenStream();
 }

 private void reopenStream() throws IOException {
   stream = index.openIndexStream();
   position = 0;
 }

 /**
  * IDs are 1-based and read sequentially. Asking for an ID at or behind the current position
  * reopens the stream from its start.
  */
 public ResourceDescription readResource(long nextID)
     throws IOException, QuestException {

   if (position >= nextID){
     System.out.println("Stream overrun. ID(" + position + "-" + nextID + ") " + this);
     reopenStream();
   }
   // Block holding the requested ID
   int nBlk = (int)((nextID - 1) / blockSize);

   long blkOffset = index.getBlockOffset(nBlk);
   if (blkOffset == -1) throw new QuestException(
       "Wrong block. (Index corrupted?)");

   if (blkOffset > stream.getPosition()) {
     stream.skip(blkOffset - stream.getPosition());
     // The last ID before the block, so the next record read is the block's first (20, then 21).
     position = nBlk * blockSize;
   }

   ResourceDescription res = factory.createInstance();
   // Reads at least one record and discards the ones before the requested ID; the last one read is
   // returned.
   do {
     res.read(stream);
     position++;
   } while (position != nextID);
   res.setID(position);
   return res;
 }
}
