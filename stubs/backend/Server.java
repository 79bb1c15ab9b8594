// Stands in for the app's backend (api.php under the root key ONLINE_MP3, song media, images); JDK only, 127.0.0.1 only.
// Run: java stubs/backend/Server.java <port> [data file]   (data file defaults to stubs/backend/data.json)
// Tests: HttpServer s = Server.start(0); int port = Server.port(s); ... s.stop(0);

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Server {
    static final int PAGE_SIZE = 10;

    final Map<String, Object> data;

    Server(Map<String, Object> data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java Server.java <port> [data file]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : defaultDataFile());
        System.out.println("Backend stand-in: http://127.0.0.1:" + port(server) + "/api.php");
    }

    public static HttpServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        @SuppressWarnings("unchecked")
        Server backend = new Server((Map<String, Object>) new JsonReader(text).value());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", backend::api);
        server.createContext("/media/", backend::media);
        server.createContext("/images/", backend::image);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static int port(HttpServer server) {
        return server.getAddress().getPort();
    }

    static String defaultDataFile() {
        String file = System.getProperty("backend.data");
        if (file != null) return file;
        return new File("stubs/backend/data.json").exists() ? "stubs/backend/data.json" : "data.json";
    }

    // ---------------------------------------------------------------- HTTP handlers

    void api(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> req = decodeRequest(body);
            if (req == null || !signed(req)) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ONLINE_MP3", answer(req, baseUrl(ex)));
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        if (!name.endsWith(".mp3") || find(list("songs"), name.substring(0, name.length() - 4)) == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = fakeMp3(name.substring(0, name.length() - 4));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            int from = Integer.parseInt(parts[0]);
            int to = parts[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(parts[1]), bytes.length - 1);
            if (from >= bytes.length) {
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            send(ex, 206, "audio/mpeg", part);
            return;
        }
        send(ex, 200, "audio/mpeg", bytes);
    }

    void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "image/png", png(name));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    // ---------------------------------------------------------------- request decoding and signature

    // Form body "data=<base64 of JSON>" (as MediaHelper.buildRequest sends it)
    @SuppressWarnings("unchecked")
    static Map<String, Object> decodeRequest(String body) {
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("data")) {
                    String b64 = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    String json = new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
                    Object value = new JsonReader(json).value();
                    return value instanceof Map ? (Map<String, Object>) value : null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    static boolean signed(Map<String, Object> req) {
        Object salt = req.get("salt");
        Object sign = req.get("sign");
        return salt != null && sign != null && md5Hex("YOUR_SIGN_SALT" + salt).equals(sign.toString());
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- answers

    Object answer(Map<String, Object> req, String base) {
        String method = str(req, "method_name");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(str(req, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        switch (method) {
            case "latest": {
                List<Map<String, Object>> songs = new ArrayList<>(list("songs"));
                Collections.reverse(songs);
                return songs(page(songs, page), base);
            }
            case "all_songs":
                return songs(page(list("songs"), page), base);
            case "cat_songs":
                return songs(page(where("songs", s -> s.get("cat_id").equals(str(req, "cat_id"))), page), base);
            case "album_songs":
                return songs(page(where("songs", s -> s.get("album_id").equals(str(req, "album_id"))), page), base);
            case "artist_songs":
                return songs(page(where("songs", s -> artistOf(s).get("id").equals(str(req, "artist_id"))), page), base);
            case "playlist_songs": {
                Map<String, Object> playlist = find(list("playlists"), str(req, "playlist_id"));
                return songs(page(playlist == null ? new ArrayList<>() : byIds(playlist), page), base);
            }
            case "album_list":
                return albums(page(list("albums"), page), base);
            case "artist_album_list":
                return albums(page(where("albums", a -> a.get("artist_id").equals(str(req, "artist_id"))), page), base);
            case "artist_list":
                return artists(page(list("artists"), page), base);
            case "cat_list":
                return categories(page(list("categories"), page), base);
            case "playlist":
                return playlists(page(list("playlists"), page), base);
            case "song_search":
                return search(str(req, "search_text").replace("%20", " ").trim().toLowerCase(), str(req, "search_type"), page, base);
            case "home":
                return home(base);
            case "forgot_pass":
                return forgotPass(str(req, "user_email"));
            default:
                return new ArrayList<>();
        }
    }

    Object search(String text, String type, int page, String base) {
        List<Map<String, Object>> albums = where("albums", a -> has(a.get("name"), text));
        List<Map<String, Object>> artists = where("artists", a -> has(a.get("name"), text));
        List<Map<String, Object>> songs = where("songs", s -> has(s.get("title"), text)
                || has(artistOf(s).get("name"), text) || has(albumOf(s).get("name"), text));
        switch (type) {
            case "album":
                return albums(page(albums, page), base);
            case "artist":
                return artists(page(artists, page), base);
            case "songs":
                return songs(page(songs, page), base);
            default: {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("search_album", albums(page(albums, page), base));
                result.put("search_artist", artists(page(artists, page), base));
                result.put("search_songs", songs(page(songs, page), base));
                return result;
            }
        }
    }

    Object home(String base) {
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : list("banners")) {
            List<Map<String, Object>> songs = byIds(b);
            banners.add(obj("bid", b.get("id"), "banner_title", b.get("title"),
                    "banner_info", b.get("info"), "banner_image", image(base, b.get("image")),
                    "total_songs", String.valueOf(songs.size()), "songs_list", songs(songs, base)));
        }
        List<Map<String, Object>> trending = new ArrayList<>(list("songs"));
        trending.sort((a, b) -> Long.compare(Long.parseLong(b.get("views").toString()), Long.parseLong(a.get("views").toString())));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("home_banner", banners);
        result.put("latest_album", albums(page(list("albums"), 1), base));
        result.put("popular_artist", artists(page(list("artists"), 1), base));
        result.put("trending_songs", songs(page(trending, 1), base));
        return result;
    }

    Object forgotPass(String email) {
        boolean known = false;
        for (Object user : (List<?>) data.get("users")) {
            known |= user.toString().equalsIgnoreCase(email.trim());
        }
        List<Object> result = new ArrayList<>();
        result.add(known ? obj("success", "1", "msg", "A new password was sent to " + email)
                : obj("success", "0", "msg", "E-mail address not found"));
        return result;
    }

    // ---------------------------------------------------------------- JSON elements

    List<Object> songs(List<Map<String, Object>> songs, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : songs) {
            Map<String, Object> album = albumOf(s);
            Map<String, Object> category = find(list("categories"), s.get("cat_id").toString());
            out.add(obj("id", s.get("id"), "cat_id", s.get("cat_id"), "category_name", category.get("name"),
                    "mp3_artist", artistOf(s).get("name"), "mp3_title", s.get("title"),
                    "mp3_url", base + "/media/" + s.get("id") + ".mp3", "mp3_description", s.get("description"),
                    "mp3_duration", s.get("duration"), "mp3_thumbnail_b", image(base, album.get("image")),
                    "mp3_thumbnail_s", image(base, album.get("image")), "total_rate", s.get("total_rate"),
                    "rate_avg", s.get("rate_avg"), "total_views", s.get("views"), "total_download", s.get("downloads")));
        }
        return out;
    }

    List<Object> albums(List<Map<String, Object>> albums, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : albums) {
            out.add(obj("aid", a.get("id"), "album_name", a.get("name"), "album_image", image(base, a.get("image")),
                    "album_image_thumb", image(base, a.get("image")),
                    "artist_name", find(list("artists"), a.get("artist_id").toString()).get("name")));
        }
        return out;
    }

    List<Object> artists(List<Map<String, Object>> artists, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : artists) {
            out.add(obj("id", a.get("id"), "artist_name", a.get("name"), "artist_image", image(base, a.get("image")),
                    "artist_image_thumb", image(base, a.get("image"))));
        }
        return out;
    }

    List<Object> categories(List<Map<String, Object>> categories, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            out.add(obj("cid", c.get("id"), "category_name", c.get("name"), "category_image", image(base, c.get("image"))));
        }
        return out;
    }

    List<Object> playlists(List<Map<String, Object>> playlists, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : playlists) {
            out.add(obj("pid", p.get("id"), "playlist_name", p.get("name"), "playlist_image", image(base, p.get("image")),
                    "playlist_image_thumb", image(base, p.get("image"))));
        }
        return out;
    }

    // ---------------------------------------------------------------- data helpers

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.get(name);
    }

    List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : list(name)) {
            if (test.test(item)) out.add(item);
        }
        return out;
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (item.get("id").equals(id)) return item;
        }
        return null;
    }

    // The songs named by an item's "songs" id list, in that order
    List<Map<String, Object>> byIds(Map<String, Object> item) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<?>) item.get("songs")) {
            Map<String, Object> song = find(list("songs"), id.toString());
            if (song != null) out.add(song);
        }
        return out;
    }

    Map<String, Object> albumOf(Map<String, Object> song) {
        return find(list("albums"), song.get("album_id").toString());
    }

    Map<String, Object> artistOf(Map<String, Object> song) {
        return find(list("artists"), albumOf(song).get("artist_id").toString());
    }

    static <T> List<T> page(List<T> items, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    static boolean has(Object value, String text) {
        return value != null && value.toString().toLowerCase().contains(text);
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    static String image(String base, Object name) {
        return base + "/images/" + name + ".png";
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- generated media

    // A few KB of MPEG-1 layer III frame headers (128 kbit/s, 44.1 kHz) with payload bytes derived from the id
    static byte[] fakeMp3(String id) {
        int seed = id.hashCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int frame = 0; frame < 10; frame++) {
            out.write(0xFF);
            out.write(0xFB);
            out.write(0x90);
            out.write(0x64);
            for (int i = 4; i < 417; i++) {
                out.write((seed + frame * 131 + i * 31) & 0x7F);
            }
        }
        return out.toByteArray();
    }

    // An 8x8 PNG of one colour derived from the name
    static byte[] png(String name) {
        try {
            int rgb = name.hashCode();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < 8; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(8);
            h.writeInt(8);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- tiny JSON

    // Reads objects (LinkedHashMap), arrays (ArrayList), strings, true/false/null; numbers are kept as their text
    static class JsonReader {
        final String s;
        int i = 0;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                while (true) {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true")) return Boolean.TRUE;
            if (word.equals("false")) return Boolean.FALSE;
            if (word.equals("null")) return null;
            return word;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    // Writes maps, lists and strings (anything else as a JSON string of its text, null as null)
    static class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    write(sb, e.getKey().toString());
                    sb.append(':');
                    write(sb, e.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    sb.append(sep);
                    write(sb, item);
                    sep = ",";
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
