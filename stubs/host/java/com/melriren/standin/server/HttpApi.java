// Stand-in for the meeting server's HTTP backend (port 8888): the .jspx endpoints the app calls
// (contacts, domains, messages, SMS and SMS codes, avatars, feedback, log upload, update check, menus)
// and the pictures and pages their answers point to, all computed from the Store of StandInServer.
package com.melriren.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The HTTP endpoints. Parameters come from the query string (the app sends POSTs with an empty or
 * multipart body); every JSON endpoint answers 200 with a JSON object.
 */
class HttpApi implements HttpHandler {

    private final Store store;
    private final HttpServer server;
    private final Random random = new Random();

    HttpApi(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        synchronized (store) {
            Store.User user = q.containsKey("userid") ? store.users.get(parseLong(q.get("userid"))) : null;
            JsonObject o = new JsonObject();
            switch (path) {
                case "/binzu/user_friends.jspx":
                case "/binzu/domain_and_friends.jspx":
                    o.add("list", friends(user));
                    json(ex, o);
                    return;
                case "/binzu/getCompanyPerson.jspx":
                case "/binzu/domain_users.jspx":
                    o.add("department", user == null ? new JsonArray() : store.departments(user));
                    json(ex, o);
                    return;
                case "/binzu/getDomainList.jspx": {
                    JsonArray list = new JsonArray();
                    for (Store.Domain d : store.domains) {
                        JsonObject domain = new JsonObject();
                        domain.addProperty("domain", d.name);
                        list.add(domain);
                    }
                    o.add("list", list);
                    json(ex, o);
                    return;
                }
                case "/binzu/getUsersByKeyword.jspx":
                    o.add("list", search(user, q.getOrDefault("keyword", "")));
                    json(ex, o);
                    return;
                case "/binzu/api/getMsgById.jspx": {
                    Store.News n = store.newsById(parseLong(q.get("msgid")));
                    if (n != null) {
                        o.add("msg", newsJson(n));
                    }
                    json(ex, o);
                    return;
                }
                case "/binzu/api/getMsgByTime.jspx":
                    o.add("list", newsSince(user, parseLong(q.get("lasttime"))));
                    json(ex, o);
                    return;
                case "/binzu/api/sendSms.jspx": {
                    JsonObject sms = new JsonObject();
                    sms.addProperty("phonenum", q.get("phonenum"));
                    sms.addProperty("body", q.get("body"));
                    store.smsSent.add(sms);
                    o.addProperty("result", 1);
                    json(ex, o);
                    return;
                }
                case "/binzu/api/getMessageCode.jspx": {
                    // A new code for the phone each time; the app compares what the user types with it.
                    String code = String.format("%06d", random.nextInt(1000000));
                    store.smsCodes.put(q.getOrDefault("phone", ""), code);
                    o.addProperty("code", code);
                    json(ex, o);
                    return;
                }
                case "/binzu/api/uploadHeadPic.jspx": {
                    byte[] picture = filePart(ex, body);
                    boolean saved = user != null && picture != null;
                    if (saved) {
                        store.headPictures.put(user.id, picture);
                    }
                    o.addProperty("result", saved ? 1 : 0);
                    json(ex, o);
                    return;
                }
                case "/binzu/createFeedback.jspx": {
                    JsonObject feedback = new JsonObject();
                    feedback.addProperty("userid", q.get("userid"));
                    feedback.addProperty("platform", q.get("platform"));
                    feedback.addProperty("detail", q.get("detail"));
                    store.feedback.add(feedback);
                    o.addProperty("result", 1);
                    json(ex, o);
                    return;
                }
                case "/binzu/uploadlog.jspx":
                    o.addProperty("result", 1);
                    json(ex, o);
                    return;
                case "/ServiceInterface/updateApp.jspx":
                    // No newer version: the first line is not a URL.
                    send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
                    return;
                case "/edu/get_menu.jspx":
                    o.add("menus", menus(ex));
                    json(ex, o);
                    return;
                case "/res/":
                    html(ex, "课堂资源", resourcePage());
                    return;
                default:
                    break;
            }
            byte[] head = path.startsWith("/binzu/upload/head/") ? store.headPictures.get(
                    parseLong(path.substring("/binzu/upload/head/".length()).replace(".png", ""))) : null;
            if (head != null) {
                send(ex, 200, "image/jpeg", head);
            } else if (path.startsWith("/binzu/upload/head/") || path.startsWith("/binzu/upload/msg/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/binzu/msg/") && path.endsWith(".html")) {
                Store.News n = store.newsById(parseLong(
                        path.substring("/binzu/msg/".length(), path.length() - ".html".length())));
                if (n == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    html(ex, n.msgtitle, "<p>" + n.msgtime + "</p><p>" + n.msgintro + "</p>");
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    private JsonArray friends(Store.User user) {
        JsonArray list = new JsonArray();
        if (user != null) {
            for (long f : user.friends) {
                list.add(store.userBean(store.users.get(f), user));
            }
        }
        return list;
    }

    /** Active users other than the searcher whose phone or nickname contains the keyword. */
    private JsonArray search(Store.User user, String keyword) {
        JsonArray list = new JsonArray();
        if (keyword.isEmpty()) {
            return list;
        }
        for (Store.User u : store.users.values()) {
            if (u != user && u.active == 1 && (u.userName.contains(keyword) || u.nickName.contains(keyword))) {
                list.add(store.userBean(u, user));
            }
        }
        return list;
    }

    /** News and the user's company notices newer than lasttime (ms), oldest first. */
    private JsonArray newsSince(Store.User user, long lasttime) {
        List<Store.News> found = new ArrayList<Store.News>();
        int domainId = user == null ? 0 : store.domainId(user);
        for (Store.News n : store.news) {
            if ((n.domainid == 0 || n.domainid == domainId) && Long.parseLong(n.timestamp) > lasttime) {
                found.add(n);
            }
        }
        found.sort(Comparator.comparingLong(n -> Long.parseLong(n.timestamp)));
        JsonArray list = new JsonArray();
        for (Store.News n : found) {
            list.add(newsJson(n));
        }
        return list;
    }

    private static JsonObject newsJson(Store.News n) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", n.msgid);
        o.addProperty("domainid", n.domainid);
        o.addProperty("timestamp", n.timestamp);
        o.addProperty("msgtime", n.msgtime);
        o.addProperty("msgtitle", n.msgtitle);
        o.addProperty("msgintro", n.msgintro);
        o.addProperty("msgpreview", n.msgpreview);
        o.addProperty("msgurl", n.msgurl);
        return o;
    }

    /** The menus; a url starting with "/" is made absolute on the host the app asked. */
    private JsonArray menus(HttpExchange ex) {
        JsonArray menus = store.menus.deepCopy();
        for (int i = 0; i < menus.size(); i++) {
            JsonObject m = menus.get(i).getAsJsonObject();
            String url = m.get("url").getAsString();
            if (url.startsWith("/")) {
                m.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + url);
            }
        }
        return menus;
    }

    private String resourcePage() {
        StringBuilder html = new StringBuilder("<h1>课堂资源</h1><ul>");
        for (Store.News n : store.news) {
            html.append("<li><a href=\"").append(n.msgurl).append("\">").append(n.msgtitle).append("</a></li>");
        }
        return html.append("</ul>").toString();
    }

    /** A small solid picture whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] filePart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int stop = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        return stop < 0 ? null : Arrays.copyOfRange(body, start + 4, stop);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
