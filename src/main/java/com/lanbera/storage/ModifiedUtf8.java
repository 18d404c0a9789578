package com.lanbera.storage;

import java.io.UTFDataFormatException;

public class ModifiedUtf8 {
    public static final int MAX_UTF_LENGTH = 65535;

    /**
	 * Text is encoded in 1, 2 or 3 bytes depending on code points.
	 * <p>
	 * The three ranges of characters and their encodings are as follows:
	 * </p>
	 * <ul>
	 * <li>'\u0001' to '\u007f': 1 byte follows pattern: <code>0xxxxxxx</code>
	 * <li>'\u0000' and '\u0080' to '\u07ff': 2 bytes first: <code>110xxxxx</code>
	 * second: <code>10xxxxxx</code>
	 * <li>'\u0800' to '\uffff': 3 bytes first: <code>1110xxxx</code> second:
	 * <code>10xxxxxx</code> third: <code>10xxxxxx</code>
	 * </ul>
	 */
    public static final int encodeUtf(final String str,
                                      final byte[] writeBuffer) throws UTFDataFormatException {
        return ModifiedUtf8.encodeUtf(str, writeBuffer, 0);
    }


    /** Writes into the writebuffer at position offset the two-byte length of the encoded string,
 * followed by the encoded string. Returns the number of bytes actually written. */
    public static final int encodeUtf(final String str,
                                      final byte[] writeBuffer, final int offset) throws UTFDataFormatException {

        final int strlen = str.length();
        int utflen = 0;

        // We need to know the length of the encoded string upfront so we know exactly how many bytes
        // to write across
        final char[] chars = new char[strlen];
        str.getChars(0, strlen, chars, 0);

        for (int i = 0; i < strlen; i++) {
            final char c = chars[i];

            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        int offsetPos = offset;

        if (utflen > MAX_UTF_LENGTH) {
            throw new UTFDataFormatException();
        }


        writeBuffer[offsetPos++] = (byte)((utflen >>> 8) & 0xFF);
        writeBuffer[offsetPos++] = (byte)((utflen >>> 0) & 0xFF);


        for (int i = 0; i < strlen; i++) {
            final char c = chars[i];

            if ((c >= 0x0001) && (c <= 0x007F)) {
                writeBuffer[offsetPos++] = (byte)c;
            } else if (c > 0x07FF) {
                writeBuffer[offsetPos++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
                writeBuffer[offsetPos++] = (byte)(0x80 | ((c >> 6) & 0x3F));
                writeBuffer[offsetPos++] = (byte)(0x80 | ((c >> 0) & 0x3F));
            } else {
                writeBuffer[offsetPos++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
                writeBuffer[offsetPos++] = (byte)(0x80 | ((c >> 0) & 0x3F));
            }
        }
        return utflen + 2;
    }

    /** Same as encodeUtf(str, buffer, 0), except allocates byte array of
	 * the correct length and returns it */
    public static final byte[] encodeUtf(final String str)
            throws UTFDataFormatException {
        byte[] bytes = new byte[ModifiedUtf8.encodedLength(str)];
        ModifiedUtf8.encodeUtf(str, bytes, 0);
        return bytes;
    }


    /** Returns the length of the Modified UTF-8 representation of a Java
	 * string. */
    public static final int utfLength(final String str) {
        final int strlen = str.length();
        int utflen = 0;

        final char[] chars = new char[strlen];
        str.getChars(0, strlen, chars, 0);


        for (int i = 0; i < strlen; i++) {
            final char c = chars[i];

            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }
        return utflen;
    }

    /** Returns the length of a string encoded in modified UTF-8 plus the size
	 * of the length. */
    public static final int encodedLength(final String str) {
        return utfLength(str) + 2;
    }

    public static final String decodeUtf(final byte[] readBuffer)
            throws UTFDataFormatException {
        return ModifiedUtf8.decodeUtf(readBuffer, 0);
    }

    public static final String decodeUtf(final byte[] readBuffer, final int offset)
            throws UTFDataFormatException {

        int offsetPos = offset;
        int utflen = (((readBuffer[offsetPos++] & 0xFF) << 8) | ((readBuffer[offsetPos++] & 0xFF) << 0));

        int c, char2, char3;
        // encoded characters start right after the two length bytes
        int count = offsetPos;
        int chararr_count = 0;

        final char[] char_arr = new char[utflen];

        while (count < (utflen + offsetPos)) {
            c = readBuffer[count] & 0xff;

            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:

                    // 0xxx xxxx the 1 byte xxx characters
                    count++;
                    char_arr[chararr_count++] = (char)c;
                    break;


                case 12:
                case 13:

                    // 110xxxxx 10xxxxxx 2 byte characters
                    count += 2;

                    if (count > (utflen + offsetPos)) {
                        throw new UTFDataFormatException();
                    }

                    char2 = readBuffer[count - 1];

                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }

                    char_arr[chararr_count++] = (char)(((c & 0x1F) << 6) | ((char2 & 0x3F) << 0));

                    break;

                case 14:

                    // 1110xxxx 10xxxxxx 10xxxxxx
                    count += 3;

                    if (count > (utflen + offsetPos)) {
                        throw new UTFDataFormatException();
                    }

                    char2 = readBuffer[count - 2];
                    char3 = readBuffer[count - 1];

                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }

                    char_arr[chararr_count++] = (char)(((c & 0xF) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));

                    break;

                default:

                    // 10xx xxxx, 1111 xxxx
                    throw new UTFDataFormatException();
            }
        }
        return new String(char_arr, 0, chararr_count);
    }
}
