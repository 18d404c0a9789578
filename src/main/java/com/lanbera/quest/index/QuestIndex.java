package com.lanbera.quest.index;

import com.lanbera.quest.AgentContext;
import com.lanbera.quest.IndexNameMapper;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.ResourceDescriptionFactory;
import com.lanbera.quest.ResourceInfo;
import com.lanbera.quest.content.FilterRegistry;
import com.lanbera.quest.stream.Md5Digest;
import com.lanbera.quest.stream.RandomAccessFactory;
import com.lanbera.quest.stream.RandomAccessReader;
import com.lanbera.quest.stream.ReaderFactory;
import com.lanbera.quest.stream.RecordingDataInput;
import com.lanbera.quest.stream.Resolver;
import com.lanbera.quest.stream.StreamSource;
import com.lanbera.util.FallbackProperties;
import com.lanbera.util.PropertySource;

import java.io.DataInput;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Index header for one database: reads the settings block of the index stream, maps table names to
 * entries and data files, and resolves IDs to file names.
 */
public class QuestIndex implements Resolver, AgentContext {

    /**
     * The first int of the index stream must equal this value, or readIndex rejects the stream.
     */
    protected static final int magic = -824263970;

    private static final long version = 30015059; // format version
    /**
     * Starts as the supported version; readIndex overwrites it and accepts only an exact match, so
     * no other format version can be read.
     */
    protected long fileVersion = getVersion();

    public static final long STATE_NONE = 0;
    public static final long STATE_ONE = 1;
    public static final long STATE_TWO = 2;

    /**
    * Current status
    */
    protected long position = 0;
    /**
    * Entries present in database
    */
    protected Hashtable entries = new Hashtable();
    /**
     * Entries in stored order. The map above holds the same entries keyed by lower-cased name;
     * readIndex appends here without clearing.
     */
    protected Vector entryList = new Vector();
    /**
    * Stored timestamp
    */
    protected long length;
    /**
    * Number of recordsets in index
    */
    protected long count;
    /**
    * Index&content general properties (parameters)
    */
    protected Properties properties = new Properties();
    /**
    * Resource description factory
    */
    protected ResourceDescriptionFactory factory;
    /**
    * Default locale used by index
    */
    protected Locale locale = Locale.getDefault();
    /**
    * Table of stored names
    */
    protected StringTable stringTable = new StringTable();
    /**
    * Stored content
    */
    protected FilterRegistry content = new FilterRegistry();
    /**
    * Data streams provider
    */
    protected RandomAccessFactory streamFactory;
    /**
    * Size of one fixed length record block
    */
    protected int blockSize = 0;
    /**
    * Offsets at the start of fixed length blocks.
    * blockOffsets.length indicates number of blocks
    */
    protected long[] blockOffsets;
    /**
    * IDs by name
    */
    protected Hashtable ids = new Hashtable();
    /**
    * Where content data begins
    */
    protected long dataStart = 0;
    /**
    * Expiry timestamp
    */
    protected long expiry = 0;

    protected boolean readOnly = false;

    public QuestIndex() {
    }

    public QuestIndex(StreamSource source) {
      streamFactory = new ReaderFactory(source, this);
    }

    public QuestIndex(RandomAccessFactory streamFactory) {
      this.streamFactory = streamFactory;
    }

    /**
    * Set stream factory
    * @param streamFactory RandomAccessFactory
    */
    public void setStreamFactory(RandomAccessFactory streamFactory){
      this.streamFactory = streamFactory;
    }

    /**
    * Return R.d. factory used (if any) using index
    */
    public ResourceDescriptionFactory getFactory(){
      return factory;
    }
    /**
    * Open stream to supporting resource
    * @param name a table name in entry
    */
    public RandomAccessReader openEntry(String name) throws IOException {

      if (streamFactory != null) {
        // Throws NullPointerException when the name is not a known entry, because getEntryFileName
        // dereferences the lookup result.
        return streamFactory.openFile(getEntryFileName(name));
      } else {
        throw new IOException("Stream factory is missing.");
      }
    }

    /**
    * Return version of index supported
    */
    public static long getVersion(){
      return version;
    }

    /**
    * Open stream with index
    */
    public RandomAccessReader openIndexStream() throws IOException {

      if (streamFactory != null) {
        return streamFactory.openFile(getIndexFileName());
      } else {
        throw new IOException("Stream factory is missing.");
      }
    }

    /**
    * Get current status
    */
    public synchronized long getPosition(){
      return position;
    }

    /**
    * Get file format version used
    */
    public long getFileVersion(){
      return fileVersion;
    }

