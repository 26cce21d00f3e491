/*
 * Checks MD5.getMessageDigest against fixed digests, and its String overload against the UTF-8
 * bytes. Then checks that Sign.sign hashes the parameters as key=value pairs sorted by key and
 * joined by &, with null written as empty.
 */
package com.welvivio.app.utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SignTest {

    @Test
    public void md5IsLowerCaseHexOfTheBytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".getBytes()));
        assertEquals(MD5.getMessageDigest("密码".getBytes(java.nio.charset.StandardCharsets.UTF_8)), MD5.getMessageDigest("密码"));
    }

    @Test
    public void signIsTheMd5OfTheSortedParametersWithNullAsEmpty() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("user_token", null);
        params.put("user_id", 7);
        params.put("a", "x y");
        // The space in "x y" stays unencoded, and the Integer 7 is written as its text.
        assertEquals(MD5.getMessageDigest("a=x y&user_id=7&user_token="), Sign.sign(params));

        Map<String, Object> reordered = new HashMap<String, Object>();
        reordered.put("a", "x y");
        reordered.put("user_token", "");
        reordered.put("user_id", "7");
        // Neither HashMap order, nor "" in place of null, nor "7" in place of 7 changes the
        // signature.
        assertEquals(Sign.sign(params), Sign.sign(reordered));

        reordered.put("user_id", 8);
        assertNotEquals(Sign.sign(params), Sign.sign(reordered));
    }
}
