// Stand-in for the cloud: account server, app server, app upgrade check, log upload and the register/reset pages, on loopback.
package com.zenribex.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.util.SsigTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One HTTP server for every cloud URL of the app; start() points the settings at it. State lives in
 * memory: accounts (setting cloud.accounts, "area:phone:password,..."), tokens, bound devices,
 * profiles and avatars. Uploaded logs go to the folder of the setting cloud.logs.
 * Error codes are the SDK's (DMErrorCode). The only device it knows is the NAS stand-in (nas.uid),
 * online while its HTTP server (nas.host:nas.port) accepts connections; restarts and the share
 * traffic are passed to it there.
 */
public class CloudServer {

    private static final int OK = DMErrorCode.DM_ACTION_SUCCESS;
    private static final int UNBOUND = DMErrorCode.DM_Unbound;
    private static final int PARAMETER_ERROR = DMErrorCode.DM_Parameter_Error;
    private static final int BIND_CODE_ERROR = DMErrorCode.DM_ERROR_CHECK_BIND_CODE;
    private static final int EXISTS = DMErrorCode.DM_Exist;
    private static final int NOT_REGISTERED = DMErrorCode.DM_No_Registered;
    private static final int PASSWORD_ERROR = DMErrorCode.DM_Password_Error;
    private static final int UNAUTHORIZED = DMErrorCode.DM_ERROR_UNAUTHORIZED;
    private static final int DEVICE_UNKNOWN = DMErrorCode.DM_Device_Unknown;
    private static final int DEVICE_OFFLINE = DMErrorCode.DM_Device_Offline;
    private static final int REPEAT_BIND = DMErrorCode.DM_Device_RepeatBind;

    private static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;
    private static final long ACCESS_TOKEN_SECONDS = 2 * 3600;
    private static final int QR_AUTH_SECONDS = 300;
    private static final long SHARE_FLOW_LIMIT = 10L << 30;

    private static CloudServer running;

    private final HttpServer http;
    private final String base;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId = 10001;

    private static class Account {
        String area, phone, password, userId, nickName, userImage;
        final Set<String> devices = new LinkedHashSet<>();
    }

    private static class Token {
        final Account account;
        final long expires;

        Token(Account account, long seconds) {
            this.account = account;
            this.expires = System.currentTimeMillis() + seconds * 1000;
        }
    }

    /**
     * Starts a server with fresh state (stopping the one before) and sets cloud.account.url,
     * cloud.app.url, cloud.register.url, cloud.reset.url, upgrade.url and log.upload.url to it.
     */
    public static synchronized CloudServer start() throws IOException {
        if (running != null) {
            running.stop();
        }
        running = new CloudServer(port());
        point(running.base);
        return running;
    }

