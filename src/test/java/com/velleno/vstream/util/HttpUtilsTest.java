/*
 * Plain JUnit, no Android runtime: getResponseCode takes the status line's code, getResponseXML
 * the body after the blank line without its trailing newline, getHttpXmlInfo the root element's
 * name, and checkInvalid is true for a usable reply and false for an invalid one.
 */
package com.velleno.vstream.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How every settings screen reads a device's cmd902 reply: status code, XML body, root, and the "invalid" check. */
public class HttpUtilsTest {

    private static final String REPLY = "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n"
            + "<ResponseStatus><requestURL>/System/Time</requestURL><statusCode>0</statusCode></ResponseStatus>\n";

    @Test
    public void readsCodeBodyAndRootOfAReply() {
        assertEquals(200, HttpUtils.getResponseCode(REPLY));
        String xml = HttpUtils.getResponseXML(REPLY);
        assertTrue(xml.startsWith("<ResponseStatus>") && xml.endsWith("</ResponseStatus>"));
        assertEquals("ResponseStatus", HttpUtils.getHttpXmlInfo(xml));
        assertEquals(404, HttpUtils.getResponseCode("HTTP/1.1 404 Not Found\r\n\r\n\n"));
    }

    @Test
    public void malformedRepliesGiveNoCodeAndNoBody() {
        // A reply without a line break, or whose status line has no code, gives -1; without the
        // blank line ending the headers there is no body, so "" comes back.
        assertEquals(-1, HttpUtils.getResponseCode("no newline"));
        assertEquals(-1, HttpUtils.getResponseCode("HTTP/1.1\n"));
        assertEquals("", HttpUtils.getResponseXML("HTTP/1.1 200 OK\n<Time/>"));
    }

    @Test
    public void invalidRepliesAreRefused() {
        // A 400 reply marked invalid request gives false, the accepted sample reply true.
        assertFalse(HttpUtils.checkInvalid("HTTP/1.1 400 invalid request\r\n\r\n\n"));
        assertTrue(HttpUtils.checkInvalid(REPLY));
    }
}
