/*
 * Computes an MD5 digest of the byte array given to the constructor. update gathers bytes into
 * 64-byte blocks in the context's buffer and runs processBlock on each full block. processBlock
 * reads the block as sixteen words through decodeWords and mixes them into the context's four-word
 * state. digest pads a separate context built from the running one, appends the bit length, caches
 * the result and returns its state as sixteen little-endian bytes, which toHex can render as
 * lowercase hex.
 */
package unnamed;

public final class Md5Digest {
    /**
     * Lowercase digits indexed by nibble value 0 to 15, used by toHex.
     */
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
        'e', 'f',
    };

    // Reads sixteen little-endian 32-bit words starting at index.
    private static void decodeWords(byte[] data, int index,
        int[] words) {
        // data must hold 64 bytes from index, or an ArrayIndexOutOfBoundsException is thrown.
        int i = 0;
        int j = index;
        int w = 0;
        // Bytes 01 02 03 04 give 0x04030201. The top byte needs no 0xff mask because shifting it
        // left by 24 drops its sign-extended bits. The lower three need the mask, or a negative
        // byte would fill the upper bits with ones.
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
        j += 4;
        w = (data[j] & 0xff) | ((data[j + 1] & 0xff) << 8)
            | ((data[j + 2] & 0xff) << 16)
            | (data[j + 3] << 24);
        words[i++] = w;
    }

    /**
     * Running context fed by the constructor; digest never pads this one, so it keeps the true
     * byte count of the input.
     */
    private Md5Context state;
    /**
     * Finished, padded context from the last digest call, or null when it must be recomputed.
     */
    private Md5Context cachedState;

    /**
     * Runs four rounds of sixteen steps on the 64-byte block at offset and adds the result into
     * context.state; tmp is scratch for the sixteen words, allocated once per update call.
     */
    private final void processBlock(Md5Context context, byte[] data,
        int offset, int[] tmp) {
        int x00 = context.state[0];
        int x01 = context.state[1];
        int x02 = context.state[2];
        int x03 = context.state[3];
        int[] words = tmp;
        decodeWords(data, offset, words);
        // Each step adds a boolean mix of the other three words, one message word and a constant
        // to a state word, rotates the sum left, then adds the next word. Round one mixes with (x
        // & y) | (~x & z), takes words 0 to 15 in order and rotates by 7, 12, 17, 22.
        int t = x00 + ((x01 & x02) | (~x01 & x03))
            + words[0] + 0xd76aa478;
        // The rotate is (t << s) | (t >>> (32 - s)); the unsigned >>> keeps sign bits out of the
        // wrapped-in part. For t = 0x80000001 and s = 7 it gives 0x000000C0.
        x00 = ((((t) << (7))) | (((t) >>> (32 - (7)))));
        x00 += x01;
        t = x03 + ((x00 & x01) | (~x00 & x02)) + words[1]
            + 0xe8c7b756;
        x03 = ((((t) << (12))) | (((t) >>> (32 - (12)))));
        x03 += x00;
        t = x02 + ((x03 & x00) | (~x03 & x01)) + words[2]
            + 0x242070db;
        x02 = ((((t) << (17))) | (((t) >>> (32 - (17)))));
        x02 += x03;
        t = x01 + ((x02 & x03) | (~x02 & x00)) + words[3]
            + 0xc1bdceee;
        x01 = ((((t) << (22))) | (((t) >>> (32 - (22)))));
        x01 += x02;
        t = x00 + ((x01 & x02) | (~x01 & x03)) + words[4]
            + 0xf57c0faf;
        x00 = ((((t) << (7))) | (((t) >>> (32 - (7)))));
        x00 += x01;
        t = x03 + ((x00 & x01) | (~x00 & x02)) + words[5]
            + 0x4787c62a;
        x03 = ((((t) << (12))) | (((t) >>> (32 - (12)))));
        x03 += x00;
        t = x02 + ((x03 & x00) | (~x03 & x01)) + words[6]
            + 0xa8304613;
        x02 = ((((t) << (17))) | (((t) >>> (32 - (17)))));
        x02 += x03;
        t = x01 + ((x02 & x03) | (~x02 & x00)) + words[7]
            + 0xfd469501;
        x01 = ((((t) << (22))) | (((t) >>> (32 - (22)))));
        x01 += x02;
        t = x00 + ((x01 & x02) | (~x01 & x03)) + words[8]
            + 0x698098d8;
        x00 = ((((t) << (7))) | (((t) >>> (32 - (7)))));
        x00 += x01;
        t = x03 + ((x00 & x01) | (~x00 & x02)) + words[9]
            + 0x8b44f7af;
        x03 = ((((t) << (12))) | (((t) >>> (32 - (12)))));
        x03 += x00;
        t = x02 + ((x03 & x00) | (~x03 & x01)) + words[10]
            + 0xffff5bb1;
        x02 = ((((t) << (17))) | (((t) >>> (32 - (17)))));
        x02 += x03;
        t = x01 + ((x02 & x03) | (~x02 & x00)) + words[11]
            + 0x895cd7be;
        x01 = ((((t) << (22))) | (((t) >>> (32 - (22)))));
        x01 += x02;
        t = x00 + ((x01 & x02) | (~x01 & x03)) + words[12]
            + 0x6b901122;
        x00 = ((((t) << (7))) | (((t) >>> (32 - (7)))));
        x00 += x01;
        t = x03 + ((x00 & x01) | (~x00 & x02)) + words[13]
            + 0xfd987193;
        x03 = ((((t) << (12))) | (((t) >>> (32 - (12)))));
        x03 += x00;
        t = x02 + ((x03 & x00) | (~x03 & x01)) + words[14]
            + 0xa679438e;
        x02 = ((((t) << (17))) | (((t) >>> (32 - (17)))));
        x02 += x03;
        t = x01 + ((x02 & x03) | (~x02 & x00)) + words[15]
            + 0x49b40821;
        x01 = ((((t) << (22))) | (((t) >>> (32 - (22)))));
        x01 += x02;
        // Round two mixes with (x & z) | (y & ~z), takes words from 1 in steps of 5 modulo 16 (1,
        // 6, 11, 0, ...) and rotates by 5, 9, 14, 20.
        t = x00 + ((x01 & x03) | (x02 & ~x03)) + words[1]
            + 0xf61e2562;
        x00 = ((((t) << (5))) | (((t) >>> (32 - (5)))));
        x00 += x01;
        t = x03 + ((x00 & x02) | (x01 & ~x02)) + words[6]
            + 0xc040b340;
        x03 = ((((t) << (9))) | (((t) >>> (32 - (9)))));
        x03 += x00;
        t = x02 + ((x03 & x01) | (x00 & ~x01)) + words[11]
            + 0x265e5a51;
        x02 = ((((t) << (14))) | (((t) >>> (32 - (14)))));
        x02 += x03;
        t = x01 + ((x02 & x00) | (x03 & ~x00)) + words[0]
            + 0xe9b6c7aa;
        x01 = ((((t) << (20))) | (((t) >>> (32 - (20)))));
        x01 += x02;
        t = x00 + ((x01 & x03) | (x02 & ~x03)) + words[5]
            + 0xd62f105d;
        x00 = ((((t) << (5))) | (((t) >>> (32 - (5)))));
        x00 += x01;
        t = x03 + ((x00 & x02) | (x01 & ~x02)) + words[10]
            + 0x02441453;
        x03 = ((((t) << (9))) | (((t) >>> (32 - (9)))));
        x03 += x00;
        t = x02 + ((x03 & x01) | (x00 & ~x01)) + words[15]
            + 0xd8a1e681;
        x02 = ((((t) << (14))) | (((t) >>> (32 - (14)))));
        x02 += x03;
        t = x01 + ((x02 & x00) | (x03 & ~x00)) + words[4]
            + 0xe7d3fbc8;
        x01 = ((((t) << (20))) | (((t) >>> (32 - (20)))));
        x01 += x02;
        t = x00 + ((x01 & x03) | (x02 & ~x03)) + words[9]
            + 0x21e1cde6;
        x00 = ((((t) << (5))) | (((t) >>> (32 - (5)))));
        x00 += x01;
        t = x03 + ((x00 & x02) | (x01 & ~x02)) + words[14]
            + 0xc33707d6;
        x03 = ((((t) << (9))) | (((t) >>> (32 - (9)))));
        x03 += x00;
        t = x02 + ((x03 & x01) | (x00 & ~x01)) + words[3]
            + 0xf4d50d87;
        x02 = ((((t) << (14))) | (((t) >>> (32 - (14)))));
        x02 += x03;
        t = x01 + ((x02 & x00) | (x03 & ~x00)) + words[8]
            + 0x455a14ed;
        x01 = ((((t) << (20))) | (((t) >>> (32 - (20)))));
        x01 += x02;
        t = x00 + ((x01 & x03) | (x02 & ~x03)) + words[13]
            + 0xa9e3e905;
        x00 = ((((t) << (5))) | (((t) >>> (32 - (5)))));
        x00 += x01;
        t = x03 + ((x00 & x02) | (x01 & ~x02)) + words[2]
            + 0xfcefa3f8;
        x03 = ((((t) << (9))) | (((t) >>> (32 - (9)))));
        x03 += x00;
        t = x02 + ((x03 & x01) | (x00 & ~x01)) + words[7]
            + 0x676f02d9;
        x02 = ((((t) << (14))) | (((t) >>> (32 - (14)))));
        x02 += x03;
        t = x01 + ((x02 & x00) | (x03 & ~x00)) + words[12]
            + 0x8d2a4c8a;
        x01 = ((((t) << (20))) | (((t) >>> (32 - (20)))));
        x01 += x02;
        // Round three mixes with the XOR of the other three words, takes words from 5 in steps of
        // 3 (5, 8, 11, 14, 1, ...) and rotates by 4, 11, 16, 23.
        t = x00 + (x01 ^ x02 ^ x03) + words[5]
            + 0xfffa3942;
        x00 = ((((t) << (4))) | (((t) >>> (32 - (4)))));
        x00 += x01;
        t = x03 + (x00 ^ x01 ^ x02) + words[8]
            + 0x8771f681;
        x03 = ((((t) << (11))) | (((t) >>> (32 - (11)))));
        x03 += x00;
        t = x02 + (x03 ^ x00 ^ x01) + words[11]
            + 0x6d9d6122;
        x02 = ((((t) << (16))) | (((t) >>> (32 - (16)))));
        x02 += x03;
        t = x01 + (x02 ^ x03 ^ x00) + words[14]
            + 0xfde5380c;
        x01 = ((((t) << (23))) | (((t) >>> (32 - (23)))));
        x01 += x02;
        t = x00 + (x01 ^ x02 ^ x03) + words[1]
            + 0xa4beea44;
        x00 = ((((t) << (4))) | (((t) >>> (32 - (4)))));
        x00 += x01;
        t = x03 + (x00 ^ x01 ^ x02) + words[4]
            + 0x4bdecfa9;
        x03 = ((((t) << (11))) | (((t) >>> (32 - (11)))));
        x03 += x00;
        t = x02 + (x03 ^ x00 ^ x01) + words[7]
            + 0xf6bb4b60;
        x02 = ((((t) << (16))) | (((t) >>> (32 - (16)))));
        x02 += x03;
        t = x01 + (x02 ^ x03 ^ x00) + words[10]
            + 0xbebfbc70;
        x01 = ((((t) << (23))) | (((t) >>> (32 - (23)))));
        x01 += x02;
        t = x00 + (x01 ^ x02 ^ x03) + words[13]
            + 0x289b7ec6;
        x00 = ((((t) << (4))) | (((t) >>> (32 - (4)))));
        x00 += x01;
        t = x03 + (x00 ^ x01 ^ x02) + words[0]
            + 0xeaa127fa;
        x03 = ((((t) << (11))) | (((t) >>> (32 - (11)))));
        x03 += x00;
        t = x02 + (x03 ^ x00 ^ x01) + words[3]
            + 0xd4ef3085;
        x02 = ((((t) << (16))) | (((t) >>> (32 - (16)))));
        x02 += x03;
        t = x01 + (x02 ^ x03 ^ x00) + words[6]
            + 0x04881d05;
        x01 = ((((t) << (23))) | (((t) >>> (32 - (23)))));
        x01 += x02;
        t = x00 + (x01 ^ x02 ^ x03) + words[9]
            + 0xd9d4d039;
        x00 = ((((t) << (4))) | (((t) >>> (32 - (4)))));
        x00 += x01;
        t = x03 + (x00 ^ x01 ^ x02) + words[12]
            + 0xe6db99e5;
        x03 = ((((t) << (11))) | (((t) >>> (32 - (11)))));
        x03 += x00;
        t = x02 + (x03 ^ x00 ^ x01) + words[15]
            + 0x1fa27cf8;
        x02 = ((((t) << (16))) | (((t) >>> (32 - (16)))));
        x02 += x03;
        t = x01 + (x02 ^ x03 ^ x00) + words[2]
            + 0xc4ac5665;
        x01 = ((((t) << (23))) | (((t) >>> (32 - (23)))));
        x01 += x02;
        // Round four mixes with y ^ (x | ~z), takes words from 0 in steps of 7 (0, 7, 14, 5, ...)
        // and rotates by 6, 10, 15, 21.
        t = x00 + (x02 ^ (x01 | ~x03)) + words[0]
            + 0xf4292244;
        x00 = ((((t) << (6))) | (((t) >>> (32 - (6)))));
        x00 += x01;
        t = x03 + (x01 ^ (x00 | ~x02)) + words[7]
            + 0x432aff97;
        x03 = ((((t) << (10))) | (((t) >>> (32 - (10)))));
        x03 += x00;
        t = x02 + (x00 ^ (x03 | ~x01)) + words[14]
            + 0xab9423a7;
        x02 = ((((t) << (15))) | (((t) >>> (32 - (15)))));
        x02 += x03;
        t = x01 + (x03 ^ (x02 | ~x00)) + words[5]
            + 0xfc93a039;
        x01 = ((((t) << (21))) | (((t) >>> (32 - (21)))));
        x01 += x02;
        t = x00 + (x02 ^ (x01 | ~x03)) + words[12]
            + 0x655b59c3;
        x00 = ((((t) << (6))) | (((t) >>> (32 - (6)))));
        x00 += x01;
        t = x03 + (x01 ^ (x00 | ~x02)) + words[3]
            + 0x8f0ccc92;
        x03 = ((((t) << (10))) | (((t) >>> (32 - (10)))));
        x03 += x00;
        t = x02 + (x00 ^ (x03 | ~x01)) + words[10]
            + 0xffeff47d;
        x02 = ((((t) << (15))) | (((t) >>> (32 - (15)))));
        x02 += x03;
        t = x01 + (x03 ^ (x02 | ~x00)) + words[1]
            + 0x85845dd1;
        x01 = ((((t) << (21))) | (((t) >>> (32 - (21)))));
        x01 += x02;
        t = x00 + (x02 ^ (x01 | ~x03)) + words[8]
            + 0x6fa87e4f;
        x00 = ((((t) << (6))) | (((t) >>> (32 - (6)))));
        x00 += x01;
        t = x03 + (x01 ^ (x00 | ~x02)) + words[15]
            + 0xfe2ce6e0;
        x03 = ((((t) << (10))) | (((t) >>> (32 - (10)))));
        x03 += x00;
        t = x02 + (x00 ^ (x03 | ~x01)) + words[6]
            + 0xa3014314;
        x02 = ((((t) << (15))) | (((t) >>> (32 - (15)))));
        x02 += x03;
        t = x01 + (x03 ^ (x02 | ~x00)) + words[13]
            + 0x4e0811a1;
        x01 = ((((t) << (21))) | (((t) >>> (32 - (21)))));
        x01 += x02;
        t = x00 + (x02 ^ (x01 | ~x03)) + words[4]
            + 0xf7537e82;
        x00 = ((((t) << (6))) | (((t) >>> (32 - (6)))));
        x00 += x01;
        t = x03 + (x01 ^ (x00 | ~x02)) + words[11]
            + 0xbd3af235;
        x03 = ((((t) << (10))) | (((t) >>> (32 - (10)))));
        x03 += x00;
        t = x02 + (x00 ^ (x03 | ~x01)) + words[2]
            + 0x2ad7d2bb;
        x02 = ((((t) << (15))) | (((t) >>> (32 - (15)))));
        x02 += x03;
        t = x01 + (x03 ^ (x02 | ~x00)) + words[9]
            + 0xeb86d391;
        x01 = ((((t) << (21))) | (((t) >>> (32 - (21)))));
        x01 += x02;
        // Adding onto the incoming state, rather than replacing it, chains each block to all
        // earlier ones; int addition wraps modulo 2^32.
        context.state[0] += x00;
        context.state[1] += x01;
        context.state[2] += x02;
        context.state[3] += x03;
        System.gc();
    }

    /**
     * Appends length bytes of buffer from offset to the hash in context. Bytes left over from
     * earlier calls wait in context.buffer, and context.count mod 64 says how many.
     */
    private final void update(Md5Context context, byte[] buffer,
        int offset, int length) {
        cachedState = null;
        if (length - offset > buffer.length) {
            length = buffer.length - offset;
        }
        // idx is the number of bytes already pending, and partLen is how many more complete the
        // block. With count 10 and length 100, idx is 10 and partLen is 54.
        int idx = (int) (context.count & 0x3f);
        context.count += length;
        int partLen = 64 - idx;
        int i = 0;
        if (length >= partLen) {
            int[] tmp = new int[16];
            // With nothing pending, input blocks are hashed in place without copying through the
            // buffer.
            if (64 == partLen) {
                i = 0;
            } else {
                // The first partLen bytes, 54 in the example, complete the pending block, which is
                // then hashed from context.buffer.
                for (i = 0; i < partLen; ++i) {
                    context.buffer[i + idx] = buffer[i + offset];
                }
                processBlock(context, context.buffer, 0, tmp);
            }
            // A full block still fits while i + 63 < length; in the example i is 54 and 117 is not
            // below 100, so no direct block runs.
            for (; i + 63 < length; i += 64) {
                processBlock(context, buffer, i + offset, tmp);
            }
            idx = 0;
        }
        // The tail that doesn't fill a block is saved from idx on. In the example 46 bytes land in
        // buffer[0..45], matching the new count of 110, which is 46 mod 64.
        if (i < length) {
            int start = i;
            for (; i < length; ++i) {
                context.buffer[idx + i - start] = buffer[i + offset];
            }
        }
    }

    /**
     * Writes each int lowest byte first, four bytes per int, so size must be a multiple of 4 no
     * larger than 4 * out.length; 0x12345678 becomes 78 56 34 12.
     */
    private static final byte[] toBytes(int[] out, int size) {
        byte[] bytes = new byte[size];
        int i = 0;
        for (int j = 0; j < size; i++) {
            bytes[j] = (byte) (out[i] & 0xff);
            bytes[j + 1] = (byte) ((out[i] >>> 8) & 0xff);
            bytes[j + 2] = (byte) ((out[i] >>> 16) & 0xff);
            bytes[j + 3] = (byte) ((out[i] >>> 24) & 0xff);
            j += 4;
        }
        return bytes;
    }

    /**
     * A single 1 bit followed by zeros; 64 bytes covers the longest padding digest asks for, 64
     * when 56 bytes are pending.
     */
    private static final byte[] PADDING = new byte[] { (byte) (0x80), 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
    };

    /**
     * With null, nothing is fed in and digest hashes zero bytes.
     */
    public Md5Digest(byte[] b) {
        this.state = new Md5Context();
        this.cachedState = null;
        this.absorb(b);
    }

    private void absorb(byte[] b) {
        if (b == null) {
            return ;
        }
        // A new context makes the bytes hash from the start instead of being added to earlier
        // data.
        this.state = new Md5Context();
        this.update(this.state, b, 0, b.length);
    }

    public final synchronized byte[] digest() {
        if (this.cachedState == null) {
            // Padding goes into a separate context so this.state's count and buffer stay as they
            // were.
            Md5Context context = new Md5Context(this.state);
            int new_count = 2;
            int[] bits = new int[new_count];
            // The length in bits is split into two words: count << 3 gives the low 32 bits and
            // count >> 29 the high ones. For 100 bytes, bits[0] is 800 and bits[1] is 0.
            bits[0] = (int) (context.count << 3);
            bits[1] = (int) (context.count >> 29);
            int size = 4 * new_count;
            byte[] bit_count = toBytes(bits, size);
            int idx = (int) (context.count & 0x3f);
            // Padding brings the pending bytes to 56 mod 64, leaving room for the 8 length bytes.
            // 3 pending bytes get 53 bytes of padding; 60 pending bytes get 60, because 60 + 60 =
            // 120 = 56 + 64, which uses one extra block.
            int pad_len = (idx < 56) ? (56 - idx) : (120 - idx);
            update(context, PADDING, 0, pad_len);
            update(context, bit_count, 0, 8);
            // Set only after both update calls, since update resets cachedState to null.
            this.cachedState = context;
        }
        int size = 4 * 4;
        // The four state words come out as 16 bytes, low byte of state[0] first; later calls reuse
        // the cached context.
        return toBytes(this.cachedState.state, size);
    }

    public static final String toHex(byte[] bytes) {
        char[] digest = new char[bytes.length * 2];
        int pos = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // A negative byte is sign-extended before >>>, but & 0xf keeps only the high nibble;
            // byte -1 yields "ff" and 0x0a yields "0a".
            digest[pos++] = HEX_DIGITS[(bytes[i] >>> 4) & 0xf];
            digest[pos++] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(digest);
    }
}
