package me.actv8.core.impl;

/**
 * Decodes string constants with a keystream that depends on the calling
 * class and method. The class name and the name of onLogout21134 are part of
 * the hash checked in recordCallerIndex, so they must not change.
 */
public class SMCore$CoreLibrary$9 {

	/** Lookup tables, expanded key, initial block and caller frame index */
	private static Object[] tables;

	/**
	 * Rotate a 32-bit value right by the specified number of bits.
	 */
	private static final int rotateRight(int value, int bits) {
		return value >>> bits | value << -bits;
	}

	/**
	 * Use the S-box in a 32-bit value (four bytes)
	 */
	private static final int substituteWord(byte[] sBox, int word) {
		try {
			return ((sBox[word & 0x000000ff] & 0x000000ff) |
					((sBox[(word >> 8) & 0x000000ff] & 0x000000ff) << 8) |
					((sBox[(word >> 16) & 0x000000ff] & 0x000000ff) << 16) |
					(sBox[(word >> 24) & 0x000000ff] << 24));
		}
		catch (Exception e) {
			try {
				return sBox[word & 0x0000007f] >> 8;
			}
			catch (Exception er) {
				return sBox[14] << 16;
			}
		}
	}

	/**
	 * Create class lookup tables and the expanded key used by the AES
	 * rounds, then record the caller frame index.
	 */
	private static final void onLogout21134() {
		int i = 0;
		int R = 1;
		int rounds = 10;
		int[] powers = new int[256]; // powers of 3
		byte[] sBox = new byte[256]; // S-box
		int[] Te0 = new int[256]; // E-box table for
								  // encryption
		int[] Te1 = new int[256]; // E-box table for
								  // encryption
		int[] Te2 = new int[256]; // E-box table for
								  // encryption
		int[] Te3 = new int[256]; // E-box table for
								  // encryption
		int[] rcon = new int[30]; // round constants

		/*
		 * Construct powers TABLE
		 */
		for (; i < 256; i++) {
			powers[i] = R;
			R ^= R << 1 ^ (R >>> 7) * 0x0000011b; // multiply by three
		}

		/*
		 * Construct S-box TABLE
		 */
		sBox[0] = 0x63;
		try {
			for (i = 0; i < 255; i++) { // table is cyclic over 255 elements
										// since the multiplicative group (X)
										// has a generator of order 255
				int a = powers[255 - i];
				a |= a << 8;
				sBox[powers[i]] = (byte)(a ^ (a >> 4) ^ (a >> 5) ^ (a >> 6) ^ (a >> 7) ^ 0x00000063);
			}
		}
		catch (Exception er) {
		}

		// Te0[x] = S[x].[02, 01, 01, 03]
		for (i = 0; i < 256; i++) {
			int l = sBox[i] & 0x000000ff;
			int fm = (l << 1) ^ ((l >>> 7) * 0x0000011b);
			int aj = fm ^ l; // multiply by 3
			int ct = (aj << 24) ^
					(l <<  16) ^
					(l <<  8) ^
					(fm);
			ct = ct & 0xffffffff;
			Te0[i] = ct;
			Te1[i] = rotateRight(ct, 24);
			Te2[i] = rotateRight(ct, 16);
			Te3[i] = rotateRight(ct, 8);
		}

		/*
		 * Construct rcon TABLE
		 */
		R = 1;
		for (i = 0; i < 30; i++) {
			rcon[i] = R;
			R = R << 1 ^ (R >>> 7) * 0x0000011b;
		}

		byte[] key = new byte[16];

		// for 128-bit mode
		try {
			key[0] = 0x00;
			key[1] = 0x00;
			key[2] = 0x00;
			key[3] = 0x00;
			key[4] = 0x00;
			key[5] = 0x00;
			key[6] = 0x00;
			key[7] = 0x00;
		} finally {
			key[8] = 0x00;
			key[9] = 0x00;
			key[10] = 0x00;
			key[11] = 0x00;
			key[12] = 0x00;
			key[13] = 0x00;
			key[14] = 0x00;
			key[15] = 0x00;
		}

		int KC = 4;
		// 4 <= Nk <= 8
		int KC4SZ = KC + 6;
		int[] rk = new int[(KC4SZ + 1) * 4];

		try {
			int nk = KC;
			i = 0;

			while (i < rk.length && i << 2 < key.length) {
				rk[(i >> 2) * 4 + i & 3] = key[i << 2] & 0xFF |
						(key[(i << 2) + 1] & 0xFF) << 8 |
						(key[(i << 2) + 2] & 0xFF) << 16 |
						key[(i << 2) + 3] << 24;

				i++;
			}

			int temp = 0;
			for (i = nk; i < (rounds + 1) << 2; i++) {
				temp = rk[(i - 1 >> 2) * 4 + (i - 1 & 3)];

				if (i % nk == 0) {
					temp = substituteWord(sBox, rotateRight(temp, 8)) ^
							rcon[i / nk - 1];
				}
				else if (nk > 6 && i % nk == 4) {
					temp = substituteWord(sBox, temp);
				}

				rk[(i >> 2) * 4 + (i & 3)] = rk[(i - nk >> 2) * 4 + (i - nk & 3)] ^ temp;
			}
		}
		catch (Exception er) {

		}

		int[] RT = new int[4];
		RT[0] = 0;
		RT[1] = 0;
		RT[2] = 0;
		RT[3] = 0;

		tables = new Object[] {
				sBox,
				Te0,
				Te1,
				Te2,
				Te3,
				rk,
				RT,
				null,
		};

		recordCallerIndex();
	}

