/*
 * Keeps one WebSocket connection to the message server, logs in under an alias, sends receipts,
 * and hands Text bodies to listeners once each. connect builds a client whose callbacks drive the
 * rest: onOpen starts a 10-second ping cycle, any inbound ping, pong or message resets it, and a
 * third silent check logs out, closes the socket and schedules a reconnect. Reconnects run 5
 * seconds after scheduling and first shut a lingering socket. setAlias needs an open socket;
 * server login replies reach the stored AliasCallback, and the same account logging in from a
 * phone stops reconnection.
 */
package com.jalvivik.aframework.vendor.msg;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import org.java_websocket.WebSocket;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class WebSocketClientManager {
    private static WebSocketClientManager ourInstance = new WebSocketClientManager();

    /**
     * Copy-on-write, so onMessage can iterate while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private List<OnMessageListener> listeners = new CopyOnWriteArrayList<OnMessageListener>();
    public OnReLoginListenner reLoginListenner = null;
    /**
     * Login template: setAlias fills its sender and body; logout messages are copies of it, and
     * feedBack and the relogin check read its sender.
     */
    private Message loginMsg = null;
    private AliasCallback aliasCallback = null;
    /**
     * Stays false until the server confirms a login. Afterwards each ClientConnect message
     * triggers an automatic re-login that asks for offline messages, and loginOut turns it off
     * again.
     */
    private boolean isNeedSendCacheMessage = false;

    private String url = "";
    /**
     * Cleared when the server reports the same account logging in from a phone, which makes
     * runReconnect do nothing; connect sets it back.
     */
    private volatile boolean canReconnect = true;
    /**
     * errorFlag and closeFlag record whether onError or onClose came first, so a failure reported
     * through both triggers one reconnect; connect resets them.
     */
    private volatile boolean errorFlag = false;
    private volatile boolean closeFlag = false;
    /**
     * Counts close attempts made by reconnectRunnable while the old socket is not yet CLOSED.
     */
    private volatile int closeTimes = 0;

    /**
     * Created with the singleton during class initialisation, so both handlers post to the Looper
     * of the thread that first loads this class, and that thread must have one.
     */
    private Handler handler = new Handler();
    /**
     * Scheduled by runReconnect. A missing or CLOSED client is replaced by a fresh connect to the
     * last url; any other state first needs the old socket shut.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("WebSocketClientManager", "进入重连方法");
            if (client == null) {
                connect(url);
            } else {
                if (client.getReadyState() == WebSocket.READYSTATE.CLOSED) {
                    Log.e("WebSocketClientManager", "连接已断开进行重连");
                    client = null;
                    connect(url);
                } else {
                    // 如果已连接则需要将其断开
                    // 多次尝试该操作，如果无法断开，则直接置空
                    closeTimes++;
                    Log.e("WebSocketClientManager", "连接未断开，当前连接状态为" + client.getReadyState() + "，尝试关闭连接" + closeTimes + "次，500毫秒后重连");
                    // Trace: runs one to three call close and retry after 500 ms; the fourth finds
                    // closeTimes at 4 and drops the socket, so a stuck socket is forced shut about
                    // 1.5 seconds after the first attempt.
                    if (closeTimes > 3) {
                        closeTimes = 0;
                        Log.e("WebSocketClientManager", "无法关闭连接，置空强制重连");
                        // The connection is dropped without a closing handshake because close has
                        // already failed to bring the state to CLOSED after repeated attempts.
                        client.getConnection().closeConnection(CloseFrame.ABNORMAL_CLOSE, "无法关闭连接");
                        client = null;
                        connect(url);
                    } else {
                        client.close();
                        handler.postDelayed(reconnectRunnable, 500);
                    }
                }
            }
        }
    };

    private Handler pinghandler = new Handler();
    /**
     * Ping checks since the last inbound frame; only resetPing and the timeout branch clear it.
     */
    private volatile int pingCount = 0;

    /**
     * Runs while the socket is open and stops rescheduling itself once it is not. Trace with a
     * silent server: at 10 s the count is 1 and a ping goes out, at 20 s it is 2 and another goes
     * out, at 30 s it reaches 3 and the connection is torn down.
     */
    private Runnable pingRunnable = new Runnable() {

        @Override
        public void run() {
            if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
                // 需要定时ping一下，如果ping不通则执行重连操作
                pingCount++;
                Log.e("WebSocketClientManager", "pingCount-----------------------------------------" + pingCount);
                if (pingCount >= 3) {
                    pingCount=0;
                    try {
                        // The logout is a copy, so the stored login message keeps its type and
                        // body. It is sent while the socket is still open, and a failure here must
                        // not stop the close below.
                        Message msg = loginMsg.copy();
                        msg.setMsgBody("");
                        msg.setMsgType(MsgType.ClientLogout.getValue());
                        msg.setFeedBackTime(-1);
                        sendMsg(msg);
                    }  catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Setting both flags first keeps the onClose or onError raised by this close
                    // from scheduling a second reconnect; runReconnect is called directly instead.
                    closeFlag = true;
                    errorFlag = true;
                    client.close();
                    runReconnect();
                } else {
                    // 发送心跳
                    FramedataImpl1 resp = new FramedataImpl1(Framedata.Opcode.PING);
                    // A single complete PING frame with a one-space payload, sent straight through
                    // the connection; the pong that answers it reaches onWebsocketPong and resets
                    // the count.
                    ByteBuffer buffer = ByteBuffer.wrap(" ".getBytes());
                    try {
                        resp.setPayload(buffer);
                    } catch (InvalidDataException e) {
                        e.printStackTrace();
                    }
                    resp.setFin(true);
                    resp.setTransferemasked(false);
                    client.getConnection().sendFrame(resp);
                    runPing();
                }

            }
        }
    };

    private WebSocketClient client = null;

    public WebSocketClientManager() {
        createLoginMsg();
    }

    public static WebSocketClientManager getInstance() {
        return ourInstance;
    }

    /**
     * Removing pending runs first means repeated calls collapse into one reconnect, timed 5
     * seconds from the latest call.
     */
    private void runReconnect() {
        if (canReconnect) {
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 5000);
        }
    }

    /**
     * Same pattern for pings: at most one check is pending, 10 seconds after the latest call.
     */
    private void runPing() {
        pinghandler.removeCallbacks(pingRunnable);
        pinghandler.postDelayed(pingRunnable, 10000);
    }

    // 清理Ping的计数
    private void resetPing() {
        pingCount = 0;
        runPing();
    }

    /**
     * Called from the constructor, so loginMsg is never null afterwards; the alias and body arrive
     * later through setAlias.
     */
    private void createLoginMsg() {
        loginMsg = new Message();
        loginMsg.setMsgType(MsgType.ClientSetTarget.getValue());
        loginMsg.setToAppId("appsrv01");
    }

    /**
     * Messages are dropped without notice unless the socket is OPEN. Each send stamps a new id
     * from MsgIdCreator on the passed object, so resending loginMsg gives it a fresh id.
     */
    public void sendMsg(Message msg) {
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            msg.setMsgId(MsgIdCreator.getInstance().getMsgId());
            client.send(JSON.toJSONString(msg));
        }
    }

    public boolean isCanReconnect() {
        return canReconnect;
    }

    /**
     * Remembers url for later reconnects and replaces the client field. Resetting the flags lets
     * this client's own close or error schedule the next reconnect.
     */
    public void connect(String url) {
        this.url = url;
        Log.e("WebSocketClientManager", "connect-----------------------------------------");
        canReconnect = true;
        errorFlag = false;
        closeFlag = false;
        closeTimes = 0;
        try {
            client = new WebSocketClient(new URI(url), new Draft_17(), null, 0) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.e("WebSocketClientManager", "onOpen-----------------------------------------已经连接到服务器【" + url + "】");
                    runPing();
                }

                @Override
                public void onWebsocketPing(WebSocket conn, Framedata f) {
                    super.onWebsocketPing(conn, f);
                    // Any inbound ping, pong or message shows the link is alive, so each one
                    // resets the count and pushes the next check 10 seconds out.
                    resetPing();
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    super.onWebsocketPong(conn, f);
                    resetPing();
                }

                @Override
                public void onMessage(String message) {
                    resetPing();
                    Message msg = JSON.parseObject(message, Message.class);
                    // Messages sent here set feedBackTime to -1, so they ask for no receipt. Any
                    // value of 0 or more gets a Feedback reply before the duplicate check, so a
                    // repeated Text message is acknowledged again but delivered only once.
                    if (msg.getFeedBackTime() >= 0) {
                        // 需要反馈回执
                        feedBack(msg.getMsgId());
                    }
                    MsgType type = MsgType.valueOf(msg.getMsgType());
                    switch (type) {
                        case Text: {
                            if (!MessageCache.getInstance().contains(msg.getMsgId())) {
                                MessageCache.getInstance().add(msg.getMsgId());
                                JSONObject json = JSONObject.parseObject(msg.getMsgBody());
                                for (OnMessageListener listener : listeners) {
                                    // The body is parsed as JSON, and its integer type field (0
                                    // when absent, per fastjson getIntValue) is passed along with
                                    // the whole object. An exception in one listener is caught so
                                    // the others still run.
                                    try {
                                        listener.onMessageRecived(json.getIntValue("type"), json);
                                    } catch (Exception ex) {
                                        if (BaseSettings.getInstance().isDevModel()) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case ClientConnect:
                            // 连接后重新登录以获取离线消息
                            if (isNeedSendCacheMessage) {
                                // Re-login on ClientConnect happens only after an earlier success
                                // in this session; it reuses the stored alias and asks for offline
                                // messages.
                                AntMsgUtil.setAlias(loginMsg.getFromUser(), isNeedSendCacheMessage);
                            }
                            break;
                        case ClientLoginSuccess:
                            if (aliasCallback != null) {
                                aliasCallback.gotResult(0, loginMsg.getFromUser());
                            }
                            // Set after the callback, so later ClientConnect messages log in
                            // again.
                            isNeedSendCacheMessage = true;
                            break;
                        case ClientLoginFailed:
                            // AntMsgUtil's callback answers this -1 by retrying after 30 seconds.
                            if (aliasCallback != null) {
                                aliasCallback.gotResult(-1, loginMsg.getFromUser());
                            }
                            break;
                        case ClientReLogin:
                            JSONObject json = JSONObject.parseObject(msg.getMsgBody());
                            Log.w(WebSocketClientManager.class.getName(), "客户端重复登录：" + json.toString());
                            String userAccount = json.getString("userAccount");
                            String clientDeviceType = json.getString("clientDeviceType");
                            if (!StringUtil.IsEmptyOrNullString(userAccount) && !StringUtil.IsEmptyOrNullString(clientDeviceType)) {
                                // Only the same account, compared ignoring case, on a phone
                                // platform counts; then reconnection and pings stop, the socket
                                // closes and reLoginListenner is told. Empty fields, other
                                // accounts and PC clients are only logged.
                                if (userAccount.toLowerCase().equals(loginMsg.getFromUser().toLowerCase()) && PlatFormType.isPhonePlatForm(clientDeviceType)) {
                                    canReconnect = false;
                                    pinghandler.removeCallbacks(pingRunnable);
                                    client.close();
                                    if (reLoginListenner != null) {
                                        reLoginListenner.onRelogin();
                                    }
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // After a close, a reconnect follows in 5 seconds unless onError already
                    // scheduled one or canReconnect is false.
                    closeFlag = true;
                    pinghandler.removeCallbacks(pingRunnable);
                    Log.e("WebSocketClientManager", "onClose-----------------------------------------");
                    if (!errorFlag) {
                        runReconnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Mirrors onClose: whichever callback arrives first schedules the reconnect,
                    // and both stop the ping cycle.
                    errorFlag = true;
                    pinghandler.removeCallbacks(pingRunnable);
                    Log.e("WebSocketClientManager", "onError-----------------------------------------" + ex);
                    //发送异常
                    if (!closeFlag) {
                        runReconnect();
                    }
                }

            };
            if (url.startsWith("wss://")) {
                client.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()));
            }
            client.connect();

        } catch (URISyntaxException | NoSuchAlgorithmException e) {
            // A bad URI or unavailable default SSLContext schedules a retry with the same url, so
            // the attempt repeats every 5 seconds while canReconnect stays true.
            Log.e("WebSocketClientManager", "URISyntaxExceptionh Error-----------------------------------------" + e);
            e.printStackTrace();
            closeFlag = true;
            errorFlag = true;
            runReconnect();
        }
    }

    /**
     * The callback and alias are kept so the server's later ClientLoginSuccess or
     * ClientLoginFailed can be reported against them.
     */
    public void setAlias(String alias, boolean isNeedSendCacheMessage, AliasCallback callback) {
        if (client != null && client.getReadyState() == WebSocket.READYSTATE.OPEN) {
            aliasCallback = callback;
            loginMsg.setFromUser(alias);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userAccount", alias);
            jsonObject.put("clientDeviceType", PlatFormType.Android);
            jsonObject.put("clientNetworkType", 1);
            jsonObject.put("sendOfflineMessage", isNeedSendCacheMessage);
            loginMsg.setMsgBody(jsonObject.toJSONString());
            sendMsg(loginMsg);
        } else {
            // Without an open socket the callback gets -1 at once, on the calling thread; through
            // AntMsgUtil that means another try in 30 seconds.
            if (callback != null) {
                callback.gotResult(-1, alias);
            }
        }
    }

    /**
     * Clearing the flag stops the automatic re-login on the next ClientConnect. The socket stays
     * open and reconnection stays enabled; only a logout that asks for no receipt is sent.
     */
    public void loginOut() {
        isNeedSendCacheMessage = false;
        try {
            Message msg = loginMsg.copy();
            msg.setMsgBody("");
            msg.setMsgType(MsgType.ClientLogout.getValue());
            msg.setFeedBackTime(-1);
            sendMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners already present by equals are ignored, so each is called once per message.
     */
    public void addListener(OnMessageListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(OnMessageListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    /**
     * The receipt carries the acknowledged id as its body and the logged-in alias as sender, and
     * asks for no receipt back.
     */
    private void feedBack(String msgId) {
        Message msg = new Message();
        msg.setMsgBody(msgId);
        msg.setFromUser(loginMsg.getFromUser());
        msg.setMsgType(MsgType.Feedback.getValue());
        msg.setFeedBackTime(-1);
        sendMsg(msg);
    }

    /**
     * type is the integer type field of a Text body, and data is the parsed body.
     */
    public interface OnMessageListener {
        void onMessageRecived(int type, JSONObject data);
    }

    public interface OnReLoginListenner {
        void onRelogin();
    }

    /**
     * code is 0 after ClientLoginSuccess, and -1 when the server refuses the login or the socket
     * is not open.
     */
    public interface AliasCallback {
        void gotResult(int code, String alias);
    }

}
