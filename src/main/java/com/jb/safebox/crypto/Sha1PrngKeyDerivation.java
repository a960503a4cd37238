/*
 * Derives a byte key from a seed the way a SHA-1-based generator does: the seed bytes are fed into
 * a SHA-1 block buffer as a message prefix, and each 20-byte output block is the SHA-1 of that
 * prefix followed by a 64-bit counter, padding and the bit length. deriveKey is the only
 * non-private entry point and builds a fresh instance on each call, so no state carries between
 * derivations. It seeds first and then generates, and generate saves the seeded hash state and
 * restores it after each output block, so every block starts from the same prefix.
 */
package com.jb.safebox.crypto;

/**
 * The key derivation that SimpleCrypto used through the "SHA1PRNG" generator of Android's former
 * "Crypto" provider: the generator seeded with the seed alone, the key being its first output
 * bytes. Newer Android no longer has that provider, so the generator's algorithm is done here,
 * step for step, so that data encrypted with keys derived the old way stays readable.
 */
final class Sha1PrngKeyDerivation {
    // Layout of the int array that holds one SHA-1 block, its message schedule, the count of
    // bytes in the current block and the hash.
    private static final int BYTES_OFFSET = 81;
    /**
     * Word indices in the seed array: 0..15 hold the block, 16..79 the expanded schedule, 81 the
     * byte count and 82..86 the five hash words.
     */
    private static final int HASH_OFFSET = 82;
    private static final int DIGEST_LENGTH = 20;

    /**
     * Indexed by the number of seed bytes already in the last partial word, so the 0x80 padding
     * byte lands right after the counter's eight bytes, which the shift and mask tables below
     * split across words.
     */
    private static final int[] END_FLAGS = {0x80000000, 0x800000, 0x8000, 0x80};
    private static final int[] RIGHT1 = {0, 40, 48, 56};
    private static final int[] RIGHT2 = {0, 8, 16, 24};
    private static final int[] LEFT = {0, 24, 16, 8};
    private static final int[] MASK = {0xFFFFFFFF, 0x00FFFFFF, 0x0000FFFF, 0x000000FF};
    private static final int HASHBYTES_TO_USE = 20;
    private static final int FRAME_LENGTH = 16;
    private static final int COUNTER_BASE = 0;
    private static final int HASHCOPY_OFFSET = 0;
    private static final int EXTRAFRAME_OFFSET = 5;
    private static final int FRAME_OFFSET = 21;
    private static final int MAX_BYTES = 48;

    /**
     * Sized 87, so that the five hash words fit from HASH_OFFSET on.
     */
    private final int[] seed = new int[HASH_OFFSET + EXTRAFRAME_OFFSET];
    /**
     * Total seed bytes fed in, which becomes the length field of the padded message.
     */
    private long seedLength;
    /**
     * Sized 37: the saved hash at 0..4, a second block at 5..20 for when counter, padding or
     * length do not fit the first, and a backup of the first block at 21..36.
     */
    private final int[] copies = new int[2 * FRAME_LENGTH + EXTRAFRAME_OFFSET];
    private final byte[] nextBytes = new byte[DIGEST_LENGTH];
    private int nextBIndex = HASHBYTES_TO_USE;
    /**
     * Appended to the seeded prefix for each 20-byte output block and then incremented, so a
     * 32-byte key uses counter values 0 and 1.
     */
    private long counter = COUNTER_BASE;

    private Sha1PrngKeyDerivation() {
        // The standard SHA-1 initial hash values.
        seed[HASH_OFFSET] = 0x67452301;
        seed[HASH_OFFSET + 1] = 0xEFCDAB89;
        seed[HASH_OFFSET + 2] = 0x98BADCFE;
        seed[HASH_OFFSET + 3] = 0x10325476;
        seed[HASH_OFFSET + 4] = 0xC3D2E1F0;
    }

    /**
     * The first keyLength bytes the generator gives after being seeded with seed.
     */
    static byte[] deriveKey(byte[] seedBytes, int keyLength) {
        Sha1PrngKeyDerivation generator = new Sha1PrngKeyDerivation();
        // With an empty seed the hashed message is only the counter and padding.
        if (seedBytes.length != 0) {
            generator.updateSeed(seedBytes);
        }
        byte[] key = new byte[keyLength];
        generator.generate(key);
        return key;
    }

    private void updateSeed(byte[] bytes) {
        // toByte is inclusive, hence length - 1.
        updateHash(seed, bytes, 0, bytes.length - 1);
        seedLength += bytes.length;
    }