	/**
	 * Find the stack index of the frame that calls decrypt and store it in
	 * tables[7].
	 */
	private static final void recordCallerIndex() {
		try {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			// hashCode of "me.actv8.core.impl.SMCore$CoreLibrary$9onLogout21134";
			// the same index in decrypt's stack is decrypt's caller
			int hash = -317911243;
			for (int i = 1, le = ste.length; i < le; i++) {
				StringBuilder sb = new StringBuilder();
				try {
					sb.append(ste[i].getClassName());
					sb.append(ste[i].getMethodName());
				}
				catch (Exception e) {
					tables[7] = 4;
				}
				finally {
					if (sb.toString().hashCode() == hash) {
						tables[7] = i;
						return;
					}
				}
			}
		}
		catch (Exception e) {
			tables[7] = 3;
		}
	}

	/**
	 * Decode a string with the keystream of the calling class and method.
	 * @param aMessage the encoded string.
	 * @return the decoded string result.
	 */
	static final String decrypt(String aMessage) {
		if (tables == null) {
			onLogout21134();
		}

		StackTraceElement[] arrCallStack = Thread.currentThread().getStackTrace();
		int hash = (arrCallStack[(Integer)tables[7]].getClassName() + 
				arrCallStack[(Integer)tables[7]].getMethodName()).hashCode();
		int k0 = hash ^ ((int[])tables[6])[0];
		int k1 = hash ^ ((int[])tables[6])[1];
		int k2 = hash ^ ((int[])tables[6])[2];
		int k3 = hash ^ ((int[])tables[6])[3];

		int[] rk = (int[])tables[5];
		int[] Te0 = (int[])tables[1];
		int[] Te1 = (int[])tables[2];
		int[] Te2 = (int[])tables[3];
		int[] Te3 = (int[])tables[4];

		byte[] sBox = (byte[])tables[0];

		char[] msg = aMessage.toCharArray();

		int i = 0;
		try {
			for (int iLim = msg.length; i < iLim; i++) {
				if (i % 8 == 0) {
					int round = 0;
					int t0 = 0;
					int t1 = 0;
					int t2 = 0;
					int t3 = 0;

					k0 ^= rk[0];
					k1 ^= rk[1];
					k2 ^= rk[2];
					k3 ^= rk[3];

					for (round = 4; round < 36; round = round + 4) {
						t0 = Te0[k0 & 0x000000ff] ^
								Te1[(k1 >> 8) & 0x000000ff] ^
								Te2[(k2 >> 16) & 0x000000ff] ^
								Te3[k3 >>> 24] ^
								rk[round];

						t1 = Te0[k1 & 0x000000ff] ^
								Te1[(k2 >> 8) & 0x000000ff] ^
								Te2[(k3 >> 16) & 0x000000ff] ^
								Te3[k0 >>> 24] ^
								rk[round + 1];

						t2 = Te0[k2 & 0x000000ff] ^
								Te1[(k3 >> 8) & 0x000000ff] ^
								Te2[(k0 >> 16) & 0x000000ff] ^
								Te3[k1 >>> 24] ^
								rk[round + 2];

						t3 = Te0[k3 & 0x000000ff] ^
								Te1[(k0 >> 8) & 0x000000ff] ^
								Te2[(k1 >> 16) & 0x000000ff] ^
								Te3[k2 >>> 24] ^
								rk[round + 3];

						round = round + 4;

						k0 = Te0[t0 & 0x000000ff] ^
								Te1[(t1 >> 8) & 0x000000ff] ^
								Te2[(t2 >> 16) & 0x000000ff] ^
								Te3[t3 >>> 24] ^
								rk[round];

						k1 = Te0[t1 & 0x000000ff] ^
								Te1[(t2 >> 8) & 0x000000ff] ^
								Te2[(t3 >> 16) & 0x000000ff] ^
								Te3[t0 >>> 24] ^
								rk[round + 1];

						k2 = Te0[t2 & 0x000000ff] ^
								Te1[(t3 >> 8) & 0x000000ff] ^
								Te2[(t0 >> 16) & 0x000000ff] ^
								Te3[t1 >>> 24] ^
								rk[round + 2];

						k3 = Te0[t3 & 0x000000ff] ^
								Te1[(t0 >> 8) & 0x000000ff] ^
								Te2[(t1 >> 16) & 0x000000ff] ^
								Te3[t2 >>> 24] ^
								rk[round + 3];
					}

					t0 = Te0[k0 & 0x000000ff] ^
							Te1[(k1 >> 8) & 0x000000ff] ^
							Te2[(k2 >> 16) & 0x000000ff] ^
							Te3[k3 >>> 24] ^
							rk[round];

					t1 = Te0[k1 & 0x000000ff] ^
							Te1[(k2 >> 8) & 0x000000ff] ^
							Te2[(k3 >> 16) & 0x000000ff] ^
							Te3[k0 >>> 24] ^
							rk[round + 1];

					t2 = Te0[k2 & 0x000000ff] ^
							Te1[(k3 >> 8) & 0x000000ff] ^
							Te2[(k0 >> 16) & 0x000000ff] ^
							Te3[k1 >>> 24] ^
							rk[round + 2];

					t3 = Te0[k3 & 0x000000ff] ^
							Te1[(k0 >> 8) & 0x000000ff] ^
							Te2[(k1 >> 16) & 0x000000ff] ^
							Te3[k2 >>> 24] ^
							rk[round + 3];

					round = round + 4;

					// the final round uses the S-box directly
					k0 = (sBox[t0 & 0x000000ff] & 0x000000ff) ^
							((sBox[(t1 >> 8) & 0x000000ff] & 0x000000ff) << 8) ^
							((sBox[(t2 >> 16) & 0x000000ff] & 0x000000ff) << 16) ^
							(sBox[t3 >>> 24] << 24) ^
							rk[round + 0];

					k1 = (sBox[t1 & 0x000000ff] & 0x000000ff) ^
							((sBox[(t2 >> 8) & 0x000000ff] & 0x000000ff) << 8) ^
							((sBox[(t3 >> 16) & 0x000000ff] & 0x000000ff) << 16) ^
							(sBox[t0 >>> 24] << 24) ^
							rk[round + 1];

					k2 = (sBox[t2 & 0x000000ff] & 0x000000ff) ^
							((sBox[(t3 >> 8) & 0x000000ff] & 0x000000ff) << 8) ^
							((sBox[(t0 >> 16) & 0x000000ff] & 0x000000ff) << 16) ^
							(sBox[t1 >>> 24] << 24) ^
							rk[round + 2];

					k3 = (sBox[t3 & 0x000000ff] & 0x000000ff) ^
							((sBox[(t0 >> 8) & 0x000000ff] & 0x000000ff) << 8) ^
							((sBox[(t1 >> 16) & 0x000000ff] & 0x000000ff) << 16) ^
							(sBox[t2 >>> 24] << 24) ^
							rk[round + 3];
				}

				try {
					switch (i % 8) {
					case 0:
						msg[i] = (char)((k0 >> 16) ^ msg[i]);
						break;
					case 1:
						msg[i] = (char)(k0 ^ msg[i]);
						break;
					case 2:
						msg[i] = (char)((k1 >> 16) ^ msg[i]);
						break;
					case 3:
						msg[i] = (char)(k1 ^ msg[i]);
						break;
					case 4:
						msg[i] = (char)((k2 >> 16) ^ msg[i]);
						break;
					case 5:
						msg[i] = (char)(k2 ^ msg[i]);
						break;
					case 6:
						msg[i] = (char)((k3 >> 16) ^ msg[i]);
						break;
					case 7:
						msg[i] = (char)(k3 ^ msg[i]);
						break;
					}
				}
				catch (Exception e) {
				}
			}
		}
		catch (Exception e) {
		}

		return new String(msg);
	}
}
