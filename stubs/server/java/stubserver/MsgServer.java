/*
 * Replacement of the driver app's message server for this machine (stubs/server), not the real service: a
 * WebSocket server (org.java-websocket 1.3.0) at ws://host:msgPort/websocket speaking the app's frame protocol
 * (server-api.md §4): 502 on connect, 510 login with the driver oid as alias → 508/509, 500 logout, 530 receipts,
 * 511 when the account logs in on another phone, and the Text (101) pushes, kept until their receipt arrives.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Model.Account;

/** Binds sockets to driver aliases and delivers pushes. */
public final class MsgServer extends WebSocketServer {
    static final int TEXT = 101, LOGOUT = 500, CONNECT = 502, LOGIN_OK = 508, LOGIN_FAILED = 509,
            SET_TARGET = 510, RE_LOGIN = 511, FEEDBACK = 530;

    /** A socket bound to an alias, with the device the account last logged in from when it bound. */
    private static final class Binding {
        final String alias, device;
        /** Keep-alive pings received on this socket. */
        int pings;

        Binding(String alias, String device) {
            this.alias = alias;
            this.device = device;
        }
    }

    private final Store store;
    private final Map<WebSocket, Binding> bound = new HashMap<>();
    /** alias (lower case) → Text messages sent or waiting, until their 530 receipt. */
    private final Map<String, List<JSONObject>> unacked = new HashMap<>();
    /** alias (lower case) → every push body with its time, newest last (the message page shows them). */
    private final Map<String, List<JSONObject>> log = new HashMap<>();
    private long seq;
    /** The library's selector, closed after stop so that its listening socket is really released. */
    private volatile Selector selector;
    private volatile Exception startFailure;

    MsgServer(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
    }

    @Override
    protected boolean onConnect(SelectionKey key) {
        selector = key.selector();
        return super.onConnect(key);
    }

