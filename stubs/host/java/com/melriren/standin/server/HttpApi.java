// Stand-in for the meeting server's HTTP backend (port 8888): the .jspx endpoints the app calls
// (contacts, domains, messages, SMS and SMS codes, avatars, feedback, log upload, update check, menus),
// the resource page with its lesson videos, the app package, and the pictures and pages the answers
// point to, all computed from the Store of StandInServer.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The HTTP endpoints. Parameters come from the query string (the app sends POSTs with an empty or
 * multipart body); every JSON endpoint answers 200 with a JSON object.
 */
class HttpApi implements HttpHandler {

    /** Where the lesson videos are served. */
    private static final String VIDEOS = "/MyServer4Test/videos/";
    private static final int SLICE = 16 * 1024;

    private final Store store;
    private final HttpServer server;
    /** Bytes per second at which files are sent, like a slow network; 0 sends them at once. */
    volatile int downloadRate;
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
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] file = null;
        synchronized (store) {
            for (Store.Video v : store.videos) {
                if (path.equals(VIDEOS + v.name)) {
                    file = v.bytes();
                }
            }
            if (path.equals("/download/" + store.app.name)) {
                file = ("PK " + store.app.name + " " + store.app.version).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (file != null) {
            // Sent outside the lock, since a slow download must not hold up the other requests.
            sendFile(ex, file);
            return;
        }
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
                case "/binzu/uploadlog.jspx": {
                    JsonObject log = textFilePart(ex, body);
                    if (log != null) {
                        store.crashLogs.add(log);
                    }
                    o.addProperty("result", 1);
                    json(ex, o);
                    return;
                }
                case "/ServiceInterface/updateApp.jspx": {
                    // The link to the newest package when the asking version is older; otherwise an
                    // empty answer, whose first line is no URL.
                    String link = store.app.name.equals(q.get("appname"))
                            && older(q.getOrDefault("version", ""), store.app.version)
                            ? base + "/download/" + store.app.name + "\n" : "";
                    send(ex, 200, "text/plain; charset=utf-8", link.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "/edu/get_menu.jspx":
                    o.add("menus", menus(ex));
                    json(ex, o);
                    return;
                case "/res/":
                case "/mobilestart.jspx":
                    html(ex, "课堂资源", resourcePage(base));
                    return;
                case "/res/upload.jspx":
                    html(ex, "上传微课", "<form method=\"post\" enctype=\"multipart/form-data\">"
                            + "<input type=\"file\" name=\"file\" accept=\"video/*\">"
                            + "<input type=\"submit\" value=\"上传到我的微课空间\"></form>");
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

    /**
     * The resource page: links to the news, the lesson videos with download, pause and cancel
     * buttons, and a button to record a lesson for upload, all through the app's bridge "mobileapi".
     */
    private String resourcePage(String base) {
        StringBuilder html = new StringBuilder("<h1>课堂资源</h1><ul>");
        for (Store.News n : store.news) {
            html.append("<li><a href=\"").append(n.msgurl).append("\">").append(n.msgtitle).append("</a></li>");
        }
        html.append("</ul><h2>微课视频</h2><ul>");
        for (Store.Video v : store.videos) {
            html.append("<li>").append(v.title).append(" <button onclick=\"download('").append(v.id).append("','")
                    .append(v.name).append("','").append(v.title).append("','").append(base).append(VIDEOS)
                    .append(v.name).append("')\">下载</button> <button onclick=\"mobileapi.handelDownload('")
                    .append(v.id).append("',1)\">暂停/继续</button> <button onclick=\"mobileapi.handelDownload('")
                    .append(v.id).append("',2)\">取消</button> <span id=\"p").append(v.id).append("\"></span></li>");
        }
        return html.append("</ul><button onclick=\"mobileapi.opencamera('").append(base)
                .append("/res/upload.jspx')\">录制微课</button>\n<script>\n"
                + "mobileapi.handleTopBar(0);\n"
                + "function download(id, name, title, url) {\n"
                + "  if (!mobileapi.execSql(\"select id from table_down where down_id = '\" + id + \"'\")) {\n"
                + "    mobileapi.insertSql(\"insert into table_down (down_id, down_file_url, down_state, down_file_size,"
                + " down_file_size_ing, down_name, down_abstract, down_details, down_store_name) values ('\" + id"
                + " + \"', '\" + url + \"', 0, 0, 0, '\" + name + \"', '\" + title + \"', '\" + title + \"', '\" + name"
                + " + \"')\");\n"
                + "  }\n"
                + "  mobileapi.startDownload(id, url);\n"
                + "}\n"
                + "setInterval(function () {\n"
                + "  JSON.parse(mobileapi.selectTable()).forEach(function (d) {\n"
                + "    var p = document.getElementById('p' + d.down_id);\n"
                + "    if (p) p.textContent = d.down_file_size_ing + ' / ' + d.down_file_size + ' MB';\n"
                + "  });\n"
                + "}, 1000);\n"
                + "</script>").toString();
    }

    /** Sends a file, or the part a Range header asks for, at downloadRate. */
    private void sendFile(HttpExchange ex, byte[] data) throws IOException {
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (!ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at <= to; at += SLICE) {
                int n = Math.min(SLICE, to + 1 - at);
                out.write(data, at, n);
                out.flush();
                int rate = downloadRate;
                if (rate > 0) {
                    Thread.sleep(n * 1000L / rate);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first file of a multipart body, as {name, text}, or null. */
    private static JsonObject textFilePart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf(boundary);
        int headEnd = head < 0 ? -1 : text.indexOf("\r\n\r\n", head);
        int end = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd);
        if (end < 0) {
            return null;
        }
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, headEnd));
        if (!name.find()) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        o.addProperty("text", new String(body, headEnd + 4, end - headEnd - 4, StandardCharsets.UTF_8));
        return o;
    }

    /** Whether dotted version a is lower than b (1.0 < 1.1 < 1.10). */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0;
            long r = i < y.length ? parseLong(y[i]) : 0;
            if (p != r) {
                return p < r;
            }
        }
        return false;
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
