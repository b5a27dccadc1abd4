// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * An HTTP server on 127.0.0.1 that answers the app's API routes from an in-memory store seeded by
 * seed.json. Each module of routes is a Routes class registered in registerModules(). In tests:
 * StubServer.start(0), then ApiClient.changeApiBaseUrl(server.baseUrl()). Standalone: main([port])
 * prints the base URL.
 */
public class StubServer {
    private final HttpServer http;
    private final String baseUrl;
    private final Store store;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> patterns = new LinkedHashMap<>();
    private final boolean log = System.getProperty("stubserver.log") != null;
    private int uploads;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(seedText().replace("{base}", baseUrl).replace("{today}", LocalDate.now().toString()));
        store.putFile("logo.png", logoPng());
        route("GET", "files/{name}", this::serveFile);
        registerModules();
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** One line per module of routes. */
    private void registerModules() {
        new AccountRoutes().register(this);
        new HrRoutes().register(this);
        new DocumentRoutes().register(this);
        new ClientRoutes().register(this);
        new HomeRoutes().register(this);
        new NotesRoutes().register(this);
        new PurchaseRoutes().register(this);
        new TaskRoutes().register(this);
        new SubcontractRoutes().register(this);
        new BillRoutes().register(this);
        new TransactionRoutes().register(this);
        new DropdownRoutes().register(this);
        new LabourRoutes().register(this);
        new ToolRoutes().register(this);
        new StockRoutes().register(this);
        new ExpenseRoutes().register(this);
    }

    /** Starts a server with a fresh store; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.setProperty("stubserver.log", "1");
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler; the path has no leading slash and may end with "{x}" segments. */
    public void route(String method, String path, Handler h) {
        (path.contains("{") ? patterns : exact).put(method + " " + path, h);
    }

    /** The URL at which a stored file is served. */
    public String fileUrl(String name) {
        return baseUrl + "files/" + name;
    }

    /** Stores an upload sent as Base64 and returns its URL; "" when nothing was sent. */
    public String saveUpload(String base64, String suffix) {
        if (base64 == null || base64.trim().isEmpty()) {
            return "";
        }
        String name = "upload-" + (++uploads) + "." + suffix;
        store.putFile(name, Base64.getMimeDecoder().decode(base64));
        return fileUrl(name);
    }

    private Reply serveFile(Req req) {
        String name = req.pathParams.get("name");
        byte[] data = store.file(name);
        if (data == null) {
            return Reply.error(404, "File not found " + name);
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return Reply.bytes(type, data);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            Handler h = match(method, path, params);
            reply = h == null
                    ? Reply.error(404, "Unknown route " + method + " " + path)
                    : h.handle(new Req(this, method, path, params, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        if (log) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + reply.code);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Handler match(String method, String path, Map<String, String> params) {
        Handler h = exact.get(method + " " + path);
        if (h != null) {
            return h;
        }
        String[] segs = path.split("/");
        for (Map.Entry<String, Handler> e : patterns.entrySet()) {
            String[] pat = e.getKey().substring(method.length() + 1).split("/");
            if (!e.getKey().startsWith(method + " ") || pat.length != segs.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < pat.length && same; i++) {
                if (pat[i].startsWith("{") && pat[i].endsWith("}")) {
                    found.put(pat[i].substring(1, pat[i].length() - 1), segs[i]);
                } else {
                    same = pat[i].equals(segs[i]);
                }
            }
            if (same) {
                params.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    /** seed.json from the class path (tests), else from stubs/server/seed.json (standalone). */
    private static String seedText() throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return Files.readString(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
    }

    /** The seeded company logo: a small drawn PNG. */
    private static byte[] logoPng() throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF5A623));
        g.fillRect(0, 0, 48, 48);
        g.setColor(new Color(0x34495E));
        g.fillPolygon(new int[]{6, 24, 42}, new int[]{24, 8, 24}, 3);
        g.fillRect(12, 24, 24, 18);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
