/*
 * Checks which accounts the phone and e-mail patterns accept through ValidateUtil.check.
 */
package com.welteren.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The account patterns LoginActivity passes: an account must be a phone number or an e-mail address.
 */
public class ValidateUtilTest {

    /**
     * Accepts 11 digits, 7 or 8 digits, or a 3 or 4 digit prefix and optional 1 to 4 digit suffix
     * joined to the number by dashes.
     */
    private static final String TEL = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
    private static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    @Test
    public void phoneNumbers() {
        assertTrue(ValidateUtil.check(TEL, "13800000000"));
        assertTrue(ValidateUtil.check(TEL, "010-12345678"));
        // The 11-digit alternative has no anchors of its own, so rejecting this input rests on
        // check testing the whole string.
        assertFalse(ValidateUtil.check(TEL, "user13800000000"));
        // Five digits fit none of the lengths the pattern allows.
        assertFalse(ValidateUtil.check(TEL, "12345"));
    }

    @Test
    public void emailAddresses() {
        assertTrue(ValidateUtil.check(EMAIL, "first.last@mail.example.com"));
        // The domain needs at least one dot after the @, so localhost alone fails.
        assertFalse(ValidateUtil.check(EMAIL, "first.last@localhost"));
        assertFalse(ValidateUtil.check(EMAIL, "13800000000"));
    }
}
