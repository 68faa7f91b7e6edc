/*
 * STAND-IN: this class stands in for the outside HTTP servers that the app talks to. It is not
 * the real service; it runs on this machine only (127.0.0.1 port 80, host names mapped by
 * stubs/hosts).
 * - /v2/Http.svc/Translate stands for the Microsoft Translator v2 HTTP API
 *   (api.microsofttranslator.com): the text is translated word by word through the word list
 *   stubs/server/words.txt, unknown words unchanged, in the XML shape the real service answers.
 * - /publicfiles/ stands for the app's update server (downloads.example): files from
 *   stubs/server/publicfiles (versionCode.txt), Range "bytes=N-" answered 206 (200 for N = 0).
 * - /resources/3d_resources/ stands for the download-list server (DownloadTask, through the
 *   download.server setting): files from stubs/server/resources/3d_resources. It answers unpaid:
 *   none of its files has the CRC32 that ADownloadList lists.
 * Paths are relative to the working directory (the repository root under Maven).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One small HTTP server on 127.0.0.1 port 80 for the translator, update and download-list paths.
 */
public class StandInServer {
    /** The default folder served under /publicfiles/. */
    public static final File DEFAULT_PUBLIC_FILES = new File("stubs/server/publicfiles");

    /** The folder served under /resources/3d_resources/. */
    public static final File RESOURCES_3D = new File("stubs/server/resources/3d_resources");

    /** The word list: lines "from<TAB>to<TAB>word<TAB>translation", '#' starts a comment line. */
    public static final File WORDS = new File("stubs/server/words.txt");

    /** The raw query string of the latest translate request, or null before the first. */
    public static volatile String lastTranslateQuery;

    private static volatile File sPublicFiles = DEFAULT_PUBLIC_FILES;

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}]+");

    /**
     * Starts the server unless it is already running. Its threads are daemon threads.
     */
    public static synchronized void start() {
        if (sServer != null)
            return;
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/v2/Http.svc/Translate", StandInServer::translate);
        server.createContext("/publicfiles/", ex -> sendFile(ex, new File(sPublicFiles, ex.getRequestURI().getPath().substring("/publicfiles/".length()))));
        server.createContext("/resources/3d_resources/", ex -> sendFile(ex, new File(RESOURCES_3D, ex.getRequestURI().getPath().substring("/resources/3d_resources/".length()))));
        sExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(sExecutor);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServer = server;
    }

    /**
     * Stops the server (the port is free on return); start() may be called again.
     */
    public static synchronized void stop() {
        if (sServer == null)
            return;
        sServer.stop(0);
        sExecutor.shutdownNow();
        sServer = null;
        sExecutor = null;
    }

    /**
     * Serves /publicfiles/ from dir instead; null goes back to stubs/server/publicfiles.
     */
    public static void setPublicFiles(File dir) {
        sPublicFiles = dir == null ? DEFAULT_PUBLIC_FILES : dir;
    }

    /**
     * Answers a translate request: query "appId=..&from=..&to=..&text=..", text last and raw.
     */
    private static void translate(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        lastTranslateQuery = query;
        if (query == null)
            query = "";
        int textAt = query.indexOf("&text=");
        String params = textAt < 0 ? query : query.substring(0, textAt);
        // '+' arrives raw for a plus sign, so it must not become a space.
        String text = textAt < 0 ? "" : URLDecoder.decode(query.substring(textAt + 6).replace("+", "%2B"), StandardCharsets.UTF_8);
        String from = param(params, "from");
        String to = param(params, "to");

        Map<String, String> words = loadWords(from, to);
        StringBuilder out = new StringBuilder();
        Matcher m = WORD.matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            String word = m.group();
            String tr = words.get(word.toLowerCase());
            if (tr == null)
                out.append(word);
            else if (Character.isUpperCase(word.charAt(0)))
                out.append(Character.toUpperCase(tr.charAt(0))).append(tr.substring(1));
            else
                out.append(tr);
            last = m.end();
        }
        out.append(text.substring(last));
        // The XML specials go out as entities, as the service sends them.
        String result = out.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        byte[] body = ("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + result + "</string>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String param(String params, String name) {
        for (String p : params.split("&")) {
            if (p.startsWith(name + "="))
                return p.substring(name.length() + 1);
        }
        return "";
    }

    /**
     * Reads the word list's entries for one language pair, keyed by the lower-case word.
     */
    private static Map<String, String> loadWords(String from, String to) throws IOException {
        Map<String, String> words = new HashMap<>();
        List<String> lines = WORDS.isFile() ? Files.readAllLines(WORDS.toPath(), StandardCharsets.UTF_8) : List.of();
        for (String line : lines) {
            String[] f = line.split("\t");
            if (f.length == 4 && !line.startsWith("#") && f[0].equals(from) && f[1].equals(to))
                words.put(f[2].toLowerCase(), f[3]);
        }
        return words;
    }

    /**
     * Sends a file with an exact Content-Length; "Range: bytes=N-" gets 206 and the rest of the file,
     * but for N = 0, which gets the whole file with 200, as servers may answer.
     */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int start = 0;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Integer.parseInt(range.substring(6, range.length() - 1).trim());
            if (start >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            if (start > 0) {
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            }
        }
        int length = data.length - start;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // Length 0 would mean chunked to HttpServer; -1 sends "Content-length: 0".
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, start, length);
        }
    }
}
