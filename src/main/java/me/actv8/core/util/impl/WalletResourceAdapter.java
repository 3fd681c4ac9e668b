/*
 * Builds AES-128 lookup tables lazily on the first decrypt call and keeps them in one static array
 * that decrypt reads by slot: 0 S-box, 1 to 4 round tables, 5 expanded key, 6 seed, 7 a stack
 * depth. The depth is found once by scanning the stack for the frame whose class plus method hash
 * equals CALLER_HASH. decrypt hashes the frame at that depth on every call, encrypts block after
 * block, each fed back as the next input, and XORs 16-bit pieces of each block into the
 * characters.
 */
package me.actv8.core.util.impl;

/**
 * Decodes obfuscated string literals: the text is XORed with an AES-128 keystream whose
 * starting block is derived from the class and method name of a calling stack frame.
 */
public class WalletResourceAdapter {
	// hash of class name plus method name of the frame whose depth is remembered in tables[7]
	private static final int CALLER_HASH = 921303600;

	/**
	 * Null until the first decrypt call; decrypt relies on the slot order set by the array literal
	 * in initTables.
	 */
	private static Object[] tables;

	/**
	 * Java uses only the low five bits of a shift count, so -shift acts as 32 - shift; for shift
	 * 8, 0x11223344 becomes 0x44112233.
	 */
	private static final int rotateRight(int x, int shift) {
		return x >>> shift | x << -shift;
	}

	/**
	 * Substitutes each byte of the word separately and keeps its position; the top byte needs no
	 * mask because shifting left by 24 drops its sign bits.
	 */
	private static final int substituteWord(byte s[], int word) {
		try {
			return s[word & 0xff] & 0xff | (s[word >> 8 & 0xff] & 0xff) << 8 | (s[word >> 16 & 0xff] & 0xff) << 16
					| s[word >> 24 & 0xff] << 24;
		} catch (Exception ex) {
			return s[word & 0x7f] >> 8;
		}
	}

	private static final void initTables() {
		int pow[] = new int[256];
		byte s[] = new byte[256];
		int t0[] = new int[256];
		int t1[] = new int[256];
		int t2[] = new int[256];
		int t3[] = new int[256];
		int rcon[] = new int[30];
		// powers of 3 in GF(2**8)
		int p = 1;
		for (int i = 0; i < 256; i++) {
			pow[i] = p;
			// Multiplies by 3 (p xor 2p), reducing by 283, the AES polynomial 0x11B, when bit 7
			// carries out; the 256 entries cover every non-zero byte.
			p ^= p << 1 ^ (p >>> 7) * 283;
		}
		// S-box: multiplicative inverse followed by the affine transformation
		s[0] = 99;
		for (int i = 0; i < 255; i++) {
			// Since 3 has order 255, the inverse of 3^i is 3^(255-i); doubling the byte into x
			// makes each right shift act as an 8-bit left rotation. Zero has no inverse and keeps
			// the value set just above.
			int inverse = pow[255 - i];
			int x = inverse | inverse << 8;
			s[pow[i]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
		}
		// combined SubBytes / MixColumns tables
		for (int i = 0; i < 256; i++) {
			int value = s[i] & 0xff;
			// doubled is 2 times value in the field; t packs the MixColumns column (3v, v, v, 2v)
			// from the top byte down, and t1 to t3 are t rotated left by 8, 16 and 24 bits.
			int doubled = value << 1 ^ (value >>> 7) * 283;
			int t = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
			t0[i] = t;
			t1[i] = t << 8 | t >>> -8;
			t2[i] = t << 16 | t >>> -16;
			t3[i] = t << 24 | t >>> -24;
		}
		int r = 1;
		for (int i = 0; i < 30; i++) {
			rcon[i] = r;
			// Only indices 0 to 9 are read below, because i / Kc - 1 is at most 9 when i stops
			// before 44.
			r = r << 1 ^ (r >>> 7) * 283;
		}
		byte k[] = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int Kc = 4;
		// Four key words and ten rounds give (10 + 1) * 4 = 44 expanded words.
		int ROUNDS = Kc + 6;
		int Ke[] = new int[(ROUNDS + 1) * 4];
		for (int t = 0, i = 0; i < 16; i += 4, t++) {
			Ke[((t >> 2) * 4 + t) & 3] = k[i] & 0xff | (k[i + 1] & 0xff) << 8 | (k[i + 2] & 0xff) << 16 | k[i + 3] << 24;
		}
		// key expansion
		int total = ROUNDS + 1 << 2;
		// Every index expression here reduces to the plain word number; every fourth word takes
		// the rotate, substitute and round-constant step, and the Kc > 6 branch never runs with Kc
		// 4.
		for (int i = Kc; i < total; i++) {
			int tt = Ke[(i - 1 >> 2) * 4 + (i - 1 & 3)];
			if (i % Kc == 0) {
				tt = substituteWord(s, rotateRight(tt, 8)) ^ rcon[i / Kc - 1];
			} else if (Kc > 6 && i % Kc == 4) {
				tt = substituteWord(s, tt);
			}
			Ke[(i >> 2) * 4 + (i & 3)] = Ke[(i - Kc >> 2) * 4 + (i - Kc & 3)] ^ tt;
		}
		int seed[] = new int[] { 0, 0, 0, 0 };
		tables = new Object[] { s, t0, t1, t2, t3, Ke, seed, null };
		// The depth found here is reused against decrypt's own stack, which is two calls shallower
		// than this scan's stack.
		initTablesCallerIndex();
	}

	private static final void initTablesCallerIndex() {
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Skips the top frame; the first frame whose hash matches wins, and a fallback depth
			// written on a read failure can still be overwritten by a later match.
			for (int i = 1; i < stackTrace.length; i++) {
				StringBuilder builder = new StringBuilder();
				try {
					builder = builder.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
				} catch (Exception ex) {
					tables[7] = 4;
				}
				if (builder.toString().hashCode() == CALLER_HASH) {
					tables[7] = i;
					return;
				}
			}
		} catch (Exception ex) {
			tables[7] = 3;
		}
	}