    /** Waits until this server accepts (it binds in its own thread): a probe connection reaches onConnect. */
    void awaitStarted() throws IOException {
        for (int i = 0; selector == null; i++) {
            if (startFailure != null || i == 100) throw new IOException("message server did not start", startFailure);
            try (Socket probe = new Socket("127.0.0.1", getPort())) {
                probe.setSoTimeout(1000);
            } catch (IOException e) {
                // not listening yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }

    /** Stops, and frees the port (1.3.0 leaves its selector, and so the bound socket, open). */
    void shutdown() throws IOException, InterruptedException {
        stop(1000);
        if (selector != null) selector.close();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/websocket")) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.send(frame(CONNECT, null, "", -1).toJSONString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject msg = JSON.parseObject(text);
        Integer type = msg.getInteger("msgType");
        if (type == null) return;
        if (type == SET_TARGET) {
            JSONObject body = JSON.parseObject(msg.getString("msgBody"));
            String alias = body == null ? null : body.getString("userAccount");
            Account account;
            synchronized (store) {
                account = alias == null ? null : store.accountOf(alias);
            }
            if (account == null) {
                conn.send(frame(LOGIN_FAILED, alias, "", -1).toJSONString());
            } else {
                bind(conn, alias, account.lastDevice, body.getBooleanValue("sendOfflineMessage"));
            }
        } else if (type == LOGOUT) {
            synchronized (this) {
                bound.remove(conn);
            }
        } else if (type == FEEDBACK) {
            ack(msg.getString("msgBody"));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            bound.remove(conn);
        }
    }

    /** Counts the client's keep-alive; the library answers it with a pong. */
    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        synchronized (this) {
            Binding b = bound.get(conn);
            if (b != null) b.pings++;
        }
        super.onWebsocketPing(conn, f);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) startFailure = ex;
        System.err.println("message server: " + ex);
    }

    /**
     * Binds the socket; an older socket of the alias is closed, after a 511 when the account has since logged in
     * from another device. Then 508, and the unacknowledged messages when the client asks for offline ones.
     */
    private synchronized void bind(WebSocket conn, String alias, String device, boolean offline) {
        for (Iterator<Map.Entry<WebSocket, Binding>> it = bound.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<WebSocket, Binding> e = it.next();
            if (e.getKey() != conn && e.getValue().alias.equalsIgnoreCase(alias)) {
                it.remove();
                if (device != null && !device.equals(e.getValue().device)) reLogin(e.getKey(), e.getValue().alias);
                e.getKey().close();
            }
        }
        bound.put(conn, new Binding(alias, device));
        conn.send(frame(LOGIN_OK, alias, "", -1).toJSONString());
        if (offline) {
            for (JSONObject m : unacked.getOrDefault(alias.toLowerCase(), new ArrayList<>())) conn.send(m.toJSONString());
        }
    }

    private synchronized void ack(String msgId) {
        for (List<JSONObject> list : unacked.values()) {
            list.removeIf(m -> m.getString("msgId").equals(msgId));
        }
    }

    /** Pushes a Text message (body with an int "type") to the driver; it waits for the driver's next login if away. */
    public synchronized void push(String alias, JSONObject body) {
        JSONObject m = frame(TEXT, alias, body.toJSONString(), 0);
        unacked.computeIfAbsent(alias.toLowerCase(), k -> new ArrayList<>()).add(m);
        JSONObject entry = new JSONObject(body);
        entry.put("time", Store.now());
        log.computeIfAbsent(alias.toLowerCase(), k -> new ArrayList<>()).add(entry);
        for (Map.Entry<WebSocket, Binding> e : bound.entrySet()) {
            if (e.getValue().alias.equalsIgnoreCase(alias) && e.getKey().isOpen()) e.getKey().send(m.toJSONString());
        }
    }

    /** The account logged in on the phone `device`: its sockets bound from other devices get 511 and are closed. */
    public synchronized int kick(Collection<String> aliases, String device) {
        int n = 0;
        for (Iterator<Map.Entry<WebSocket, Binding>> it = bound.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<WebSocket, Binding> e = it.next();
            for (String alias : aliases) {
                if (e.getValue().alias.equalsIgnoreCase(alias) && !device.equals(e.getValue().device)) {
                    it.remove();
                    reLogin(e.getKey(), e.getValue().alias);
                    e.getKey().close();
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private void reLogin(WebSocket conn, String alias) {
        JSONObject body = new JSONObject(true);
        body.put("userAccount", alias);
        body.put("clientDeviceType", "Android");
        conn.send(frame(RE_LOGIN, alias, body.toJSONString(), -1).toJSONString());
    }

    /** The pushes sent to the driver, newest first. */
    public synchronized List<JSONObject> log(String alias) {
        List<JSONObject> list = new ArrayList<>(log.getOrDefault(alias.toLowerCase(), new ArrayList<>()));
        java.util.Collections.reverse(list);
        return list;
    }

    /** The pings received on the alias's bound socket since it bound (0 when it is not bound). */
    public synchronized int pings(String alias) {
        for (Binding b : bound.values()) {
            if (b.alias.equalsIgnoreCase(alias)) return b.pings;
        }
        return 0;
    }

    /** The server drops the alias's connections (as on a restart): they are closed without a 511. */
    public synchronized void drop(String alias) {
        for (Iterator<Map.Entry<WebSocket, Binding>> it = bound.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<WebSocket, Binding> e = it.next();
            if (e.getValue().alias.equalsIgnoreCase(alias)) {
                it.remove();
                e.getKey().close();
            }
        }
    }

    public synchronized boolean isBound(String alias) {
        for (Binding b : bound.values()) {
            if (b.alias.equalsIgnoreCase(alias)) return true;
        }
        return false;
    }

    synchronized void clear() {
        unacked.clear();
        log.clear();
    }

    private synchronized JSONObject frame(int type, String toUser, String body, int feedBackTime) {
        JSONObject m = new JSONObject(true);
        m.put("msgId", "srv-" + System.currentTimeMillis() + "-" + (++seq));
        m.put("msgType", type);
        m.put("fromUser", "appsrv01");
        m.put("toUser", toUser);
        m.put("feedBackTime", feedBackTime);
        m.put("msgBody", body);
        return m;
    }
}
