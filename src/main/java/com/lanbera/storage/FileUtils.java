package com.lanbera.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines general operations on files and streams. It builds on top of Java provided
 * mechanisms like copying files and streams or more complex operations.
 */
public class FileUtils {

    /** zero block size */
    private static final int ZERO_BLOCK_SIZE = 256;

    /** use a byte array of size zeroblocksize to write zeros */
    private static final byte[] ZEROS;

    static {
        // Java initialises this array to zeros. writeZeros writes slices of it, so no buffer is
        // allocated per call.
        ZEROS = new byte[ZERO_BLOCK_SIZE];
    }

    /**
     * dstfile is overwritten. Closing the buffered output stream flushes its remaining bytes to
     * the file.
     */
    public static void copyFile(File srcfile, File dstfile) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(srcfile));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dstfile))) {
            FileUtils.copy(in, out);
        }
    }

    /**
     * This copies until the end of input. Neither stream is flushed or closed here.
     */
    public static void copy(Reader in, Writer out) throws IOException {
        char[] buf = new char[512];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    /**
     * This copies until the end of input. Neither stream is flushed or closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[512];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    /**
     * This stops after size bytes or at the end of input, whichever comes first. Each read is
     * capped at the bytes still wanted, so the input is never consumed past size. A size of 0
     * copies nothing.
     */
    public static void copyN(InputStream in, OutputStream out, int size) throws IOException {
        byte[] buf = new byte[512];
        int read;
        int left = size;
        while (left != 0 && (read = in.read(buf, 0, ((left > 512) ? 512 : left))) != -1) {
            out.write(buf, 0, read);
            left -= read;
        }
    }

    /**
     * This returns the text after the last dot, or null when there is none. "a." gives an empty
     * string.
     */
    public static String getExtension(String name) {
        int dotloc = name.lastIndexOf('.');
        if (dotloc == -1) {
            return null;
        }
        return name.substring(dotloc + 1);
    }
    
    /**
     * A leading dot on ext is dropped, so "txt" and ".txt" act the same. A null or empty ext
     * removes the extension. For example, "a.tar.gz" with "zip" gives "a.tar.zip".
     */
    public static String replaceExtension(String filename, String ext) {
        if (ext == null) {
            ext = "";
        }
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        StringBuffer name = new StringBuffer();
        int dotLoc = filename.lastIndexOf('.');
        if (dotLoc != -1) {
            name.append(filename.substring(0, dotLoc));
        } else {
            name.append(filename);
        }
        if (ext.length() > 0) {
            name.append('.').append(ext);
        }
        return name.toString();
    }

    /**
     * returns the file name without an extension. */
    public static String removeExtension(String name) {
        int dotloc = name.lastIndexOf('.');
        // A dot in a folder name is no extension.
        if (dotloc == -1 || dotloc < name.lastIndexOf(File.separatorChar)) {
            return name;
        }
        return name.substring(0, dotloc);
    }

    /**
     * rename file give by fromname with the new extension given by toExt
     */
    public static boolean renameWithExtension(String fromname, String toext) {
        // This returns false if there is no dot, the source is missing, an existing destination
        // cannot be deleted, or the rename fails. The existing destination is deleted before
        // renaming, so it is already gone if the rename then fails.
        int dotloc = fromname.lastIndexOf('.');
        // A dot in a folder name is no extension.
        if (dotloc == -1 || dotloc < fromname.lastIndexOf(File.separatorChar)) {
            return false;
        }

        if (!toext.startsWith(".")) {
            toext = "." + toext;
        }

        String toname = fromname.substring(0, dotloc) + toext;
        File srcfile = new File(fromname);
        if (!srcfile.exists()) {
            return false;
        }
        File dstfile = new File(toname);
        if (dstfile.exists()) {
            if (!dstfile.delete()) {
                return false;
            }
        }
        if (!srcfile.renameTo(dstfile)) {
            return false;
        }
        return true;
    }

    /**
     * For example, "data.txt" becomes "data.bak". A name without a dot is not renamed, and false
     * is returned.
     */
    public static boolean backup(String filename) {
        return renameWithExtension(filename, ".bak");
    }

    /**
     * A size of 0 or less writes nothing. Otherwise it writes blocks of at most 256 bytes; for
     * example, 600 is written as 256, 256 and 88.
     */
    public static final void writeZeros(int size, DataOutput out) throws IOException {
        int written = 0;
        while (written < size) {
            int towrite = ((size - written) > ZERO_BLOCK_SIZE) ? ZERO_BLOCK_SIZE : size - written;
            out.write(ZEROS, 0, towrite);
            written += towrite;
        }
    }

    /**
     * Same chunking as the DataOutput version.
     */
    public static final void writeZeros(int size, OutputStream out) throws IOException {
        int written = 0;
        while (written < size) {
            int towrite = ((size - written) > ZERO_BLOCK_SIZE) ? ZERO_BLOCK_SIZE : size - written;
            out.write(ZEROS, 0, towrite);
            written += towrite;
        }
    }

    /** deletes all the files whose names end with one of the given extensions */
    public static void deleteFilesEndingWith(File directory, String[] extensions) {
        if (directory == null) {
            return;
        }
        // list returns null when directory is not a directory or cannot be read. Failed deletes
        // are ignored.
        String[] entries = directory.list();
        if (entries == null || entries.length <= 0) {
            return;
        }
        for (int i = 0; i < entries.length; i++) {
            String filename = entries[i];
            for (int j = 0; j < extensions.length; j++) {
                if (filename.endsWith(extensions[j])) {
                    new File(directory, filename).delete();
                }
            }
        }
    }

    /**
     * returns the relative path from file1 to file2
     */
    public static String relativePath(String file1, String file2) {
        return FileUtils.relativize(file1, file2, File.separator);
    }

    /**
     * The tokenizer drops empty components, so "/a/b" and "a/b" compare equal. For example,
     * "a/b/c" to "a/d" with "/" leaves [b, c] and [d], giving "../../d/". The result always ends
     * with the separator.
     */
    public static String relativize(String file1, String file2, String separator) {
        Vector parts1 = new Vector();
        Vector parts2 = new Vector();
        for (StringTokenizer st = new StringTokenizer(file1, separator);
                st.hasMoreTokens(); ) {
            parts1.addElement(st.nextToken());
        }
        for (StringTokenizer st = new StringTokenizer(file2, separator);
                st.hasMoreTokens(); ) {
            parts2.addElement(st.nextToken());
        }
        int common = 0;
        while (parts2.size() != 0
                && parts1.size() != 0
                && parts2.firstElement().equals(parts1.firstElement())) {
            common++;
            parts1.removeElementAt(0);
            parts2.removeElementAt(0);
        }
        // With no leading component in common, file2 is returned as given, with a separator
        // appended when it lacks one.
        if (common == 0) {
            // the paths have no leading component in common
            String path = file2;
            if (!path.endsWith(separator)) {
                path += separator;
            }
            return path;
        }
        StringBuffer relative = new StringBuffer();
        // One ".." is added for each component of file1 left after the common part.
        for (Enumeration en = parts1.elements(); en.hasMoreElements(); ) {
            en.nextElement();
            relative.append("..").append(separator);
        }
        for (Enumeration en = parts2.elements(); en.hasMoreElements(); ) {
            relative.append((String) en.nextElement()).append(separator);
        }
        return relative.toString();
    }

    /**
     * Reads the contents of a file into a String. Loads the entire file
     */
    public static String readText(File file) throws IOException {
        // FileReader decodes with the platform default charset.
        try (Reader reader = new FileReader(file)) {
            return readText(reader);
        }
    }

    /**
     * Reads all remaining text from the reader into a String.
     */
    public static String readText(Reader reader) throws IOException {
        StringBuffer buf = new StringBuffer();
        char[] fileBytes = new char[256];
        // The reader is wrapped here but never closed by this method.
        BufferedReader fileStream = new BufferedReader(reader);
        int numBytesRead = 0;
        while ((numBytesRead = fileStream.read(fileBytes, 0, fileBytes.length)) != -1) {
            buf.append(fileBytes, 0, numBytesRead);
        }
        return buf.toString();
    }

    /**
     * Returns true and deletes all contents on success, otherwise returns false, stopping at
     * the first entry that could not be deleted
     */
    public static boolean deleteRecursively(File dir) {
        // If dir is a plain file, list returns null and dir is deleted directly. On the first
        // failure the tree is left partly deleted.
        String[] contents = dir.list();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                File newfile = new File(dir, contents[i]);
                if (newfile.isDirectory()) {
                    if (!deleteRecursively(newfile)) {
                        return false;
                    }
                } else {
                    if (!newfile.delete()) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Returns the common prefix path of a set of paths, which
     * must be absolute directory paths. If null or an empty array
     * is passed, then null will be returned.
     */
    public static String commonPrefix(String[] dirPaths) {
        if (dirPaths == null || dirPaths.length == 0) {
            return null;
        }
        // The tokenizer also returns separators, which are appended as they come. The prefix grows
        // one component at a time and is checked with startsWith against every path. For example,
        // "/a/b/c" and "/a/b/d" give "/a/b/".
        StringBuffer commonPrefix = new StringBuffer();
        for (StringTokenizer dstk =
                        new StringTokenizer(dirPaths[0], File.separator, true);
                dstk != null && dstk.hasMoreTokens(); ) {
            String newdir = dstk.nextToken();
            if (newdir.equals(File.separator)) {
                commonPrefix.append(File.separator);
                continue;
            }
            String curPrefix = commonPrefix.toString() + newdir;
            for (int i = 0; i < dirPaths.length; i++) {
                // Whole components only: "/a/b" is no prefix of "/a/bc".
                if (!(dirPaths[i] + File.separator).startsWith(curPrefix + File.separator)) {
                    if (commonPrefix.length() == 0) {
                        return null;
                    } else {
                        return commonPrefix.toString();
                    }
                }
            }
            commonPrefix.append(newdir);
        }
        if (commonPrefix.length() == 0) {
            return null;
        } else {
            return commonPrefix.toString();
        }
    }

    /** Appends the string "suffix" to "srcstr" on the left of the last '.'
     */
    public static String suffixBeforeExtension(String srcstr, String suffix) {
        // For example, "report.txt" with "_v2" gives "report_v2.txt". Without a dot, the suffix
        // goes at the end.
        StringBuffer buffer = new StringBuffer();
        int dotloc = srcstr.lastIndexOf('.');
        String ext;
        if (dotloc != -1) {
            buffer.append(srcstr.substring(0, dotloc));
            ext = srcstr.substring(dotloc);
        } else {
            buffer.append(srcstr);
            ext = "";
        }
        buffer.append(suffix).append(ext);
        return buffer.toString();
    }
}
