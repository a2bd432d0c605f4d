/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service. It listens on 127.0.0.1 at the ports src/main/assets/config/baseConfig.properties names (REST at
 * basePort under /baseWebAppName, messages at msgPort under /websocket), starts from stubs/server/seed.json and
 * keeps everything in memory. Run it alone with stubs/server/run.sh, or in-process with StubServer.start().
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/** The running server: its state, its message server and its control requests. */
public final class StubServer {
    public static final Path CONFIG = Paths.get("src/main/assets/config/baseConfig.properties");
    public static final Path SEED = Paths.get("stubs/server/seed.json");

    public final Store store = new Store();
    public final MsgServer msg;
    /** http://domain:port and the context path, e.g. /api. */
    public final String domainUrl, app;
    private final Control control;
    private final HttpServer http;
    private Http handler;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(Properties config, Path seed) throws IOException {
        // rel mode keys carry the suffix of the package's second segment, as in the app's BaseSettings
        String suffix = "rel".equals(config.getProperty("developMode")) ? "_bellevik" : "";
        int port = Integer.parseInt(config.getProperty("basePort" + suffix));
        int msgPort = Integer.parseInt(config.getProperty("msgPort" + suffix));
        app = "/" + config.getProperty("baseWebAppName" + suffix);
        domainUrl = "http://" + config.getProperty("baseDomain" + suffix) + ":" + port;
        store.load(seed, domainUrl, app);
        msg = new MsgServer(store, msgPort);
        control = new Control(store, msg, () -> {
            try {
                store.load(seed, domainUrl, app);
                msg.clear();
                this.handler.cutOff = null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handler = new Http(store, app, new Api(store), control, new Pages(store, msg));
        http.createContext("/", handler);
        http.setExecutor(executor);
    }

    /** Starts with the app's properties file and the seed, both relative to the project directory. */
    public static StubServer start() throws IOException {
        return start(CONFIG, SEED);
    }

    /** Starts both servers; returns once both accept connections. */
    public static StubServer start(Path config, Path seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(config)) {
            properties.load(in);
        }
        StubServer server = new StubServer(properties, seed);
        server.http.start();
        server.msg.start();
        try {
            server.msg.awaitStarted();
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            msg.shutdown();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From now on the app's calls whose path (below the context path, e.g. /heartbeat/heartbeat) matches fail with
     * HTTP 503, which the app takes as a network error, as when the server cannot be reached; null ends it.
     */
    public void cutOff(Predicate<String> paths) {
        handler.cutOff = paths;
    }

    /** A control request, the same as POST /stub/{action} with these form fields. */
    public JSONObject control(String action, Map<String, String> params) {
        synchronized (store) {
            try {
                JSONObject reply = control.handle(action, params);
                if (reply == null) throw new IllegalArgumentException("no control " + action);
                return reply;
            } catch (Http.Fail f) {
                return Http.envelope(f.code, f.getMessage(), f.data);
            }
        }
    }

    /** Arguments: [properties file] [seed file], by default the app's and stubs/server/seed.json. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Paths.get(args[0]) : CONFIG, args.length > 1 ? Paths.get(args[1]) : SEED);
        System.out.println("stub backend  " + server.domainUrl + server.app + "  (controls: " + server.domainUrl + "/stub/...)");
        System.out.println("stub messages ws://127.0.0.1:" + server.msg.getPort() + "/websocket");
    }
}
