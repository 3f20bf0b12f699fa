/*
 * Picks apart raw HTTP response text: the status code, the body after the headers, an XML body's
 * root element name and whether the headers name image/jpeg; it also screens an auth result and
 * supplies defaults.
 */
package com.velleno.vstream.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HttpUtils {
    public static final int HTTP_200=200;
    public static final int HTTP_401=401;
    public static final int HTTP_404=404;

    public static InputStream str2Is(String content){
        return new ByteArrayInputStream(content.getBytes());
    }


    /**
     * Reads the three characters after the first space of the status line, so "HTTP/1.1 404 Not
     * Found" gives 404; -1 when there is no line or no space, and a non-numeric slice makes
     * parseInt throw.
     */
    public static int getResponseCode(String strReceived) {
        int iret = -1;

        String headline = getHeadLine(strReceived);
        if (headline == null || headline.length() == 0) {
            return iret;
        } else {

            headline = headline.trim();
            iret = headline.indexOf(" ") + 1;
            if (iret == 0) {
                return -1;
            }
            // Clamped to the line end, so "HTTP/1.1 20" yields 20 instead of a substring error.
            int iendret = iret + 3;
            if (iendret > headline.length()) {
                iendret = headline.length();
            }
            headline = headline.substring(iret, iendret);
            iret = Integer.parseInt(headline);
        }

        return iret;
    }

    /**
     * Returns "" when there is no '\n' or the text starts with one; a trailing '\r' stays in the
     * result.
     */
    public static String getHeadLine(String strReceived) {
        int iret = 0;
        iret = strReceived.indexOf("\n");
        if (iret <= 0) {
            return "";
        }

        return strReceived.substring(0, iret);
    }

    /**
     * 服务器返回的数据 处理 可以得到http返回结果的XML
     *
     * @param strReceived 源头数据
     */
    public static String getResponseXML(String strReceived) {

        // The body runs from just past the first CRLF CRLF up to, not including, the last '\n'; ""
        // when either is missing or the header block is empty.
        int istart = strReceived.indexOf("\r\n\r\n");
        int iend = strReceived.lastIndexOf("\n");
        if (istart <= 0 || iend <= 0 || istart > iend) {
            return "";
        }
        istart = istart + 4;
        return strReceived.substring(istart, iend);
    }



    /**
     * 返回XML根节点名称，解析失败返回null
     */
    public static String getHttpXmlInfo(String asSrc) {
        // Stays null if the text doesn't parse; a rejected parser feature only prints a trace
        // before parsing goes on.
        String strName = null;
        SAXReader reader = new SAXReader();
        // 禁止加载外部实体
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document doc;
        try {
            doc = reader.read(str2Is(asSrc));
            Element ele = doc.getRootElement();
            strName = ele.getName();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return strName;
    }

    /**
     * Returns false when the text contains "invalid" or "result":"failed", and true otherwise,
     * null and empty text included.
     */
    public static boolean checkInvalid(String szAuthResult) {

        if (szAuthResult == null || szAuthResult.length() <= 0) {
            return true;
        }

        if (szAuthResult.contains("invalid")) {
            return false;
        }
        if (szAuthResult.contains("\"result\":\"failed\"")) {
            return false;
        }

        return true;
    }
    /**
     * 功能： 判断返回数据头是否为 image/jpeg
     */
    public static boolean getXmlType(String strReceived) {
        // Searches only the header before the first blank line, so "image/jpeg" in the body
        // doesn't count.
        int iend = strReceived.indexOf("\r\n\r\n");
        if (iend == -1) {

            return false;
        }
        String head = strReceived.substring(0, iend);
        if (head.contains("image/jpeg")) {
            return true;
        }
        return false;
    }


    /*
     * 负数返回0
     */
    public static int defaultValue( int resource) {
        if (resource < 0)
            return 0;
        return resource;
    }

    public static String defaultValue( String resource) {
        if (resource == null)
            return "";
        return resource;
    }

}
