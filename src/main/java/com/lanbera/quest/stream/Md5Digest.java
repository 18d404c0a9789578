package com.lanbera.quest.stream;

/**
 * MD5 message digest implementation.
 */
public class Md5Digest {

	/** Current 16 byte MD5 digest value */
    byte[] digest;
    
    /** Set to true by finish */
    boolean finalized;

    /** 128-bit intermediate state */
    private int[] state = new int[4];

	/** Number of bits hashed */
    private long byteCount = 0;

	/** A 64 byte block buffer for MD5 operations*/
    private byte[] buffer;

	/** A 16 integer vector mapping buffer bytes to groups of 4 bytes */
    private int[] words;

	/** Shift amounts of the four MD5 rounds */
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;
    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;
    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;
    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;

	/** Constructor, sets word block and creates the buffer */
    public Md5Digest() {
        // Each instance has its own words, which processBlock overwrites before reading them.
        if (words == null) {
            words = new int[16];
        }
        buffer = new byte[64]; // 512 bits
        digest = new byte[16];  // 128 bits
        finalized = false;
    }

	/** Constructor using the given array to hold the digest */
    Md5Digest( byte[] dig) {
        if (words == null) {
            words = new int[16];
        }
        buffer = new byte[64]; // 512 bits
        digest = dig;
        finalized = false;
    }

	/** MD5 F step */
    private int funcF(int x, int y, int z) {
        return x & y | ~x & z;
    }

 	/** MD5 G step */
    private int funcG(int x, int y, int z) {
        return x & z | y & ~z;
    }

 	/** MD5 H step */
    private int funcH(int x, int y, int z) {
        return x ^ y ^ z;
    }

 	/** MD5 I step */
    private int funcI(int x, int y, int z) {
        return y ^ (x | ~z);
    }

	/** Rotates left by the shift quantity */
    private int rotateLeft(int value, int bits) {
        // Unsigned shift keeps the bits moved out on the left from coming back sign-extended;
        // shifts used here range from 4 to 23.
        return value << bits | value >>> 32 - bits;
    }

	/** Performs a 4-byte word step using "F" ordering */
    private int stepF(int a, int b, int c, int d, int x, int s, int t) {
        return b + rotateLeft(a + funcF(b, c, d) + x + t, s);
    }

	/** Performs a 4-byte word step using "G" ordering */
    private int stepG(int a, int b, int c, int d, int x, int s, int t) {
        return b + rotateLeft(a + funcG(b, c, d) + x + t, s);
    }

	/** Performs a 4-byte word step using "H" ordering */
    private int stepH(int a, int b, int c, int d, int x, int s, int t) {
        return b + rotateLeft(a + funcH(b, c, d) + x + t, s);
    }

 	/** Performs a 4-byte word step using "I" ordering */
    private int stepI(int a, int b, int c, int d, int x, int s, int t) {
        return b + rotateLeft(a + funcI(b, c, d) + x + t, s);
    }

