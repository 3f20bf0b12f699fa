package com.ndt.ppcs_api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for NDT_API, the native P2P message library through which PushManager reaches the push
 * service (its query servers and subscribe servers), and for that service itself, which is not
 * rebuilt as a server: it runs here, in-process, and nothing goes over the network.
 * <p>
 * A message is "KEY=value&" pairs. A send returns a handle, and the service's reply is then read
 * from that handle with RecvFrom:
 * <ul>
 * <li>a query, "DID=&lt;device&gt;&amp;", is answered with the subscribe servers for the device:
 * "DID=&lt;device&gt;&amp;Subs=1,&lt;server&gt;&amp;". This service is every server, so the one
 * queried names itself;</li>
 * <li>"DID=..&amp;CH=..&amp;AG=..&amp;APP=..&amp;INFO=&lt;token&gt;&amp;ACT=Subscribe|UnSubscribe&amp;UTCT=..&amp;"
 * adds or removes the (device, channel, agent, app, token) subscription and is answered
 * "DID=..&amp;ACT=..&amp;RET=OK&amp;", or RET=Fail when a field is missing.</li>
 * </ul>
 * Return codes: 0 or a handle on success; -1 from Initialize when already initialized (also a
 * success); below that an error, named by the constants here.
 */
public class NDT_API {

	public static final int NDT_ERROR_AlreadyInitialized = -1;
	public static final int NDT_ERROR_NotInitialized = -2;
	public static final int NDT_ERROR_TimeOut = -3;
	public static final int NDT_ERROR_InvalidParameter = -5;
	public static final int NDT_ERROR_InvalidHandle = -9;

	private static boolean initialized;
	private static int nextHandle;
	/** Replies not yet read, by handle. A handle stays open until CloseHandle. */
	private static final Map<Integer, byte[]> replies = new HashMap<Integer, byte[]>();
	/** The service's subscriptions: device DID to "CH|AG|APP|token" entries. */
	private static final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

	/**
	 * The version text carries the current UTC time in seconds as "UTCT=0x" and eight hex digits,
	 * which is how the caller reads the service's clock. ver[0], when given, gets the version number.
	 */
	public static String NDT_PPCS_GetAPIVersion(int[] ver) {
		if (ver != null && ver.length > 0) {
			ver[0] = 0x01000000;
		}
		return String.format(Locale.US, "NDT API 1.0.0.0 UTCT=0x%08x", System.currentTimeMillis() / 1000);
	}

	public static synchronized int NDT_PPCS_Initialize(String initString, int port, String server, String aesKey) {
		if (initString == null || initString.length() == 0) {
			return NDT_ERROR_InvalidParameter;
		}
		if (initialized) {
			return NDT_ERROR_AlreadyInitialized;
		}
		initialized = true;
		return 0;
	}

	/** Closes every open handle; the service keeps its subscriptions. */
	public static synchronized int NDT_PPCS_DeInitialize() {
		if (!initialized) {
			return NDT_ERROR_NotInitialized;
		}
		initialized = false;
		replies.clear();
		return 0;
	}

	/** The service is in this process, so it always answers the probe, over loopback. */
	public static synchronized int NDT_PPCS_NetworkDetect(st_NDT_NetInfo netInfo, int timeoutMs) {
		if (!initialized) {
			return NDT_ERROR_NotInitialized;
		}
		netInfo.bServerHelloAck = 1;
		netInfo.lanIP = "127.0.0.1";
		netInfo.wanIP = "127.0.0.1";
		return 0;
	}

	public static synchronized int NDT_PPCS_SendTo(String did, byte[] data, int size, int mode) {
		if (!initialized) {
			return NDT_ERROR_NotInitialized;
		}
		if (did == null || did.length() == 0 || data == null || size <= 0 || size > data.length) {
			return NDT_ERROR_InvalidParameter;
		}
		String reply = answer(did, new String(data, 0, size, StandardCharsets.UTF_8));
		int handle = nextHandle++;
		replies.put(handle, reply.getBytes(StandardCharsets.UTF_8));
		return handle;
	}

	/** The route through a given server reaches the same service. */
	public static int NDT_PPCS_SendToByServer(String did, byte[] data, int size, int mode, String serverString, String aesKey) {
		return NDT_PPCS_SendTo(did, data, size, mode);
	}

	/**
	 * Copies the reply waiting on the handle into buf, with a 0 byte after it when there is room, and
	 * sets size[0] to its length. A reply is read once; after that the handle times out at once, as
	 * nothing more can arrive.
	 */
	public static synchronized int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
		if (!initialized) {
			return NDT_ERROR_NotInitialized;
		}
		if (!replies.containsKey(handle)) {
			return NDT_ERROR_InvalidHandle;
		}
		byte[] reply = replies.put(handle, null);
		if (reply == null) {
			return NDT_ERROR_TimeOut;
		}
		int n = Math.min(reply.length, Math.min(size[0], buf.length));
		System.arraycopy(reply, 0, buf, 0, n);
		if (n < buf.length) {
			buf[n] = 0;
		}
		size[0] = n;
		return 0;
	}

	public static synchronized int NDT_PPCS_CloseHandle(int handle) {
		if (!replies.containsKey(handle)) {
			return NDT_ERROR_InvalidHandle;
		}
		replies.remove(handle);
		return 0;
	}

	/** The service's answer to a message sent to the server serverDid. */
	private static String answer(String serverDid, String message) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : message.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String did = fields.get("DID");
		String act = fields.get("ACT");
		if (isEmpty(did)) {
			return "RET=Fail&";
		}
		if (act == null) {
			return "DID=" + did + "&Subs=1," + serverDid + "&";
		}
		String reply = "DID=" + did + "&ACT=" + act + "&RET=";
		String ch = fields.get("CH");
		String ag = fields.get("AG");
		String app = fields.get("APP");
		String token = fields.get("INFO");
		if (isEmpty(ch) || isEmpty(ag) || isEmpty(app) || isEmpty(token) || isEmpty(fields.get("UTCT"))) {
			return reply + "Fail&";
		}
		String entry = ch + "|" + ag + "|" + app + "|" + token;
		Set<String> entries = subscriptions.get(did);
		if ("Subscribe".equals(act)) {
			if (entries == null) {
				entries = new HashSet<String>();
				subscriptions.put(did, entries);
			}
			entries.add(entry);
		} else if ("UnSubscribe".equals(act)) {
			if (entries != null) {
				entries.remove(entry);
			}
		} else {
			return reply + "Fail&";
		}
		return reply + "OK&";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
