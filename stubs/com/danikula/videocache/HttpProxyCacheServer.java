// Stand-in for AndroidVideoCache (com.danikula.videocache, not served): a local HTTP proxy that keeps what it
// fetched for the player. The first play of a URL streams through the proxy, which writes the whole response into
// the cache folder (<md5 of url>.vcache); from then on getProxyUrl hands out that file. The cache is kept within
// maxCacheSize by deleting the least recently used .vcache files.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HttpProxyCacheServer {
    private static final String SUFFIX = ".vcache";
    private final File cacheDir;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("The cache proxy can't listen", e);
        }
        Thread accept = new Thread(this::acceptLoop, "HttpProxyCacheServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** The cached file's path once the whole of url was fetched; until then the proxy's URL for it. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        try {
            return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort()
                    + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format(Locale.ROOT, "%02x", b));
            // The name here is the MD5 hex plus .vcache, while the real library's default name
            // generator appends the URL's own file extension to the MD5 instead.
            return new File(cacheDir, name + SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread serve = new Thread(() -> serve(socket), "HttpProxyCacheServer-client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request: GET /<url-encoded url>, with or without "Range: bytes=<offset>-". */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            long offset = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    if (!from.isEmpty()) offset = Long.parseLong(from);
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) return;
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            if (file.exists()) serveFile(file, offset, s.getOutputStream());
            else fetch(url, offset, s.getOutputStream(), file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        String head = offset > 0
                ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n";
        out.write((head + "Content-Length: " + (length - offset) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        try (InputStream in = new FileInputStream(file)) {
            in.skip(offset);
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
    }

    /**
     * Relays the origin's answer. A whole response (no range, 200) is also written to the cache: the file is in
     * place before the player gets the last byte, and the download goes on if the player hangs up early.
     */
    private void fetch(String url, long offset, OutputStream out, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = connection.getResponseCode();
        long length = connection.getContentLengthLong();
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(connection.getResponseMessage()).append("\r\n");
        for (String name : Arrays.asList("Content-Type", "Content-Range")) {
            String value = connection.getHeaderField(name);
            if (value != null) head.append(name).append(": ").append(value).append("\r\n");
        }
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
        out.write(head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) return;
        // Only a whole 200 answer fetched from offset zero is cached here, while the real library
        // also keeps a partly downloaded file and goes on filling it on later requests.
        File temp = offset == 0 && code == HttpURLConnection.HTTP_OK ? File.createTempFile("download", SUFFIX + ".part", cacheDir) : null;
        OutputStream cache = temp == null ? null : new FileOutputStream(temp);
        boolean toPlayer = true;
        long total = 0;
        try (InputStream body = in) {
            byte[] buffer = new byte[8192];
            for (int n = body.read(buffer); n != -1; n = body.read(buffer)) {
                total += n;
                if (cache != null) {
                    cache.write(buffer, 0, n);
                    if (total == length) {
                        cache.close();
                        cache = null;
                        keep(temp, file);
                    }
                }
                if (toPlayer) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        toPlayer = false;
                        if (cache == null) return;
                    }
                }
            }
            if (cache != null) {
                cache.close();
                cache = null;
                if (length < 0) keep(temp, file);
            }
        } finally {
            if (cache != null) cache.close();
            if (temp != null) temp.delete();
        }
    }

    private synchronized void keep(File temp, File file) {
        if (!temp.renameTo(file)) return;
        file.setLastModified(System.currentTimeMillis());
        File[] files = cacheDir.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) return;
        List<File> oldestFirst = new ArrayList<>(Arrays.asList(files));
        oldestFirst.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long size = 0;
        for (File f : oldestFirst) size += f.length();
        for (File f : oldestFirst) {
            if (size <= maxCacheSize) break;
            size -= f.length();
            f.delete();
        }
    }

    public static class Builder {
        private File cacheDirectory;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, maxCacheSize);
        }
    }
}
