/*
 * Encodes bytes to a Base64-style text form using a custom alphabet that the static initializer
 * builds once. encode walks the input three bytes at a time, turning each group into four table
 * lookups, then pads the final group with 'l'; decodeTable maps each alphabet byte back to its
 * position.
 */
package com.tallatix.foundation.http;

public class Base64Encoder {
    /**
     * Alphabet indexed by 6-bit values; every lookup in encode is masked with 0x3F, so indices
     * stay within 0 to 63.
     */
    private static final byte[] encodeTable;
    /**
     * Reverse map: the slot at an alphabet byte's value holds that byte's index in encodeTable.
     */
    private static final byte[] decodeTable;

    // Builds the alphabet by interleaving five byte rows, then drops the 'l'
    // which serves as the padding character
    static {
        byte[][] tableDef = new byte[5][13];
        tableDef[1] = new byte[]{};
        tableDef[2] = new byte[tableDef[1].length];
        for (int i = 0; i < tableDef[2].length; i++) {
            tableDef[2][i] = (byte) ('A' + i);
        }
        tableDef[4] = new byte[tableDef[2].length];
        for (int i = 0; i < tableDef[4].length; i++) {
            tableDef[4][i] = (byte) (tableDef[2][tableDef[2].length - 1] + i + 1);
        }
        tableDef[0] = new byte[tableDef[4].length];
        for (int i = 0; i < tableDef[0].length; i++) {
            tableDef[0][i] = (byte) ('a' + i);
        }
        tableDef[3] = new byte[tableDef[0].length];
        for (int i = 0; i < tableDef[0].length; i++) {
            tableDef[3][i] = (byte) (tableDef[0][tableDef[0].length - 1] + i + 1);
        }

        // Row-major interleave: position i takes row i % 5 and column i / 5, so i = 7 reads row 2,
        // column 1.
        byte[] t = new byte[tableDef[0].length * tableDef.length];
        int skipIndex = 0;
        for (int i = 0; i < t.length; i++) {
            t[i] = tableDef[i % 5][i / 5];
            // Records the last position that holds 'l', so the copies below can leave that byte
            // out.
            if (t[i] == 'l') {
                skipIndex = i;
            }
        }
        byte[] table = new byte[t.length - 1];
        // The two copies splice the table around skipIndex, moving every later byte one slot left.
        System.arraycopy(t, 0, table, 0, skipIndex);
        System.arraycopy(t, skipIndex + 1, table, skipIndex, 64 - skipIndex);
        encodeTable = table;
        decodeTable = new byte[table.length << 1];
        for (int i = 0; i < encodeTable.length; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    public static byte[] encode(byte[] src) {
        byte[] dest;
        // Output has four bytes per started three-byte group: 6 input bytes give 8, and 5 give 4 *
        // (1 + 1) = 8.
        if (src.length % 3 == 0) {
            dest = new byte[4 * src.length / 3];
        } else {
            dest = new byte[4 * (src.length / 3 + 1)];
        }
        // Only whole groups go through the loop; for 5 input bytes max is 3, and the switch
        // handles the last two.
        int max = src.length - src.length % 3;
        int srcIndex = 0;
        int destIndex = 0;
        int b0;
        int b1;
        int b2;
        while (srcIndex < max) {
            b0 = src[srcIndex] & 0xFF;
            b1 = src[srcIndex + 1] & 0xFF;
            b2 = src[srcIndex + 2] & 0xFF;
            // Splits 24 bits into four 6-bit indices; the earlier & 0xFF keeps negative bytes from
            // carrying sign bits into the shifts.
            dest[destIndex] = encodeTable[(b0 >>> 2) & 0x3F];
            dest[destIndex + 1] = encodeTable[((b0 << 4) | (b1 >>> 4)) & 0x3F];
            dest[destIndex + 2] = encodeTable[((b1 << 2) | (b2 >>> 6)) & 0x3F];
            dest[destIndex + 3] = encodeTable[b2 & 0x3F];
            srcIndex += 3;
            destIndex += 4;
        }
        switch (src.length % 3) {
            case 1: {
                b0 = src[src.length - 1] & 0xFF;
                dest[dest.length - 4] = encodeTable[(b0 >>> 2) & 0x3F];
                // One leftover byte: for 0xFF the indices are 63 and (0xFF0 & 0x3F) = 48, followed
                // by two pad bytes.
                dest[dest.length - 3] = encodeTable[(b0 << 4) & 0x3F];
                dest[dest.length - 2] = 'l';
                dest[dest.length - 1] = 'l';
                break;
            }
            case 2: {
                b0 = src[src.length - 2] & 0xFF;
                b1 = src[src.length - 1] & 0xFF;
                dest[dest.length - 4] = encodeTable[(b0 >>> 2) & 0x3F];
                dest[dest.length - 3] = encodeTable[((b0 << 4) | (b1 >>> 4)) & 0x3F];
                dest[dest.length - 2] = encodeTable[(b1 << 2) & 0x3F];
                dest[dest.length - 1] = 'l';
                break;
            }
        }
        return dest;
    }

}
