/*
 * Turns XML replies from the device configuration interface into the model objects under
 * model.xmlconfig, with a public static parser for each reply it handles. Every parser takes the
 * same path: newReader builds a fresh SAXReader, the result of HttpUtils.str2Is(xml) is read into
 * a dom4j Document, the root name is compared with the expected one, and nested elementIterator
 * loops copy element text into fields of a newly created object. The class holds no fields, so
 * calls share no state and need no order. On failure the return differs by method: most give null,
 * parseP2p, parseIPAddressList and parseFirmwares give an empty list, and parseUpdateStatus and
 * parseUpdateResult give an unfilled object. parseAll and listNodes only log a tree.
 */
package com.velleno.vstream.util;

import android.util.Log;

import com.velleno.vstream.model.xmlconfig.AUDIO;
import com.velleno.vstream.model.xmlconfig.CAPTURE;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.CAP_NVR;
import com.velleno.vstream.model.xmlconfig.DEVICECAP;
import com.velleno.vstream.model.xmlconfig.DISK;
import com.velleno.vstream.model.xmlconfig.DST;
import com.velleno.vstream.model.xmlconfig.EMAIL;
import com.velleno.vstream.model.xmlconfig.EXCEPTION;
import com.velleno.vstream.model.xmlconfig.FTP;
import com.velleno.vstream.model.xmlconfig.IMAGE;
import com.velleno.vstream.model.xmlconfig.IPADDRESS;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.MOSAIC;
import com.velleno.vstream.model.xmlconfig.MOVE;
import com.velleno.vstream.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.vstream.model.xmlconfig.OSD;
import com.velleno.vstream.model.xmlconfig.P2PV2;
import com.velleno.vstream.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.STREAMS;
import com.velleno.vstream.model.xmlconfig.TIME;
import com.velleno.vstream.model.xmlconfig.TIME_NTP;
import com.velleno.vstream.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.vstream.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vstream.model.xmlconfig.UPDATE_STATUS;
import com.velleno.vstream.model.xmlconfig._4GCardCfg;
import com.velleno.vstream.model.xmlconfig._4GCardInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses the XML replies of the device configuration interface into the model objects of
 * com.velleno.vstream.model.xmlconfig. Element names are matched with equalsIgnoreCase, and unknown
 * children are skipped. A repeated child overwrites the value taken from the earlier one. Only
 * DocumentException is caught here; runtime exceptions from the paths noted on the methods reach
 * the caller.
 */
public class XmlUtils {

