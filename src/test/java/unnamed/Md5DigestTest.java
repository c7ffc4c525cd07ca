/*
 * Checks Md5Digest and its hex output against known digests of the empty string, "abc" and an
 * 80-byte input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5DigestTest {

    private static String md5(String s) {
        return Md5Digest.toHex(new Md5Digest(s.getBytes()).digest());
    }

    @Test
    public void digestsKnownVectors() {
        // The empty input still yields a full 32-digit digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
        // longer than one 64-byte block
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
            md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