    /**
    * Get expiration timestamp
    */
    public long getExpiry(){
      return expiry;
    }

    /**
    * Get where data begins
    */
    public long getDataStart(){
      return dataStart;
    }

    /**
    * Return stored timestamp
    */
    public synchronized long getTimestamp(){
      return length;
    }

    /**
    * Get names index
    */
    public IndexNameMapper getIndex(){
      return stringTable;
    }

    /**
    * Set names index
    * @param table IndexNameMapper
    */
    public void setStringTable(IndexNameMapper table){
      // The table must be a StringTable, otherwise the cast throws ClassCastException.
      stringTable = (StringTable)table;
    }

    /**
    * Get supported locale
    */
    public Locale getLocale(){
      return locale;
    }

    /**
    * Get content
    */
    public FilterRegistry getContent(){
      return content;
    }

    /**
    * Get table names
    */
    public Enumeration getEntryNames(){
      return entries.keys();
    }

    /**
    * Get a full entry by name.
    */
    public ResourceInfo getEntry(String name){
      // Keys are stored lower-cased by readIndex, so lookup ignores case; a null name throws
      // NullPointerException.
      return (IndexEntry)entries.get(name.toLowerCase());
    }

    /**
    * Get particuliar entry attributes - name is same as from getEntryNames()
    */
    public synchronized IndexEntry findEntry(String name) {
      return (IndexEntry)entries.get(name.toLowerCase());
    }

    public synchronized int getEntryCount(){

      return entries.size();
    }

    /**
     * Insertion sort by case-sensitive name, largest first. Example: adding "b" to ["c","a"] stops
     * at "a" and gives ["c","b","a"]. Cost is quadratic in the entry count.
     */
    public synchronized Enumeration getSortedEntries(){
      Vector vc = new Vector(10);
      Enumeration ent = entries.elements();
      while (ent.hasMoreElements()) {
         IndexEntry entry = (IndexEntry)ent.nextElement();
         int index = 0;
         Enumeration en = vc.elements();
         while (en.hasMoreElements()) {
           if (((IndexEntry)en.nextElement()).getName().
            compareTo(entry.getName()) < 0) {
             vc.insertElementAt(entry, index);
             break;
           }
           index++;
         }
         // No smaller name was found, so the entry goes last; this also covers the empty vector.
         if (index == vc.size()) vc.addElement(entry);
      }
      return vc.elements();
    }

    /**
     * Original-case names in hash table order, unlike the lower-cased keys from getEntryNames().
     */
    public synchronized Enumeration getEntryNames2(){
      Vector vc = new Vector();
      for (Enumeration ent = entries.elements(); ent.hasMoreElements(); )
        vc.addElement(((IndexEntry)ent.nextElement()).getName());
      return vc.elements();
    }

    /**
    * Get count of recordsets in index
    */
    public long getCount(){
      return count;
    }

    /**
    * Get size of fixed length block used
    */
    public int getBlockSize(){
      return blockSize;
    }

    /**
    * Get offset at starting of block. 0-based. -1 means block don't exist.
    */
    public long getBlockOffset(int index){
      // No block table is read when the stored block size is 0, so the array stays null.
      if (blockOffsets == null) return -1;
      if (index >= blockOffsets.length || index < 0) return -1;
      return blockOffsets[index];
    }

    /**
    * Get main properties
    */
    public Properties getProperties(){
      return properties;
    }

    public void setParameters(PropertySource pSource) {
      // readIndex replaces properties with a plain Properties, which drops this fallback wrapper;
      // call this after reading.
      properties = new FallbackProperties(pSource, properties);
    }

    public synchronized String getProperty(String name){
      return properties.getProperty(name);
    }

