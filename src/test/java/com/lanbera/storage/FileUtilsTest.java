/*
 * Checks that FileUtils.backup keeps to the file's own folder and that FileUtils.commonPrefix ends
 * only at whole folder names.
 */
package com.lanbera.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest
{
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aBackupKeepsToItsFolder() throws Exception
  {
    File dotted = folder.newFolder( "index.v1" );
    File data = new File( dotted, "data" );
    assertTrue( data.createNewFile() );
    File sibling = folder.newFile( "index.bak" );
    // The only dot is in the folder name, and index.bak beside that folder already exists. backup
    // must return false and leave both files in place.
    assertFalse( FileUtils.backup( data.getPath() ) );
    assertTrue( data.exists() );
    assertTrue( sibling.exists() );
  }

  @Test
  public void theCommonPrefixIsMadeOfWholeFolders()
  {
    String s = File.separator;
    // The prefix of /a/b and /a/bc stops after the shared separator and gives /a/. When one path
    // lies inside the other, the whole folder /a/b is returned.
    assertEquals( s + "a" + s, FileUtils.commonPrefix( new String[] { s + "a" + s + "b", s + "a" + s + "bc" } ) );
    assertEquals( s + "a" + s + "b", FileUtils.commonPrefix( new String[] { s + "a" + s + "b", s + "a" + s + "b" + s + "c" } ) );
  }
}
