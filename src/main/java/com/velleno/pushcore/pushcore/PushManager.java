/*
 * Subscribes or unsubscribes a device DID for push delivery through the NDT and DPS native APIs,
 * using one shared instance. subOrUnSub chooses a query-server DID list and an init string from
 * the DID prefix, then reinitializes NDT. It then runs subQuary, which checks the network and
 * calls WiPN_QueryAll to obtain a "Subs=" server list stored in gSubsString. Subscribe builds the
 * command that WiPN_API_Send delivers to those servers. Both senders hold mutex_SendTo while
 * sending and receiving, and close their NDT handle afterwards. Results reach the caller's Handler
 * as message 1001 (failure) or 1002 (success), and the INFO field carries whatever DPS_token
 * initDPSToken last stored.
 */
package com.velleno.pushcore.pushcore;

import android.os.Handler;
import android.os.Message;

import com.dps.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-device fields (curDid, QueryDID, initString, gSubsString) are rewritten by each subOrUnSub
 * call and read by the later steps of that call, so calls on the shared instance see each other's
 * values.
 */
public class PushManager {

    public static final String gAPP_Name = "V-Stream";

    /**
     * volatile lets getInstance's double-checked locking publish a fully constructed instance to
     * other threads.
     */
    private static volatile PushManager instance;

    /**
     * Key passed to DPS_Initialize in initDPSToken.
     */
    private static final String gEncDecKey = "YOUR_AES128_KEY_";
    /**
     * Key passed to NDT_PPCS_Initialize in initNDT.
     */
    private static final String aes128key = "YOUR_AES128_KEY_";

