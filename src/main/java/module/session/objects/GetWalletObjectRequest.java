/*
 * Holds the server's wallet response (active and pending promotion lists, daily scratcher and
 * catch settings, touch data) and turns one of its lists into a DigitalWallet through adapt. adapt
 * converts each PromotionObject to the requested DigitalOffer subclass and adds one extra offer
 * per listed instance, copying the parent's light model and parsing each instance's added date.
 * Several strings it uses come from decryptString, which XORs characters with a keystream built
 * from AES-style tables that initTables creates once in the shared decodeState array, seeded by
 * the calling frame's class and method names.
 */
package module.session.objects;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.CLog;

public class GetWalletObjectRequest extends RestObjectRequest {

    /**
     * Lazily built by initTables on the first decryptString call: slot 0 the S-box, slots 1 to 4
     * the round tables, slot 5 the 44 round-key words, slot 6 the four nonce words, slot 7 the
     * stack index of the frame whose names seed the keystream.
     */
    private static Object[] decodeState;
    public int touchLimitPerDay;
    private boolean scratcherShareEnabled;

    @Expose
    private boolean dailyScratchersEnabled;

    @SerializedName("wallet")
    private List<PromotionObject> wallet;

    @SerializedName("PendingWallet")
    private List<PromotionObject> pendingWallet;

    private long daily_reset_time;
    private int daily_catch_left;
    @Expose
    public TouchCatch touchCatch;

    private boolean userPrivacyOptOut;

    public boolean isDailyScratchersEnabled() {
        return dailyScratchersEnabled;
    }

    public boolean isUserPrivacyOptOut() {
        return userPrivacyOptOut;
    }

    public long getDaily_reset_time() {
        return daily_reset_time;
    }

    public void setDaily_reset_time(long daily_reset_time) {
        this.daily_reset_time = daily_reset_time;
    }

    public int getDaily_catch_left() {
        return daily_catch_left;
    }

    public void setDaily_catch_left(int daily_catch_left) {
        this.daily_catch_left = daily_catch_left;
    }

