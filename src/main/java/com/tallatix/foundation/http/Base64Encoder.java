package com.tallatix.foundation.http;

public class Base64Encoder {
    private static final byte[] encodeTable;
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

        byte[] t = new byte[tableDef[0].length * tableDef.length];
        int skipIndex = 0;
        for (int i = 0; i < t.length; i++) {
            t[i] = tableDef[i % 5][i / 5];
            if (t[i] == 'l') {
                skipIndex = i;
            }
        }
        byte[] table = new byte[t.length - 1];
        System.arraycopy(t, 0, table, 0, skipIndex);
        System.arraycopy(t, skipIndex + 1, table, skipIndex, 64 - skipIndex);
        encodeTable = table;
        decodeTable = new byte[table.length << 1];
        for (int i = 0; i < encodeTable.length; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    public static byte[] encode(byte[] src) {
        byte[] destTmp;
        if (src.length % 3 == 0) {
            destTmp = new byte[4 * src.length / 3];
        } else {
            destTmp = new byte[4 * (src.length / 3 + 1)];
        }
        int max = src.length - src.length % 3;
        int s = 0;
        int d = 0;
        int x;
        int y;
        int z;
        while (s < max) {
            x = src[s] & 0xFF;
            y = src[s + 1] & 0xFF;
            z = src[s + 2] & 0xFF;
            destTmp[d] = encodeTable[(x >>> 2) & 0x3F];
            destTmp[d + 1] = encodeTable[((x << 4) | (y >>> 4)) & 0x3F];
            destTmp[d + 2] = encodeTable[((y << 2) | (z >>> 6)) & 0x3F];
            destTmp[d + 3] = encodeTable[z & 0x3F];
            s += 3;
            d += 4;
        }
        switch (src.length % 3) {
            case 1: {
                x = src[src.length - 1] & 0xFF;
                destTmp[destTmp.length - 4] = encodeTable[(x >>> 2) & 0x3F];
                destTmp[destTmp.length - 3] = encodeTable[(x << 4) & 0x3F];
                destTmp[destTmp.length - 2] = 'l';
                destTmp[destTmp.length - 1] = 'l';
                break;
            }
            case 2: {
                x = src[src.length - 2] & 0xFF;
                y = src[src.length - 1] & 0xFF;
                destTmp[destTmp.length - 4] = encodeTable[(x >>> 2) & 0x3F];
                destTmp[destTmp.length - 3] = encodeTable[((x << 4) | (y >>> 4)) & 0x3F];
                destTmp[destTmp.length - 2] = encodeTable[(y << 2) & 0x3F];
                destTmp[destTmp.length - 1] = 'l';
                break;
            }
        }
        return destTmp;
    }

}