    /**
     * Query-server DIDs handed to WiPN_QueryAll; subOrUnSub replaces the whole array according to
     * the device prefix.
     */
    private String[] QueryDID = {"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP",
            "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};

    /**
     * Set by initDPSToken and sent as INFO= by Subscribe; a failed token acquire returns an empty
     * string but leaves this field holding its previous value.
     */
    public static String DPS_token = "";

    /**
     * Passed to NDT_PPCS_Initialize; subOrUnSub swaps it together with QueryDID, so the pair
     * always changes as a unit.
     */
    private String initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";

    /**
     * Used only when gWiPN_Key is non-empty, to encode outgoing commands and decode replies.
     */
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();

    /**
     * Sent as the CH= value; nothing shown assigns it after construction, so Subscribe sends CH=0.
     */
    private long gEventCH = 0;

    /**
     * Server list cut out of the query reply by getSubsString, e.g. "2,DID_A,DID_B"; WiPN_API_Send
     * parses it as a count followed by comma-separated DIDs.
     */
    private String gSubsString;

    /**
     * While null or empty, commands are sent and replies received as plain bytes; when set it must
     * be exactly 16 characters or both senders return WiPN_ERROR_InvalidParameter.
     */
    private String gWiPN_Key = null;

    /**
     * Set true by subQuary once a reply contains a server list; later failed queries do not clear
     * it.
     */
    private boolean querySuccess = false;

    /**
     * Serializes the send/receive exchange of WiPN_QueryAll and WiPN_API_Send, so only one
     * exchange is in flight at a time.
     */
    private Lock mutex_SendTo = new ReentrantLock();

    /**
     * Mode argument passed unchanged to NDT_PPCS_SendTo and NDT_PPCS_SendToByServer.
     */
    private int SendToMode = 1;

    /**
     * Returned by both senders when an argument check fails, before any network call.
     */
    public static final int WiPN_ERROR_InvalidParameter = -1000;

    /**
     * Sent as the AG= value in Subscribe.
     */
    public String AG_Name = "FCM";

    /**
     * DID of the current request; set by subOrUnSub and read by Subscribe as DID=.
     */
    private String curDid = "";

    private PushManager() {

    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from both constructing one.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void showApi() {
        // Logs the NDT library version string; time_NDT reads the UTC timestamp out of this same
        // string.
        String api = NDT_API.NDT_PPCS_GetAPIVersion(new int[1]);
        PushLog.e("TAG", api);
    }

    /**
     * Initializes DPS, acquires a token into a 48-byte buffer, keeps its first 32 bytes as
     * DPS_token and deinitializes DPS on both the failure and success paths.
     */
    public String initDPSToken() {
        String serverAddress = "203.0.113.10";
        int PortNum = 32750;

        int ret;
        byte[] TokenBuff = new byte[48];
        Arrays.fill(TokenBuff, (byte) 0);
        DPS_API.DPS_Initialize(serverAddress, PortNum, gEncDecKey, 0);
        ret = DPS_API.DPS_TokenAcquire(TokenBuff, TokenBuff.length);
        if (ret < 0) {
            PushLog.w("TAG", "DPS_TokenAcquire fail, ret:" + ret + ", 请查看 DPS 错误码");
            DPS_API.DPS_DeInitialize();
            return "";
        }
        PushLog.w("TAG", "DPS DPS_TokenAcquire:" + ret);
        // Exactly 32 bytes are kept, whatever zero bytes the buffer holds, and they are decoded
        // with the platform default charset.
        DPS_token = new String(Arrays.copyOf(TokenBuff, 32));
        DPS_API.DPS_DeInitialize();
        return DPS_token;
    }

    /**
     * Initializes NDT with initString and aes128key, then waits for a nonzero timestamp, because
     * WiPN_API_Send stamps every command with time_NDT.
     */
    public int initNDT() {
        int ret;
        String DataInfo = initString;
        ret = NDT_API.NDT_PPCS_Initialize(DataInfo, 0, null, aes128key);
        long utct;
        // Polls at most 300 times with 10 ms sleeps, about 3 seconds, and stops at the first
        // nonzero UTCT; if none appears it still continues and reports the init result.
        for (int i = 0; i < 300; i++) {
            if (0 != (utct = time_NDT(null))) {
                PushLog.w("TAG", "UTCT=0x" + Long.toHexString(utct));
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Both 0 and -1 are treated as success; subOrUnSub aborts only on results below -1.
        if ((ret == 0) || (ret == -1)) {
            PushLog.w("TAG", "NDT_PPCS_Initialize Success");
        } else {
            PushLog.w("TAG", "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码");
            return ret;
        }
        return ret;

    }

    /**
     * Sends exactly one message to handler: 1001 if NDT init, the server query or the request
     * fails, otherwise 1002.
     */
    public void subOrUnSub(Handler handler, String curDid, boolean isSub) {
        this.curDid = curDid;
        Message msg = handler.obtainMessage();

        String did = curDid;
        // split("-")[0] yields the whole DID when it has no dash, e.g. "ZWGLS-000123-ABCDE" gives
        // "ZWGLS".
        String did_prefix = did.split("-")[0];
        if (did_prefix != null) {
            // "ZWYZ" is tested first; "ZWGLS" does not contain it and falls to the "GLS" test. Any
            // other prefix keeps the list and init string left by the previous call.
            if (did_prefix.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
            } else if (did_prefix.contains("GLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
            }

            // 重新初始化 NDT
            NDT_API.NDT_PPCS_DeInitialize();
            // NDT is deinitialized and reinitialized so that the initString just chosen takes
            // effect before any query is sent.
            if (initNDT() < -1) {
                msg.what = 1001;
                msg.sendToTarget();
                return;
            }

            int ret;
            // Both branches run the same query first and differ only in the ACT value passed to
            // Subscribe.
            if (isSub) {
                if (subQuary(did, QueryDID) != 0) {
                    msg.what = 1001;
                    msg.sendToTarget();
                    return;
                }
                ret = Subscribe("Subscribe");
            } else {
                if (subQuary(did, QueryDID) != 0) {
                    msg.what = 1001;
                    msg.sendToTarget();
                    return;
                }
                ret = Subscribe("UnSubscribe");
            }
            // 1002 follows a successful query and a request the server accepted; else 1001.
            msg.what = ret < 0 ? 1001 : 1002;
            msg.sendToTarget();
        }


    }

    /**
     * 查询订阅服务器
     */
    private int subQuary(String DDID, String[] QS_DID) {
        // Queries the servers in the QueryDID field and, on a reply containing "Subs=", stores the
        // server list in gSubsString; returns -1 when the network check or the reply fails.
        int ret;
        int[] NetInfoBuff = new int[1];
        // NetworkDetect writes the server hello ack into NetInfoBuff[0]; any value other than 1
        // stops the query before anything is sent.
        NetworkDetect(NetInfoBuff);
        if (1 != NetInfoBuff[0])
            return -1;
        byte[] QSResultBuf = new byte[1280];
        Arrays.fill(QSResultBuf, (byte) 0);
        int[] QSbufSize = new int[1];
        QSbufSize[0] = QSResultBuf.length;

        ret = WiPN_QueryAll(DDID, QueryDID, QSResultBuf, QSbufSize, null, null);
        // Only the bytes before the first zero are decoded, so leftover zero fill in the 1280-byte
        // buffer is dropped.
        String ResultString = new String(Arrays.copyOf(QSResultBuf, getValidLength(QSResultBuf)));
        System.out.println("WiPN_QueryAll (" + QSbufSize[0] + " byte): " + ResultString);

        // A non-negative result without "Subs=" is a failed query: -1 is returned, so no
        // Subscribe uses the server list of an earlier query.
        if (ret >= 0) {
            // indexOf must be greater than 0, so "Subs=" has to appear after the first character
            // of the reply.
            if (ResultString.indexOf("Subs=") > 0) {
                getSubsString(ResultString);
                System.out.println("WiPN Query SubsString=" + gSubsString);
                querySuccess = true;
            } else {
                System.out.println("WiPN Query failed:" + ResultString);
                ret = -1;
            }
        } else {
            System.out.println("WiPN Query failed:" + ret);
        }
        return ret;
    }

    /**
     * Validates its arguments, sends "DID=<device>&" to one query server at a time starting from a
     * random index, waits up to 3 s for a reply into QSResultBuf, and returns the last send or
     * receive result.
     */
    public int WiPN_QueryAll(String DeviceDID, String[] _QS_DID, byte[] QSResultBuf, int[] QSbufSize, String QS_NDT_ByServerString, String QS_NDT_ByAES128Key) {
        int ret, _idx, _handle;
        String _QueryCmd;
        byte[] _szSendBuf;
        int _size;
        Random _rand;

        ret = _handle = -1;

        if ((DeviceDID == null) || (DeviceDID.length() == 0)) {
            System.out.println("WiPN_QueryAll: " + "Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((_QS_DID == null) || (_QS_DID.length == 0)) {
            System.out.println("WiPN_QueryAll: " + "Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // Stops at the first null entry; any null makes _idx smaller than the length and is
        // rejected below.
        for (_idx = 0; _idx < _QS_DID.length; _idx++) {
            if (null == _QS_DID[_idx])
                break;
        }

        if (_idx != _QS_DID.length) {
            System.out.println("WiPN_QueryAll: " + "_QS_DID[" + _idx + "] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // A zero capacity in QSbufSize[0] is rejected because the plain receive path writes
        // straight into QSResultBuf.
        if ((QSResultBuf == null) || (QSbufSize[0] == 0)) {
            System.out.println("WiPN_QueryAll: " + "Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // A server string needs at least 48 characters and the AES key exactly 16, and a server
        // string without a key is rejected.
        if ((QS_NDT_ByServerString != null) && (48 > QS_NDT_ByServerString.length())) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((QS_NDT_ByAES128Key != null) && (16 != QS_NDT_ByAES128Key.length())) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((QS_NDT_ByServerString != null) && (QS_NDT_ByAES128Key == null)) {
            System.out.println("WiPN_QueryAll: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        _QueryCmd = "DID=" + DeviceDID + "&";
        System.out.println("WiPN_QueryAll: " + "QueryCmd: " + _QueryCmd);


        _size = _QueryCmd.length();
        // Room for an encoded command of twice the text length plus 3; the plain branch replaces
        // it with the raw bytes.
        _szSendBuf = new byte[(_size * 2) + 3];
        Arrays.fill(_szSendBuf, (byte) 0);

        if ((gWiPN_Key == null) || (gWiPN_Key.length() == 0)) {
            _szSendBuf = _QueryCmd.getBytes();
        } else {

            System.out.println("WiPN_QueryAll: " + "WiPN_Key is set");

            if (16 != gWiPN_Key.length()) {
                System.out.println("WiPN_QueryAll: " + "Invalid WiPN Key!!");
                return WiPN_ERROR_InvalidParameter;
            }

            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), _QueryCmd.getBytes(), _szSendBuf, _szSendBuf.length);

            _size = getValidLength(_szSendBuf);
        }

        int qs_did_size = _QS_DID.length;
        // Per-server state: 0 untried, 1 finished, -1 already retried once after error -27; the
        // extra slot past the end is set to 1.
        byte[] _send_cmd_state = new byte[qs_did_size + 1];

        Arrays.fill(_send_cmd_state, (byte) 0);
        _send_cmd_state[qs_did_size] = 1;

        _rand = new Random();
        _rand.setSeed(System.currentTimeMillis());
        // The mask clears the sign bit so the modulo is never negative: with 6 servers, 17 % 6 =
        // 5, and the pre-increment below then tries index 0 first.
        _idx = (_rand.nextInt() & 0x7FFFFFFF) % qs_did_size;

        mutex_SendTo.lock();

        try {
            System.out.println("WiPN_QueryAll: " + "get the mutex_SendTo lock!");

            short proc_send = 0;

            short proc_timeout = 0;

            while (true) {
                // send cmd to servers
                if (_handle < 0) {
                    for (int i = 0; i < qs_did_size; i++) {
                        // Pre-increments with wraparound, so one pass of the for loop visits every
                        // server once starting after the random index.
                        if (1 == _send_cmd_state[_idx = (++_idx) % qs_did_size]) {
                            continue;
                        }

                        System.out.println("WiPN_QueryAll: send cmd to QS[" + _idx + "]=" + _QS_DID[_idx]
                                + ", cmdSize=" + _size + ", NDT_PPCS_SendTo ...");

                        if (null == QS_NDT_ByServerString)
                            ret = NDT_API.NDT_PPCS_SendTo(_QS_DID[_idx], _szSendBuf, _size, SendToMode);
                        else
                            ret = NDT_API.NDT_PPCS_SendToByServer(_QS_DID[_idx], _szSendBuf, _size, SendToMode, QS_NDT_ByServerString, QS_NDT_ByAES128Key);

                        // A non-negative result is the handle for receiving; that server is marked
                        // finished.
                        if (ret >= 0) {
                            _send_cmd_state[_idx] = 1;
                            _handle = ret;
                            break;
                        }

                        System.out.println("WiPN_QueryAll: send cmd to QS(" + _QS_DID[_idx] + ") failed: ret=" + ret);

                        // A server already marked -1 that fails again, with any code, is marked
                        // finished.
                        if (-1 == _send_cmd_state[_idx]) {
                            _send_cmd_state[_idx] = 1;
                        } else if (-23 == ret) {
                            // On -23 proc_send runs from 0 to 4 before reaching 5, so the same
                            // server gets 5 extra sends; the decrements cancel the for loop's and
                            // the pre-increment's advance.
                            if (5 > proc_send++) {
                                _idx--;
                                i--;
                                continue;
                            }
                            _send_cmd_state[_idx] = 1;
                            proc_send = 0;
                        } else if (-27 == ret) {
                            // On -27 the server is marked -1 and sent to once more immediately;
                            // other error codes leave it at 0 and move on to the next server.
                            _send_cmd_state[_idx] = -1;
                            proc_send = 0;
                            _idx--;
                            i--;
                            continue;
                        }
                    }

                    // no server accepted the command
                    if (_handle < 0) {
                        // Every server failed; ret still holds the last send error.
                        break;
                    }
                }

                // get result
                int timeout = 3000;

                // Plain replies are received straight into QSResultBuf; this scratch buffer is
                // used only when the key is set.
                byte[] szRecvBuf = new byte[1280];
                Arrays.fill(szRecvBuf, (byte) 0);
                int[] _size1 = new int[1];
                _size1[0] = szRecvBuf.length;

                System.out.println("WiPN_QueryAll: send cmd to QS(" + _QS_DID[_idx] + ") success! Handle=" + _handle + ", NDT_PPCS_RecvFrom set Timeout: " + timeout + " ms ...");

                if ((gWiPN_Key == null) || (gWiPN_Key.length() == 0)) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(_handle, QSResultBuf, QSbufSize, timeout);
                } else {
                    ret = NDT_API.NDT_PPCS_RecvFrom(_handle, szRecvBuf, _size1, timeout);
                }
                // succ
                if (ret >= 0) {
                    // After decoding, QSbufSize[0] is reset to the length up to the first zero
                    // byte.
                    if ((gWiPN_Key != null) && (gWiPN_Key.length() != 0)) {
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), szRecvBuf, QSResultBuf, QSbufSize[0]);
                        QSbufSize[0] = getValidLength(QSResultBuf);
                    }
                    System.out.println("WiPN_QueryAll: From Server" + "(Handle=" + _handle + ",QS[" + _idx + "]=" + _QS_DID[_idx] + ",Size=" + QSbufSize[0] + "):" + getAvailableString(QSResultBuf));
                    break;
                }
                // fail
                System.out.println("WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + _idx + "]=" + _QS_DID[_idx] + ", ret=" + ret);
                // proc_timeout goes 0→1 on the first of these errors, so one more receive runs on
                // the same handle; on the second it equals 1 and the loop breaks with that error.
                if (-27 == ret || -29 == ret || -3 == ret) {
                    // one more receive attempt
                    if (1 != proc_timeout++) {
                        continue;
                    }
                } else if (-36 == ret) {
                    // On -36 the handle is closed and reset, so the loop sends again and skips
                    // servers already marked 1; if none are left it breaks and returns -36.
                    NDT_API.NDT_PPCS_CloseHandle(_handle);
                    System.out.println("WiPN_QueryAll: NDT_PPCS_CloseHandle(" + _handle + ")! retry to send ...");
                    _handle = -1;
                    continue;
                }
                break;
            }


        } finally {
            // The lock is released in finally, so an exception from the native calls cannot leave
            // it held.
            mutex_SendTo.unlock();

            System.out.println("WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }

        // Only a handle still open is closed here; the -36 path has already closed its own and set
        // it to -1.
        if (_handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(_handle);
            System.out.println("WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + _handle + ") done!");
        }

        return ret;
    }

    /**
     * Sends "DID=..&CH=..&AG=..&APP=..&INFO=<DPS_token>&ACT=<action>&" to the servers in
     * gSubsString and returns -1 when the reply lacks "OK", otherwise the send result.
     */
    public int Subscribe(String _Action) {
        String DDID = curDid;
        String _CH, _AG;
        String _QueryCmd;

        byte[] ResultBuf;

        int i, ret;
        int[] bufSize;


        _CH = "" + gEventCH;
        _AG = AG_Name;

        _QueryCmd = "DID=" + DDID + "&" + "CH=" + _CH + "&" + "AG=" + _AG + "&" + "APP=" + gAPP_Name + "&" + "INFO=" + DPS_token + "&" + "ACT=" + _Action + "&";

        _Action.equals("Subscribe");

        // 128 bytes hold the server's short answer; bufSize is reset before each attempt because a
        // receive overwrites it.
        ResultBuf = new byte[128];

        ret = -1;
        bufSize = new int[1];

        int maxSendCnt = 3;

        // At most 3 attempts; only -36 or -3 leads to another attempt, and any other negative code
        // returns at once.
        for (i = 0; i < maxSendCnt; i++) {
            bufSize[0] = ResultBuf.length;

            ret = WiPN_API_Send(gSubsString, _QueryCmd, ResultBuf, bufSize, null, null, null);

            // Any non-negative result ends the loop. A reply without "OK" is a refusal and
            // returns -1.
            if (ret >= 0) {
                String _ResultString = getAvailableString(ResultBuf);
                System.out.println("WiPN " + _Action + ": DID:" + DDID + ", CH:" + _CH + ", " + _ResultString);

                if (_ResultString.contains("OK")) {
                    PushLog.e("dev", DDID + ", CH:" + _CH + ", " + _Action + " OK");
                } else {
                    PushLog.e("dev", DDID + ", CH:" + _CH + ", " + _Action + " failed:" + _ResultString);
                    ret = -1;
                }
                break;
            } else {
                System.out.println(DDID + ", CH:" + _CH + " " + _Action + " failed:" + ret);
            }

            if ((-36 == ret) || (-3 == ret)) {
                continue;
            } else {
                break;
            }
        }

        return ret;
    }


    /**
     * Parses ServerDIDString, sends Cmd plus a fresh UTCT stamp to the listed servers in order
     * from index 0 until one accepts, waits up to 6 s for one reply into ResultBuf, and returns
     * the last result.
     */
    public int WiPN_API_Send(String ServerDIDString, String Cmd, byte[] ResultBuf, int[] bufSize, String Reserved, String NDTByServerString, String NDTByAES128Key) {
        int _idx, i, ret, _handle;
        int _ServerCount;
        String[] _ds_did;
        int[] _size;
        byte[] _szSendBuf;
        byte[] _szRecvBuf;

        ret = -1;

        if ((ServerDIDString == null) || (ServerDIDString.length() == 0)) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((Cmd == null) || (Cmd.length() == 0)) {
            System.out.println("WiPN_API_Send: " + "Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((ResultBuf == null) || (bufSize[0] == 0)) {
            System.out.println("WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((NDTByServerString != null) && (48 > NDTByServerString.length())) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((NDTByAES128Key != null) && (16 != NDTByAES128Key.length())) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if ((NDTByServerString != null) && (NDTByAES128Key == null)) {
            System.out.println("WiPN_API_Send: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // With "2,SN_A,SN_B" there is no "=", so _countStart is 0, the count is "2" and the DIDs
        // are SN_A and SN_B; a "Subs=" prefix would be skipped via the "=".
        _idx = ServerDIDString.indexOf(",");
        int _countStart = ServerDIDString.indexOf("=") + 1;

        if ((_idx < 0) || (_countStart > _idx)) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        try {
            _ServerCount = Integer.valueOf(ServerDIDString.substring(_countStart, _idx).trim());
        } catch (NumberFormatException e) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        _ds_did = ServerDIDString.substring(_idx + 1).split(",");

        // A count above the number of DIDs is rejected; DIDs beyond the count are never tried.
        if ((_ServerCount < 0) || (_ServerCount > _ds_did.length)) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        _handle = -1;

        // Same state scheme as in WiPN_QueryAll, indexed directly by server position.
        byte[] _send_cmd_state = new byte[_ServerCount + 1];
        Arrays.fill(_send_cmd_state, (byte) 0);
        _send_cmd_state[_ServerCount] = 1;

        mutex_SendTo.lock();

        try {
            System.out.println("WiPN_API_Send: " + "get the mutex_SendTo lock!");

            short proc_timeout = 0;

            // After a send succeeds _handle is non-negative, so the continue on a failed receive
            // re-tests this condition and ends the loop; receive retries only come from
            // Subscribe's loop.
            while (_handle < 0) {
                for (i = 0; i < _ServerCount; i++) {
                    if (1 == _send_cmd_state[i]) {
                        continue;
                    }

                    // The command is rebuilt on every send, so each attempt carries the current
                    // NDT timestamp.
                    String _Cmd = Cmd + "UTCT=0x" + Long.toHexString(time_NDT(null)) + "&";
                    System.out.println("WiPN_API_Send: " + _Cmd);

                    int len = _Cmd.length();
                    _szSendBuf = new byte[(len * 2) + 3];
                    Arrays.fill(_szSendBuf, (byte) 0);

                    if ((gWiPN_Key == null) || (gWiPN_Key.length() == 0)) {
                        _szSendBuf = _Cmd.getBytes();
                    } else {
                        System.out.println("WiPN_API_Send: " + "WiPN_Key is set");

                        if (16 != gWiPN_Key.length()) {
                            System.out.println("WiPN_API_Send: " + "Invalid WiPN Key!!");
                            // Returning inside try still runs the finally block, which releases
                            // mutex_SendTo.
                            return WiPN_ERROR_InvalidParameter;
                        }

                        iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), _Cmd.getBytes(), _szSendBuf, _szSendBuf.length);

                        len = getValidLength(_szSendBuf);
                    }

                    System.out.println("WiPN_API_Send: send cmd to SN[" + i + "]=" + _ds_did[i] + ", cmdSize=" + len + ", NDT_PPCS_SendTo ...");

                    if (null == NDTByServerString)
                        ret = NDT_API.NDT_PPCS_SendTo(_ds_did[i], _szSendBuf, len, SendToMode);
                    else
                        ret = NDT_API.NDT_PPCS_SendToByServer(_ds_did[i], _szSendBuf, len, SendToMode, NDTByServerString, NDTByAES128Key);

                    if (ret >= 0) {
                        _send_cmd_state[i] = 1;
                        _handle = ret;
                        break;
                    }

                    System.out.println("WiPN_API_Send: send cmd to SN[" + i + "]=" + _ds_did[i] + " failed: ret=" + ret);

                    if (-1 == _send_cmd_state[i]) {
                        _send_cmd_state[i] = 1;
                    } else if (-23 == ret) {
                        // On -23 the same server is sent to again up to 5 more times; i-- cancels
                        // the loop increment.
                        if (5 > proc_timeout++) {
                            i--;
                            continue;
                        }
                        _send_cmd_state[i] = 1;
                        proc_timeout = 0;
                    } else if (-27 == ret) {
                        // On -27 the server is marked -1 and retried once; a second failure of any
                        // kind marks it finished.
                        _send_cmd_state[i] = -1;
                        proc_timeout = 0;
                        i--;
                        continue;
                    }
                }

                // no server accepted the command
                if (_handle < 0) {
                    break;
                }

                // get result
                int timeout = 6000;
                // Scratch buffer for the encoded reply; unused on the plain path, which receives
                // into ResultBuf.
                _szRecvBuf = new byte[1280];
                Arrays.fill(_szRecvBuf, (byte) 0);
                _size = new int[1];
                _size[0] = _szRecvBuf.length;

                System.out.println("WiPN_API_Send: send cmd to SN[" + i + "]=" + _ds_did[i] + " success! Handle=" + _handle + ", NDT_PPCS_RecvFrom set Timeout:" + timeout + " ms ...");

                if ((gWiPN_Key == null) || (gWiPN_Key.length() == 0)) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(_handle, ResultBuf, bufSize, timeout);
                } else {
                    ret = NDT_API.NDT_PPCS_RecvFrom(_handle, _szRecvBuf, _size, timeout);
                }

                if (ret < 0) {
                    System.out.println("WiPN_API_Send: NDT_PPCS_RecvFrom: SN[" + i + "]=" + _ds_did[i] + ", ret=" + ret);
                    continue;
                }
                // Succ
                if ((gWiPN_Key != null) && (gWiPN_Key.length() != 0)) {
                    iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), _szRecvBuf, ResultBuf, bufSize[0]);

                    // bufSize[0] becomes the decoded length up to the first zero byte.
                    bufSize[0] = getValidLength(ResultBuf);
                }

                System.out.println("WiPN_API_Send: From Server" + "(Handle=" + _handle + ",SN[" + i + "]=" + _ds_did[i] + ",Size=" + bufSize[0] + "):" + getAvailableString(ResultBuf));
                break;
            }
        } finally {
            mutex_SendTo.unlock();

            System.out.println("WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        // Closed after unlocking; any non-negative handle reached here belongs to the server that
        // accepted the command.
        if (_handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(_handle);
            System.out.println("WiPN_API_Send: " + "NDT_PPCS_CloseHandle(" + _handle + ") done!");
        }

        return ret;
    }


    /**
     * Runs NDT network detection with a 3000 ms timeout, logs the LAN and WAN address and port,
     * and reports the server hello ack through Buff[0].
     */
    public void NetworkDetect(int[] Buff) {
        String MyLanIP_Valid, MyWanIP_Valid;
        st_NDT_NetInfo NetInfo;
        NetInfo = new st_NDT_NetInfo();
        System.out.println("------------------ NDT_NetInfo:-------------------");
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);
        MyLanIP_Valid = NetInfo.getLanIP();
        System.out.println("My Lan IP:" + MyLanIP_Valid + ",Port=" + NetInfo.getLanPort());
        MyWanIP_Valid = NetInfo.getWanIP();
        System.out.println("My Wan IP:" + MyWanIP_Valid + ",Port=" + NetInfo.getWanPort());
        System.out.println("Server Hello Ack: " + ((1 == NetInfo.bServerHelloAck) ? "Yes" : "No"));
        Buff[0] = NetInfo.bServerHelloAck;
        if (NetInfo.bServerHelloAck == 0) {
            System.out.println("*** Warning!! CS didn't response!!");
        }
        System.out.println("--------------------------------------------------");
    }


    // 获取订阅服务任务服务器
    public void getSubsString(String ResultString) {
        // Takes the text between "Subs=" and the next "&": "...&Subs=2,A,B&X=1" gives "2,A,B". If
        // no "&" follows, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        if ((ResultString == null) || (ResultString.length() == 0)) {
            System.out.println("in " + "getSubsString: " + "Invalid QSResultString parameter!!");
            return;
        }
        String _SubsString = ResultString.substring(ResultString.indexOf("Subs="));
        gSubsString = _SubsString.substring(_SubsString.indexOf("Subs=") + 5, _SubsString.indexOf("&"));
        System.out.println("SubscribeServerString=" + gSubsString);
    }

    // 从 API 版本字符串中读取 UTC 时间戳
    public static long time_NDT(long[] curTime) {
        long ullCurTime;

        String _APIVersion = NDT_API.NDT_PPCS_GetAPIVersion(null);

        // Skips 7 characters from the start of "UTCT", the same "UTCT=0x" form the senders write,
        // and parses the next 8 hex digits, e.g. "0000ABCD" gives 43981.
        int _Start = _APIVersion.indexOf("UTCT") + 7;
        String _szUTCTime = _APIVersion.substring(_Start, _Start + 8);
        ullCurTime = Long.parseLong(_szUTCTime, 16);
        // curTime is an optional out-parameter; its first element receives the same value that is
        // returned.
        if (null != curTime) {
            curTime[0] = ullCurTime;
        }

        return ullCurTime;
    }

    // 第一个 0 字节之前的有效长度
    public static int getValidLength(byte buf[]) {
        // Returns the index of the first zero byte, the full length when there is none, and 0 for
        // null or empty input: {0x41, 0x42, 0, 0x43} gives 2.
        int len = 0;

        if ((buf == null) || (buf.length == 0)) {
            return 0;
        }

        len = buf.length;
        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == 0) {
                len = i;
                break;
            }
        }

        return len;
    }

    // 获取有效头字符串
    public static String getAvailableString(byte buf[]) {
        int index = buf.length;

        // Decodes the bytes before the first zero as UTF-8. With no zero byte, the whole buffer is
        // decoded.
        for (int i = 0, cound = buf.length; i < cound; i++) {
            if (buf[i] == 0) {
                index = i;
                break;
            }
        }

        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch does not
            // run for this name.
            return new String(buf, 0, index, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
