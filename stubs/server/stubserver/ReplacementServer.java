/*
 * Replacement server: a test stand-in for every server the app names (platform API, dynamic menus, region
 * blacklist, images/icons/static maps, geocoders, usage tracing, and the groups in defaultHandlers: community,
 * sync, routing, GPX/PDF downloads, tiles, Twitter; one handler class per group). Not part of the app.
 *
 * One JDK com.sun.net.httpserver HTTPS server on 127.0.0.1:443 (plain HTTP on :80 as well when it can bind)
 * answers all hosts; handlers tell them apart by the Host header. It works on the seed data in stubs/server/seed.
 * The app reaches it through settings only (surefire's argLine in pom.xml):
 *   -Djdk.net.hosts.file=stubs/server/tls/hosts            every host the app names -> 127.0.0.1
 *   -Djavax.net.ssl.trustStore=stubs/server/tls/truststore.p12 (password changeit) trusts its certificate
 *   -Drobolectric.conscryptMode=OFF                          the JDK's own TLS for client and server
 * The certificate (stubs/server/tls/server.pem, also res/raw/oa) is self-signed with every such host as a SAN.
 *
 * Use: ReplacementServer.start() (idempotent) before the app makes requests; stop() ends it; main() runs it alone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ReplacementServer {

    public static final int HTTPS_PORT = Integer.getInteger("replacement.server.port", 443);
    public static final int HTTP_PORT = Integer.getInteger("replacement.server.httpPort", 80);
    static final String PING_PATH = "/__replacement-server/ping";
    private static final String STORE_PASSWORD = "changeit";

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();
    private static Seed seed;
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService executor;
    private static boolean running;

    private ReplacementServer() {
    }

    /** The handler groups, tried in this order. Add a group here (one handler class per group). */
    private static void defaultHandlers(List<Handler> list) {
        list.add(new PingHandler());
        list.add(new SyncHandler());             // community sync: baskets, own tours/comments/conditions (before the platform: user-made oois)
        list.add(new PlatformApiHandler());      // https://<api host>/api/<pid>/... and /api/project/<pid>/...
        list.add(new PlatformDataHandler());     // /api/category/tree, /api/platform/data, /api/region, /api/geocode
        list.add(new MobileAppsHandler());       // dynamic menus, region blacklist
        list.add(new ImageHandler());            // images, icons, static maps
        list.add(new GeocoderHandler());         // Nominatim and Google geocoding shapes
        list.add(new TracingHandler());          // usage tracing (stored, queryable)
        list.add(new CommunityHandler());        // community accounts, profiles, comments, conditions (/api/community, /api/user, /api/condition)
        list.add(new TwitterHandler());          // api.twitter.com OAuth 1.0a and statuses for twitter4j
        list.add(new RoutingHandler());          // directions.example: getroute, r/osrm, ski, crossings
        list.add(new DownloadHandler());         // GPX and PDF downloads of tours, the terms page
        list.add(new TileHandler());             // map tiles per layer, tile coverage lists
        list.add(new MediaHandler());            // audio and video guide files (www.hikingportal.example/media)
        list.add(new RssHandler());              // the news feed (www.hikingportal.example/rss), public pages, www.emsland.com
    }

    /** Starts the server unless it runs already (in this process, or another process of ours holds the port). */
    public static synchronized void start() {
        if (running) {
            return;
        }
        seed();
        if (HANDLERS.isEmpty()) {
            defaultHandlers(HANDLERS);
        }
        // The JDK's dispatcher thread takes the daemon flag of the thread that starts it: starting from a
        // daemon thread lets the JVM end while the server runs.
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                bind();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "replacement-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof BindException && pingOther()) {
            // Another test run on this machine serves the same seed on the port: use it.
            running = true;
            System.err.println("ReplacementServer: port " + HTTPS_PORT + " is held by another replacement server; using it");
            return;
        }
        if (failure[0] != null) {
            throw new IllegalStateException("ReplacementServer could not start on 127.0.0.1:" + HTTPS_PORT, failure[0]);
        }
        running = true;
    }

    private static void bind() throws Exception {
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        executor = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
        s.setHttpsConfigurator(new HttpsConfigurator(warmedUpServerContext()));
        s.createContext("/", ReplacementServer::dispatch);
        s.setExecutor(executor);
        s.start();
        https = s;
        try {
            HttpServer p = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 64);
            p.createContext("/", ReplacementServer::dispatch);
            p.setExecutor(executor);
            p.start();
            http = p;
        } catch (IOException e) {
            // Plain HTTP is only for the few http:// URLs; the port may be taken.
            http = null;
        }
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        running = false;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    /** Adds a handler group in front of the default ones (for groups written elsewhere, e.g. in a test). */
    public static void addHandler(Handler handler) {
        synchronized (ReplacementServer.class) {
            if (HANDLERS.isEmpty()) {
                defaultHandlers(HANDLERS);
            }
        }
        HANDLERS.add(1, handler);
    }

    /** The seed data, loaded once from stubs/server/seed. */
    public static synchronized Seed seed() {
        if (seed == null) {
            seed = Seed.load(new File(baseDir(), "seed"));
        }
        return seed;
    }

    /** stubs/server: -Dreplacement.server.dir, else found from the working directory upwards. */
    public static File baseDir() {
        String configured = System.getProperty("replacement.server.dir");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server");
            if (new File(candidate, "seed").isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server not found from " + System.getProperty("user.dir"));
    }

    private static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(baseDir(), "tls/server.p12"))) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * The server's TLS context, made while a Conscrypt provider (Robolectric installs one unless
     * -Drobolectric.conscryptMode=OFF) is set aside: the JDK's TLS classes set up their EC groups once per JVM and
     * fail with Conscrypt's EC parameters. The default client context is made in the same window.
     */
    private static SSLContext warmedUpServerContext() throws Exception {
        Provider[] providers = Security.getProviders();
        int position = 0;
        Provider conscrypt = null;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                conscrypt = providers[i];
                position = i + 1;
            }
        }
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            SSLContext ctx = serverContext();
            ctx.createSSLEngine();
            SSLContext.getDefault().createSSLEngine();
            return ctx;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
    }

    /** True when a replacement server answers the ping on the port (checked with our own trust store). */
    private static boolean pingOther() {
        try {
            KeyStore ts = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(baseDir(), "tls/truststore.p12"))) {
                ts.load(in, STORE_PASSWORD.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + HTTPS_PORT + PING_PATH).openConnection();
            c.setSSLSocketFactory(ctx.getSocketFactory());
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    private static void dispatch(HttpExchange exchange) {
        Call call = new Call(exchange);
        try {
            for (Handler h : HANDLERS) {
                if (h.handle(call)) {
                    if (!call.answered()) {
                        call.error(500, "handler gave no answer");
                    }
                    return;
                }
            }
            call.error(404, "not found: " + call.host() + call.path());
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            System.err.println("ReplacementServer: " + call.method() + " " + call.host() + call.path() + " failed: " + sw);
            if (!call.answered()) {
                try {
                    call.error(500, "server error: " + t);
                } catch (IOException ignored) {
                    exchange.close();
                }
            }
        }
    }

    /** Runs the server alone until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server on https://127.0.0.1:" + HTTPS_PORT + " (hosts: " + new File(baseDir(), "tls/hosts") + ")");
        Thread.currentThread().join();
    }

    /** Answers the ping another process sends before it reuses this server. */
    private static final class PingHandler implements Handler {
        @Override
        public boolean handle(Call call) throws IOException {
            if (!call.path().equals(PING_PATH)) {
                return false;
            }
            call.text(200, "text/plain; charset=utf-8", "replacement server");
            return true;
        }
    }
}
