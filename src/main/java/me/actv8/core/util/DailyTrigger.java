/*
 * Forwards an identifier to the core library as a trigger event, and holds a static string decoder
 * built on AES-128 tables. The first call to start builds the S-box, T-tables and expanded round
 * keys into the shared tables array and records a stack depth in slot 7; later calls reuse them.
 * start hashes the class and method name found at that depth in its own stack trace. It then
 * encrypts that hash repeatedly, each output feeding the next block, and XORs the resulting key
 * stream over the characters, so the result depends on which method calls it.
 */
package me.actv8.core.util;

import java.util.HashMap;

import me.actv8.core.impl.CoreLibrary;

import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;

public class DailyTrigger extends AbstractTrigger {

    /**
     * Static and shared by every call: slot 0 is the S-box, 1 to 4 the T-tables, 5 the 44
     * round-key words, 6 the four words XORed with the caller hash, and 7 a boxed Integer stack
     * depth.
     */
    private static Object[] tables;

    @Override
    public String getVersion(){
        return null;
    }

    @Override
    public void init(Object o) throws TriggerInterface.ResourceInitException {

    }

    @Override
    public void start(Object o) throws TriggerInterface.ResourceInitException {

    }

    @Override
    public void stop(Object o) {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void setParam(HashMap<String, String> hashMap) {

    }

    @Override
    public HashMap<String, String> getParams() {
        return null;
    }

    /**
     * Marks the data valid with the given identifier as its id and hands it, wrapped in an event
     * naming this trigger as source, to the CoreLibrary singleton.
     */
    public void onTriggerData(String input) {

        TriggerData triggerData = new TriggerData();
        triggerData.id = input;
        triggerData.isValid = true;
        CodeTriggerEvent codeTrigger = new CodeTriggerEvent(this,triggerData,true);

        try {
            // Any exception from the core library is printed and swallowed, so callers of
            // onTriggerData never see a failure.
            CoreLibrary.getInstance().onTriggerEvent(codeTrigger);
        } catch (Exception ioEx) {
            ioEx.printStackTrace();
        }


    }

    /**
     * Java uses only the low five bits of a shift count, so x << -i equals x << (32 - i); for
     * example, rotateRight(0x12345678, 8) gives 0x78123456.
     */
    private static final int rotateRight(int x, int i) {
        return x >>> i | x << -i;
    }
    /**
     * Replaces each of the four bytes of word with its S-box entry, keeping byte positions. The
     * byte indices are masked to 0..255, matching the 256-entry table.
     */
    private static final int subWord(final byte[] sbox, final int word) {
        int result = sbox[14] << 16;
        try {
            return (sbox[word & 0xFF] & 0xFF) | ((sbox[(word >> 8) & 0xFF] & 0xFF) << 8) | ((sbox[(word >> 16) & 0xFF] & 0xFF) << 16) | (sbox[(word >> 24) & 0xFF] << 24);
        } catch (Exception e) {
            try {
                return sbox[word & 0x7F] >> 8;
            } catch (Exception e1) {
                return result;
            }
        }
    }
    // The class and name of this method are matched against a stack trace hash in recordCallerIndex().
    private static final void getVersion14040() {
        int[] alogTable = new int[256],
                rcon = new int[30],
                T0 = new int[256], T1 = new int[256],
                T2 = new int[256], T3 = new int[256];
        byte[] sbox = new byte[256];
        int alog = 1;
        for (int i = 0; i < 256; i++) {
            alogTable[i] = alog;
            // XORing alog with its doubled value, reduced by 0x11B, multiplies it by 3 in GF(2^8),
            // so the table holds successive powers of 3.
            alog ^= (alog << 1) ^ ((alog >>> 7) * 0x11B);
        }
        sbox[0] = 0x63;
        for (int k = 0; k < 255; k++) {
            // alogTable[255 - k] is the field inverse of alogTable[k]; zero has no inverse, which
            // is why sbox[0] is set on its own beforehand.
            int value = alogTable[255 - k];
            // Duplicating the byte into bits 8..15 makes each right shift act as an 8-bit
            // rotation; the byte cast keeps only the low eight bits of the affine result.
            value |= value << 8;
            sbox[alogTable[k]] = (byte) ((value ^= (value >> 4) ^ (value >> 5) ^ (value >> 6) ^ (value >> 7)) ^ 0x63);
        }
        for (int k = 0; k < 256; k++) {
            int value = sbox[k] & 0xFF;
            // m is 2·s in the field and value ^ m is 3·s, so T0 packs the bytes (2s, s, s, 3s)
            // from least to most significant.
            int m = (value << 1) ^ ((value >>> 7) * 0x11B);
            value = (((value ^ m) << 24) ^ (value << 16)
                    ^ (value << 8) ^ m) & ~0;
            T0[k] = value;
            // A shift of -8 is a shift of 24, so T1, T2 and T3 are T0 rotated left by 8, 16 and 24
            // bits.
            T1[k] = (value << 8) | (value >>> (8 * (-1)));
            T2[k] = (value << 16) | (value >>> (16 * (-1)));
            T3[k] = (value << 24) | (value >>> (24 * (-1)));
        }
        // Successive powers of 2 in the field; key expansion reads only rcon[0..9], since t / N -
        // 1 tops out at 9 for t = 43.
        for (int i = 0, x = 1; i < 30; i++) {
            rcon[i] = x;
            x = (x << 1) ^ ((x >>> 7) * 0x11B);
        }
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Four key words and ten rounds give 44 round-key words, which start's rounds consume as
        // WT[0..43].
        int N = 4;
        int ROUNDS = N + 6;
        int[] W = new int[(ROUNDS + 1) * 4];
        // The index expression reduces to t, and key[i] lands in the least significant byte of
        // each word.
        for (int t = 0, i = 0; i < 16; i += 4, t++) {
            W[(t >> 2) * 4 + (t & 3)] = (key[i] & 0xFF) | ((key[i + 1] & 0xFF) << 8) | ((key[i + 2] & 0xFF) << 16) | (key[i + 3] << 24);
        }
        for (int t = N, total = (ROUNDS + 1) << 2; t < total; t++) {
            int temp = W[((t - 1) >> 2) * 4 + ((t - 1) & 3)];
            if ((t % N) == 0) {
                // On little-endian words a right rotation by 8 performs the standard one-byte word
                // rotation; for example, t = 4 XORs in rcon[0] = 1.
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[(t / N) - 1];
            } else if ((N > 6) && (t % N == 4)) {
                temp = subWord(sbox, temp);
            }
            W[(t >> 2) * 4 + (t & 3)] = W[((t - N) >> 2)
                    * 4 + ((t - N) & 3)]
                    ^ temp;
        }
        int[] keyID = new int[]{0, 0, 0, 0};
        // slot 7 receives the stack depth of the decoder's caller
        tables = new Object[]{sbox, T0, T1, T2, T3, W, keyID, null};
        // Runs only after tables is assigned, because it writes slot 7.
        recordCallerIndex();
    }
    /**
     * Walks the current stack from index 1, concatenating each frame's class and method names. It
     * stores in slot 7 the index of the first frame whose hash equals check, then stops.
     */
    private static final void recordCallerIndex() {
        try {
            StackTraceElement[] callers = Thread.currentThread().getStackTrace();
            int check = 92214331;
            for (int i = 1, length = callers.length; i < length; i++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(callers[i].getClassName()).append(callers[i].getMethodName());
                } catch (Exception e) {
                    // A frame whose names cannot be read sets depth 4, but the finally block still
                    // checks the partial name and the walk continues.
                    tables[7] = 4;
                } finally {
                    if (frameName.toString().hashCode() == check) {
                        tables[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // If fetching or walking the stack throws, depth 3 is stored instead.
            tables[7] = 3;
        }
    }

    // Decodes the string with a key stream derived from the calling class and method name.
    final static String start(String stringToDecrypt) {
        // Lazy setup on the first call; after that, tables keeps its value.
        if (tables == null) {
            getVersion14040();
        }
        StackTraceElement[] callers = Thread.currentThread().getStackTrace();
        // The slot-7 depth is read against this method's own trace, so the key depends on
        // whichever frame sits at that depth.
        int callerHash = (callers[((Integer) tables[7])].getClassName()
                + callers[((Integer) tables[7])].getMethodName()).hashCode();
        int[] keyID = (int[]) tables[6];
        // The four starting words differ from the hash only by the keyID words, giving one 128-bit
        // block.
        int ID0 = callerHash ^ keyID[0];
        int ID1 = callerHash ^ keyID[1];
        int ID2 = callerHash ^ keyID[2];
        int ID3 = callerHash ^ keyID[3];
        int[] WT = (int[]) tables[5];
        int[] ECT0 = (int[]) tables[1];
        int[] ECT1 = (int[]) tables[2];
        int[] ECT2 = (int[]) tables[3];
        int[] ECT3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] stringArray = stringToDecrypt.toCharArray();
        try {
            for (int i = 0, limitA = stringArray.length; i < limitA; i++) {
                // One encrypted block yields four 32-bit words, which is eight 16-bit chars, so a
                // fresh block is made at i = 0, 8, 16 and so on.
                if ((i % 8) == 0) {
                    // Initial round-key addition with WT[0..3].
                    int a = ID0 ^ WT[0];
                    int b = ID1 ^ WT[1];
                    int c = ID2 ^ WT[2];
                    int d = ID3 ^ WT[3];
                    int round;
                    // Each pass applies two full rounds using round keys WT[round..round+7]. Four
                    // passes make eight rounds, leaving round at 36.
                    for (round = 4; round < 36; round += 8) {
                        int e = ECT0[(a & 0xFF)] ^ ECT1[((b >> 8) & 0xFF)]
                                ^ ECT2[((c >> 16) & 0xFF)]
                                ^ ECT3[(d >>> 24)] ^ WT[round];
                        int f = ECT0[(b & 0xFF)] ^ ECT1[((c >> 8) & 0xFF)]
                                ^ ECT2[((d >> 16) & 0xFF)]
                                ^ ECT3[(a >>> 24)] ^ WT[round + 1];
                        int g = ECT0[(c & 0xFF)] ^ ECT1[((d >> 8) & 0xFF)]
                                ^ ECT2[((a >> 16) & 0xFF)]
                                ^ ECT3[(b >>> 24)] ^ WT[round + 2];
                        int h = ECT0[(d & 0xFF)] ^ ECT1[((a >> 8) & 0xFF)]
                                ^ ECT2[((b >> 16) & 0xFF)]
                                ^ ECT3[(c >>> 24)] ^ WT[round + 3];
                        a = ECT0[(e & 0xFF)] ^ ECT1[((f >> 8) & 0xFF)]
                                ^ ECT2[((g >> 16) & 0xFF)]
                                ^ ECT3[(h >>> 24)] ^ WT[round + 4];
                        b = ECT0[(f & 0xFF)] ^ ECT1[((g >> 8) & 0xFF)]
                                ^ ECT2[((h >> 16) & 0xFF)]
                                ^ ECT3[(e >>> 24)] ^ WT[round + 5];
                        c = ECT0[(g & 0xFF)] ^ ECT1[((h >> 8) & 0xFF)]
                                ^ ECT2[((e >> 16) & 0xFF)]
                                ^ ECT3[(f >>> 24)] ^ WT[round + 6];
                        d = ECT0[(h & 0xFF)] ^ ECT1[((e >> 8) & 0xFF)]
                                ^ ECT2[((f >> 16) & 0xFF)]
                                ^ ECT3[(g >>> 24)] ^ WT[round + 7];
                    }
                    // The ninth full round, using WT[36..39].
                    int e = ECT0[(a & 0xFF)] ^ ECT1[((b >> 8) & 0xFF)]
                            ^ ECT2[((c >> 16) & 0xFF)] ^ ECT3[(d >>> 24)]
                            ^ WT[round];
                    int f = ECT0[(b & 0xFF)] ^ ECT1[((c >> 8) & 0xFF)]
                            ^ ECT2[((d >> 16) & 0xFF)] ^ ECT3[(a >>> 24)]
                            ^ WT[round + 1];
                    int g = ECT0[(c & 0xFF)] ^ ECT1[((d >> 8) & 0xFF)]
                            ^ ECT2[((a >> 16) & 0xFF)] ^ ECT3[(b >>> 24)]
                            ^ WT[round + 2];
                    int h = ECT0[(d & 0xFF)] ^ ECT1[((a >> 8) & 0xFF)]
                            ^ ECT2[((b >> 16) & 0xFF)] ^ ECT3[(c >>> 24)]
                            ^ WT[round + 3];
                    // The final round uses the S-box alone with WT[40..43]. Its output replaces
                    // ID0..ID3, so the next block encrypts the previous output.
                    int last = round + 4;
                    ID0 = (sbox[(e & 0xFF)] & 0xFF) ^ ((sbox[((f >> 8) & 0xFF)] & 0xFF) << 8)
                            ^ ((sbox[((g >> 16) & 0xFF)] & 0xFF) << 16) ^ (sbox[(h >>> 24)] << 24) ^ WT[last];
                    ID1 = (sbox[(f & 0xFF)] & 0xFF) ^ ((sbox[((g >> 8) & 0xFF)] & 0xFF) << 8)
                            ^ ((sbox[((h >> 16) & 0xFF)] & 0xFF) << 16) ^ (sbox[(e >>> 24)] << 24) ^ WT[last + 1];
                    ID2 = (sbox[(g & 0xFF)] & 0xFF) ^ ((sbox[((h >> 8) & 0xFF)] & 0xFF) << 8)
                            ^ ((sbox[((e >> 16) & 0xFF)] & 0xFF) << 16) ^ (sbox[(f >>> 24)] << 24) ^ WT[last + 2];
                    ID3 = (sbox[(h & 0xFF)] & 0xFF) ^ ((sbox[((e >> 8) & 0xFF)] & 0xFF) << 8)
                            ^ ((sbox[((f >> 16) & 0xFF)] & 0xFF) << 16) ^ (sbox[(g >>> 24)] << 24) ^ WT[last + 3];
                }
                try {
                    // Even positions take the high 16 bits of a word and odd ones the low 16; for
                    // example, i = 9 uses the low half of ID0 from the second block.
                    switch (i % 8) {
                        case 0:
                            stringArray[i] = (char) ((ID0 >> 16) ^ stringArray[i]);
                            break;
                        case 1:
                            stringArray[i] = (char) (ID0 ^ stringArray[i]);
                            break;
                        case 2:
                            stringArray[i] = (char) ((ID1 >> 16) ^ stringArray[i]);
                            break;
                        case 3:
                            stringArray[i] = (char) (ID1 ^ stringArray[i]);
                            break;
                        case 4:
                            stringArray[i] = (char) ((ID2 >> 16) ^ stringArray[i]);
                            break;
                        case 5:
                            stringArray[i] = (char) (ID2 ^ stringArray[i]);
                            break;
                        case 6:
                            stringArray[i] = (char) ((ID3 >> 16) ^ stringArray[i]);
                            break;
                        case 7:
                            stringArray[i] = (char) (ID3 ^ stringArray[i]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // the character is left as it is
                }
            }
        } catch (Exception ex) {
            // the rest of the string is left as it is
        }
        // Because XOR undoes itself, running the result through start again from the same caller
        // restores the input.
        return new String(stringArray);
    }



}
