package com.c.vmsnet;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the VMS server's XML answers. The values are the texts of the answer's leaf elements, found
 * by name (e.g. sessionID, url1, url2). A status element other than 200 is the server's refusal: its
 * code and the description element become the error. A parse fails on that, on unreadable XML or on a
 * missing required value, and leaves the reason in getErrorCode/getErrorMessage.
 */
public class ResultParser {

    private static final String STATUS_OK = "200";
    private static final int VMS_NET_CODE_XML_ERROR = 102;

    private static int errorCode;
    private static String errorMessage;

    public static int getErrorCode() {
        return errorCode;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static boolean parseLogin(String xml, LoginConfig out) {
        Map<String, String> values = parse(xml);
        if (values == null || !require(values, "sessionID")) {
            return false;
        }
        out.setSessionId(values.get("sessionID"));
        if (values.containsKey("token")) {
            out.setToken(values.get("token"));
        }
        return true;
    }

    public static boolean parseRealPlay(String xml, StringPair out) {
        Map<String, String> values = parse(xml);
        if (values == null || !require(values, "url1")) {
            return false;
        }
        out.setHost(values.get("url1"));
        out.setPath(values.get("url2"));
        return true;
    }

    public static boolean parseServerConfig(String xml, VersionInfo out) {
        Map<String, String> values = parse(xml);
        if (values == null) {
            return false;
        }
        try {
            out.setIp(values.get("ip"));
            out.setPort(values.get("port"));
            out.setProtocol(values.get("protocol"));
            if (values.containsKey("retryTimes")) {
                out.setRetryTimes(Integer.parseInt(values.get("retryTimes")));
            }
            if (values.containsKey("timeout")) {
                out.setTimeoutMs(Integer.parseInt(values.get("timeout")));
            }
        } catch (NumberFormatException e) {
            return fail("bad number in server config: " + e.getMessage());
        }
        return true;
    }

    /** The texts of the leaf elements by name, or null when the XML is unreadable or refused. */
    private static Map<String, String> parse(String xml) {
        Map<String, String> values = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null) {
                    values.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            fail("xml parse error: " + e.getMessage());
            return null;
        }
        String status = values.get("status");
        if (status != null && !STATUS_OK.equals(status)) {
            try {
                errorCode = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                errorCode = VMS_NET_CODE_XML_ERROR;
            }
            errorMessage = values.get("description");
            return null;
        }
        return values;
    }

    private static boolean require(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null || value.length() == 0) {
            return fail("missing " + name);
        }
        return true;
    }

    private static boolean fail(String message) {
        errorCode = VMS_NET_CODE_XML_ERROR;
        errorMessage = message;
        return false;
    }
}