    /**
     * The port every start takes. Server reads its base URLs once per class loader, and a test
     * may load it before any cloud runs, so the settings point at one loopback port per JVM,
     * chosen (and set) on the first call.
     */
    public static synchronized int port() throws IOException {
        String url = System.getProperty("cloud.account.url", "");
        String prefix = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":";
        if (url.startsWith(prefix) && url.indexOf('/', prefix.length()) > 0) {
            return Integer.parseInt(url.substring(prefix.length(), url.indexOf('/', prefix.length())));
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        point(prefix + port + "/");
        return port;
    }

    private static void point(String base) {
        System.setProperty("cloud.account.url", base);
        System.setProperty("cloud.app.url", base);
        System.setProperty("cloud.register.url", base + "api/mobile/register.html");
        System.setProperty("cloud.reset.url", base + "api/mobile/reset.html");
        System.setProperty("upgrade.url", base + "ota/latestVersion?");
        System.setProperty("log.upload.url", base + "upload/UploadLogServlet");
    }

    public void stop() {
        http.stop(0);
        synchronized (CloudServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private CloudServer(int port) throws IOException {
        for (String entry : System.getProperty("cloud.accounts", "86:13800000000:123456").split(",")) {
            String[] parts = entry.trim().split(":", 3);
            if (parts.length == 3) {
                addAccount(parts[0], parts[1], parts[2]);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    CloudServer.this.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    private Account addAccount(String area, String phone, String password) {
        Account account = new Account();
        account.area = area;
        account.phone = phone;
        account.password = password;
        account.userId = String.valueOf(nextUserId++);
        account.nickName = phone;
        accounts.put(area + ":" + phone, account);
        return account;
    }

    // Handlers run one at a time on the server's own thread.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());

        if (path.equals("/api/mobile/register.html") || path.equals("/api/mobile/reset.html")) {
            boolean register = path.endsWith("register.html");
            send(ex, 200, "text/html; charset=utf-8", page(register).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/avatar/") && images.containsKey(path)) {
            send(ex, 200, URLConnection.guessContentTypeFromName(path), images.get(path));
            return;
        }
        if (path.equals("/ota/latestVersion")) {
            json(ex, latestVersion(query));
            return;
        }
        if (path.equals("/ota/app.apk")) {
            String apk = System.getProperty("cloud.app.apk");
            if (apk != null && new File(apk).isFile()) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(apk).toPath()));
            } else {
                send(ex, 404, "text/plain", "no package kept here".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.equals("/upload/UploadLogServlet")) {
            json(ex, uploadLog(ex, raw));
            return;
        }

        JsonObject in = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/api/mobile/register":
                json(ex, register(in));
                return;
            case "/api/mobile/reset":
                json(ex, reset(in));
                return;
            case "/OAuth/authorize":
            case "/OAuth/getAccessToken":
            case "/sl/getAuthUrl":
            case "/api/app/getDeviceInfoByBC":
            case "/api/app/getDeviceP2PInfoByBC":
                json(ex, signed(ex, body) ? signedCall(path, in, query) : result(UNAUTHORIZED, "bad signature", null));
                return;
            default:
                break;
        }
        if (!path.startsWith("/api/v1/")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Token token = accessTokens.get(query.get("ak"));
        if (token == null || token.expires < System.currentTimeMillis()) {
            json(ex, result(UNAUTHORIZED, "access token invalid", null));
            return;
        }
        json(ex, userCall(path, token.account, in, ex, raw));
    }

    /**
     * The caller signs method, Content-Type, Date and the path with its query minus ssig, in the
     * order sent (see SsigTool).
     */
    private boolean signed(HttpExchange ex, String body) {
        String ssig = null;
        StringBuilder resource = new StringBuilder(ex.getRequestURI().getPath());
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? decode(kv[1]) : "";
            if (kv[0].equals("ssig")) {
                ssig = value;
            } else {
                resource.append(resource.indexOf("?") < 0 ? "?" : "&").append(decode(kv[0])).append('=').append(value);
            }
        }
        String expected = SsigTool.getSsig(ex.getRequestMethod(), body,
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Date"),
                resource.toString());
        return ssig != null && ssig.equals(expected);
    }

    private JsonObject signedCall(String path, JsonObject in, Map<String, String> query) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/OAuth/authorize": {
                Account account = accounts.get(str(in, "area") + ":" + str(in, "phone"));
                if (account == null) {
                    return result(NOT_REGISTERED, "account not registered", null);
                }
                if (!account.password.equals(str(in, "password"))) {
                    return result(PASSWORD_ERROR, "wrong password", null);
                }
                data.addProperty("refreshToken", issue(refreshTokens, account, REFRESH_TOKEN_SECONDS));
                data.addProperty("exprect", REFRESH_TOKEN_SECONDS);
                return result(OK, "ok", data);
            }
            case "/OAuth/getAccessToken": {
                Token refresh = refreshTokens.get(str(in, "refreshToken"));
                if (refresh == null || refresh.expires < System.currentTimeMillis()) {
                    return result(UNAUTHORIZED, "refresh token invalid", null);
                }
                data.addProperty("accessToken", issue(accessTokens, refresh.account, ACCESS_TOKEN_SECONDS));
                data.addProperty("exprect", ACCESS_TOKEN_SECONDS);
                return result(OK, "ok", data);
            }
            case "/sl/getAuthUrl": {
                String authId = UUID.randomUUID().toString().replace("-", "");
                data.addProperty("authID", authId);
                data.addProperty("authUrl", base + "sl/auth?code=" + authId);
                data.addProperty("exprect", QR_AUTH_SECONDS);
                return result(OK, "ok", data);
            }
            default: {
                // The BC code of a device is its uid.
                String uid = query.get("BC");
                if (!knownDevice(uid)) {
                    return result(DEVICE_UNKNOWN, "unknown device", null);
                }
                if (path.equals("/api/app/getDeviceInfoByBC")) {
                    deviceInfo(data, uid);
                } else {
                    data.addProperty("dev_id", uid);
                }
                return result(OK, "ok", data);
            }
        }
    }

    private JsonObject userCall(String path, Account account, JsonObject in, HttpExchange ex, byte[] raw) {
        JsonObject data = new JsonObject();
        String deviceId = str(in, "deviceId");
        switch (path) {
            case "/api/v1/getUserInfo":
                data.addProperty("nickName", account.nickName);
                data.addProperty("userId", account.userId);
                data.addProperty("userImage", account.userImage);
                return result(OK, "ok", data);
            case "/api/v1/updateUserInfo":
                if (!in.has("nickname") && !in.has("userImage")) {
                    return result(PARAMETER_ERROR, "nothing to update", null);
                }
                if (in.has("nickname")) {
                    account.nickName = str(in, "nickname");
                }
                if (in.has("userImage")) {
                    account.userImage = str(in, "userImage");
                }
                return result(OK, "ok", null);
            case "/api/v1/uploadImage": {
                Part image = multipart(ex, raw).get("image");
                if (image == null || image.data.length == 0) {
                    return result(PARAMETER_ERROR, "no image", null);
                }
                String name = image.filename == null ? "" : image.filename;
                String key = "/avatar/" + account.userId + "-" + images.size()
                        + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
                images.put(key, image.data);
                data.addProperty("url", base + key.substring(1));
                return result(OK, "ok", data);
            }
            case "/api/v1/s/getUserShareInfo": {
                // The box serves the share links and counts their bytes by account.
                Long used = askBox("shareFlow?account=" + account.userId, null);
                if (used == null) {
                    return result(DEVICE_OFFLINE, "device offline", null);
                }
                data.addProperty("curUseFlow", used);
                data.addProperty("maxUseFlow", SHARE_FLOW_LIMIT);
                return result(OK, "ok", data);
            }
            case "/api/v1/getBindList": {
                JsonArray list = new JsonArray();
                for (String uid : account.devices) {
                    JsonObject device = new JsonObject();
                    deviceInfo(device, uid);
                    device.addProperty("nickname", deviceName(uid));
                    list.add(device);
                }
                JsonObject out = result(OK, "ok", null);
                out.add("data", list);
                return out;
            }
            case "/api/v1/bind":
                return bind(account, deviceId, str(in, "bindCode"));
            default:
                break;
        }
        if (!knownDevice(deviceId)) {
            return result(DEVICE_UNKNOWN, "unknown device", null);
        }
        // A box is reached before it is bound: the app connects, then binds.
        if (!account.devices.contains(deviceId) && !path.equals("/api/v1/getDeviceP2PInfo")) {
            return result(UNBOUND, "device not bound to this account", null);
        }
        switch (path) {
            case "/api/v1/unbind":
                account.devices.remove(deviceId);
                return result(OK, "ok", null);
            case "/api/v1/getDeviceP2PInfo":
                data.addProperty("dev_id", deviceId);
                return result(OK, "ok", data);
            case "/api/v1/getDeviceAuthCode":
                data.addProperty("authCode", account.userId + "." + deviceId + "." + account.phone + "."
                        + SsigTool.getSsig("AUTH", "", account.phone, account.userId, deviceId));
                return result(OK, "ok", data);
            case "/api/v1/restart": {
                // The box checks its admin password, answers, then reboots.
                Long code = askBox("restart", str(in, "password"));
                return code == null ? result(DEVICE_OFFLINE, "device offline", null)
                        : result(code.intValue(), code == OK ? "ok" : "refused by the device", null);
            }
            default:
                return result(PARAMETER_ERROR, "unknown call " + path, null);
        }
    }

    /** A bind code is "uid.nonce.sig", issued by the device with sig = SsigTool.getSsig("BIND", "", "", nonce, uid). */
    private JsonObject bind(Account account, String deviceId, String bindCode) {
        int first = bindCode == null ? -1 : bindCode.indexOf('.');
        int last = bindCode == null ? -1 : bindCode.lastIndexOf('.');
        if (first <= 0 || last <= first) {
            return result(BIND_CODE_ERROR, "bad bind code", null);
        }
        String uid = bindCode.substring(0, first);
        String nonce = bindCode.substring(first + 1, last);
        if (!uid.equals(deviceId) || !knownDevice(uid)
                || !bindCode.substring(last + 1).equals(SsigTool.getSsig("BIND", "", "", nonce, uid))) {
            return result(BIND_CODE_ERROR, "bad bind code", null);
        }
        if (!account.devices.add(uid)) {
            return result(REPEAT_BIND, "already bound", null);
        }
        return result(OK, "ok", null);
    }

    private JsonObject register(JsonObject in) {
        String area = str(in, "area");
        String phone = str(in, "phone");
        String password = str(in, "password");
        if (area == null || phone == null || password == null || phone.isEmpty() || password.isEmpty()) {
            return result(PARAMETER_ERROR, "area, phone and password are needed", null);
        }
        if (accounts.containsKey(area + ":" + phone)) {
            return result(EXISTS, "account exists", null);
        }
        addAccount(area, phone, password);
        return result(OK, "ok", null);
    }

    private JsonObject reset(JsonObject in) {
        Account account = accounts.get(str(in, "area") + ":" + str(in, "phone"));
        String password = str(in, "password");
        if (account == null) {
            return result(NOT_REGISTERED, "account not registered", null);
        }
        if (password == null || password.isEmpty()) {
            return result(PARAMETER_ERROR, "password is needed", null);
        }
        account.password = password;
        return result(OK, "ok", null);
    }

    /**
     * Answers with the setting cloud.app.version as the latest version (default: the asking
     * version, so no upgrade); cloud.app.force makes a newer one forced.
     */
    private JsonObject latestVersion(Map<String, String> query) {
        String current = String.valueOf(query.get("version"));
        String latest = System.getProperty("cloud.app.version", current);
        boolean newer = newer(latest, current);
        JsonObject description = new JsonObject();
        description.addProperty("description", "Version " + latest);
        JsonArray descriptions = new JsonArray();
        descriptions.add(description);
        JsonObject versionInfo = new JsonObject();
        versionInfo.addProperty("version", latest);
        versionInfo.addProperty("url", base + "ota/app.apk");
        versionInfo.add("description", descriptions);
        JsonObject data = new JsonObject();
        data.addProperty("status", newer ? 1 : 0);
        data.addProperty("force", newer && Boolean.getBoolean("cloud.app.force") ? 1 : 0);
        data.add("versionInfo", versionInfo);
        JsonObject out = new JsonObject();
        out.addProperty("errorCode", OK);
        out.add("data", data);
        return out;
    }

    /** Dotted versions compared number by number; a missing number counts as 0. */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\D+");
        String[] b = current.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** Keeps the zip under cloud.logs, with its form fields in a .txt beside it. */
    private JsonObject uploadLog(HttpExchange ex, byte[] raw) throws IOException {
        Map<String, Part> parts = multipart(ex, raw);
        Part file = parts.get("file");
        if (file == null || file.filename == null) {
            return result(PARAMETER_ERROR, "no file", null);
        }
        File dir = new File(System.getProperty("cloud.logs", "target/cloud-logs"));
        dir.mkdirs();
        String name = new File(file.filename).getName().replaceAll("[^A-Za-z0-9._()-]", "_");
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(file.data);
        }
        StringBuilder fields = new StringBuilder();
        for (String field : new String[] {"productId", "version", "descrypt"}) {
            Part part = parts.get(field);
            fields.append(field).append(": ").append(part == null ? "" : new String(part.data, StandardCharsets.UTF_8)).append('\n');
        }
        Files.write(new File(dir, name + ".txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("file", name);
        return result(OK, "ok", data);
    }

    private static boolean knownDevice(String uid) {
        return uid != null && uid.equals(System.getProperty("nas.uid", "NASSTUB0000000000001"));
    }

    private static String deviceName(String uid) {
        return "NAS-" + uid.substring(Math.max(0, uid.length() - 4));
    }

    private static void deviceInfo(JsonObject data, String uid) {
        data.addProperty("deviceId", uid);
        data.addProperty("deviceName", deviceName(uid));
        data.addProperty("online", online());
    }

    /** The NAS stand-in is online while its HTTP server accepts connections. */
    private static boolean online() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(System.getProperty("nas.host", "127.0.0.2"),
                    Integer.getInteger("nas.port", 8080)), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands a command to the box over its HTTP server (nas.host:nas.port, /cloud/<command>), the
     * body posted if given; the box answers with a number, null when it cannot be reached.
     */
    private static Long askBox(String command, String body) {
        try {
            HttpURLConnection box = (HttpURLConnection) new URL("http://" + System.getProperty("nas.host", "127.0.0.2") + ":"
                    + Integer.getInteger("nas.port", 8080) + "/cloud/" + command).openConnection();
            box.setConnectTimeout(500);
            box.setReadTimeout(5000);
            if (body != null) {
                box.setDoOutput(true);
                box.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = box.getInputStream()) {
                return Long.valueOf(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static String issue(Map<String, Token> tokens, Account account, long seconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(account, seconds));
        return token;
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("error_code", code);
        out.addProperty("error_msg", message);
        if (data != null) {
            out.add("data", data);
        }
        return out;
    }

    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    /** Form parts by name from a multipart/form-data body. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        // Every part, the first included, starts after a CRLF and the delimiter.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headers);
            int blank = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (next < 0 || blank < 0 || blank > next) {
                break;
            }
            String head = new String(data, headers, blank - headers, StandardCharsets.UTF_8);
            String name = param(head, "name");
            if (name != null) {
                Part part = new Part();
                part.filename = param(head, "filename");
                part.data = Arrays.copyOfRange(data, blank + 4, next);
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String param(String head, String key) {
        for (String piece : head.split(";|\r\n")) {
            String p = piece.trim();
            if (p.startsWith(key + "=\"") && p.endsWith("\"")) {
                return p.substring(key.length() + 2, p.length() - 1);
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The register and reset pages: a form posted to this server, then the app's JS bridge
     * (RegisterFragment, PasswordModifyFragment) is told the area code and phone.
     */
    private static String page(boolean register) {
        String title = register ? "Register" : "Reset password";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n"
                + "<body><h3>" + title + "</h3><form id=\"form\">\n"
                + "<p><input id=\"area\" value=\"86\" placeholder=\"Area code\"></p>\n"
                + "<p><input id=\"phone\" placeholder=\"Phone number\"></p>\n"
                + "<p><input id=\"password\" type=\"password\" placeholder=\"" + (register ? "Password" : "New password") + "\"></p>\n"
                + "<p><button type=\"submit\">" + title + "</button></p><p id=\"message\"></p></form>\n"
                + "<script>\n"
                + "document.getElementById('form').onsubmit = function (e) {\n"
                + "  e.preventDefault();\n"
                + "  var area = document.getElementById('area').value, phone = document.getElementById('phone').value;\n"
                + "  var xhr = new XMLHttpRequest();\n"
                + "  xhr.open('POST', '" + (register ? "register" : "reset") + "');\n"
                + "  xhr.setRequestHeader('Content-Type', 'application/json');\n"
                + "  xhr.onload = function () {\n"
                + "    var r = JSON.parse(xhr.responseText);\n"
                + "    if (r.error_code !== 0) { document.getElementById('message').textContent = r.error_msg; return; }\n"
                + "    MinoLixJSBridge_For_Android." + (register ? "callOnRegisterCompleted" : "callOnResetCompleted") + "(area, phone);\n"
                + "  };\n"
                + "  xhr.send(JSON.stringify({area: area, phone: phone, password: document.getElementById('password').value}));\n"
                + "};\n"
                + "</script></body></html>\n";
    }
}
