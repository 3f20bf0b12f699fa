/*
 * Checks that settings documents survive a read and rewrite. Each document is fetched over cmd902
 * from device DZWYZN-000001-ABCDE through P2PNewDev and parsed with an XmlUtils parser. The
 * matching PutXMLString method then turns the parsed object back into a PUT body, which is parsed
 * again, and the two objects are compared field by field through reflection. The second test sends
 * PUTs and reads the ResponseStatus answer; get and put only shape the request text, and reply
 * keeps the XML body of the HTTP answer.
 */
package com.velleno.vstream.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velleno.vstream.model.xmlconfig.EXCEPTION;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.welteren.gcd10000.core.device.P2PNewDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

/**
 * What a settings page writes (PutXMLString) reads back (XmlUtils) as the values it was made from, for each
 * root the pages use, starting from the camera's own documents; and the PUT answer's status as the pages read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsXmlRoundTripTest {

    @Test
    public void eachWrittenDocumentReadsBackAsItsValues() throws Exception {
        roundTrip("/System/Time", XmlUtils::parseTime, PutXMLString::getTimeXml);
        roundTrip("/System/NTP", XmlUtils::parseNTP, PutXMLString::getTimeNTPXml);
        roundTrip("/System/DST", XmlUtils::parseDST, PutXMLString::getTimeDSTXml);
        roundTrip("/Images/1/IrCutFilter", XmlUtils::parseIRCUT, PutXMLString::getIrcutXML);
        roundTrip("/Images/1", XmlUtils::parseImage, PutXMLString::getImagePutString);
        // These fields are not in the written document, so they are copied from the first read
        // into the second before comparing, leaving only what the writer emits to be checked.
        roundTrip("/Pictures/1/Motion", XmlUtils::parseMove, PutXMLString::getAlarmMoveXml,
                "isRegion", "regionList"); // the areas go as RegionsV2
        roundTrip("/Pictures/1/Motion/RegionsV2", XmlUtils::parseMoveRegionsV2, PutXMLString::getMove_RegionsXml);
        roundTrip("/Pictures/1/Mosaic", XmlUtils::parseMosaic, PutXMLString::getMosaicString);
        roundTrip("/Streams/1/1", XmlUtils::parseSTREAMSConfig, PutXMLString::getStreamXml);
        roundTrip("/Streams/AudioStream", XmlUtils::parseAudio, PutXMLString::getAudio);
        roundTrip("/Record/1/RecordSchedule", XmlUtils::parseRecordSche, PutXMLString::getRecordScheXml);
        roundTrip("/Snapshot/TimedCaptureCfg", XmlUtils::parseCapture, PutXMLString::getCaptureXml);
        // The exception page writes one type at a time (its index): that type's triggers read back.
        EXCEPTION ex = XmlUtils.parseException(get("/System/Exception"));
        // The array index is the type argument of getExceptionXml, so index 0 writes the HddError_
        // fields and index 3 the HddFull_ fields.
        String[] types = {"HddError_", "IilegalAccess_", "Brokenline_", "HddFull_"};
        for (int type = 0; type < types.length; type++) {
            EXCEPTION back = XmlUtils.parseException(PutXMLString.getExceptionXml(ex, type));
            // Only fields starting with the written type's prefix are compared, since the other
            // types' fields are not in that document.
            for (Field f : EXCEPTION.class.getFields()) {
                if (f.getName().startsWith(types[type])) {
                    assertEquals(f.getName(), f.get(ex), f.get(back));
                }
            }
        }
    }

    @Test
    public void theAnswerToAPutCarriesItsPathAndStatus() {
        RESPONSESTATUS ok = XmlUtils.parseResponse(put("/Pictures/1/OSD", get("/Pictures/1/OSD")));
        assertEquals("/Pictures/1/OSD", ok.requestURL);
        assertEquals("0", ok.statusCode);
        // The bare '<' inside Name makes the body not well-formed XML, and the answer is expected
        // to carry status code 18004.
        RESPONSESTATUS refused = XmlUtils.parseResponse(put("/Pictures/1/OSD", "<OSD><Name>A<B</Name></OSD>"));
        assertEquals("18004", refused.statusCode);
        // A GET answer is a Time document, not a ResponseStatus one, so parseResponse gives null.
        assertEquals(null, XmlUtils.parseResponse(get("/System/Time")));
    }

    static <T> void roundTrip(String path, Function<String, T> parse, Function<T, String> write, String... notWritten)
            throws Exception {
        T read = parse.apply(get(path));
        assertNotNull(path, read);
        T back = parse.apply(write.apply(read));
        for (String name : notWritten) {
            // getField finds only public fields, so a name in notWritten that is not one throws
            // NoSuchFieldException and fails the test.
            Field f = read.getClass().getField(name);
            f.set(back, f.get(read));
        }
        assertSameValues(path, read, back);
    }

    /** Compares the public fields, and the fields of the objects and lists they hold. */
    static void assertSameValues(String where, Object expected, Object actual) throws Exception {
        // Strings, numbers, booleans and null are compared with equals, so a null expected value
        // needs a null actual one.
        if (expected == null || expected instanceof String || expected instanceof Number || expected instanceof Boolean) {
            assertEquals(where, expected, actual);
        } else if (expected instanceof List) {
            // Lists must match in size, then elements are compared in order with the index added
            // to the path, such as "[2]".
            assertEquals(where, ((List<?>) expected).size(), ((List<?>) actual).size());
            for (int i = 0; i < ((List<?>) expected).size(); i++) {
                assertSameValues(where + "[" + i + "]", ((List<?>) expected).get(i), ((List<?>) actual).get(i));
            }
        } else {
            assertNotNull(where, actual);
            // Other objects are walked through their public fields, skipping static ones because
            // they belong to the class rather than the value.
            for (Field f : expected.getClass().getFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    assertSameValues(where + "." + f.getName(), f.get(expected), f.get(actual));
                }
            }
        }
    }

    static String get(String path) {
        return reply("GET " + path);
    }

    static String put(String path, String xml) {
        return reply("PUT " + path + "\r\n\r\n" + xml);
    }

    static String reply(String request) {
        // cmd902 returns the raw HTTP reply as bytes, which are decoded as UTF-8 before only the
        // XML body is kept.
        byte[] http = P2PNewDev.getInstance().cmd902("DZWYZN-000001-ABCDE", request);
        return HttpUtils.getResponseXML(new String(http, StandardCharsets.UTF_8));
    }
}
