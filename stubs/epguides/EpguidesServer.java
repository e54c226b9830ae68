// Stand-in for the epguides REST API (epguides.frecar.no), which can't be reached here. It answers
// from the catalogue file it is given, read anew for each request:
//   GET /show/<name>/info/  {"epguide_name","imdb_id","title"}
//   GET /show/<name>/       the show's episodes grouped by season
// An unknown show answers 404 with {"error": ...}, and so does any other path (the cast images).
// Start: java stubs/epguides/EpguidesServer.java <port> [catalogue, default stubs/epguides/catalogue.tsv]
// and point the app's HTTP at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

package epguides;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpguidesServer {

    private static final Pattern SHOW_PATH = Pattern.compile("/show/([^/]+)/(info/)?");

    public static HttpServer start(int port, Path catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, catalogue));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/epguides/catalogue.tsv");
        System.out.println("epguides stand-in on port " + start(Integer.parseInt(args[0]), catalogue).getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path catalogue) throws IOException {
        int status = 404;
        String body = "{\"error\": \"Not found\"}";
        Matcher path = SHOW_PATH.matcher(exchange.getRequestURI().getPath());
        if (path.matches()) {
            String name = path.group(1).toLowerCase();
            String info = null;
            Map<Integer, List<String>> seasons = new TreeMap<>();
            // show <TAB> name <TAB> imdb id <TAB> title
            // episode <TAB> name <TAB> season <TAB> number <TAB> yyyy-MM-dd <TAB> title
            for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length < 2 || !f[1].equals(name)) {
                    continue;
                }
                if (f[0].equals("show")) {
                    info = "{\"epguide_name\": " + quote(f[1]) + ", \"imdb_id\": " + quote(f[2])
                            + ", \"title\": " + quote(f[3]) + "}";
                } else if (f[0].equals("episode")) {
                    seasons.computeIfAbsent(Integer.parseInt(f[2]), s -> new ArrayList<>()).add(
                            "{\"season\": " + f[2] + ", \"number\": " + f[3] + ", \"release_date\": " + quote(f[4])
                                    + ", \"title\": " + quote(f[5]) + ", \"show\": ");
                }
            }
            if (info != null) {
                status = 200;
                if (path.group(2) != null) {
                    body = info;
                } else {
                    List<String> groups = new ArrayList<>();
                    for (Map.Entry<Integer, List<String>> season : seasons.entrySet()) {
                        List<String> episodes = new ArrayList<>();
                        for (String episode : season.getValue()) {
                            episodes.add(episode + info + "}");
                        }
                        groups.add("\"" + season.getKey() + "\": [" + String.join(", ", episodes) + "]");
                    }
                    body = "{" + String.join(", ", groups) + "}";
                }
            } else {
                body = "{\"error\": " + quote("Show " + name + " not found") + "}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