    /**
    * Read index settings
    */
    public synchronized void readIndex(DataInput input)
        throws IOException, QuestException {

      // Recording is on from the first byte, so the digest covers everything up to the block
      // table.
      RecordingDataInput rdi = new RecordingDataInput(input, true);
      DataInput rinput = rdi;

      if (rinput.readInt() != magic)
        throw new QuestException("Bad magic number. Not LanbeRa Quest file.");
      fileVersion = rinput.readLong();
      // Checked before any further field is parsed. The field order that follows must match the
      // writer exactly.
      if (fileVersion != getVersion())
        throw new QuestException(
            "Bad file version. Please recreate index database.");
      position = rinput.readLong();
      length = rinput.readLong();
      count = rinput.readLong();
      int n = rinput.readInt();
      for (int i = 0; i < n; i++) {
        String s = rinput.readUTF();
        Long l = new Long(rinput.readLong());
        ids.put(s, l);
      }
      dataStart = rinput.readLong();
      expiry = rinput.readLong();
      readOnly = rinput.readBoolean();

      String lang = rinput.readUTF();
      String country = rinput.readUTF();
      locale = new Locale(lang, country);

      stringTable.readStrings(rinput);
      content.readSettings(rinput);
      n = rinput.readInt();
      entries = new Hashtable(n);
      for (int i = 0; i < n; i++) {
        IndexEntry ent = new IndexEntry();
        ent.readEntry(rinput);
        entries.put(ent.getName().toLowerCase(), ent);
        entryList.addElement(ent);
      }
      n = rinput.readInt();
      properties = new Properties();
      for (int i = 0; i < n; i++) {
        String key = rinput.readUTF();
        String value = rinput.readUTF();
        properties.put(key, value);
      }
      readFactory(rinput);
      blockSize = rinput.readInt();
      // The block count and offsets are present only when blockSize > 0.
      if (blockSize > 0) {
        blockOffsets = new long[rinput.readInt()];
        for (int i = 0; i < blockOffsets.length; i++) {
          blockOffsets[i] = rinput.readLong();
        }
      }

      // An expiry of 0 means none. Once past, the lookup map is emptied unless property "ea"
      // exists; entryList keeps its entries. This runs before the digest check, so a corrupt file
      // still throws.
      if (expiry != 0) {
        Date dd = new Date(expiry);
        Object o = properties.get("ea");
        if (dd.before(new Date()) && o == null) entries.clear();
      }

      // Finish the digest and stop recording before the stored digest is read, so its own bytes
      // are not hashed.
      Md5Digest md5 = rdi.getRecorder();
      md5.finish();
      rdi.setRecording(false);

      // The stored digest is length-prefixed; a length that differs from the computed digest
      // counts as corruption.
      byte correctmd5[] = new byte[rinput.readInt()];
      rinput.readFully(correctmd5);
      byte md5digest[] = md5.getDigest();
      boolean incorrect = md5digest.length != correctmd5.length;
      if (!incorrect)
        for (int i = 0; i < correctmd5.length; i++)
          if (md5digest[i] != correctmd5[i]) incorrect = true;
      if (incorrect)
        throw new QuestException(
            "Corrupted file detected. Please recreate index database.");
    }

    /**
     * An empty class name leaves factory unchanged. The class needs a public no-argument
     * constructor, and any failure is rethrown as QuestException. The factory reads its settings
     * from the same stream, so they fall inside the digest.
     */
    protected synchronized void readFactory(DataInput input)
        throws IOException, QuestException {
       String className = input.readUTF();
       if (className.length() == 0) return;
       try {
         this.getClass();
         factory = (ResourceDescriptionFactory)Class.forName(className).
             newInstance();
       } catch (Exception e) {
         throw new QuestException("Can't instantiate r.d.factory: " +
                                  e.getMessage());
       }
       factory.readSettings(input);
     }

    /**
    * Get standard name for index file
    */
    public String getIndexFileName(){
      return "qa.rds";
    }

    /**
    * Get standard name for each file with one table strored.
    * Negative numbers give names starting with "qx".
    */
    public String getDataFileName(int fileNumber){
      // Number in base 36: 100 gives "qa2s.fit", and -100 gives "qx2s.fit".
      String prefix = "qa";
      if (fileNumber < 0) {
        fileNumber = -fileNumber;
        prefix = "qx";
      }
      return prefix + Long.toString(fileNumber, 36) + ".fit";
    }

    public String getEntryFileName(String name){
      return getDataFileName(
          ((IndexEntry)entries.get(name.toLowerCase())).getFileNumber());
    }

    /**
    * Resolve ID to full file name accounting extension
    */
    public String resolve(String name, long id){
      // Base-36 ID inserted before the last dot: ("data.txt", 100) gives "data_2s.txt", ("a.b.c",
      // 100) gives "a.b_2s.c", and ("data", 100) gives "data_2s".
      String idn = Long.toString(id, 36);
      int pos = name.lastIndexOf(".");

      if (pos == -1) {
        return name + "_" + idn;
      }
      return name.substring(0, pos) + "_" + idn + name.substring(pos);
    }

    /**
    * Get id by name
    */
    public long getId(String name){
      // Returns -1 for an unknown name. Unlike entries, these keys are case-sensitive.
      Long val = (Long)ids.get(name);
      if (val != null) return val.longValue();
      return -1;
    }

    /**
    * Return true if index is read-only
    */
    public boolean isReadOnly(){
      return readOnly;
    }


}