	static final String decrypt(String j) {
		if (tables == null) {
			initTables();
		}
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		int callerIndex = ((Integer) tables[7]).intValue();
		// The keystream depends only on this hash, so calling decrypt twice with the same caller
		// restores the input, because the same keystream is XORed in twice.
		int hashCode = (stackTrace[callerIndex].getClassName() + stackTrace[callerIndex].getMethodName()).hashCode();
		int seed[] = (int[]) tables[6];
		int k0 = hashCode ^ seed[0];
		int k1 = hashCode ^ seed[1];
		int k2 = hashCode ^ seed[2];
		int k3 = hashCode ^ seed[3];
		final int x[] = (int[]) tables[5];
		final int t0[] = (int[]) tables[1];
		final int t1[] = (int[]) tables[2];
		final int t2[] = (int[]) tables[3];
		final int t3[] = (int[]) tables[4];
		final byte sbox[] = (byte[]) tables[0];
		char y[] = j.toCharArray();
		// Each char takes 16 bits, so one 128-bit block serves 8 characters: characters 0 to 7 use
		// the first block, 8 to 15 the second.
		for (int i = 0; i < y.length; i++) {
			if ((i % 0x8) == 0) {
				// encrypt the current block to get the keystream for the next 8 chars
				int s0 = k0 ^ x[0];
				int s1 = k1 ^ x[1];
				int s2 = k2 ^ x[2];
				int s3 = k3 ^ x[3];
				int r;
				// After the opening XOR with x[0..3], each pass runs two rounds with keys
				// x[r..r+7]; four passes cover rounds 1 to 8, r ends at 36, and the last two
				// rounds use x[36..43].
				for (r = 4; r < 36; r += 8) {
					int a0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ x[r];
					int a1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ x[r + 1];
					int a2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ x[r + 2];
					int a3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ x[r + 3];
					s0 = t0[a0 & 0xff] ^ t1[a1 >> 8 & 0xff] ^ t2[a2 >> 16 & 0xff] ^ t3[a3 >>> 24] ^ x[r + 4];
					s1 = t0[a1 & 0xff] ^ t1[a2 >> 8 & 0xff] ^ t2[a3 >> 16 & 0xff] ^ t3[a0 >>> 24] ^ x[r + 5];
					s2 = t0[a2 & 0xff] ^ t1[a3 >> 8 & 0xff] ^ t2[a0 >> 16 & 0xff] ^ t3[a1 >>> 24] ^ x[r + 6];
					s3 = t0[a3 & 0xff] ^ t1[a0 >> 8 & 0xff] ^ t2[a1 >> 16 & 0xff] ^ t3[a2 >>> 24] ^ x[r + 7];
				}
				int a0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ x[r];
				int a1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ x[r + 1];
				int a2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ x[r + 2];
				int a3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ x[r + 3];
				// last round maps the state through the S-box
				k0 = sbox[a0 & 0xff] & 0xff ^ (sbox[a1 >> 8 & 0xff] & 0xff) << 8
						^ (sbox[a2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[a3 >>> 24] << 24 ^ x[r + 4];
				k1 = sbox[a1 & 0xff] & 0xff ^ (sbox[a2 >> 8 & 0xff] & 0xff) << 8
						^ (sbox[a3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[a0 >>> 24] << 24 ^ x[r + 5];
				k2 = sbox[a2 & 0xff] & 0xff ^ (sbox[a3 >> 8 & 0xff] & 0xff) << 8
						^ (sbox[a0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[a1 >>> 24] << 24 ^ x[r + 6];
				k3 = sbox[a3 & 0xff] & 0xff ^ (sbox[a0 >> 8 & 0xff] & 0xff) << 8
						^ (sbox[a1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[a2 >>> 24] << 24 ^ x[r + 7];
			}
			// Even positions take the high 16 bits of a word and odd positions the low 16; the
			// compound XOR narrows the int to a char, so sign-extended high bits are dropped.
			// Example: i = 9 uses the low half of k0 from the second block.
			switch (i % 0x8) {
				case 0:
					y[i] ^= k0 >> 16;
					break;
				case 1:
					y[i] ^= k0;
					break;
				case 2:
					y[i] ^= k1 >> 16;
					break;
				case 3:
					y[i] ^= k1;
					break;
				case 4:
					y[i] ^= k2 >> 16;
					break;
				case 5:
					y[i] ^= k2;
					break;
				case 6:
					y[i] ^= k3 >> 16;
					break;
				case 7:
					y[i] ^= k3;
					break;
				default:
					break;
			}
		}
		return new String(y);
	}
}
