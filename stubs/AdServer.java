/*
 * Stand-in for the ad server (the real ad service is not rebuilt). Run it in its own JVM:
 *   java stubs/AdServer.java PORT KEYSTORE PASSWORD APK RECORD
 * It serves HTTPS on 127.0.0.1:PORT with the PKCS12 KEYSTORE, and appends every request it gets,
 * "METHOD URI", to the file RECORD, so that a run can see what the SDK reported.
 *
 * GET /gma?slotid=S&adcount=N answers, from the slot table below:
 *   {"code": 0, "message": "ok", "slot_type": T, "settings": {...},
 *    "ping_delay": 1, "ping_urls": ["<base>/ping?slot=S"],
 *    "networks": [{"code": "LORRILIO", "report_url": "<base>/report?slot=S&network=LORRILIO&event=_EVENT_",
 *                  "config": {"ads": [AD, ...N of them]}}]}
 * where AD is
 *   {"type", "title", "click_action" (1 landing page, 2 download), "click_url", "action_url" (holds _PBACT_),
 *    "deeplink_url", "video_url", "landing_page_url", "reward_type", "reward_amount",
 *    "fill_urls", "play_urls", "impression_urls", "click_urls", "deeplink_clicks",
 *    "download_urls", "downloaded_urls", "installed_urls"}
 * (a key that a slot's ads have no use for is left out). An unknown slot id gives
 *   {"code": 1001, "message": "unknown slot id: S"}.
 * The ads' URLs point back at this server: /track, /report, /ping and /landing answer "ok",
 * /video/*.mp4 a video as video/mp4, /apk/game.apk the APK file given as APK (both named by a
 * Content-Disposition header); any other path 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    /** A slot: its type, its settings and what kind of ads it serves. */
    record Slot(int type, String settings, String kind) {
    }

    static final Map<String, Slot> SLOTS = Map.ofEntries(
            Map.entry("splash-1", new Slot(3, "{\"splash_time\":3,\"splash_imp_delay\":1,\"act_events\":[\"bclose\"]}", "landing")),
            Map.entry("splash-fallback", new Slot(3, "{\"splash_time\":3,\"splash_imp_delay\":1}", "fallback")),
            Map.entry("splash-nosettings", new Slot(3, "null", "landing")),
            Map.entry("banner-1", new Slot(1, "{}", "landing")),
            Map.entry("inter-1", new Slot(2, "{\"width\":320,\"height\":480,\"act_events\":[\"bclose\"]}", "landing")),
            Map.entry("inter-nosettings", new Slot(2, "null", "landing")),
            Map.entry("inter-nowidth", new Slot(2, "{\"width\":0,\"height\":480}", "landing")),
            Map.entry("native-1", new Slot(10, "{}", "landing")),
            Map.entry("native-deeplink", new Slot(10, "{}", "deeplink")),
            Map.entry("native-download", new Slot(10, "{}", "download")),
            Map.entry("native-apk404", new Slot(10, "{}", "apk404")),
            Map.entry("video-1", new Slot(4, "{\"isShowClose\":true,\"isVoiceOn\":false}", "video")),
            Map.entry("video-nolp", new Slot(4, "{\"isShowClose\":true}", "video-nolp")),
            Map.entry("video-404", new Slot(4, "{}", "video404")),
            Map.entry("video-second", new Slot(4, "{}", "video-second")));

    static Path apk;
    static Path record;

    public static void main(String[] args) throws Exception {

        int port = Integer.parseInt(args[0]);
        char[] password = args[2].toCharArray();
        apk = Path.of(args[3]);
        record = Path.of(args[4]);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("ad server stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {

        String uri = exchange.getRequestURI().toString();
        synchronized (AdServer.class) {
            try (FileWriter out = new FileWriter(record.toFile(), true)) {
                out.write(exchange.getRequestMethod() + " " + uri + "\n");
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/video/") || path.startsWith("/apk/")) {
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host").replaceAll(":443$", "");
        try {
            if (path.equals("/gma")) {
                send(exchange, 200, "application/json", adResponse(base, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/video/") && !path.contains("missing")) {
                send(exchange, 200, "video/mp4", video());
            } else if (path.equals("/apk/game.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
            } else if (List.of("/track", "/report", "/ping", "/landing").contains(path)) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String adResponse(String base, Map<String, String> query) {

        String slotId = query.getOrDefault("slotid", "");
        Slot slot = SLOTS.get(slotId);
        if (slot == null) {
            return "{\"code\":1001,\"message\":" + quote("unknown slot id: " + slotId) + "}";
        }
        int count = Math.max(1, Math.min(10, Integer.parseInt(query.getOrDefault("adcount", "1"))));
        List<String> ads = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            ads.add(ad(base, slotId, n, slot.kind()));
        }
        String network = network(base, slotId, "LORRILIO", ads);
        if (slot.kind().equals("fallback")) {
            // a network that the SDK has no renderer for comes first
            network = network(base, slotId, "OTHERNET", List.of()) + "," + network;
        } else if (slot.kind().equals("video-second")) {
            // this SDK's own network comes first without an ad
            network = network(base, slotId, "LORRILIO", List.of()) + "," + network;
        }
        return "{\"code\":0,\"message\":\"ok\",\"slot_type\":" + slot.type() + ",\"settings\":" + slot.settings()
                + ",\"ping_delay\":1,\"ping_urls\":[" + quote(base + "/ping?slot=" + slotId) + "]"
                + ",\"networks\":[" + network + "]}";
    }

    static String network(String base, String slotId, String code, List<String> ads) {

        return "{\"code\":" + quote(code)
                + ",\"report_url\":" + quote(base + "/report?slot=" + slotId + "&network=" + code + "&event=_EVENT_")
                + ",\"config\":{\"ads\":[" + String.join(",", ads) + "]}}";
    }

    static String ad(String base, String slotId, int n, String kind) {

        String track = base + "/track?slot=" + slotId + "&ad=" + n;
        String tap = "&mx=_PBMX_&my=_PBMY_&cx=_PBCX_&cy=_PBCY_&dt=_PBDT_";
        Map<String, String> ad = new HashMap<>();
        ad.put("type", quote(kind.startsWith("video") ? "video" : "html"));
        ad.put("title", quote("Lorrilio ad " + n + " of " + slotId));
        ad.put("action_url", quote(track + "&act=_PBACT_"));
        ad.put("fill_urls", urls(track + "&ev=fill"));
        ad.put("play_urls", urls(track + "&ev=play"));
        ad.put("impression_urls", urls(track + "&ev=imp"));
        ad.put("click_urls", urls(track + "&ev=click" + tap));
        ad.put("click_action", "1");
        ad.put("click_url", quote(base + "/landing?slot=" + slotId + "&ad=" + n + tap));
        switch (kind) {
            case "deeplink" -> {
                ad.put("deeplink_url", quote("lorrilio-game://open?ad=" + n));
                ad.put("deeplink_clicks", urls(track + "&ev=deeplink" + tap));
            }
            case "download", "apk404" -> {
                ad.put("click_action", "2");
                ad.put("click_url", quote(base + (kind.equals("download") ? "/apk/game.apk" : "/apk/missing.apk")));
                ad.put("download_urls", urls(track + "&ev=download"));
                ad.put("downloaded_urls", urls(track + "&ev=downloaded"));
                ad.put("installed_urls", urls(track + "&ev=installed"));
            }
            case "video", "video-nolp", "video404", "video-second" -> {
                ad.put("video_url", quote(base + "/video/" + (kind.equals("video404") ? "missing" : slotId) + ".mp4"));
                ad.put("reward_type", quote("coins"));
                ad.put("reward_amount", "10");
                if (kind.equals("video")) {
                    ad.put("landing_page_url", quote(base + "/landing?slot=" + slotId + "&ad=" + n + "&from=video"));
                }
            }
            default -> {
            }
        }
        List<String> fields = new ArrayList<>();
        ad.forEach((key, value) -> fields.add(quote(key) + ":" + value));
        return "{" + String.join(",", fields) + "}";
    }

    static String urls(String url) {

        return "[" + quote(url) + "]";
    }

    static String quote(String text) {

        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The start of an MP4 file (its ftyp box) and a little data. */
    static byte[] video() {

        byte[] bytes = new byte[4096];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        return bytes;
    }

    static Map<String, String> parseQuery(String query) {

        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
