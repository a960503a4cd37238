/*
 * Pins the behaviour of the CommonUtils string helpers with fixed inputs and expected outputs:
 * email validation, SHA-1 hex digests, URL-safe Base64 round trips and the letters-and-digits
 * check.
 */
package com.jb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void emailRules() {
        assertTrue(CommonUtils.isValidEmail("me@example.com"));
        assertFalse(CommonUtils.isValidEmail(""));
        assertFalse(CommonUtils.isValidEmail("me @example.com"));
        assertFalse(CommonUtils.isValidEmail("@example.com"));
        // A domain with no dot, or with nothing after its dot, is rejected, and a dot in the local
        // part does not change that (the last case).
        assertFalse(CommonUtils.isValidEmail("me@example"));
        assertFalse(CommonUtils.isValidEmail("me@example."));
        assertFalse(CommonUtils.isValidEmail("my.name@example"));
    }

    @Test
    public void sha1IsPaddedLowerHex() {
        // This is the well-known SHA-1 of "abc"; bytes such as 06 keep their leading zero, giving
        // 40 lowercase characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonUtils.sha1("abc"));
    }

    @Test
    public void base64RoundTripIsUrlSafe() {
        // The bytes 3F 3F 3E 3E encode in standard Base64 as "Pz8+Pg=="; the expected "-" in place
        // of "+" shows the URL-safe alphabet. Padding is stripped before comparing, so either form
        // passes.
        String encoded = CommonUtils.base64EncodeString("??>>");
        assertEquals("Pz8-Pg", encoded.replace("=", ""));
        assertEquals("??>>", CommonUtils.base64DecodeString(encoded));
        // Null input yields an empty string instead of an exception.
        assertEquals("", CommonUtils.base64EncodeString(null));
    }

    @Test
    public void alphanumericAllowsAsciiLettersAndDigitsOnly() {
        assertTrue(CommonUtils.isAlphanumeric("abcXYZ09"));
        assertTrue(CommonUtils.isAlphanumeric(""));
        assertFalse(CommonUtils.isAlphanumeric("a_b"));
        assertFalse(CommonUtils.isAlphanumeric("a:b"));
        // A letter outside ASCII fails, while the empty string passes above.
        assertFalse(CommonUtils.isAlphanumeric("é"));
    }
}