    /**
     * The generator's first output after seeding.
     */
    private void generate(byte[] bytes) {
        int i;
        int n;
        long bits;
        int nextByteToReturn;
        int lastWord;
        final int extrabytes = 7;

        // Kept as the generator computes it: the shift binds after the subtraction.
        lastWord = seed[BYTES_OFFSET] == 0 ? 0 : (seed[BYTES_OFFSET] + extrabytes) >> 3 - 1;

        // Each compression adds into the hash words, so the seeded hash is kept here and put back
        // after every output block.
        System.arraycopy(seed, HASH_OFFSET, copies, HASHCOPY_OFFSET, EXTRAFRAME_OFFSET);
        // Zeroes words lastWord + 3 through 17, leaving zeros between the padding flag and the
        // length field.
        for (i = lastWord + 3; i < FRAME_LENGTH + 2; i++) {
            seed[i] = 0;
        }
        // Length in bits of seed plus the 8-byte counter, e.g. a 5-byte seed gives 5 * 8 + 64 =
        // 104.
        bits = (seedLength << 3) + 64;
        // With fewer than 48 bytes in the block, the length goes into this block's words 14 and
        // 15; otherwise it goes to the second block held in copies.
        if (seed[BYTES_OFFSET] < MAX_BYTES) {
            seed[14] = (int) (bits >>> 32);
            seed[15] = (int) (bits & 0xFFFFFFFF);
        } else {
            copies[EXTRAFRAME_OFFSET + 14] = (int) (bits >>> 32);
            copies[EXTRAFRAME_OFFSET + 15] = (int) (bits & 0xFFFFFFFF);
        }
        nextBIndex = HASHBYTES_TO_USE;

        if (bytes.length == 0) {
            return;
        }
        nextByteToReturn = 0;

        // Byte position of the counter within its word, e.g. a 5-byte seed gives n = 1 and
        // lastWord = (5 + 7) >> 2 = 3.
        n = seed[BYTES_OFFSET] & 0x03;
        for (;;) {
            if (n == 0) {
                seed[lastWord] = (int) (counter >>> 32);
                seed[lastWord + 1] = (int) (counter & 0xFFFFFFFF);
                seed[lastWord + 2] = END_FLAGS[0];
            } else {
                seed[lastWord] |= (int) ((counter >>> RIGHT1[n]) & MASK[n]);
                seed[lastWord + 1] = (int) ((counter >>> RIGHT2[n]) & 0xFFFFFFFF);
                seed[lastWord + 2] = (int) ((counter << LEFT[n]) | END_FLAGS[n]);
            }
            // Counter bytes past word 15 sit in words 16 and 17; they are saved as the start of
            // the second block before the schedule expansion overwrites them.
            if (seed[BYTES_OFFSET] > MAX_BYTES) {
                copies[EXTRAFRAME_OFFSET] = seed[FRAME_LENGTH];
                copies[EXTRAFRAME_OFFSET + 1] = seed[FRAME_LENGTH + 1];
            }

            computeHash(seed);

            // The first block is backed up, the second loaded into words 0..15 and hashed, and the
            // first put back for the next counter value.
            if (seed[BYTES_OFFSET] > MAX_BYTES) {
                System.arraycopy(seed, 0, copies, FRAME_OFFSET, FRAME_LENGTH);
                System.arraycopy(copies, EXTRAFRAME_OFFSET, seed, 0, FRAME_LENGTH);
                computeHash(seed);
                System.arraycopy(copies, FRAME_OFFSET, seed, 0, FRAME_LENGTH);
            }
            counter++;

            int j = 0;
            for (i = 0; i < EXTRAFRAME_OFFSET; i++) {
                int k = seed[HASH_OFFSET + i];
                // Each hash word is written out big-endian, giving the 20-byte output block.
                nextBytes[j] = (byte) (k >>> 24);
                nextBytes[j + 1] = (byte) (k >>> 16);
                nextBytes[j + 2] = (byte) (k >>> 8);
                nextBytes[j + 3] = (byte) (k);
                j += 4;
            }
            System.arraycopy(copies, HASHCOPY_OFFSET, seed, HASH_OFFSET, EXTRAFRAME_OFFSET);

            nextBIndex = 0;
            // At most 20 bytes per round: a 16-byte key needs one round, a 32-byte key takes 20
            // and then 12.
            j = HASHBYTES_TO_USE < (bytes.length - nextByteToReturn) ? HASHBYTES_TO_USE
                    : bytes.length - nextByteToReturn;
            if (j > 0) {
                System.arraycopy(nextBytes, 0, bytes, nextByteToReturn, j);
                nextByteToReturn += j;
                nextBIndex += j;
            }
            if (nextByteToReturn >= bytes.length) {
                break;
            }
        }
    }

