// Stand-in for the National Weather Service's feed server (w1.weather.gov), which this machine
// cannot reach. It answers GET /xml/current_obs/<STATION>.rss, asked directly or as the sketch's
// HTTP proxy, with that station's observation from the observations file (one line a station,
// see stubs/observations.txt), read anew at every request; a station the file lacks gets 404.
// Run: java stubs/FeedServer.java <port> <observations file>

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FeedServer {

  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/xml/current_obs/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String station = path.substring(path.lastIndexOf('/') + 1).replace(".rss", "");
      byte[] body = null;
      for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
        String[] f = line.split("\\|");
        if (!line.startsWith("#") && f.length == 7 && f[0].trim().equals(station)) {
          body = rss(f).getBytes(StandardCharsets.UTF_8);
        }
      }
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
  }

  // f: station, condition, temperature (F), location, wind, pressure (mb), last updated
  static String rss(String[] f) {
    for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
        + "<title>Weather at " + f[3] + "</title><item>"
        + "<title>" + f[1] + " and " + f[2] + " F at " + f[3] + "</title>"
        + "<description><![CDATA[<br />Winds are " + f[4] + ". The pressure is " + f[5] + " mb <br />"
        + "Last Updated on " + f[6] + " <br />]]></description>"
        + "</item></channel></rss>\n";
  }
}
