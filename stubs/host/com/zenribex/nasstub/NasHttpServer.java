// Stands in for the NAS box's HTTP file server: serves the file URIs it hands out (DMFile.mUri, with &THUMBNAIL=small|median), its share links and its web client's scan-login codes.
package com.zenribex.nasstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET /file/<bucket>/<path>?KID=..: the file, with byte ranges for players; with THUMBNAIL=small
 * (200 px) or median (800 px) a picture comes as a scaled JPEG, other files as they are. Files are
 * served while someone is logged in to the box, the hidden space only while it is open.
 * GET /share/<id>[?pw=]: a one-file share is that file, a larger one a plain list of its names.
 * GET /sl/qr: the box's web client asks for a scan-login code and gets the URL it shows as a QR
 * code; GET /sl/auth?code= (that URL) then reads "waiting" or the user who signed it in.
 * /cloud/: the commands the cloud passes on (see serveCloud).
 */
final class NasHttpServer {
    private final NasBox box;
    private final HttpServer server;
    private final ExecutorService executor;

    NasHttpServer(NasBox box) throws IOException {
        this.box = box;
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(box.host, box.port), 16);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "nas-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/sl/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveScanLogin(exchange);
            }
        });
        server.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server.createContext("/share/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveShare(exchange);
            }
        });
        server.createContext("/cloud/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveCloud(exchange);
            }
        });
        server.start();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serveScanLogin(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().equals("/sl/qr")) {
                send(exchange, 200, box.newScanLoginUrl());
                return;
            }
            NasState.User user = box.scanLoginUser(query(exchange).get("code"));
            send(exchange, 200, user == null ? "waiting" : "signed in: user " + user.id + " " + user.nickName);
        } catch (NasError e) {
            send(exchange, 404, "unknown code");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        try {
            String rest = exchange.getRequestURI().getRawPath().substring("/file/".length());
            int slash = rest.indexOf('/');
            long bucket = Long.parseLong(slash < 0 ? rest : rest.substring(0, slash));
            String path = slash < 0 ? "" : decode(rest.substring(slash + 1));
            File file = box.files.resolve(bucket, path).file;
            if (!file.isFile()) {
                send(exchange, 404, "no such file");
                return;
            }
            String size = query(exchange).get("THUMBNAIL");
            if (size != null) {
                byte[] jpeg = NasFiles.thumbnail(file, "median".equals(size) ? 800 : 200);
                if (jpeg != null) {
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    exchange.sendResponseHeaders(200, jpeg.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(jpeg);
                    }
                    return;
                }
            }
            sendFile(exchange, file);
        } catch (NasError e) {
            send(exchange, 403, "DMErrorCode " + e.code);
        } catch (RuntimeException e) {
            send(exchange, 400, "bad request");
        } finally {
            exchange.close();
        }
    }

    private void serveShare(HttpExchange exchange) throws IOException {
        try {
            long id = Long.parseLong(exchange.getRequestURI().getRawPath().substring("/share/".length()));
            List<NasFiles.Loc> files = box.sharing.shareFiles(id, query(exchange).get("pw"));
            if (files == null) {
                send(exchange, 403, "share link expired, cancelled or password wrong");
            } else if (files.size() == 1 && files.get(0).file.isFile()) {
                box.sharing.served(id, sendFile(exchange, files.get(0).file));
            } else {
                StringBuilder names = new StringBuilder();
                for (NasFiles.Loc loc : files) {
                    names.append(loc.name()).append(loc.file.isDirectory() ? "/" : "").append('\n');
                }
                send(exchange, 200, names.toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "bad request");
        } finally {
            exchange.close();
        }
    }

    /**
     * POST /cloud/restart with the admin password: 0 or the error code, then the box reboots as
     * nativeRootDevice does. GET /cloud/shareFlow?account=<id>: the bytes the account's links served.
     */
    private void serveCloud(HttpExchange exchange) throws IOException {
        boolean reboot = false;
        try {
            String command = exchange.getRequestURI().getPath();
            if (command.equals("/cloud/restart")) {
                int code = box.loginAdmin(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reboot = code == 0;
                send(exchange, 200, String.valueOf(code));
            } else if (command.equals("/cloud/shareFlow")) {
                send(exchange, 200, String.valueOf(box.sharing.flowOf(Long.parseLong(query(exchange).get("account")))));
            } else {
                send(exchange, 404, "no such command");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "bad request");
        } finally {
            exchange.close();
        }
        if (reboot) {
            box.reboot();
        }
    }

    /** The whole file, or the one range "bytes=a-b" asks for; returns the bytes sent. */
    private static long sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=") && !range.contains(",");
        if (partial) {
            String[] ends = range.substring(6).split("-", -1);
            if (ends[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(ends[1]));
            } else {
                start = Long.parseLong(ends[0]);
                if (!ends[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(ends[1]));
                }
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return 0;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        long sent = 0;
        exchange.sendResponseHeaders(partial ? 206 : 200, count > 0 ? count : -1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
                sent += n;
            }
        }
        return sent;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
