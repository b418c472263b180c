/*
 * Stand-in for the outside servers the widget calls, which cannot be reached here: OpenWeatherMap's
 * current weather (/data/2.5/weather) and daily forecast (/data/2.5/forecast/daily), and Google's
 * time-zone API (/maps/api/timezone/json). It is an HTTP proxy on a loopback port: start() points this
 * JVM's http and https proxy settings at it, so the app's URLs stay as written. An HTTPS request comes
 * as CONNECT and is answered over TLS with the key in stubs/standin.p12 (SAN api.openweathermap.org
 * and maps.googleapis.com), which surefire trusts; a plain-HTTP request is refused. Every answer is
 * worked out from stubs/places.csv: the place nearest to the query, times from the clock. The
 * forecast warms by one kelvin a day from the place's temperature, with highs and lows four kelvin
 * either side. Keys are not checked.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WeatherStandIn {

    private static final char[] PASSWORD = "standin".toCharArray();
    /** The time-zone API finds no zone farther than this from every place. */
    private static final double ZONE_RANGE_KM = 500;

    private static List<String> places;
    private static SSLContext tls;
    private static int port;

    public static synchronized void start() throws Exception {
        if (port == 0) {
            places = Files.readAllLines(Paths.get("stubs/places.csv"));
            places = places.subList(1, places.size());
            KeyStore key = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
                key.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(key, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            port = server.getLocalPort();
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serve(socket)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    private static void serve(Socket socket) {
        try (Socket plain = socket) {
            String[] request = readRequest(plain);
            if (request[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, request[1].split(":")[0], 443, true)) {
                    secure.setUseClientMode(false);
                    answer(secure, readRequest(secure)[1]);
                }
            } else {
                // Both servers are reached over HTTPS only; a cleartext request is refused.
                plain.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            // The client went away; nothing is left to answer.
        }
    }

    /** Reads the request line and skips the headers. */
    private static String[] readRequest(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String[] request = in.readLine().split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        return request;
    }

    private static void answer(Socket socket, String target) throws IOException {
        URI uri = URI.create(target);
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        int status = 200;
        String body;
        try {
            switch (uri.getPath()) {
                case "/data/2.5/weather":
                    body = weather(query);
                    break;
                case "/data/2.5/forecast/daily":
                    body = forecast(query);
                    break;
                case "/maps/api/timezone/json":
                    body = timeZone(query);
                    break;
                default:
                    status = 404;
                    body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json"
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String weather(Map<String, String> query) {
        double lat = coordinate(query.get("lat"), 90, "latitude");
        double lon = coordinate(query.get("lon"), 180, "longitude");
        String[] place = nearest(lat, lon);
        // Only these fields are returned, unlike OpenWeatherMap's current-weather reply, which
        // also carries humidity, pressure, sunrise and sunset and more.
        return String.format(Locale.ROOT, "{\"cod\":200,\"name\":\"%s\",\"dt\":%d,\"coord\":{\"lat\":%s,\"lon\":%s},"
                        + "\"main\":{\"temp\":%s},\"wind\":{\"speed\":%s,\"deg\":%s},\"weather\":[{\"icon\":\"%s\"}]}",
                place[0], System.currentTimeMillis() / 1000, lat, lon, place[4], place[5], place[6], place[7].split(" ")[0]);
    }

    private static String forecast(Map<String, String> query) {
        String[] place = nearest(coordinate(query.get("lat"), 90, "latitude"), coordinate(query.get("lon"), 180, "longitude"));
        ZoneId zone = ZoneId.of(place[3]);
        String[] icons = place[7].split(" ");
        double kelvin = Double.parseDouble(place[4]);
        StringBuilder days = new StringBuilder();
        for (int day = 0; day < Integer.parseInt(query.getOrDefault("cnt", "7")); day++) {
            long noon = LocalDate.now(zone).plusDays(day).atTime(12, 0).atZone(zone).toEpochSecond();
            // The temp object carries only max and min, unlike OpenWeatherMap's daily forecast,
            // which also gives day, night, eve and morn.
            days.append(day == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"max\":%.2f,\"min\":%.2f},\"weather\":[{\"icon\":\"%s\"}]}",
                    noon, kelvin + day + 4, kelvin + day - 4, icons[day % icons.length]));
        }
        return "{\"cod\":\"200\",\"list\":[" + days + "]}";
    }

    /**
     * The timestamp parameter is ignored and only status and timeZoneId come back. Google's Time
     * Zone API, by contrast, requires timestamp and also returns dstOffset, rawOffset and
     * timeZoneName.
     */
    private static String timeZone(Map<String, String> query) {
        String[] location = query.getOrDefault("location", "").split(",");
        if (location.length != 2) {
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        double lat = coordinate(location[0], 90, "latitude");
        double lon = coordinate(location[1], 180, "longitude");
        String[] place = nearest(lat, lon);
        if (distanceKm(lat, lon, place) > ZONE_RANGE_KM) {
            return "{\"status\":\"ZERO_RESULTS\"}";
        }
        return "{\"status\":\"OK\",\"timeZoneId\":\"" + place[3] + "\"}";
    }

    private static double coordinate(String value, double limit, String name) {
        try {
            double number = Double.parseDouble(value);
            if (Math.abs(number) <= limit) {
                return number;
            }
        } catch (NullPointerException | NumberFormatException e) {
            // answered below
        }
        throw new IllegalArgumentException("wrong " + name);
    }

    private static String[] nearest(double lat, double lon) {
        String[] nearest = null;
        for (String line : places) {
            String[] place = line.split(",");
            if (nearest == null || distanceKm(lat, lon, place) < distanceKm(lat, lon, nearest)) {
                nearest = place;
            }
        }
        return nearest;
    }

    /** Great-circle distance from lat/lon to the place, in km. */
    private static double distanceKm(double lat, double lon, String[] place) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(Double.parseDouble(place[1]));
        double dLon = Math.toRadians(Double.parseDouble(place[2]) - lon);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