    public List<PromotionObject> getWallet() {
        return wallet;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show through
     * getWallet and adapt.
     */
    public void setWallet(ArrayList<PromotionObject> wallet) {
        this.wallet = wallet;
    }

    /** The hidden-string decoder under the name its callers use: hands on to decryptString. */
    public static String setWallet(String msg) {
        return decryptString(msg);
    }

    public List<PromotionObject> getPendingWallet() {
        return pendingWallet;
    }

    public void setPendingWallet(ArrayList<PromotionObject> pendingWallet) {
        this.pendingWallet = pendingWallet;
    }

    public boolean isScratcherShareEnabled() {
        return scratcherShareEnabled;
    }

    public void setScratcherShareEnabled(boolean scratcherShareEnabled) {
        this.scratcherShareEnabled = scratcherShareEnabled;
    }

    /**
     * Builds a DigitalWallet of walletType for user from one raw list, adapting each entry to
     * offerClass, which needs a no-argument constructor for instance copies to be made. Entries
     * whose conversion throws are logged and skipped, but offers already added for that entry stay
     * in the wallet.
     */
    public DigitalWallet adapt(String walletType, User user, Class<?> offerClass) {

        List<PromotionObject> newWalletRaw = new ArrayList<>();
        DigitalWallet newWallet = new DigitalWallet(walletType, user);

        String decryptedWalletType = decryptString("");

        // The wallet list is used only when walletType equals the decoded string ignoring case;
        // any other type reads the pending list.
        if (decryptedWalletType.equalsIgnoreCase(walletType)) {
            newWalletRaw = getWallet();
        } else {
            newWalletRaw = getPendingWallet();
        }

        // A missing list in the response yields the new wallet with nothing added rather than
        // null.
        if (newWalletRaw == null) {
            return newWallet;
        }

        for (PromotionObject walletObject : newWalletRaw) {

            DigitalOffer offer = null;

            try {
                offer = walletObject.adapt(offerClass);

                // Deleted offers are left out of both lists, yet their instances below are still
                // expanded from them.
                if (!offer.isDeleted()) {
                    newWallet.offers.add(offer);

                    // add the light model for list view

                    newWallet.offersLight.add(offer.getOfferInfoLight());
                }

                // Each instance becomes its own offer: a parent with three instances adds up to
                // four offers, one for the parent if not deleted and one per instance.
                if (walletObject.getInstances() != null
                        && !walletObject.getInstances().isEmpty()) {

                    List<PromotionObject> duplicateEntries = walletObject
                            .getInstances();

                    for (PromotionObject duplicate : duplicateEntries) {

                        // A fresh object of offerClass per instance; a class that is not a
                        // DigitalOffer throws ClassCastException, which the outer catch takes,
                        // stopping this entry's remaining instances.
                        DigitalOffer duplicateOffer = (DigitalOffer) offerClass.newInstance();

                        // The copy gets its own light model, and the light fields below are then
                        // taken from the parent's one by one.
                        duplicateOffer.setOfferInfoLight(new DigitalOfferLight());

                        duplicateOffer.copyOffer(offer);

                        duplicateOffer.getOfferInfoLight().setHeaders(
                                offer.getOfferInfoLight().getHeaders());

                        duplicateOffer.getOfferInfoLight().setTitle(
                                offer.getOfferInfoLight().getTitle());

                        duplicateOffer.getOfferInfoLight().setOfferId(
                                offer.getOfferInfoLight().getOfferId());

                        duplicateOffer.getOfferInfoLight().setSubTitle(
                                offer.getOfferInfoLight().getPromoFrom());

                        duplicateOffer.getOfferInfoLight().setThumbnailUrl(
                                offer.getOfferInfoLight().getThumbnailUrl());

                        duplicateOffer.getOfferInfoLight().setExpiredDate(
                                offer.getOfferInfoLight().getExpiredDate());

                        duplicateOffer.getOfferInfoLight().setExpiredTime(
                                offer.getOfferInfoLight().getExpiredTime());

                        duplicateOffer.getOfferInfoLight().setIssuedTime(
                                offer.getOfferInfoLight().getIssuedTime());

                        duplicateOffer.getOfferInfoLight().setPromoFrom(
                                offer.getOfferInfoLight().getPromoFrom());

                        duplicateOffer.getOfferInfoLight().setFromImg(
                                offer.getOfferInfoLight().getFromImg());

                        duplicateOffer.getOfferInfoLight().setNetworkImg(
                                offer.getOfferInfoLight().getNetworkImg());

                        duplicateOffer.getOfferInfoLight().setBrand(
                                offer.getOfferInfoLight().getBrand());

                        duplicateOffer.getOfferInfoLight().setSeen(
                                offer.getOfferInfoLight().isSeen());

                        // Status 1 marks redeemed and 0 not redeemed; every instance takes the
                        // parent's redeemed state, not a state of its own.
                        if (offer.isRedeemed()) {
                            duplicateOffer.getOfferInfoLight().setStatus(1);
                        } else {
                            duplicateOffer.getOfferInfoLight().setStatus(0);
                        }

                        // Two formats with decoded patterns: one to read the instance's added
                        // date, one to render it for display.
                        SimpleDateFormat format = new SimpleDateFormat(decryptString(""));
                        SimpleDateFormat formatToBeDisplayed = new SimpleDateFormat(
                                decryptString(""));
                        try {
                            Date tmpTime = null;
                            // A null or empty added date leaves all the copy's date fields
                            // untouched.
                            if (duplicate.getPromotionWalletAddedDate() != null
                                    && !duplicate.getPromotionWalletAddedDate()
                                    .isEmpty()) {
                                // When the text matches the decoded pattern it is parsed with
                                // Long.parseLong as epoch milliseconds; otherwise it goes through
                                // format. A NumberFormatException from parseLong is not a
                                // ParseException, so it reaches the outer catch and skips the rest
                                // of this entry's instances.
                                if (duplicate.getPromotionWalletAddedDate()
                                        .matches(decryptString(""))) {
                                    long timeLong = Long.parseLong(duplicate
                                            .getPromotionWalletAddedDate());
                                    tmpTime = new Date(timeLong);
                                } else {
                                    tmpTime = format.parse(duplicate
                                            .getPromotionWalletAddedDate());
                                }
                                // The raw text is kept on both the offer and its light model,
                                // while the light model also gets the display string and the
                                // millisecond value.
                                duplicateOffer
                                        .setPromoWalletAddedDate(duplicate
                                                .getPromotionWalletAddedDate());
                                duplicateOffer.getOfferInfoLight()
                                        .setPromotionDateAdded(formatToBeDisplayed.format(tmpTime));
                                duplicateOffer.getOfferInfoLight()
                                        .setPromotionWalletAddedDate(tmpTime.getTime());
                                duplicateOffer.getOfferInfoLight()
                                        .setPromoWalletAddedDate(
                                                duplicate
                                                        .getPromotionWalletAddedDate());

                            }

                        } catch (ParseException e) {
                            // An unparseable date is logged and the light model's millisecond date
                            // set to 0, but the instance is still added below.
                            CLog.e(decryptString(""), Log.getStackTraceString(e));
                            duplicateOffer.getOfferInfoLight()
                                    .setPromotionWalletAddedDate(0L);
                        }

                        // Besides its date, the instance's one-time redeem code is the only field
                        // taken from the instance rather than the parent.
                        duplicateOffer.setUpc(duplicate.getOneTimeRedeemCode());

                        newWallet.offers.add(duplicateOffer);
                        newWallet.offersLight.add(duplicateOffer
                                .getOfferInfoLight());

                    }

                }

            } catch (Exception e) {
                // Any exception for an entry, including one from its own adapt call, is logged and
                // the loop moves on to the next entry.
                CLog.e(decryptString(""), Log.getStackTraceString(e));
            }

        }


        return newWallet;

    }

    /**
     * Plain public-field holder for touch data from the response.
     */
    public static class TouchCatch {
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }


    // Decodes a string with a keystream seeded by the calling class and method name.
    static final String decryptString(final String msg) {
        // Tables are built once and then shared by every call. Because the keystream is only XORed
        // in, running the output through again from the same caller restores the input, and the
        // output always has the input's length.
        if (decodeState == null) {
            initTables();
        }

        final char[] chars = msg.toCharArray();

        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // The seed is the hash of class name plus method name at the stored stack index, so the
        // same input decodes differently for different callers; moving a call into another method
        // or class changes what it returns.
        int callerHash = (stackTraceElements[(Integer) decodeState[7]].getClassName()
                + stackTraceElements[(Integer) decodeState[7]].getMethodName()).hashCode();
        int block0 = callerHash;
        int block1 = callerHash;
        int block2 = callerHash;
        int block3 = callerHash;
        // All four state words start from that hash and are XORed with the four nonce words to
        // form the first input block.
        block0 ^= ((int[]) decodeState[6])[0];
        block1 ^= ((int[]) decodeState[6])[1];
        block2 ^= ((int[]) decodeState[6])[2];
        block3 ^= ((int[]) decodeState[6])[3];
        final int[] roundKeys = (int[]) decodeState[5];
        final int[] table0 = (int[]) decodeState[1];
        final int[] table1 = (int[]) decodeState[2];
        final int[] table2 = (int[]) decodeState[3];
        final int[] table3 = (int[]) decodeState[4];
        final byte[] sbox = (byte[]) decodeState[0];
        for (int index = 0, length = chars.length; index < length; ++index) {
            // a new keystream block every 8 chars
            if (index % 8 == 0) {
                int t0 = 0;
                int t1 = 0;
                int t2 = 0;
                int t3 = 0;
                // One block encryption in the AES-128 pattern: whitening with round keys 0 to 3,
                // eight table rounds in the loop (two per pass, keys 4 to 35), one more table
                // round with keys 36 to 39, and a final S-box-only round with keys 40 to 43.
                int s0 = block0 ^ roundKeys[0];
                int s1 = block1 ^ roundKeys[1];
                int s2 = block2 ^ roundKeys[2];
                int s3 = block3 ^ roundKeys[3];
                int round = 4;
                while (round < 36) {
                    t0 = (table0[s0 & 0xFF] ^ table1[s1 >> 8 & 0xFF] ^ table2[s2 >> 16 & 0xFF] ^ table3[s3 >>> 24] ^ roundKeys[round]);
                    t1 = (table0[s1 & 0xFF] ^ table1[s2 >> 8 & 0xFF] ^ table2[s3 >> 16 & 0xFF] ^ table3[s0 >>> 24] ^ roundKeys[round + 1]);
                    t2 = (table0[s2 & 0xFF] ^ table1[s3 >> 8 & 0xFF] ^ table2[s0 >> 16 & 0xFF] ^ table3[s1 >>> 24] ^ roundKeys[round + 2]);
                    t3 = (table0[s3 & 0xFF] ^ table1[s0 >> 8 & 0xFF] ^ table2[s1 >> 16 & 0xFF] ^ table3[s2 >>> 24] ^ roundKeys[round + 3]);
                    s0 = (table0[t0 & 0xFF] ^ table1[t1 >> 8 & 0xFF] ^ table2[t2 >> 16 & 0xFF] ^ table3[t3 >>> 24] ^ roundKeys[round + 4]);
                    s1 = (table0[t1 & 0xFF] ^ table1[t2 >> 8 & 0xFF] ^ table2[t3 >> 16 & 0xFF] ^ table3[t0 >>> 24] ^ roundKeys[round + 5]);
                    s2 = (table0[t2 & 0xFF] ^ table1[t3 >> 8 & 0xFF] ^ table2[t0 >> 16 & 0xFF] ^ table3[t1 >>> 24] ^ roundKeys[round + 6]);
                    s3 = (table0[t3 & 0xFF] ^ table1[t0 >> 8 & 0xFF] ^ table2[t1 >> 16 & 0xFF] ^ table3[t2 >>> 24] ^ roundKeys[round + 7]);
                    round += 8;
                }
                t0 = (table0[s0 & 0xFF] ^ table1[s1 >> 8 & 0xFF] ^ table2[s2 >> 16 & 0xFF] ^ table3[s3 >>> 24] ^ roundKeys[round]);
                t1 = (table0[s1 & 0xFF] ^ table1[s2 >> 8 & 0xFF] ^ table2[s3 >> 16 & 0xFF] ^ table3[s0 >>> 24] ^ roundKeys[round + 1]);
                t2 = (table0[s2 & 0xFF] ^ table1[s3 >> 8 & 0xFF] ^ table2[s0 >> 16 & 0xFF] ^ table3[s1 >>> 24] ^ roundKeys[round + 2]);
                t3 = (table0[s3 & 0xFF] ^ table1[s0 >> 8 & 0xFF] ^ table2[s1 >> 16 & 0xFF] ^ table3[s2 >>> 24] ^ roundKeys[round + 3]);
                // The encrypted block overwrites the state, so each new block is the encryption of
                // the previous one; every 8-char block depends on all before it, and decoding must
                // start from index 0.
                block0 = (((sbox[t0 & 0xFF] & 0xFF) << 0 ^ (sbox[t1 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t3 >>> 24] << 24) ^ roundKeys[round + 4]);
                block1 = (((sbox[t1 & 0xFF] & 0xFF) << 0 ^ (sbox[t2 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t0 >>> 24] << 24) ^ roundKeys[round + 5]);
                block2 = (((sbox[t2 & 0xFF] & 0xFF) << 0 ^ (sbox[t3 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t1 >>> 24] << 24) ^ roundKeys[round + 6]);
                block3 = (((sbox[t3 & 0xFF] & 0xFF) << 0 ^ (sbox[t0 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t2 >>> 24] << 24) ^ roundKeys[round + 7]);
            }
            // Each 32-bit word supplies two chars, high 16 bits first: in a 10-char string, chars
            // 0 to 7 use the first block, and chars 8 and 9 use the high and low halves of block0
            // from the second.
            switch (index % 8) {
                case 0: {
                    chars[index] ^= (char) (block0 >> 16);
                    break;
                }
                case 1: {
                    chars[index] ^= (char) block0;
                    break;
                }
                case 2: {
                    chars[index] ^= (char) (block1 >> 16);
                    break;
                }
                case 3: {
                    chars[index] ^= (char) block1;
                    break;
                }
                case 4: {
                    chars[index] ^= (char) (block2 >> 16);
                    break;
                }
                case 5: {
                    chars[index] ^= (char) block2;
                    break;
                }
                case 6: {
                    chars[index] ^= (char) (block3 >> 16);
                    break;
                }
                case 7: {
                    chars[index] ^= (char) block3;
                    break;
                }
            }
        }
        return new String(chars);
    }

    /**
     * Builds the tables decryptString needs and stores them in decodeState; the null check in
     * decryptString makes this run before any slot is read.
     */
    private static final void initTables() {
        final int[] powers = new int[256];
        final byte[] sbox = new byte[256];
        final int[] table0 = new int[256];
        final int[] table1 = new int[256];
        final int[] table2 = new int[256];
        final int[] table3 = new int[256];
        final int[] rcon = new int[30];
        int x = 1;
        int n = 0;
        while (n < 256) {
            powers[n] = x;
            // Multiplies x by 3 in GF(2^8) reduced by 283 (0x11B), so powers lists successive
            // powers of the generator 3, covering all 255 nonzero bytes before powers[255] returns
            // to 1.
            x ^= x << 1 ^ (x >>> 7) * 283;
            ++n;
        }
        sbox[0] = 99;
        for (int j = 0; j < 255; ++j) {
            // powers[255 - j] is the multiplicative inverse of powers[j], since their exponents
            // sum to 255; the inverse then goes through the affine map with constant 0x63, while
            // zero, having no inverse, is set to 99 (0x63) above.
            final int inverse = powers[255 - j];
            // Doubling the byte into 16 bits makes each right shift act as a rotation of the 8-bit
            // value, and the cast to byte drops the spare high bits.
            final int spread = inverse | inverse << 8;
            final int affine = spread ^ spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7;
            sbox[powers[j]] = (byte) (affine ^ 0x63);
        }
        for (int k = 0; k < 256; ++k) {
            final int s = sbox[k] & 0xFF;
            final int s2 = s << 1 ^ (s >>> 7) * 283;
            // Each entry packs one MixColumns column for S-box output s: 2·s in the low byte, s in
            // the next two bytes, 3·s (s ^ 2·s) in the top byte.
            final int t = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & 0xFFFFFFFF;
            table0[k] = t;
            // A negative shift distance uses only its low five bits, so >>> -8 is >>> 24 and each
            // of these is a left rotation by 8, 16 or 24 bits.
            table1[k] = (t << 8 | t >>> -8);
            table2[k] = (t << 16 | t >>> -16);
            table3[k] = (t << 24 | t >>> -24);
        }
        int rc = 1;
        int r = 0;
        while (r < 30) {
            // Round constants are successive doublings of 1 in the same field; key expansion reads
            // only the first 10 of the 30.
            rcon[r] = rc;
            rc = (rc << 1 ^ (rc >>> 7) * 283);
            ++r;
        }
        // placeholder key
        final byte[] key = new byte[16];
        // Ten rounds on a 16-byte key give (10 + 1) × 4 = 44 round-key words, the 44 that
        // decryptString reads.
        final int rounds = 4 + 6;
        final int[] roundKeys = new int[(rounds + 1) * 4];
        for (int byteIndex = 0, wordIndex = 0; byteIndex < 16; byteIndex += 4, ++wordIndex) {
            // Bytes are packed little-endian into each word, and the index expression reduces to
            // wordIndex itself.
            roundKeys[(wordIndex >> 2) * 4 + (wordIndex & 0x3)] = ((key[byteIndex] & 0xFF) << 0 | (key[byteIndex + 1] & 0xFF) << 8 | (key[byteIndex + 2] & 0xFF) << 16 | key[byteIndex + 3] << 24);
        }
        n = (rounds + 1 << 2);
        for (int word = 4; word < n; ++word) {
            int temp = roundKeys[(word - 1 >> 2) * 4 + (word - 1 & 0x3)];
            // Every fourth word is rotated by one byte, substituted through the S-box and XORed
            // with a round constant; under the little-endian packing, rotateRight by 8 moves byte
            // 1 into byte 0, the usual word rotation.
            if (word % 4 == 0) {
                temp = (subWord(sbox, rotateRight(temp, 8)) ^ rcon[word / 4 - 1]);
            } else if (4 > 6 && word % 4 == 4) {
                temp = subWord(sbox, temp);
            }
            // Each word is the word four places back XORed with temp, so word 4 is word 0 XOR the
            // transformed word 3.
            roundKeys[(word >> 2) * 4 + (word & 0x3)] = (roundKeys[(word - 4 >> 2) * 4 + (word - 4 & 0x3)] ^ temp);
        }
        final int[] nonce = new int[4];
        nonce[0] = -726829850;
        nonce[1] = -1891451772;
        nonce[2] = -1531281418;
        nonce[3] = 2002457978;
        (GetWalletObjectRequest.decodeState = new Object[8])[0] = sbox;
        GetWalletObjectRequest.decodeState[1] = table0;
        GetWalletObjectRequest.decodeState[2] = table1;
        GetWalletObjectRequest.decodeState[3] = table2;
        GetWalletObjectRequest.decodeState[4] = table3;
        GetWalletObjectRequest.decodeState[5] = roundKeys;
        GetWalletObjectRequest.decodeState[6] = nonce;
        // Runs last because it writes slot 7 of the array just created, which decryptString reads
        // to pick its seed frame.
        findCallerIndex();
    }

    // Stores the stack depth at which decryptString finds its caller.
    private static final void findCallerIndex() {
        // Scans from index 1 for the first frame whose class name plus method name hashes to the
        // fixed value and stores that index; with no match, 3 is stored instead.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int length = stackTrace.length, i = 1; i < length; ++i) {
            final int hashCode = (stackTrace[i].getClassName() + stackTrace[i].getMethodName()).hashCode();
            if (hashCode == -1214242765) {
                GetWalletObjectRequest.decodeState[7] = i;
                return;
            }
        }
        GetWalletObjectRequest.decodeState[7] = 3;
    }

    private static final int rotateRight(final int value, final int distance) {
        // Rotates right by distance bits; the negative left shift uses its low five bits, so
        // distance 8 shifts left by 24.
        return value >>> distance | value << -distance;
    }

    private static final int subWord(final byte[] sbox, final int word) {
        // Substitutes each of the word's four bytes through the S-box in place; the top byte is
        // sign-extended when widened, but the shift by 24 discards those extra bits.
        return (sbox[word & 0xFF] & 0xFF) | (sbox[word >> 8 & 0xFF] & 0xFF) << 8 | (sbox[word >> 16 & 0xFF] & 0xFF) << 16 | sbox[word >> 24 & 0xFF] << 24;
    }

}