    /**
     * Appends bytes from..to (inclusive) to the block held in intArray, hashing each full block.
     */
    private static void updateHash(int[] intArray, byte[] byteInput, int fromByte, int toByte) {
        int index = intArray[BYTES_OFFSET];
        int i = fromByte;
        int maxWord;
        int nBytes;

        int wordIndex = index >> 2;
        int byteIndex = index & 0x03;

        // The byte count is kept modulo 64, the block size; 077 is octal 63.
        intArray[BYTES_OFFSET] = (index + toByte - fromByte + 1) & 077;

        // Completes a partly filled word first, placing each byte below those already there.
        if (byteIndex != 0) {
            for (; (i <= toByte) && (byteIndex < 4); i++) {
                intArray[wordIndex] |= (byteInput[i] & 0xFF) << ((3 - byteIndex) << 3);
                byteIndex++;
            }
            if (byteIndex == 4) {
                wordIndex++;
                // A full 16-word block is compressed and filling restarts at word 0.
                if (wordIndex == 16) {
                    computeHash(intArray);
                    wordIndex = 0;
                }
            }
            if (i > toByte) {
                return;
            }
        }

        // Whole big-endian words, compressing each time the block fills.
        maxWord = (toByte - i + 1) >> 2;
        for (int k = 0; k < maxWord; k++) {
            intArray[wordIndex] = (((int) byteInput[i] & 0xFF) << 24)
                    | (((int) byteInput[i + 1] & 0xFF) << 16)
                    | (((int) byteInput[i + 2] & 0xFF) << 8)
                    | (((int) byteInput[i + 3] & 0xFF));
            i += 4;
            wordIndex++;
            if (wordIndex < 16) {
                continue;
            }
            computeHash(intArray);
            wordIndex = 0;
        }

        // One to three leftover bytes start a new word with zeros below them, which a later call
        // ORs further bytes into.
        nBytes = toByte - i + 1;
        if (nBytes != 0) {
            int w = ((int) byteInput[i] & 0xFF) << 24;
            if (nBytes != 1) {
                w |= ((int) byteInput[i + 1] & 0xFF) << 16;
                if (nBytes != 2) {
                    w |= ((int) byteInput[i + 2] & 0xFF) << 8;
                }
            }
            intArray[wordIndex] = w;
        }
    }

    /**
     * SHA-1 compression of the block in arrW[0..15] into the hash at HASH_OFFSET; the message
     * schedule is expanded in place into arrW[16..79].
     */
    private static void computeHash(int[] arrW) {
        int a = arrW[HASH_OFFSET];
        int b = arrW[HASH_OFFSET + 1];
        int c = arrW[HASH_OFFSET + 2];
        int d = arrW[HASH_OFFSET + 3];
        int e = arrW[HASH_OFFSET + 4];
        int temp;

        // Expands the schedule in place over words 16..79, so callers save anything kept there
        // before calling.
        for (int t = 16; t < 80; t++) {
            temp = arrW[t - 3] ^ arrW[t - 8] ^ arrW[t - 14] ^ arrW[t - 16];
            arrW[t] = (temp << 1) | (temp >>> 31);
        }
        // Four rounds of 20 steps with the standard SHA-1 functions and constants.
        for (int t = 0; t < 20; t++) {
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | ((~b) & d)) + (e + arrW[t] + 0x5A827999);
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (int t = 20; t < 40; t++) {
            temp = (((a << 5) | (a >>> 27))) + (b ^ c ^ d) + (e + arrW[t] + 0x6ED9EBA1);
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (int t = 40; t < 60; t++) {
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d))
                    + (e + arrW[t] + 0x8F1BBCDC);
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        for (int t = 60; t < 80; t++) {
            temp = (((a << 5) | (a >>> 27))) + (b ^ c ^ d) + (e + arrW[t] + 0xCA62C1D6);
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Adds into the hash words rather than replacing them, which is why generate saves the
        // seeded hash first.
        arrW[HASH_OFFSET] += a;
        arrW[HASH_OFFSET + 1] += b;
        arrW[HASH_OFFSET + 2] += c;
        arrW[HASH_OFFSET + 3] += d;
        arrW[HASH_OFFSET + 4] += e;
    }
}