	/** Processes a block (64 bytes) starting at the block offset */
    void processBlock(byte[] buff, int off) {
        int[] x = words;
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int i = 0; i < 16; i++) {
            // Words are assembled little-endian; bytes 01 02 03 04 give 0x04030201.
            x[i] = buff[i * 4 + off] & 0xff;
            for (int k = 1; k < 4; k++) {
                x[i] += (buff[i * 4 + k + off] & 0xff) << k * 8;
            }
        }
        a = stepF(a, b, c, d, x[0], 7, 0xd76aa478);
        d = stepF(d, a, b, c, x[1], 12, 0xe8c7b756);
        c = stepF(c, d, a, b, x[2], 17, 0x242070db);
        b = stepF(b, c, d, a, x[3], 22, 0xc1bdceee);
        a = stepF(a, b, c, d, x[4], 7, 0xf57c0faf);
        d = stepF(d, a, b, c, x[5], 12, 0x4787c62a);
        c = stepF(c, d, a, b, x[6], 17, 0xa8304613);
        b = stepF(b, c, d, a, x[7], 22, 0xfd469501);
        a = stepF(a, b, c, d, x[8], 7, 0x698098d8);
        d = stepF(d, a, b, c, x[9], 12, 0x8b44f7af);
        c = stepF(c, d, a, b, x[10], 17, 0xffff5bb1);
        b = stepF(b, c, d, a, x[11], 22, 0x895cd7be);
        a = stepF(a, b, c, d, x[12], 7, 0x6b901122);
        d = stepF(d, a, b, c, x[13], 12, 0xfd987193);
        c = stepF(c, d, a, b, x[14], 17, 0xa679438e);
        b = stepF(b, c, d, a, x[15], 22, 0x49b40821);
        a = stepG(a, b, c, d, x[1], 5, 0xf61e2562);
        d = stepG(d, a, b, c, x[6], 9, 0xc040b340);
        c = stepG(c, d, a, b, x[11], 14, 0x265e5a51);
        b = stepG(b, c, d, a, x[0], 20, 0xe9b6c7aa);
        a = stepG(a, b, c, d, x[5], 5, 0xd62f105d);
        d = stepG(d, a, b, c, x[10], 9, 0x2441453);
        c = stepG(c, d, a, b, x[15], 14, 0xd8a1e681);
        b = stepG(b, c, d, a, x[4], 20, 0xe7d3fbc8);
        a = stepG(a, b, c, d, x[9], 5, 0x21e1cde6);
        d = stepG(d, a, b, c, x[14], 9, 0xc33707d6);
        c = stepG(c, d, a, b, x[3], 14, 0xf4d50d87);
        b = stepG(b, c, d, a, x[8], 20, 0x455a14ed);
        a = stepG(a, b, c, d, x[13], 5, 0xa9e3e905);
        d = stepG(d, a, b, c, x[2], 9, 0xfcefa3f8);
        c = stepG(c, d, a, b, x[7], 14, 0x676f02d9);
        b = stepG(b, c, d, a, x[12], 20, 0x8d2a4c8a);
        a = stepH(a, b, c, d, x[5], 4, 0xfffa3942);
        d = stepH(d, a, b, c, x[8], 11, 0x8771f681);
        c = stepH(c, d, a, b, x[11], 16, 0x6d9d6122);
        b = stepH(b, c, d, a, x[14], 23, 0xfde5380c);
        a = stepH(a, b, c, d, x[1], 4, 0xa4beea44);
        d = stepH(d, a, b, c, x[4], 11, 0x4bdecfa9);
        c = stepH(c, d, a, b, x[7], 16, 0xf6bb4b60);
        b = stepH(b, c, d, a, x[10], 23, 0xbebfbc70);
        a = stepH(a, b, c, d, x[13], 4, 0x289b7ec6);
        d = stepH(d, a, b, c, x[0], 11, 0xeaa127fa);
        c = stepH(c, d, a, b, x[3], 16, 0xd4ef3085);
        b = stepH(b, c, d, a, x[6], 23, 0x4881d05);
        a = stepH(a, b, c, d, x[9], 4, 0xd9d4d039);
        d = stepH(d, a, b, c, x[12], 11, 0xe6db99e5);
        c = stepH(c, d, a, b, x[15], 16, 0x1fa27cf8);
        b = stepH(b, c, d, a, x[2], 23, 0xc4ac5665);
        a = stepI(a, b, c, d, x[0], 6, 0xf4292244);
        d = stepI(d, a, b, c, x[7], 10, 0x432aff97);
        c = stepI(c, d, a, b, x[14], 15, 0xab9423a7);
        b = stepI(b, c, d, a, x[5], 21, 0xfc93a039);
        a = stepI(a, b, c, d, x[12], 6, 0x655b59c3);
        d = stepI(d, a, b, c, x[3], 10, 0x8f0ccc92);
        c = stepI(c, d, a, b, x[10], 15, 0xffeff47d);
        b = stepI(b, c, d, a, x[1], 21, 0x85845dd1);
        a = stepI(a, b, c, d, x[8], 6, 0x6fa87e4f);
        d = stepI(d, a, b, c, x[15], 10, 0xfe2ce6e0);
        c = stepI(c, d, a, b, x[6], 15, 0xa3014314);
        b = stepI(b, c, d, a, x[13], 21, 0x4e0811a1);
        a = stepI(a, b, c, d, x[4], 6, 0xf7537e82);
        d = stepI(d, a, b, c, x[11], 10, 0xbd3af235);
        c = stepI(c, d, a, b, x[2], 15, 0x2ad7d2bb);
        b = stepI(b, c, d, a, x[9], 21, 0xeb86d391);
        