    // 外部实体一律解析为空内容，防止读取外部资源
    private static SAXReader newReader() {
        // A new reader is made for every parse call, so no reader, resolver or document is carried
        // from one call to the next and each public method owns everything it touches.
        SAXReader reader = new SAXReader();
        // The resolver never looks at publicId or systemId; every request gets a new InputSource
        // over an empty StringReader, so any external entity or DTD reference in a reply adds no
        // nodes or text to the tree that the parsers walk.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    /**
     * Returns an OSD only when the root element is OSD; for any other root, or when the reader
     * throws DocumentException, the method returns null, so callers must test for null before
     * reading displayName or displayTime.
     */
    public static OSD parseOSD(String xml) {
        SAXReader reader = newReader();
        OSD osd = null;

        Document document = null;
        try {
            //通过字符串拿到document对象
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The root name is the only check that the reply is an OSD block; with another root
            // osd stays null and none of the children are visited.
            if ("OSD".equalsIgnoreCase(root.getName())) {

                // The object is created only after the root check passes, which is what lets null
                // stand for both a wrong root and a parse failure.
                osd = new OSD();
                // 2.获取当前标签的子标签
                Iterator it = root.elementIterator();
                while (it.hasNext()) {
                    Element element = (Element) it.next();
                    // DisplayName is rebuilt from scratch each time it appears, so with two
                    // DisplayName children the later one fully replaces the earlier, including
                    // fields the later one does not carry.
                    if ("DisplayName".equalsIgnoreCase(element.getName())){
                        OSD.DisplayName DisplayName = new OSD.DisplayName();
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element1 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element1.getName())) {
                                // Enable is kept as raw text, not a boolean, so the caller sees
                                // exactly what the device sent, for example "true" or "TRUE".
                                DisplayName.enable = element1.getText();
                            } else if ("PosX".equalsIgnoreCase(element1.getName())) {
                                // PosX and PosY go through Integer.parseInt, which throws
                                // NumberFormatException for empty or non-numeric text such as
                                // "12px" or " 12"; that exception is not a DocumentException, so
                                // it leaves the method uncaught instead of turning into a null
                                // result.
                                DisplayName.posX = Integer.parseInt(element1.getText());
                            } else if ("PosY".equalsIgnoreCase(element1.getName())) {
                                DisplayName.posY = Integer.parseInt(element1.getText());
                            } else if ("Name".equalsIgnoreCase(element1.getName())) {
                                // Name is the one child DisplayName has that DisplayTime lacks; it
                                // is copied as text with no trimming.
                                DisplayName.name = element1.getText();
                            }
                        }
                        // Assigned after all children are read, so a DisplayName element with no
                        // recognized children still yields a non-null object whose fields keep the
                        // defaults of OSD.DisplayName.
                        osd.displayName = DisplayName;
                    } else if ("DisplayTime".equalsIgnoreCase(element.getName())) {
                        // Only a DisplayTime child is read as the time overlay; other children are
                        // skipped. If there are two DisplayTime children, the last one becomes
                        // osd.displayTime.
                        OSD.DisplayTime DisplayTime = new OSD.DisplayTime();
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element1 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element1.getName())) {
                                DisplayTime.enable = element1.getText();
                            } else if ("PosX".equalsIgnoreCase(element1.getName())) {
                                // Same NumberFormatException path as PosX under DisplayName: bad
                                // position text ends the whole call with that exception.
                                DisplayTime.posX = Integer.parseInt(element1.getText());
                            } else if ("PosY".equalsIgnoreCase(element1.getName())) {
                                DisplayTime.posY = Integer.parseInt(element1.getText());
                            }
                        }
                        // As with DisplayName, the nested object is set even if it was left empty,
                        // so displayTime is non-null whenever a DisplayTime element exists.
                        osd.displayTime = DisplayTime;
                    }
                }

            }

        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        // Null here covers both a parse failure and a non-OSD root; the caller cannot tell the two
        // apart from the return value.
        return osd;
    }

    /**
     * Unlike most parsers here, the root name is not checked, so any well-formed reply yields a
     * STREAMS whose lists may simply be empty; null is returned only when the reader throws
     * DocumentException.
     */
    public static STREAMS parseSTREAMS(String xml) {
        SAXReader reader = newReader();
        // Created before parsing so the success path can return it directly from inside the try
        // block.
        STREAMS streams = new STREAMS();

        Document document = null;
        try {
            // Calling length() on xml means a null argument fails here with NullPointerException,
            // which the DocumentException catch does not handle.
            int size = xml.length();
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            //保存分辨率信息
            List<Map<String,List<STREAMS.Capability>>> capList = new ArrayList<>();
            //保存编码方式
            List<STREAMS.CodecCapability> codecList = new ArrayList<>();
            // 2.获取当前标签的子标签
            Iterator it = root.elementIterator();
            while (it.hasNext()) {
                Element element = (Element) it.next();
                // Each MainStreamCapabilityList replaces capList with a freshly built list, so if
                // two such blocks appear only the last one survives.
                if ("MainStreamCapabilityList".equalsIgnoreCase(element.getName())) {//主码流分辨率信息
                    capList = parseStreamsCapList(element);
                } else if ("CodecCapabilityList".equalsIgnoreCase(element.getName())) {//编码方式
                    // codecList is passed in and handed back, so entries from several
                    // CodecCapabilityList blocks accumulate in a single list in document order, in
                    // contrast to capList above.
                    codecList = parseStreamsCodecList(element,codecList);
                }
            }
            // Both assignments always store non-null lists: each starts empty, parseStreamsCapList
            // returns a list it built, and parseStreamsCodecList returns the list it was given.
            streams.capList = capList;
            streams.codecList = codecList;
            return streams;
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
            // On a DocumentException the partly filled streams object is dropped and null is
            // returned instead.
            return null;
        }
    }

    /**
     * Returns null for a root other than StreamConfig or on DocumentException; every field is
     * copied as raw text, so numbers such as FrameRate, Bitrate or keyFrameInterval stay strings
     * and no NumberFormatException can arise while parsing.
     */
    public static STREAMS.StreamConfig parseSTREAMSConfig(String xml) {
        SAXReader reader = newReader();
        // Because this call sits before the try, a null xml throws NullPointerException before any
        // parsing starts.
        int size = xml.length();
        STREAMS.StreamConfig streamConfig = null;
        Document document = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The StreamConfig object exists only once the root matches, so field assignments
            // below never run against null.
            if ("StreamConfig".equalsIgnoreCase(root.getName())) {
                streamConfig = new STREAMS.StreamConfig();
                Iterator it = root.elementIterator();
                while (it.hasNext()) {
                    Element element = (Element) it.next();
                    if ("ID".equalsIgnoreCase(element.getName())) {
                        streamConfig.ID = element.getText();
                    } else if ("StreamType".equalsIgnoreCase(element.getName())) {
                        streamConfig.StreamType = element.getText();
                    } else if ("VideoCodecType".equalsIgnoreCase(element.getName())) {
                        streamConfig.VideoCodecType = element.getText();
                    } else if ("ResolutionWidth".equalsIgnoreCase(element.getName())) {
                        streamConfig.ResolutionWidth = element.getText();
                    } else if ("ResolutionHeigth".equalsIgnoreCase(element.getName())) {
                        streamConfig.ResolutionHeigth = element.getText();
                    } else if ("FrameRate".equalsIgnoreCase(element.getName())) {
                        streamConfig.FrameRate = element.getText();
                    } else if ("BitrateType".equalsIgnoreCase(element.getName())) {
                        streamConfig.BitrateType = element.getText();
                    } else if ("Bitrate".equalsIgnoreCase(element.getName())) {
                        streamConfig.Bitrate = element.getText();
                    } else if ("FixedQuality".equalsIgnoreCase(element.getName())) {
                        streamConfig.FixedQuality = element.getText();
                    } else if ("keyFrameInterval".equalsIgnoreCase(element.getName())) {
                        streamConfig.keyFrameInterval = element.getText();
                    } else if ("Transport".equalsIgnoreCase(element.getName())) {
                        // Transport is set to the empty string whenever the element is present,
                        // whatever its content, and only the text of its RTSPURI child is stored,
                        // in Transport_RTSPURI; without a Transport element both fields keep their
                        // defaults.
                        streamConfig.Transport = "";
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element1 = (Element) it2.next();
                            if ("RTSPURI".equalsIgnoreCase(element1.getName())) {
                                streamConfig.Transport_RTSPURI = element1.getText();
                            }
                        }
                    }
                }

            }

        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return streamConfig;
    }

    /**
     * Builds one map per child of the list element, whatever that child is named. Each map holds
     * key main with a one-element list for the entry itself, plus sub and sec when the entry nests
     * those lists. For example, two entries where the first holds a SubStreamCapabilityList of
     * three items give a list of size 2, where get(0) has keys main and sub with
     * get(0).get("sub").size() equal to 3, and get(1) has only main.
     */
    private static List<Map<String,List<STREAMS.Capability>>> parseStreamsCapList(Element element) {
        List<Map<String,List<STREAMS.Capability>>> capList = new ArrayList<>();
        Iterator it = element.elementIterator();
        while (it.hasNext()) {
            Element element1 = (Element) it.next();
            Iterator it2 = element1.elementIterator();
            // One Capability per entry; if an entry repeats a child such as ID, the later text
            // wins.
            STREAMS.Capability capability = new STREAMS.Capability();
            List<STREAMS.Capability> temp = new ArrayList<>();
            // A new map per entry keeps entries independent; keys are only main, sub and sec.
            Map<String,List<STREAMS.Capability>> map = new HashMap<>();
            while (it2.hasNext()) {
                Element element2 = (Element) it2.next();
                if ("ID".equalsIgnoreCase(element2.getName())) {
                    capability.ID = element2.getText();
                } else if ("ResolutionWidth".equalsIgnoreCase(element2.getName())) {
                    capability.ResolutionWidth = element2.getText();
                } else if ("ResolutionHeigth".equalsIgnoreCase(element2.getName())) {
                    capability.ResolutionHeigth = element2.getText();
                } else if ("MaxFrameRate".equalsIgnoreCase(element2.getName())) {
                    capability.MaxFrameRate = element2.getText();
                } else if (("SubStreamCapabilityList".equalsIgnoreCase(element2.getName()))) {//主码流里面的辅码流
                    // A repeated SubStreamCapabilityList inside one entry replaces the earlier
                    // list, since HashMap.put overwrites the value for sub; the same holds for sec
                    // below.
                    map.put("sub",parseSubCapList(element2));
                } else if (("SecondStreamCapabilityList".equalsIgnoreCase(element2.getName()))) {//主码流里面的辅码流
                    // Second-stream lists use the same child layout as sub-stream lists, so the
                    // same helper parses both.
                    map.put("sec",parseSubCapList(element2));
                }
            }
            // main is put after the loop, so it is present in every map even when the entry had no
            // recognized children, and it always holds exactly one Capability.
            temp.add(capability);
            map.put("main",temp);
            capList.add(map);
        }
        return capList;
    }

    /**
     * Each child of the given list yields one Capability, with no check on the child's name, so
     * the result size equals the number of child elements; an empty list element gives an empty,
     * non-null list.
     */
    private static List<STREAMS.Capability> parseSubCapList(Element element) {
        Iterator it = element.elementIterator();
        List<STREAMS.Capability> capabilities = new ArrayList<>();
        while (it.hasNext()) {
            Element element1 = (Element) it.next();
            Iterator it2 = element1.elementIterator();
            STREAMS.Capability capability = new STREAMS.Capability();
            while (it2.hasNext()) {
                Element element2 = (Element) it2.next();
                if ("ID".equalsIgnoreCase(element2.getName())) {
                    capability.ID = element2.getText();
                } else if ("ResolutionWidth".equalsIgnoreCase(element2.getName())) {
                    capability.ResolutionWidth = element2.getText();
                } else if ("ResolutionHeigth".equalsIgnoreCase(element2.getName())) {
                    capability.ResolutionHeigth = element2.getText();
                } else if ("MaxFrameRate".equalsIgnoreCase(element2.getName())) {
                    capability.MaxFrameRate = element2.getText();
                }
            }
            // Added even if no field was filled, keeping positions in the result aligned with
            // child positions in the XML.
            capabilities.add(capability);
        }
        return capabilities;
    }

    /**
     * Appends to the caller's list rather than building a new one; only streamCodecCapability
     * children add an entry, each holding ID and Codec as text, so other children leave the list
     * unchanged.
     */
    private static List<STREAMS.CodecCapability> parseStreamsCodecList(Element element,List<STREAMS.CodecCapability> codecList) {
        Iterator it = element.elementIterator();
        while (it.hasNext()) {
            Element element1 = (Element) it.next();
            if ("streamCodecCapability".equalsIgnoreCase(element1.getName())) {
                Iterator it2 = element1.elementIterator();
                STREAMS.CodecCapability capability = new STREAMS.CodecCapability();
                while (it2.hasNext()) {
                    Element element2 = (Element) it2.next();
                    if ("ID".equalsIgnoreCase(element2.getName())) {
                        capability.ID = element2.getText();
                    } else if ("Codec".equalsIgnoreCase(element2.getName())) {
                        capability.Codec = element2.getText();
                    }
                }
                codecList.add(capability);
            }
        }
        return codecList;
    }

    /**
     * Returns null unless the root is _4GCardInfo; a child that is missing leaves its field at the
     * _4GCardInfo default, and all five values stay as text.
     */
    public static _4GCardInfo parseCardInfo(String xml) {
        SAXReader reader = newReader();
        _4GCardInfo info = null;
        try {
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("_4GCardInfo".equalsIgnoreCase(root.getName())) {
                info = new _4GCardInfo();
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("IMSI".equalsIgnoreCase(element.getName())) {
                        info.Imsi = element.getText();
                    } else if ("IMEI".equalsIgnoreCase(element.getName())) {
                        info.Imei = element.getText();
                    } else if ("ACT".equalsIgnoreCase(element.getName())) {
                        info.Act = element.getText();
                    } else if ("Operator".equalsIgnoreCase(element.getName())) {
                        info.Operator = element.getText();
                    } else if ("Band".equalsIgnoreCase(element.getName())) {
                        info.Band = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null unless the root is _4GCardCfg; the APN settings, RegisterStatus and SignalVal
     * are copied as text, while EnableModWander is turned into a boolean.
     */
    public static _4GCardCfg parseCardCfg(String xml) {
        SAXReader reader = newReader();
        _4GCardCfg cardCfg = null;
        try {
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("_4GCardCfg".equalsIgnoreCase(root.getName())) {
                cardCfg = new _4GCardCfg();
                Iterator it = root.elementIterator();
                while (it.hasNext()) {
                    Element element = (Element) it.next();
                    if ("APNMode".equalsIgnoreCase(element.getName())) {
                        cardCfg.ApnMode = element.getText();
                    } else if ("APNServer".equalsIgnoreCase(element.getName())) {
                        cardCfg.ApnServer = element.getText();
                    } else if ("APNUserName".equalsIgnoreCase(element.getName())) {
                        cardCfg.ApnUserName = element.getText();
                    } else if ("APNPassword".equalsIgnoreCase(element.getName())) {
                        cardCfg.ApnPassword = element.getText();
                    } else if ("RegisterStatus".equalsIgnoreCase(element.getName())) {
                        cardCfg.RegisterStatus = element.getText();
                    } else if ("SignalVal".equalsIgnoreCase(element.getName())) {
                        // The element name is SignalVal but the value is stored in SignalValue.
                        cardCfg.SignalValue = element.getText();
                    } else if ("EnableModWander".equalsIgnoreCase(element.getName())) {
                        // Any text other than false, compared ignoring case, counts as true, so an
                        // empty EnableModWander element gives true; parseFTP and parseMove use the
                        // opposite rule, where only true sets the flag.
                        if ("false".equalsIgnoreCase(element.getText())) {
                            cardCfg.EnableModWander = false;
                        } else {
                            cardCfg.EnableModWander = true;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return cardCfg;
    }

    /**
     * Returns null unless the root is EMail, matched ignoring case. Booleans, the TLS mode, up to
     * three receiver addresses and the refresh interval get special handling; the other SMTP
     * fields are copied as text.
     */
    public static EMAIL parseEmail(String xml) {
        SAXReader reader = newReader();
        EMAIL email = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("EMail".equalsIgnoreCase(root.getName())) {

                email = new EMAIL();
                // 2.获取当前标签的子标签
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        // Same rule as EnableModWander in parseCardCfg: only the text false, in
                        // any case, turns enable off, and anything else, empty text included,
                        // turns it on.
                        if ("false".equalsIgnoreCase(element.getText())) {
                            email.enable = false;
                        } else {
                            email.enable = true;
                        }
                    } else if ("SMTPTLSConfig".equalsIgnoreCase(element.getName())) {
                        Iterator it3 = element.elementIterator();
                        while (it3.hasNext()) {
                            Element element3 = (Element) it3.next();
                            if ("SMTPTLS".equalsIgnoreCase(element3.getName())) {
                                // The device's SMTPTLS value is mapped onto the strings kept in
                                // smtpTLS: off becomes NONE, on becomes SSL, and TLS and STARTTLS
                                // keep their own name in upper case. For example "On" gives SSL
                                // and "starttls" gives STARTTLS. Any other value leaves smtpTLS as
                                // it was, which for a fresh EMAIL is its default.
                                if ("off".equalsIgnoreCase(element3.getText())) {
                                    email.smtpTLS = "NONE";
                                } else if ("on".equalsIgnoreCase(element3.getText())) {
                                    email.smtpTLS = "SSL";
                                } else if ("TLS".equalsIgnoreCase(element3.getText())) {
                                    email.smtpTLS = "TLS";
                                } else if ("STARTTLS".equalsIgnoreCase(element3.getText())) {
                                    email.smtpTLS = "STARTTLS";
                                }
                            }

                        }
                    } else if ("SMTPPort".equalsIgnoreCase(element.getName())) {
                        email.smtpPort = element.getText();
                    } else if ("SMTPServer".equalsIgnoreCase(element.getName())) {
                        email.smtpServer = element.getText();
                    } else if ("SenderEmailAddress".equalsIgnoreCase(element.getName())) {
                        email.senderAdd = element.getText();
                    } else if ("SenderEmailPassword".equalsIgnoreCase(element.getName())) {
                        email.senderPwd = element.getText();
                    } else if ("Topic".equalsIgnoreCase(element.getName())) {
                        email.topic = element.getText();
                    } else if ("Message".equalsIgnoreCase(element.getName())) {
                        email.message = element.getText();
                    } else if ("AttachedSnapshot".equalsIgnoreCase(element.getName())) {
                        // AttachedSnapshot follows the same false-only rule as Enable, so a
                        // missing value in the element still sets img to true.
                        if ("false".equalsIgnoreCase(element.getText())) {
                            email.img = false;
                        } else {
                            email.img = true;
                        }
                    } else if ("ReceiverList".equalsIgnoreCase(element.getName())) {
                        // Receivers are matched to slots by their ID child; only IDs 1, 2 and 3
                        // are kept, and other children of ReceiverList are skipped.
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Receiver".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                // id restarts at 0 for each Receiver and EmailAddress is routed by
                                // the id seen so far, so ID must precede EmailAddress. For
                                // <Receiver><ID>2</ID><EmailAddress>a</EmailAddress></Receiver>
                                // receiver2 becomes a; with the order reversed the address is met
                                // while id is still 0 and is dropped.
                                int id = 0;
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("ID".equalsIgnoreCase(element3.getName())) {
                                        try {
                                            // A non-numeric ID is caught and printed, leaving id
                                            // at its earlier value, which is 0 unless an earlier
                                            // ID child in the same Receiver was parsed; the
                                            // address is then dropped or routed by that earlier
                                            // ID.
                                            id = Integer.parseInt(element3.getText());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if ("EmailAddress".equalsIgnoreCase(element3.getName())) {
                                        if (id == 1) {
                                            email.receiver1 = element3.getText();
                                        } else if (id == 2) {
                                            email.receiver2 = element3.getText();
                                        } else if (id == 3) {
                                            email.receiver3 = element3.getText();
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("RefreshIntervals".equalsIgnoreCase(element.getName())){
                        try {
                            // RefreshIntervals has its own catch, so bad text only leaves interval
                            // unchanged and parsing carries on with the remaining children instead
                            // of aborting the whole reply.
                            email.interval = Integer.parseInt(element.getText());
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Returns null unless the root is ResponseStatus; statusCode is kept as text, so callers
     * compare it as a string rather than as a number.
     */
    public static RESPONSESTATUS parseResponse(String xml) {
        SAXReader reader = newReader();
        RESPONSESTATUS response = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("ResponseStatus".equalsIgnoreCase(root.getName())) {

                response = new RESPONSESTATUS();
                // 2.获取当前标签的子标签
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("requestURL".equalsIgnoreCase(element.getName())) {
                        response.requestURL = element.getText();
                    } else if ("statusCode".equalsIgnoreCase(element.getName())) {
                        response.statusCode = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null unless the root is FTP. The IPAddress element fills server and StorageDirectory
     * fills file; TransferContentTypeMask, FTPMode and Status are kept as text.
     */
    public static FTP parseFTP(String xml) {
        SAXReader reader = newReader();
        FTP ftp = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("FTP".equalsIgnoreCase(root.getName())) {

                ftp = new FTP();
                // 2.获取当前标签的子标签
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        // Only the text true, ignoring case, sets enable; for any other text,
                        // false included, the field keeps the value a new FTP starts with.
                        if ("true".equalsIgnoreCase(element.getText())) {
                            ftp.enable = true;
                        }
                    } else if ("UserName".equalsIgnoreCase(element.getName())) {
                        ftp.userName = element.getText();
                    } else if ("IPAddress".equalsIgnoreCase(element.getName())) {
                        ftp.server = element.getText();
                    } else if ("Port".equalsIgnoreCase(element.getName())) {
                        ftp.port = element.getText();
                    } else if ("TransferContentTypeMask".equalsIgnoreCase(element.getName())) {
                        ftp.contentMask = element.getText();
                    } else if ("FTPMode".equalsIgnoreCase(element.getName())) {
                        ftp.mode = element.getText();
                    } else if ("StorageDirectory".equalsIgnoreCase(element.getName())) {
                        ftp.file = element.getText();
                    } else if ("Status".equalsIgnoreCase(element.getName())) {
                        ftp.status = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return ftp;
    }

    /**
     * Returns null unless the root is Motion. The flags enable, mail, ftp, snapshot, record,
     * allday and isRegion are only ever set to true, so each is true when its element holds true
     * and otherwise keeps the MOVE default; push instead is a string set to "true" or "false".
     */
    public static MOVE parseMove(String xml) {
        SAXReader reader = newReader();
        MOVE move = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Motion".equalsIgnoreCase(root.getName())) {

                move = new MOVE();
                // 2.获取当前标签的子标签
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        if ("true".equalsIgnoreCase(element.getText())) {
                            move.enable = true;
                        }
                    } else if ("Senstive".equalsIgnoreCase(element.getName())) {
                        move.senstive = element.getText();
                    } else if ("Trigger".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            // 只看第一个子节点的值
                            if ("Mail".equalsIgnoreCase(element2.getName())) {
                                // For Mail, Ftp, Snapshot and Record only the first child element
                                // is read, whatever its name; a trigger element with no child
                                // elements makes next() throw NoSuchElementException, which the
                                // DocumentException catch does not handle.
                                Element element3 = (Element) element2.elementIterator().next();
                                if ("true".equalsIgnoreCase(element3.getText())) {
                                    move.mail = true;
                                }
                            } else if ("Ftp".equalsIgnoreCase(element2.getName())) {
                                Element element3 = (Element) element2.elementIterator().next();
                                if ("true".equalsIgnoreCase(element3.getText())) {
                                    move.ftp = true;
                                }
                            } else if ("Snapshot".equalsIgnoreCase(element2.getName())) {
                                Element element3 = (Element) element2.elementIterator().next();
                                if ("true".equalsIgnoreCase(element3.getText())) {
                                    move.snapshot = true;
                                }
                            } else if ("Record".equalsIgnoreCase(element2.getName())) {
                                Element element3 = (Element) element2.elementIterator().next();
                                if ("true".equalsIgnoreCase(element3.getText())) {
                                    move.record = true;
                                }
                            } else if ("Push".equalsIgnoreCase(element2.getName())) {
                                // Push is scanned fully for an Enable child; a value other than
                                // true or false leaves push unchanged, so it can stay at its
                                // default even when a Push element is present.
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        if ("true".equalsIgnoreCase(element3.getText())) {
                                            move.push = "true";
                                        } else if ("false".equalsIgnoreCase(element3.getText())) {
                                            move.push = "false";
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("Schedule".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            // Same true-only rule as enable: AllDay with false or empty text
                            // leaves allday at its default.
                            if ("AllDay".equalsIgnoreCase(element2.getName())) {
                                if ("true".equalsIgnoreCase(element2.getText())) {
                                    move.allday = true;
                                }
                            } else if ("TimeBlockList".equalsIgnoreCase(element2.getName())) {
                                // The seven entries TimeBlock_0 to TimeBlock_6 are copied as raw
                                // text and their format is not examined; any other child name in
                                // TimeBlockList is ignored.
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("TimeBlock_0".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_0 = element3.getText();
                                    } else if ("TimeBlock_1".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_1 = element3.getText();
                                    } else if ("TimeBlock_2".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_2 = element3.getText();
                                    } else if ("TimeBlock_3".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_3 = element3.getText();
                                    } else if ("TimeBlock_4".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_4 = element3.getText();
                                    } else if ("TimeBlock_5".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_5 = element3.getText();
                                    } else if ("TimeBlock_6".equalsIgnoreCase(element3.getName())) {
                                        move.timeBlock_6 = element3.getText();
                                    }
                                }
                            }
                        }

                    } else if ("MotionRegionList".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        // A new list is made each time a MotionRegionList appears, so a second
                        // such element discards regions gathered from the first; with no such
                        // element regionList keeps the MOVE default.
                        move.regionList = new ArrayList<>();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Region".equalsIgnoreCase(element2.getName())) {

                                Iterator it3 = element2.elementIterator();
                                MOVE.Region region = new MOVE.Region();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("ID".equalsIgnoreCase(element3.getName())) {
                                        // isRegion is set as soon as any Region has an ID child
                                        // and is never cleared within the call.
                                        move.isRegion = true;
                                        region.ID = element3.getText();
                                    } else if ("TopLeftX".equalsIgnoreCase(element3.getName())) {
                                        region.TopLeftX = element3.getText();
                                    } else if ("TopLeftY".equalsIgnoreCase(element3.getName())) {
                                        region.TopLeftY = element3.getText();
                                    } else if ("BottomRightX".equalsIgnoreCase(element3.getName())) {
                                        region.BottomRightX = element3.getText();
                                    } else if ("BottomRightY".equalsIgnoreCase(element3.getName())) {
                                        region.BottomRightY = element3.getText();
                                    }
                                }
                                // The region is added even when it lacks an ID, so regionList can
                                // hold entries with ID unset while isRegion stays false.
                                move.regionList.add(region);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return move;
    }

    /**
     * Always returns a non-null list: empty on a parse error or a root other than P2PList,
     * otherwise one P2PV2 per P2P child in document order, each holding id and uuid as text.
     */
    public static List<P2PV2> parseP2p(String xml) {
        SAXReader reader = newReader();
        List<P2PV2> p2pList = new ArrayList<>();
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("P2PList".equalsIgnoreCase(root.getName())) {


                // 2.获取当前标签的子标签
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element1 = (Element) it1.next();
                    if ("P2P".equalsIgnoreCase(element1.getName())) {
                        P2PV2 p2p = new P2PV2();
                        Iterator it2 = element1.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("ID".equalsIgnoreCase(element2.getName())) {
                                p2p.id = element2.getText();
                            } else if ("UUID".equalsIgnoreCase(element2.getName())) {
                                p2p.uuid = element2.getText();
                            }
                        }
                        // Added even when neither ID nor UUID was present, so list size matches
                        // the number of P2P children.
                        p2pList.add(p2p);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return p2pList;
    }

    /**
     * Reads per-channel capability flags, SD card fast playback and the board maker from a Device
     * reply. The night-mode and sensitivity flags are only ever set to true, so with several
     * Channel entries each flag ends up true if any channel set it, while ChannelID ends up as the
     * value from the last channel.
     */
    public static CAP_ALARM parseCAP(String xml) {
        SAXReader reader = newReader();
        CAP_ALARM cap = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            // parseCap and parseNVRCap accept the same root name Device, so one capability reply
            // can be passed to each of the three methods; each picks out only the children it
            // knows.
            if ("Device".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();

                cap = new CAP_ALARM();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("FunctionListAboutChannel".equalsIgnoreCase(element.getName())) {
                        // Only the first child element of FunctionListAboutChannel is checked; if
                        // it is not ChannelList the channels are skipped, and an element with no
                        // children makes next() throw NoSuchElementException, which is not caught
                        // here.
                        Element element1 = (Element) element.elementIterator().next();
                        if ("ChannelList".equalsIgnoreCase(element1.getName())) {
                            Iterator it3 = element1.elementIterator();
                            while (it3.hasNext()) {
                                Element element_channel = (Element) it3.next();
                                if ("Channel".equalsIgnoreCase(element_channel.getName())) {
                                    // Every attribute of Channel is copied in turn into ChannelID,
                                    // so the last attribute in the channel's attribute list wins,
                                    // whatever its name.
                                    Iterator it4 = element_channel.attributes().iterator();
                                    //获取channel的id
                                    while (it4.hasNext()) {
                                        Attribute node = (Attribute) it4.next();
                                        cap.ChannelID = node.getValue();
                                    }

                                    Iterator it5 = element_channel.elementIterator();
                                    while (it5.hasNext()) {
                                        Element element2 = (Element) it5.next();

                                        if ("ColorNight".equalsIgnoreCase(element2.getName())) {
                                            // The comparison ignores case, so true, True and TRUE
                                            // all set the flag; any other text leaves it at the
                                            // default.
                                            if ("TRUE".equalsIgnoreCase(element2.getText())) {
                                                cap.ColorNight = true;
                                            }
                                        } else if ("IntelligentNight".equalsIgnoreCase(element2.getName())) {
                                            if ("TRUE".equalsIgnoreCase(element2.getText())) {
                                                cap.IntelligentNight = true;
                                            }
                                        } else if ("MotionSenstive".equalsIgnoreCase(element2.getName())) {
                                            // Each of the five sensitivity levels Highest to
                                            // Lowest is a separate true-only flag, so several can
                                            // be true at once.
                                            Iterator it6 = element2.elementIterator();
                                            while (it6.hasNext()) {
                                                Element element3 = (Element) it6.next();
                                                if ("Highest".equalsIgnoreCase(element3.getName())) {
                                                    if ("true".equalsIgnoreCase(element3.getText())) {
                                                        cap.Highest = true;
                                                    }
                                                } else if ("High".equalsIgnoreCase(element3.getName())) {
                                                    if ("true".equalsIgnoreCase(element3.getText())) {
                                                        cap.High = true;
                                                    }
                                                } else if ("Middle".equalsIgnoreCase(element3.getName())) {
                                                    if ("true".equalsIgnoreCase(element3.getText())) {
                                                        cap.Middle = true;
                                                    }
                                                } else if ("Low".equalsIgnoreCase(element3.getName())) {
                                                    if ("true".equalsIgnoreCase(element3.getText())) {
                                                        cap.Low = true;
                                                    }
                                                } else if ("Lowest".equalsIgnoreCase(element3.getName())) {
                                                    if ("true".equalsIgnoreCase(element3.getText())) {
                                                        cap.Lowest = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("FunctionListSdCard".equalsIgnoreCase(element.getName())) {
                        // As with FunctionListAboutChannel, only the first child is looked at and
                        // it must be fast_playback; an empty FunctionListSdCard throws
                        // NoSuchElementException.
                        Element element1 = (Element) element.elementIterator().next();
                        if ("fast_playback".equalsIgnoreCase(element1.getName())) {
                            if ("true".equalsIgnoreCase(element1.getText())) {
                                cap.fastPlayback = true;
                            }
                        }
                    } else if ("BoardInfo".equalsIgnoreCase(element.getName())) {
                        Iterator it3 = element.elementIterator();
                        while (it3.hasNext()) {
                            Element element3 = (Element) it3.next();
                            if ("Manufactory".equalsIgnoreCase(element3.getName())) {
                                // The flag is set only when Manufactory equals the fixed maker
                                // string, ignoring case; any other maker leaves it at its default.
                                if ("URMET".equalsIgnoreCase(element3.getText())) {
                                    cap.isUrmetDev = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return cap;
    }

    /**
     * Returns null unless the root matches IrCutFillter, ignoring case; all seven fields, Mode
     * through ColorLastTime, are copied as raw text.
     */
    public static IRCUT parseIRCUT(String xml) {
        SAXReader reader = newReader();
        IRCUT ircut = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("IrCutFillter".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();
                ircut = new IRCUT();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Mode".equalsIgnoreCase(element.getName())) {
                        ircut.Mode = element.getText();
                    } else if ("DayStartTime".equalsIgnoreCase(element.getName())) {
                        ircut.DayStartTime = element.getText();
                    } else if ("DayEndTime".equalsIgnoreCase(element.getName())) {
                        ircut.DayEndTime = element.getText();
                    } else if ("Sensitivity".equalsIgnoreCase(element.getName())) {
                        ircut.Sensitivity = element.getText();
                    } else if ("SwitchTime".equalsIgnoreCase(element.getName())) {
                        ircut.SwitchTime = element.getText();
                    } else if ("IrCutReverse".equalsIgnoreCase(element.getName())) {
                        ircut.IrCutReverse = element.getText();
                    } else if ("ColorLastTime".equalsIgnoreCase(element.getName())) {
                        ircut.ColorLastTime = element.getText();
                    }
                }
            }

        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return ircut;
    }

    /**
     * Returns null unless the root is NTP; Enable, ServerName, TimeZone and TimeSyncInterval are
     * stored as text, so Enable reaches the caller as a string, not a boolean.
     */
    public static TIME_NTP parseNTP(String xml) {
        SAXReader reader = newReader();
        TIME_NTP ntp = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("NTP".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();
                ntp = new TIME_NTP();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        ntp.Enable = element.getText();
                    } else if ("ServerName".equalsIgnoreCase(element.getName())) {
                        ntp.ServerName = element.getText();
                    } else if ("TimeZone".equalsIgnoreCase(element.getName())) {
                        ntp.TimeZone = element.getText();
                    } else if ("TimeSyncInterval".equalsIgnoreCase(element.getName())) {
                        ntp.TimeSyncInterval = element.getText();
                    }
                }
            }

        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return ntp;
    }

    /**
     * Reads a single IPAddress block. Flat children fill the address fields, while DHCP and DNS
     * are nested blocks whose children are flattened into fields prefixed DHCP_ and DNS_. Because
     * names are compared ignoring case, the root IPAddress and its child ipAddress are told apart
     * only by their depth.
     */
    public static IPADDRESS parseIPAddress(String xml) {
        SAXReader reader = newReader();
        IPADDRESS ipaddress = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("IPAddress".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();
                ipaddress = new IPADDRESS();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("ipVersion".equalsIgnoreCase(element.getName())) {
                        ipaddress.ipVersion = element.getText();
                    } else if ("ipAddress".equalsIgnoreCase(element.getName())) {
                        ipaddress.ipAddress = element.getText();
                    } else if ("SubnetMask".equalsIgnoreCase(element.getName())) {
                        ipaddress.SubnetMask = element.getText();
                    } else if ("Gateway".equalsIgnoreCase(element.getName())) {
                        ipaddress.Gateway = element.getText();
                    } else if ("MacAddress".equalsIgnoreCase(element.getName())) {
                        ipaddress.MacAddress = element.getText();
                    } else if ("IPAdaptive".equalsIgnoreCase(element.getName())) {
                        ipaddress.IPAdaptive = element.getText();
                    } else if ("DHCP".equalsIgnoreCase(element.getName())) {
                        // DHCP and DNS both have an Enable child; which field it fills depends
                        // only on which parent block is being walked.
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element1 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element1.getName())) {
                                ipaddress.DHCP_Enable = element1.getText();
                            } else if ("Status".equalsIgnoreCase(element1.getName())) {
                                ipaddress.DHCP_Status = element1.getText();
                            }
                        }
                    } else if ("DNS".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element1 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element1.getName())) {
                                ipaddress.DNS_Enable = element1.getText();
                            } else if ("PrimaryDNS".equalsIgnoreCase(element1.getName())) {
                                ipaddress.DNS_PrimaryDNS = element1.getText();
                            } else if ("SecondaryDNS".equalsIgnoreCase(element1.getName())) {
                                ipaddress.DNS_SecondaryDNS = element1.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * Returns one IPADDRESS per Interface child of InterfaceList, or an empty list on a parse
     * error or another root. The address data sits one level deeper than in parseIPAddress, under
     * each Interface's IPAddress element, beside ID and NetworkCardMode.
     */
    public static List<IPADDRESS> parseIPAddressList(String xml) {
        List<IPADDRESS> list = new ArrayList<>();
        SAXReader reader = newReader();

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("InterfaceList".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element1 = (Element) it1.next();
                    if ("Interface".equalsIgnoreCase(element1.getName())) {
                        Iterator it2 = element1.elementIterator();
                        // A new IPADDRESS per Interface, so values from one interface never leak
                        // into the next.
                        IPADDRESS ipaddress = new IPADDRESS();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("ID".equalsIgnoreCase(element2.getName())) {
                                ipaddress.ID = element2.getText();
                            } else if ("NetworkCardMode".equalsIgnoreCase(element2.getName())) {
                                ipaddress.NetworkCardMode = element2.getText();
                            } else if ("IPAddress".equalsIgnoreCase(element2.getName())) {
                                // At this depth IPAddress is the nested block and, inside it,
                                // ipAddress is the address text; the same name matched ignoring
                                // case means different things at the two depths.
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("ipVersion".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.ipVersion = element3.getText();
                                    } else if ("ipAddress".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.ipAddress = element3.getText();
                                    } else if ("SubnetMask".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.SubnetMask = element3.getText();
                                    } else if ("Gateway".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.Gateway = element3.getText();
                                    } else if ("MacAddress".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.MacAddress = element3.getText();
                                    } else if ("IPAdaptive".equalsIgnoreCase(element3.getName())) {
                                        ipaddress.IPAdaptive = element3.getText();
                                    } else if ("DHCP".equalsIgnoreCase(element3.getName())) {
                                        Iterator it4 = element3.elementIterator();
                                        while (it4.hasNext()) {
                                            Element element4 = (Element) it4.next();
                                            if ("Enable".equalsIgnoreCase(element4.getName())) {
                                                ipaddress.DHCP_Enable = element4.getText();
                                            } else if ("Status".equalsIgnoreCase(element4.getName())) {
                                                ipaddress.DHCP_Status = element4.getText();
                                            }
                                        }
                                    } else if ("DNS".equalsIgnoreCase(element3.getName())) {
                                        Iterator it4 = element3.elementIterator();
                                        while (it4.hasNext()) {
                                            Element element4 = (Element) it4.next();
                                            if ("Enable".equalsIgnoreCase(element4.getName())) {
                                                ipaddress.DNS_Enable = element4.getText();
                                            } else if ("PrimaryDNS".equalsIgnoreCase(element4.getName())) {
                                                ipaddress.DNS_PrimaryDNS = element4.getText();
                                            } else if ("SecondaryDNS".equalsIgnoreCase(element4.getName())) {
                                                ipaddress.DNS_SecondaryDNS = element4.getText();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Added even when the Interface has no IPAddress child, so such an entry
                        // carries only ID and NetworkCardMode.
                        list.add(ipaddress);
                    }
                }

            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds DEVICECAP from FunctionList only, keeping _4G and cloud_upgrade as raw text; other
     * Device children, including those parseCAP reads, are ignored. Returns null for another root
     * or on DocumentException.
     */
    public static DEVICECAP parseCap(String xml) {
        SAXReader reader = newReader();
        DEVICECAP devicecap = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Device".equalsIgnoreCase(root.getName())) {

                Iterator it1 = root.elementIterator();
                devicecap = new DEVICECAP();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("FunctionList".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("_4G".equalsIgnoreCase(element2.getName())) {
                                devicecap._4G = element2.getText();
                            } else if ("cloud_upgrade".equalsIgnoreCase(element2.getName())) {
                                devicecap.cloud_upgrade = element2.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return devicecap;
    }

    /**
     * Always returns a non-null list, empty on a parse error or another root; each Firmware child
     * yields one UPDATE_FIRMWARE with Name, Version, TotalSize and Desc as text and the
     * description split into langEn and langCn.
     */
    public static List<UPDATE_FIRMWARE> parseFirmwares(String data) {
        SAXReader reader = newReader();
        List<UPDATE_FIRMWARE> list = new ArrayList<>();
        try {
            Document doc = reader.read(HttpUtils.str2Is(data));
            Element root = doc.getRootElement();
            if ("FirmwareList".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element1 = (Element) it1.next();
                    // Only Firmware children reach the list; objects built for other children are
                    // dropped.
                    UPDATE_FIRMWARE firmware = new UPDATE_FIRMWARE();
                    if ("Firmware".equalsIgnoreCase(element1.getName())) {
                        Iterator it2 = element1.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Name".equalsIgnoreCase(element2.getName())) {
                                firmware.Name = element2.getText();
                            } else if ("Version".equalsIgnoreCase(element2.getName())) {
                                firmware.Version = element2.getText();
                            } else if ("TotalSize".equalsIgnoreCase(element2.getName())) {
                                firmware.TotalSize = element2.getText();
                            } else if ("Desc".equalsIgnoreCase(element2.getName())) {
                                // Desc keeps the text exactly as getText returned it; the
                                // replacements below work on new strings, so the stored
                                // description is not changed by them.
                                firmware.Desc = element2.getText();
                                // 还原转义后的标签，再取出中英文描述
                                String htmlStr = firmware.Desc.replace("&lt;", "<");
                                String htmlDesc = htmlStr.replace("&gt;", ">");
                                // Takes the text between <langEn> and </langEn>. For example, with
                                // "<langEn>Fix</langEn><langCn>...", indexOf("<langEn>") is 0.
                                // Adding the tag length 8 gives a start of 8, and
                                // indexOf("</langEn>") is 11, so substring(8, 11) is "Fix". When a
                                // tag is missing or the closing tag comes first, langEn is left
                                // unset. Only the first pair of tags is used.
                                int enStart = htmlDesc.indexOf("<langEn>") + "<langEn>".length();
                                int enEnd = htmlDesc.indexOf("</langEn>");
                                if (htmlDesc.indexOf("<langEn>") >= 0 && enEnd >= enStart) {
                                    firmware.langEn = htmlDesc.substring(enStart, enEnd);
                                }
                                // The same rule applies to langCn; each language pair is read on
                                // its own.
                                int cnStart = htmlDesc.indexOf("<langCn>") + "<langCn>".length();
                                int cnEnd = htmlDesc.indexOf("</langCn>");
                                if (htmlDesc.indexOf("<langCn>") >= 0 && cnEnd >= cnStart) {
                                    firmware.langCn = htmlDesc.substring(cnStart, cnEnd);
                                }
                            }
                        }
                        // Added even without a Desc child, in which case langEn and langCn keep
                        // their defaults.
                        list.add(firmware);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike most single-object parsers here, a new UPDATE_STATUS is returned even on a parse
     * error or a root other than Status, so callers get an object with every field unset rather
     * than null.
     */
    public static UPDATE_STATUS parseUpdateStatus(String xml) {
        SAXReader reader = newReader();
        UPDATE_STATUS status = new UPDATE_STATUS();
        try {
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Status".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element1 = (Element) it1.next();
                    // The root and one of its children share the name Status; the root check and
                    // this child check run at different depths, so they do not clash.
                    if ("Status".equalsIgnoreCase(element1.getName())) {
                        status.Status = element1.getText();
                    } else if ("TotalSize".equalsIgnoreCase(element1.getName())) {
                        status.TotalSize = element1.getText();
                    } else if ("SentSize".equalsIgnoreCase(element1.getName())) {
                        // SentSize and TotalSize stay as text; any ratio between them has to be
                        // computed from the strings by the caller.
                        status.SentSize = element1.getText();
                    } else if ("Passport".equalsIgnoreCase(element1.getName())) {
                        status.Passport = element1.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same never-null rule as parseUpdateStatus, for an UpgradeStatus reply carrying Status,
     * Passport and FirmwareName.
     */
    public static UPDATE_RESULT parseUpdateResult(String xml) {
        SAXReader reader = newReader();
        UPDATE_RESULT result = new UPDATE_RESULT();
        try {
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("UpgradeStatus".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Status".equalsIgnoreCase(element.getName())) {
                        result.Status = element.getText();
                    } else if ("Passport".equalsIgnoreCase(element.getName())) {
                        result.Passport = element.getText();
                    } else if ("FirmwareName".equalsIgnoreCase(element.getName())) {
                        result.FirmwareName = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null unless the root is Image. Each group (Scene, Basic, Color, Exposure,
     * WhiteBlance) is flattened into fields prefixed with the group name, so Scene/Mode lands in
     * Scene_Mode, Color/Mode in Color_Mode and WhiteBlance/Mode in WhiteBlance_Mode; the prefix
     * keeps the three Mode children apart.
     */
    public static IMAGE parseImage(String xml) {
        SAXReader reader = newReader();
        IMAGE image = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Image".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                image = new IMAGE();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    // ID is the only direct text child of Image read here; every other value comes
                    // from one of the groups.
                    if ("ID".equalsIgnoreCase(element.getName())) {
                        image.ID = element.getText();
                    } else if ("Scene".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Support".equalsIgnoreCase(element2.getName())) {
                                image.Scene_Support = element2.getText();
                            } else if ("Mode".equalsIgnoreCase(element2.getName())) {
                                image.Scene_Mode = element2.getText();
                            } else if ("LDC".equalsIgnoreCase(element2.getName())) {
                                image.Scene_LDC = element2.getText();
                            } else if ("Fog".equalsIgnoreCase(element2.getName())) {
                                image.Scene_Fog = element2.getText();
                            } else if ("FogValue".equalsIgnoreCase(element2.getName())) {
                                image.Scene_FogValue = element2.getText();
                            } else if ("Corridor".equalsIgnoreCase(element2.getName())) {
                                image.Scene_Corridor = element2.getText();
                            } else if ("Gamma".equalsIgnoreCase(element2.getName())) {
                                image.Scene_Gamma = element2.getText();
                            }
                        }
                    } else if ("Basic".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("powerLineFrequencyMode".equalsIgnoreCase(element2.getName())) {
                                image.Basic_powerLineFrequencyMode = element2.getText();
                            } else if ("NoiseReduce".equalsIgnoreCase(element2.getName())) {
                                image.Basic_NoiseReduce = element2.getText();
                            } else if ("BLC".equalsIgnoreCase(element2.getName())) {
                                image.Basic_BLC = element2.getText();
                            } else if ("WDR".equalsIgnoreCase(element2.getName())) {
                                image.Basic_WDR = element2.getText();
                            } else if ("FlipMode".equalsIgnoreCase(element2.getName())) {
                                image.Basic_FlipMode = element2.getText();
                            }
                        }
                    } else if ("Color".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Mode".equalsIgnoreCase(element2.getName())) {
                                image.Color_Mode = element2.getText();
                            } else if ("Brightness".equalsIgnoreCase(element2.getName())) {
                                image.Color_Brightness = element2.getText();
                            } else if ("Contrast".equalsIgnoreCase(element2.getName())) {
                                image.Color_Contrast = element2.getText();
                            } else if ("Saturation".equalsIgnoreCase(element2.getName())) {
                                image.Color_Saturation = element2.getText();
                            } else if ("Hue".equalsIgnoreCase(element2.getName())) {
                                image.Color_Hue = element2.getText();
                            } else if ("Sharpness".equalsIgnoreCase(element2.getName())) {
                                image.Color_Sharpness = element2.getText();
                            }
                        }
                    } else if ("Exposure".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("IrisType".equalsIgnoreCase(element2.getName())) {
                                image.Exposure_IrisType = element2.getText();
                            } else if ("shutter".equalsIgnoreCase(element2.getName())) {
                                image.Exposure_shutter = element2.getText();
                            } else if ("Gain".equalsIgnoreCase(element2.getName())) {
                                image.Exposure_Gain = element2.getText();
                            } else if ("Shuttermode".equalsIgnoreCase(element2.getName())) {
                                image.Exposure_Shuttermode = element2.getText();
                            }
                        }
                    } else if ("WhiteBlance".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Mode".equalsIgnoreCase(element2.getName())) {
                                image.WhiteBlance_Mode = element2.getText();
                            } else if ("GainRed".equalsIgnoreCase(element2.getName())) {
                                image.WhiteBlance_GainRed = element2.getText();
                            } else if ("GainBlue".equalsIgnoreCase(element2.getName())) {
                                image.WhiteBlance_GainBlue = element2.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns null unless the root is Time; DateTimeFormat, TimeFormat and SystemTime are copied
     * as text and SystemTime is not turned into a date here.
     */
    public static TIME parseTime(String xml) {
        SAXReader reader = newReader();
        TIME time = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Time".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                time = new TIME();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("DateTimeFormat".equalsIgnoreCase(element.getName())) {
                        time.DateTimeFormat = element.getText();
                    } else if ("TimeFormat".equalsIgnoreCase(element.getName())) {
                        time.TimeFormat = element.getText();
                    } else if ("SystemTime".equalsIgnoreCase(element.getName())) {
                        time.SystemTime = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns null unless the root is AudioStream; the input method, codec and both volumes are
     * copied as text, so volume numbers are not range-checked here.
     */
    public static AUDIO parseAudio(String xml) {
        SAXReader reader = newReader();
        AUDIO audio = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("AudioStream".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                audio = new AUDIO();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("AudioInMethod".equalsIgnoreCase(element.getName())) {
                        audio.AudioInMethod = element.getText();
                    } else if ("AudioInCodec".equalsIgnoreCase(element.getName())) {
                        audio.AudioInCodec = element.getText();
                    } else if ("AudioInVolume".equalsIgnoreCase(element.getName())) {
                        audio.AudioInVolume = element.getText();
                    } else if ("AudioOutVolume".equalsIgnoreCase(element.getName())) {
                        audio.AudioOutVolume = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return audio;
    }

    /**
     * Same schedule layout as the Schedule block in parseMove, but AllDay stays text instead of
     * becoming a boolean, and StreamType is kept alongside; returns null for another root.
     */
    public static RECORD_SCHEDULE parseRecordSche(String xml) {
        SAXReader reader = newReader();
        RECORD_SCHEDULE record = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("RecordSchedule".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                record = new RECORD_SCHEDULE();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    // StreamType sits beside Schedule at the top level, so the two can appear in
                    // either order.
                    if ("StreamType".equalsIgnoreCase(element.getName())) {
                        record.StreamType = element.getText();
                    } else if ("Schedule".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("AllDay".equalsIgnoreCase(element2.getName())) {
                                record.AllDay = element2.getText();
                            } else if ("TimeBlockList".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("TimeBlock_0".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_0 = element3.getText();
                                    } else if ("TimeBlock_1".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_1 = element3.getText();
                                    } else if ("TimeBlock_2".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_2 = element3.getText();
                                    } else if ("TimeBlock_3".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_3 = element3.getText();
                                    } else if ("TimeBlock_4".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_4 = element3.getText();
                                    } else if ("TimeBlock_5".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_5 = element3.getText();
                                    } else if ("TimeBlock_6".equalsIgnoreCase(element3.getName())) {
                                        record.TimeBlock_6 = element3.getText();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Reads four trigger groups, each with BeepAlert, Mail and NotifyAMS sub-blocks, into twelve
     * text fields named group_action, with NotifyAMS stored in the _Notify field. Each value comes
     * from an Enable child; a sub-block without Enable leaves its field at the default. Returns
     * null for another root.
     */
    public static EXCEPTION parseException(String xml) {
        SAXReader reader = newReader();
        EXCEPTION exception = null;
        try {
            // 通过字符串拿到document对象
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("exception".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();

                exception = new EXCEPTION();
                // 2.获取当前标签的子标签
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    // The three sub-block branches below repeat for each group; only the target
                    // field changes, so adding a group means copying the whole branch with new
                    // fields.
                    if ("TriggerHddError".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("BeepAlert".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddError_BeepAlert = element3.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddError_Mail = element3.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddError_Notify = element3.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerIilegalAccess".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("BeepAlert".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.IilegalAccess_BeepAlert = element3.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.IilegalAccess_Mail = element3.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.IilegalAccess_Notify = element3.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerBrokenline".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("BeepAlert".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.Brokenline_BeepAlert = element3.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.Brokenline_Mail = element3.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.Brokenline_Notify = element3.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerHddFull".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("BeepAlert".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddFull_BeepAlert = element3.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddFull_Mail = element3.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("Enable".equalsIgnoreCase(element3.getName())) {
                                        exception.HddFull_Notify = element3.getText();
                                    }
                                }
                            }
                        }

                    }
                }

            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return exception;
    }

    /**
     * Returns null, not an empty list, when the root is not DiskList or parsing fails, while a
     * DiskList with no Disk children gives an empty list; null and empty therefore mean different
     * things to the caller.
     */
    public static List<DISK> parseDiskList(String xml) {
        SAXReader reader = newReader();
        List<DISK> diskList = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("DiskList".equalsIgnoreCase(root.getName())) {
                diskList = new ArrayList<>();
                Iterator it1 = root.elementIterator();

                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    DISK disk = new DISK();
                    if ("Disk".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element elementSon = (Element) it2.next();
                            // All nine disk fields are copied as raw text, so capacities and
                            // percentages are not parsed into numbers here.
                            if ("DiskID".equalsIgnoreCase(elementSon.getName())) {
                                disk.DiskID = elementSon.getText();
                            } else if ("DiskTypeName".equalsIgnoreCase(elementSon.getName())) {
                                disk.DiskTypeName = elementSon.getText();
                            } else if ("TotalCapacity".equalsIgnoreCase(elementSon.getName())) {
                                disk.TotalCapacity = elementSon.getText();
                            } else if ("AvailableCapacity".equalsIgnoreCase(elementSon.getName())) {
                                disk.AvailableCapacity = elementSon.getText();
                            } else if ("DiskStorageType".equalsIgnoreCase(elementSon.getName())) {
                                disk.DiskStorageType = elementSon.getText();
                            } else if ("DiskStorageAttribute".equalsIgnoreCase(elementSon.getName())) {
                                disk.DiskStorageAttribute = elementSon.getText();
                            } else if ("PictureCapacityPercent".equalsIgnoreCase(elementSon.getName())) {
                                disk.PictureCapacityPercent = elementSon.getText();
                            } else if ("RecordCapacityPercent".equalsIgnoreCase(elementSon.getName())) {
                                disk.RecordCapacityPercent = elementSon.getText();
                            } else if ("DiskFormatStatus".equalsIgnoreCase(elementSon.getName())) {
                                disk.DiskFormatStatus = elementSon.getText();
                            }
                        }

                        // A DISK is added only for Disk children of DiskList. A child with another
                        // name is skipped, so the list size equals the number of Disk children.
                        diskList.add(disk);
                    }
                }

            }
        } catch (DocumentException e) {
            // 解析错误的时候会进入到这个地方
            e.printStackTrace();
        }
        return diskList;
    }

    /**
     * Copies the twelve rows RegionX_0 to RegionX_11 as raw text; the format of each row is not
     * examined, and a missing row leaves its field at the MOVE_REGIONSV2 default. Returns null for
     * another root.
     */
    public static MOVE_REGIONSV2 parseMoveRegionsV2(String xml){
        SAXReader reader = newReader();
        MOVE_REGIONSV2 moveRegionsV2 = null;
        try {
            Document doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("MotionRegionListV2".equalsIgnoreCase(root.getName())) {

                moveRegionsV2 = new MOVE_REGIONSV2();
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element1 = (Element) it1.next();
                    if ("RegionX_0".equalsIgnoreCase(element1.getName())) {
                        moveRegionsV2.RegionX_0 = element1.getText();
                    } else if ("RegionX_1".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_1 = element1.getText();
                    } else if ("RegionX_2".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_2 = element1.getText();
                    } else if ("RegionX_3".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_3 = element1.getText();
                    } else if ("RegionX_4".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_4 = element1.getText();
                    } else if ("RegionX_5".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_5 = element1.getText();
                    } else if ("RegionX_6".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_6 = element1.getText();
                    } else if ("RegionX_7".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_7 = element1.getText();
                    } else if ("RegionX_8".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_8 = element1.getText();
                    } else if ("RegionX_9".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_9 = element1.getText();
                    } else if ("RegionX_10".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_10 = element1.getText();
                    } else if ("RegionX_11".equalsIgnoreCase(element1.getName())){
                        moveRegionsV2.RegionX_11 = element1.getText();
                    }
                }

            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return moveRegionsV2;
    }

    /**
     * Returns null unless the root is DST; Enable, Mode, TimeDifference and the date-mode and
     * week-mode start and stop values are copied as text, with no check that start precedes stop.
     */
    public static DST parseDST(String xml){
        SAXReader reader = newReader();
        DST dst = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("DST".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                dst = new DST();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        dst.Enable = element.getText();
                    } else if ("Mode".equalsIgnoreCase(element.getName())) {
                        dst.Mode = element.getText();
                    } else if ("TimeDifference".equalsIgnoreCase(element.getName())) {
                        dst.TimeDifference = element.getText();
                    } else if ("DateModeStart".equalsIgnoreCase(element.getName())) {
                        dst.DateModeStart = element.getText();
                    } else if ("DateModeStop".equalsIgnoreCase(element.getName())) {
                        dst.DateModeStop= element.getText();
                    } else if ("WeekModeStart".equalsIgnoreCase(element.getName())) {
                        dst.WeekModeStart = element.getText();
                    } else if ("WeekModeStop".equalsIgnoreCase(element.getName())) {
                        dst.WeekModeStop = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return dst;
    }

    /**
     * Reads only the SubHistoryStreamSupport child of Device, as text; it shares the Device root
     * with parseCAP and parseCap, and every other child is ignored.
     */
    public static CAP_NVR parseNVRCap(String xml) {
        SAXReader reader = newReader();
        CAP_NVR nvr = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Device".equalsIgnoreCase(root.getName())) {
                nvr = new CAP_NVR();
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("SubHistoryStreamSupport".equalsIgnoreCase(element.getName())) {
                        nvr.SubHistoryStreamSupport = element.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return nvr;
    }

    /**
     * Returns null unless the root is TimedCaptureConfig; the FTP and SD blocks each give an
     * Enable and a TimeInterval field, kept as text, and a missing block leaves its two fields at
     * the defaults.
     */
    public static CAPTURE parseCapture(String xml) {
        SAXReader reader = newReader();
        CAPTURE capture = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("TimedCaptureConfig".equalsIgnoreCase(root.getName())) {
                capture = new CAPTURE();
                Iterator it1 = root.elementIterator();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("TimedCaptureFTP".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element2.getName())) {
                                capture.TimedCaptureFTP_Enable = element2.getText();
                            } else if ("TimeInterval".equalsIgnoreCase(element2.getName())) {
                                capture.TimedCaptureFTP_TimeInterval = element2.getText();
                            }
                        }
                    } else if ("TimedCaptureSD".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            if ("Enable".equalsIgnoreCase(element2.getName())) {
                                capture.TimedCaptureSD_Enable = element2.getText();
                            } else if ("TimeInterval".equalsIgnoreCase(element2.getName())) {
                                capture.TimedCaptureSD_TimeInterval = element2.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return capture;
    }

    /**
     * Returns null unless the root is Mosaic; the enable state and the list of rectangular regions
     * are read, with corners kept as text.
     */
    public static MOSAIC parseMosaic(String xml) {
        SAXReader reader = newReader();
        MOSAIC mosaic = null;

        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(xml));
            Element root = doc.getRootElement();
            if ("Mosaic".equalsIgnoreCase(root.getName())) {
                Iterator it1 = root.elementIterator();
                mosaic = new MOSAIC();
                while (it1.hasNext()) {
                    Element element = (Element) it1.next();
                    if ("Enable".equalsIgnoreCase(element.getName())) {
                        // Only true, ignoring case, changes Enable, and it is stored as the string
                        // "true"; any other text leaves the MOSAIC default.
                        if ("true".equalsIgnoreCase(element.getText())) {
                            mosaic.Enable = "true";
                        }
                    } else if ("MosaicRegionList".equalsIgnoreCase(element.getName())) {
                        Iterator it2 = element.elementIterator();
                        while (it2.hasNext()) {
                            Element element2 = (Element) it2.next();
                            // A region object is built for every child of MosaicRegionList but
                            // only Region children are added, so other children leave the list
                            // unchanged.
                            MOSAIC.Mosaic_Region region = new MOSAIC.Mosaic_Region();
                            if ("Region".equalsIgnoreCase(element2.getName())) {
                                Iterator it3 = element2.elementIterator();
                                while (it3.hasNext()) {
                                    Element element3 = (Element) it3.next();
                                    if ("ID".equalsIgnoreCase(element3.getName())) {
                                        region.ID = element3.getText();
                                    } else if ("TopLeftX".equalsIgnoreCase(element3.getName())) {
                                        region.TopLeftX = element3.getText();
                                    } else if ("TopLeftY".equalsIgnoreCase(element3.getName())) {
                                        region.TopLeftY = element3.getText();
                                    } else if ("BottomRightX".equalsIgnoreCase(element3.getName())) {
                                        region.BottomRightX = element3.getText();
                                    } else if ("BottomRightY".equalsIgnoreCase(element3.getName())) {
                                        region.BottomRightY = element3.getText();
                                    }
                                }
                                // Appends to the list already held by the MOSAIC object; a second
                                // MosaicRegionList adds to the same list instead of replacing it,
                                // unlike MotionRegionList in parseMove.
                                mosaic.list.add(region);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return mosaic;
    }

    //解析并打印整个XML
    public static void parseAll(String xml){
        // Uses the same reader set-up as the parse methods and then walks the whole tree through
        // listNodes; nothing is returned, and a parse failure is only printed.
        SAXReader reader = newReader();
        try {
            Document document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            listNodes(root);
        } catch (DocumentException e){
            e.printStackTrace();
        }
    }

    //解析并打印Element
    public static void listNodes(Element node) {
        // Depth-first, pre-order: the node's name, then its attributes, then its text, then each
        // child in turn through a recursive call, so the call stack grows by one frame per level
        // of nesting.
        Log.e("dev_osd", "当前节点的名称：" + node.getName());
        // 获取当前节点的所有属性节点
        List<Attribute> list = node.attributes();
        // 遍历属性节点
        for (Attribute attr : list) {
            Log.e("dev_osd", "属性" + attr.getName() + ":" + attr.getValue());
        }
        // Text is logged only when the trimmed text is non-empty, so whitespace between child tags
        // is skipped, but the line written uses the untrimmed getText value.
        if (!(node.getTextTrim().equalsIgnoreCase(""))) {
            Log.e("dev_osd", node.getName() + "：" + node.getText());
        }
        // 递归遍历当前节点所有的子节点
        Iterator it1 = node.elementIterator();
        while (it1.hasNext()) { // 获取某个子节点对象
            Element e = (Element) it1.next();
            listNodes(e); // 对子节点进行遍历
        }
    }
}
