// Stand-in for the permit office's server, JDK only: answers the app's two .jsp requests from the
// cases in stubs/server/cases.tsv and serves the app update, stubs/server/update.apk.
// Run from the project folder: java stubs/server/permit/PermitServer.java [port [latest app version]]
package permit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class PermitServer {
    static final Path DIR = Path.of("stubs", "server");

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Long.parseLong(args[1]) : 1100214);
    }

    /** Answers on port; an app whose app_version is below latestVersion is told to update. */
    public static HttpServer start(int port, long latestVersion) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ecc/ec_getNowStates.jsp", ex -> reply(ex, nowStates(ex, latestVersion)));
        server.createContext("/ecc/ec_getHistoryStates.jsp", ex -> reply(ex, history(query(ex))));
        server.createContext("/update/eccQSIE0.apk", ex -> reply(ex, Files.readAllBytes(DIR.resolve("update.apk"))));
        server.start();
        System.out.println("Permit office stand-in on port " + port + ", latest app version " + latestVersion);
        return server;
    }

    /** The states of the known cases asked for, in the order asked. */
    static String nowStates(HttpExchange ex, long latestVersion) throws IOException {
        Map<String, String> q = query(ex);
        System.out.println("device_token=" + q.get("device_token") + " app_id=" + q.get("app_id")
                + " app_version=" + q.get("app_version"));
        String barcodes = q.getOrDefault("BARCODES", "");
        if (barcodes.isEmpty())
            return "{\"result\":\"0\"}";

        Map<String, String[]> cases = cases();
        StringJoiner states = new StringJoiner(",", "[", "]");
        for (String barcode : barcodes.split(",")) {
            String[] c = cases.get(barcode.replace("'", ""));
            if (c != null)
                states.add("{" + fields(c, 0, "BARCODE", "ACC_RLT", "CODE_DESC", "P01_NAME", "ADDR_DES", "LAND_DES", "TMDNUM") + "}");
        }
        boolean old = Long.parseLong(q.getOrDefault("app_version", "0")) < latestVersion;
        String update = ",\"plistURL\":" + quote("http://" + ex.getRequestHeaders().getFirst("Host") + "/update/eccQSIE0.apk");
        return "{\"result\":\"1\",\"isNewVer\":" + (old ? "0" + update : "1") + ",\"stateList\":" + states + "}";
    }

    /** One case's history; txtType (S on a phone-size screen) changes nothing here. */
    static String history(Map<String, String> q) throws IOException {
        String[] c = cases().get(q.getOrDefault("BARCODE", ""));
        if (c == null)
            return "{\"result\":\"0\"}";

        StringJoiner steps = new StringJoiner(",", "[", "]");
        for (int i = 10; i < 18; i += 2)
            steps.add("{" + fields(c, i, "show_text", "count") + "}");
        return "{\"result\":\"1\"," + fields(c, 7, "REG_KIND", "REG_KIND_SHOW", "CASE_NO") + ",\"historyList\":" + steps + "}";
    }

    /** The cases of the data file by number, each its columns; read on every request, so edits count at once. */
    static Map<String, String[]> cases() throws IOException {
        Map<String, String[]> cases = new HashMap<>();
        for (String line : Files.readAllLines(DIR.resolve("cases.tsv"))) {
            String[] columns = line.split("\t");
            if (!line.startsWith("#") && !line.isBlank())
                cases.put(columns[0], columns);
        }
        return cases;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    /** names[i] with values[from + i], as JSON members. */
    static String fields(String[] values, int from, String... names) {
        StringJoiner members = new StringJoiner(",");
        for (int i = 0; i < names.length; i++)
            members.add(quote(names[i]) + ":" + quote(values[from + i]));
        return members.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        reply(ex, json.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