        // The round results are added to the previous state, not stored over it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        
    }

	/** Resets the class state to the initial state */
    void reset() {
        byteCount = 0;
        // The constructors leave state all zero, so reset must run before the first update to
        // start from the MD5 initial values.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        finalized = false;
        for (int i = 0; i < digest.length; i++) {
            digest[i] = 0;
        }
    }

	/**
	 * Updates the message digest with the specified byte, processing the block
	 * buffer once it is full.
	 */
	public synchronized void updateByte( byte value) {
		// byteCount counts bits, so >>> 3 gives bytes and & 63 the slot in the block; e.g. after
		// 70 bytes (560 bits) the slot is 6.
		int index = (int) (byteCount >>> 3 & 63L);
		byteCount += 8L;
		buffer[index] = value;
		// The block is processed when its 64th byte is stored; the next byte wraps to slot 0.
		if (index >= 63) {
			processBlock( buffer, 0);
		}
	}

	/**
	 * Completes the digest: appends the padding and the message bit length,
	 * then stores the state as the digest bytes.
	 */
	public void finish() {
		// The bit length is captured before padding, because padding goes through updateBytes and
		// raises byteCount.
		byte[] lengthBytes = new byte[8]; 
		for (int i = 0; i < 8; i++) {
			lengthBytes[i] = (byte) (byteCount >>> i * 8 & 0xff);
		}
	
		int padLength = 0;
		// Pads so that 8 bytes remain in the block for the length; e.g. 10 bytes need 46 padding
		// bytes, while 60 bytes need 60 and spill into a second block.
		int index = (int) (byteCount >> 3) & 63;
		if (index < 56) {
			padLength = 56 - index;
		} else {
			padLength = 120 - index;
		}
		byte[] padding = new byte[padLength];
		// The first padding byte has only its top bit set (0x80); the rest stay zero.
		padding[0] = -128;
		updateBytes( padding);
	
		updateBytes( lengthBytes);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// Each state word is written low byte first.
				digest[i * 4 + j] = (byte) (state[i] >>> j * 8 & 0xff);
			}
		}
		finalized = true;
	}

	/** Returns the final digest bytes, or null if not finished. */
	public byte[] getDigest() {
		// Returns the internal array itself, which a later reset zeroes.
		return (finalized) ? digest : null;
	}

	/** Updates the digest with each character as two bytes, high byte first */
	public void updateString(String text) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			// Each char is fed as 16 bits, high byte first.
			updateShort((short) text.charAt(i));
		}
	}

	/** Updates the digest with the low byte of each character */
	void updateLatin1(String text) {
		for (int i = 0, length = text.length(); i < length; i++) {
			char c = text.charAt(i);
			byte b = (byte) (c & 0xff);
			updateByte( b);
		}
	}

	/** Updates the digest with the two bytes of a short, high byte first. */
	public synchronized void updateShort(short value) {
		byte b1 = (byte) (value >>> 8 & 0xff);
		byte b2 = (byte) (value & 0xff);
		updateByte( b1);
		updateByte( b2);
	}

	/** Updates the digest using the specified bytes. */
	public synchronized void updateBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++)
			updateByte(bytes[i]);
	}

	/** Computes a digest for the given bytes */
	void computeDigest(byte[] bytes) {
		// Starting with reset lets one instance compute several digests in turn.
		reset();
		updateBytes(bytes);
		finish();
	}
	
	/** Returns the digest value as an uppercase hex string. */
	public String toHexString() {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			byte value = digest[i];
			// The mask keeps the high nibble 0..15 despite sign extension; values above 9 map to
			// 'A'..'F' (65 is 'A'), others to '0'..'9' (48 is '0').
			char c = (char) (value >> 4 & 15);
			if (c > '\t') {
				c = (char) (c - 10 + 65);
			} else {
				c = (char) (c + 48);
			}
			hex.append(c);
			c = (char) (value & 15);
			if (c > '\t') {
				c = (char) (c - 10 + 65);
			} else {
				c = (char) (c + 48);
			}
			hex.append(c);
		}
		return hex.toString();
	}

	/** Tells if the digest equals the given bytes. */
    boolean matches( byte[] digest2) {
    	return digestsEqual( digest, digest2);
    }

	/** Returns true if the hashes are equal. */
	static boolean digestsEqual( byte[] d1, byte[] d2) {
		
		// A null argument throws NullPointerException here; arrays of different lengths never
		// match.
		if( d1.length != d2.length) {	
			return false;
		}
			
		for( int i = 0; i < d1.length; i++) {
			if ( d1[i] != d2[i])
				return false;
		}
		
		return true;
		
	}

}
