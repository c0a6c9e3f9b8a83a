/*
 * Checks that decode accepts the {sas001} tag in either case and rejects text without the tag or
 * with invalid Base64.
 */
package com.ralnoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SasPasswordStringTest {

    @Test
    public void decodesTaggedBase64InEitherCase() throws Exception {
        assertEquals("s3cret", SasPasswordString.decode("{SAS001}czNjcmV0"));
        assertEquals("s3cret", SasPasswordString.decode("{sas001}czNjcmV0"));
    }

    @Test
    public void rejectsPlainTextAndBadBase64() {
        assertThrows(SasPasswordEncodingException.class, () -> SasPasswordString.decode("s3cret"));
        // The ! is outside the Base64 alphabet, so the decoder fails and decode rethrows it as the
        // checked exception.
        assertThrows(SasPasswordEncodingException.class, () -> SasPasswordString.decode("{sas001}s3c!"));
    }
}
