/*
 * STAND-IN for the servers that the app reaches by hard-coded host names and that can't be had here:
 * - the exhibition web service, https://studio.artviewer.example/ws_exhibitions.php
 *   (getExhibition, getArtworks, getArtwork, getLanguages; params from the form body and the query),
 * - the stats server, https://stats.example/ws_exhibitions.php?action=putStats (stores the raw SQLite body),
 * - the media host that the JSON names (https://studio.artviewer.example/media/<project>/...): gigapixel
 *   tiles cut from source images into the level_x_y pyramid, images, 3D frames, mp3 (with Range), video,
 *   and the two zips of an artwork, built from its files,
 * - the video services: Vimeo metadata (http://vimeo.com/api/v2/video/<id>.json), Dailymotion metadata
 *   (https://api.dailymotion.com/video/<id>?fields=...) and the thumbnails of YouTube, Vimeo and Dailymotion.
 * Every answer is computed from the request and the data under stubs/server: projects/<hash>.json (one
 * file per project), media/<hash>/ (its files) and videos/<service>/<id>.png (the known videos).
 * HTTPS on 127.0.0.1:443 with keystore.p12, plain HTTP on 127.0.0.1:80 (Vimeo's metadata URL is http).
 * Start (from the project root): java stubs/server/StandInServer.java [--data stubs/server] [--stats target/stats]
 * The app reaches it through stubs/hosts (-Djdk.net.hosts.file) and stubs/truststore.p12 (-Djavax.net.ssl.trustStore).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    static final String WS_HOST = "studio.artviewer.example";
    static final Pattern TILE = Pattern.compile("(.+)_(\\d+)_(\\d+)_(\\d+)\\.jpg");
    static Path data;
    static Path stats;
    /** Scaled levels of the gigapixel sources, and encoded JPEGs, by file and size. */
    static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        data = Paths.get(opt.getOrDefault("--data", "stubs/server"));
        stats = Paths.get(opt.getOrDefault("--stats", "target/stats"));
        char[] password = opt.getOrDefault("--password", "changeit").toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(data.resolve("keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(opt.getOrDefault("--https-port", "443"))), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(opt.getOrDefault("--http-port", "80"))), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        log("stand-in server on 127.0.0.1:" + https.getAddress().getPort() + " (https) and :" + http.getAddress().getPort()
                + " (http), data " + data.toAbsolutePath() + ", stats " + stats.toAbsolutePath());
    }

    static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }

    static void handle(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (path.contains("..")) status = send(ex, 404, "text/plain", "Not found".getBytes());
            else if (path.endsWith("/ws_exhibitions.php")) status = service(ex);
            else if (host.equals("vimeo.com")) status = vimeo(ex, path);
            else if (host.equals("api.dailymotion.com")) status = dailymotion(ex, path);
            else if (host.equals("img.youtube.com")) status = videoThumbnail(ex, "youtube", path, "/vi/([^/]+)/[^/]+\\.jpg");
            else if (host.equals("i.vimeocdn.com")) status = videoThumbnail(ex, "vimeo", path, "/video/([^/_]+)(_[^/]*)?\\.jpg");
            else if (host.equals("s1.dmcdn.net")) status = videoThumbnail(ex, "dailymotion", path, "/v/([^/_]+)(_[^/]*)?\\.jpg");
            else if (path.startsWith("/media/")) status = media(ex, host, path);
            else status = send(ex, 404, "text/plain", "Not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                status = 500;
            }
        } finally {
            ex.close();
        }
        log(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + status);
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try {
                ex.getResponseBody().write(body);
            } catch (IOException ignored) {
                // The client read the headers only (the zip downloader does that for Content-Length).
            }
        }
        return status;
    }

    static int sendJson(HttpExchange ex, int status, Object json) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, json);
        return send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Files go out with Range support (206 and Content-Range), as a media host does for audio and video. */
    static int sendMedia(HttpExchange ex, String name, byte[] body) throws IOException {
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) return send(ex, 200, type, body);
        int n = body.length;
        int from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
        int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
        if (from >= n || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            return send(ex, 416, "text/plain", new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        return send(ex, 206, type, java.util.Arrays.copyOfRange(body, from, to + 1));
    }

    // ------------------------------------------------------------------ web service and stats

    static int service(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        // The stats upload names its action in the query only, and its body is a SQLite file, not a form.
        if ("putStats".equals(params.get("action"))) return putStats(ex);
        byte[] body = ex.getRequestBody().readAllBytes();
        params.putAll(form(new String(body, StandardCharsets.UTF_8)));

        String action = params.getOrDefault("action", "");
        Map<String, Object> project = project(params.get("p"));
        if (!List.of("getExhibition", "getArtworks", "getArtwork", "getLanguages").contains(action))
            return sendJson(ex, 200, error("1", "Unknown action: " + action));
        if (project == null) return sendJson(ex, 200, error("2", "Unknown project: " + params.get("p")));

        List<Object> exhibitions = list(project.get("exhibitions"));
        if (action.equals("getExhibition")) return sendJson(ex, 200, exhibitions);
        if (action.equals("getLanguages")) {
            List<Object> languages = new ArrayList<>();
            for (Object e : exhibitions) languages.add(obj("key", map(e).get("iso"), "name", map(e).get("language")));
            return sendJson(ex, 200, obj("languages", languages));
        }
        String language = params.get("l");
        boolean known = false;
        for (Object e : exhibitions) known |= map(e).get("iso").equals(language);
        if (!known) return sendJson(ex, 200, error("3", "Unknown language: " + language));

        if (action.equals("getArtworks")) {
            List<Object> artworks = new ArrayList<>();
            for (Object a : list(project.get("artworks"))) {
                if (map(a).get(language) == null) continue;
                Map<String, Object> item = listEntry(map(a), language);
                // size: the byte count of the artwork's two zips
                if (item.get("zip") != null && item.get("zip2") != null)
                    item.put("size", String.valueOf(zip(project, map(a), true).length + zip(project, map(a), false).length));
                artworks.add(item);
            }
            return sendJson(ex, 200, obj("artworks", artworks));
        }
        Map<String, Object> artwork = find(project, params.get("h"));
        if (artwork == null || artwork.get(language) == null)
            return sendJson(ex, 200, error("4", "Unknown artwork: " + params.get("h")));
        return sendJson(ex, 200, artwork(project, artwork, language));
    }

    static Map<String, Object> error(String code, String msg) {
        return obj("error", code, "msg", msg);
    }

    static int putStats(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        if (body.length < magic.length || !java.util.Arrays.equals(java.util.Arrays.copyOf(body, magic.length), magic))
            return send(ex, 400, "text/plain", "Not a SQLite database".getBytes());
        Files.createDirectories(stats);
        Path file = stats.resolve("Statistics-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".sqlite");
        Files.write(file, body);
        log("stats: " + body.length + " bytes stored in " + file);
        // com.sun.net.httpserver writes the standard reason phrase, "OK" for 200, which the app requires.
        return send(ex, 200, "text/plain", new byte[0]);
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static Map<String, Object> project(String hash) throws IOException {
        if (hash == null || !hash.matches("[A-Za-z0-9_-]+")) return null;
        Path file = data.resolve("projects").resolve(hash + ".json");
        if (!Files.isRegularFile(file)) return null;
        Map<String, Object> project = map(new Json(Files.readString(file, StandardCharsets.UTF_8)).value());
        project.put("_hash", hash);
        return project;
    }

    static Map<String, Object> find(Map<String, Object> project, String hash) {
        for (Object a : list(project.get("artworks"))) {
            if (map(map(a).get("artwork")).get("hash").equals(hash)) return map(a);
        }
        return null;
    }

    /** getArtwork: the neutral fields merged with the language's, plus the literals and the related artworks' names. */
    static Map<String, Object> artwork(Map<String, Object> project, Map<String, Object> entry, String language) {
        Map<String, Object> artwork = map(merge(entry.get("artwork"), entry.get(language)));
        artwork.put("literals", map(project.get("literals")).get(language));
        List<Object> related = new ArrayList<>();
        for (Object r : list(artwork.get("related"))) {
            Map<String, Object> other = find(project, (String) map(r).get("hash"));
            if (other == null || other.get(language) == null) continue;
            Map<String, Object> item = listEntry(other, language);
            related.add(obj("name", item.get("name"), "author", item.get("author"), "thumbnail", item.get("thumbnail"), "hash", item.get("hash")));
        }
        if (artwork.containsKey("related")) artwork.put("related", related);
        return artwork;
    }

    /** getArtworks entry, without the size, which only the list needs. */
    static Map<String, Object> listEntry(Map<String, Object> entry, String language) {
        Map<String, Object> artwork = map(merge(entry.get("artwork"), entry.get(language)));
        Map<String, Object> item = obj("name", artwork.get("title"), "author", artwork.get("author"), "hash", artwork.get("hash"));
        item.putAll(map(entry.get("list")));
        return item;
    }

    /** Objects merge key by key and arrays element by element; anything else is replaced. */
    static Object merge(Object base, Object over) {
        if (base instanceof Map && over instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>(map(base));
            map(over).forEach((k, v) -> m.put(k, merge(m.get(k), v)));
            return m;
        }
        if (base instanceof List && over instanceof List) {
            List<Object> a = list(base), b = list(over), r = new ArrayList<>();
            for (int i = 0; i < Math.max(a.size(), b.size()); i++) r.add(i >= a.size() ? b.get(i) : i >= b.size() ? a.get(i) : merge(a.get(i), b.get(i)));
            return r;
        }
        return over == null ? base : over;
    }

    // ------------------------------------------------------------------ media host

    static int media(HttpExchange ex, String host, String path) throws IOException {
        String[] parts = path.split("/", 4); // "", "media", project, rest
        Map<String, Object> project = parts.length == 4 ? project(parts[2]) : null;
        if (project != null) {
            String url = "https://" + host + path;
            for (Object a : list(project.get("artworks"))) {
                Map<String, Object> listData = map(map(a).get("list"));
                if (url.equals(listData.get("zip"))) return sendMedia(ex, path, zip(project, map(a), true));
                if (url.equals(listData.get("zip2"))) return sendMedia(ex, path, zip(project, map(a), false));
            }
            byte[] body = resolve(project, url);
            if (body != null) return sendMedia(ex, path, body);
        }
        return send(ex, 404, "text/plain", "Not found".getBytes());
    }

    /**
     * The bytes behind a media URL of the project: the file itself; a tile "<prefix>_L_x_y.jpg" cut from
     * "<prefix>.png" with the tile size of the gigapixel whose url + pattern names it; or "<name>.jpg" made
     * from "<name>.png".
     */
    static byte[] resolve(Map<String, Object> project, String url) throws IOException {
        String prefix = "https://" + WS_HOST + "/media/";
        if (!url.startsWith(prefix) || url.contains("..")) return null;
        Path file = data.resolve("media").resolve(url.substring(prefix.length()));
        if (Files.isRegularFile(file)) return Files.readAllBytes(file);
        String name = file.getFileName().toString();
        Matcher m = TILE.matcher(name);
        if (m.matches()) {
            Path source = file.resolveSibling(m.group(1) + ".png");
            String base = url.substring(0, url.length() - name.length()) + m.group(1) + "_";
            for (Object a : list(project.get("artworks"))) {
                Map<String, Object> giga = map(map(map(a).get("artwork")).get("gigapixel"));
                if (giga == null || !Files.isRegularFile(source)) continue;
                for (Object type : list(giga.get("types"))) {
                    if (base.equals(giga.get("url") + "" + map(type).get("pattern")))
                        return tile(source, ((Number) giga.get("tile")).intValue(), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
                }
            }
        }
        if (name.endsWith(".jpg")) {
            Path png = file.resolveSibling(name.substring(0, name.length() - 4) + ".png");
            if (Files.isRegularFile(png)) return jpeg(png, ImageIO.read(png.toFile()));
        }
        return null;
    }

    /**
     * The pyramid of the app's GigapixelData: last = ceil(log2(max(w,h)/tile)); level L is the image scaled
     * to w/2^(last-L) x h/2^(last-L), cut into tile x tile pieces from the top left (edge tiles are smaller).
     */
    static byte[] tile(Path source, int tile, int level, int x, int y) throws IOException {
        String key = source + "|" + tile + "|" + level + "|" + x + "|" + y;
        byte[] cached = (byte[]) cache.get(key);
        if (cached != null) return cached;
        BufferedImage image = levelImage(source, tile, level);
        if (image == null || x * tile >= image.getWidth() || y * tile >= image.getHeight()) return null;
        BufferedImage piece = image.getSubimage(x * tile, y * tile, Math.min(tile, image.getWidth() - x * tile), Math.min(tile, image.getHeight() - y * tile));
        byte[] jpg = jpeg(null, piece);
        cache.put(key, jpg);
        return jpg;
    }

    static int lastLevel(int w, int h, int tile) {
        return (int) Math.ceil(Math.log(Math.max((float) w, (float) h) / (float) tile) / Math.log(2));
    }

    static BufferedImage levelImage(Path source, int tile, int level) throws IOException {
        String key = source + "|" + tile + "|" + level;
        BufferedImage image = (BufferedImage) cache.get(key);
        if (image != null) return image;
        BufferedImage full = (BufferedImage) cache.computeIfAbsent(source.toString(), k -> {
            try {
                return ImageIO.read(source.toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        int last = lastLevel(full.getWidth(), full.getHeight(), tile);
        if (level < 0 || level > last) return null;
        double f = Math.pow(2, last - level);
        int w = (int) Math.ceil(full.getWidth() / f), h = (int) Math.ceil(full.getHeight() / f);
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(full.getScaledInstance(w, h, java.awt.Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        cache.put(key, image);
        return image;
    }

    static byte[] jpeg(Path png, BufferedImage image) throws IOException {
        if (png != null && cache.get(png + "|jpg") != null) return (byte[]) cache.get(png + "|jpg");
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        if (png != null) cache.put(png + "|jpg", out.toByteArray());
        return out.toByteArray();
    }

    /**
     * The artwork's zips, unzipped flat by the app into its folder: "zip" holds every tile of every layer
     * (levels 0..type.level) or the 3D frames; "zip2" every other file that the artwork names on this host,
     * in any language, with the offline videos, which the JSON names by file name only.
     */
    static byte[] zip(Map<String, Object> project, Map<String, Object> entry, boolean tiles) throws IOException {
        Map<String, Object> neutral = map(entry.get("artwork"));
        Map<String, Object> giga = map(neutral.get("gigapixel"));
        Map<String, Object> object = map(neutral.get("object"));
        Set<String> urls = new LinkedHashSet<>();
        if (tiles && giga != null) {
            int tile = ((Number) giga.get("tile")).intValue();
            Map<String, Object> size = map(giga.get("size"));
            int w = ((Number) size.get("w")).intValue(), h = ((Number) size.get("h")).intValue(), last = lastLevel(w, h, tile);
            for (Object type : list(giga.get("types"))) {
                String base = giga.get("url") + "" + map(type).get("pattern");
                for (int level = 0; level <= Math.min(last, Integer.parseInt((String) map(type).get("level"))); level++) {
                    double f = Math.pow(2, last - level);
                    for (int x = 0; x < Math.ceil(w / f / tile); x++)
                        for (int y = 0; y < Math.ceil(h / f / tile); y++) urls.add(base + level + "_" + x + "_" + y + ".jpg");
                }
            }
        } else if (tiles && object != null) {
            for (int i = 0; i < ((Number) object.get("frames")).intValue(); i++) urls.add(object.get("url") + "" + object.get("pattern") + i + ".jpg");
        } else if (!tiles) {
            String folder = "https://" + WS_HOST + "/media/" + project.get("_hash") + "/" + neutral.get("hash") + "/";
            for (Map.Entry<String, Object> e : entry.entrySet()) {
                if (!e.getKey().equals("list")) collect(e.getValue(), folder, urls);
            }
            collect(map(entry.get("list")).get("thumbnail"), folder, urls);
            collect(map(entry.get("list")).get("cover"), folder, urls);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            Set<String> names = new LinkedHashSet<>();
            for (String url : urls) {
                byte[] body = resolve(project, url);
                String name = url.substring(url.lastIndexOf('/') + 1);
                if (body == null || !names.add(name)) continue;
                ZipEntry e = new ZipEntry(name);
                e.setTime(946684800000L); // a fixed date: the same bytes every time, so the size in getArtworks holds
                zip.putNextEntry(e);
                zip.write(body);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Every URL on this host, and every offline video file name (resolved in the artwork's folder). */
    static void collect(Object node, String folder, Set<String> urls) {
        if (node instanceof Map) {
            Map<String, Object> m = map(node);
            Object type = m.get("type");
            if (m.get("video") instanceof String && (type == null || (type instanceof Number && ((Number) type).intValue() == 7)))
                urls.add(folder + m.get("video"));
            for (Object v : m.values()) collect(v, folder, urls);
        } else if (node instanceof List) {
            for (Object v : list(node)) collect(v, folder, urls);
        } else if (node instanceof String && ((String) node).startsWith("https://" + WS_HOST + "/media/")) {
            urls.add((String) node);
        }
    }

    // ------------------------------------------------------------------ video services

    static boolean knownVideo(String service, String id) {
        return id.matches("[A-Za-z0-9_-]+") && Files.isRegularFile(data.resolve("videos").resolve(service).resolve(id + ".png"));
    }

    /** GET /api/v2/video/<id>.json: a JSON array with the video's data. */
    static int vimeo(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/api/v2/video/([^/]+)\\.json").matcher(path);
        if (!m.matches() || !knownVideo("vimeo", m.group(1))) return send(ex, 404, "text/plain", ((m.matches() ? m.group(1) : path) + " not found.").getBytes());
        String id = m.group(1), thumb = "https://i.vimeocdn.com/video/" + id;
        // Vimeo's v2 video JSON also carries fields such as title, description, duration and user
        // data; this answer has only id, url and the three thumbnail URLs.
        return sendJson(ex, 200, List.of(obj("id", id, "url", "https://vimeo.com/" + id, "thumbnail_small", thumb + "_100x75.jpg",
                "thumbnail_medium", thumb + "_200x150.jpg", "thumbnail_large", thumb + "_640.jpg")));
    }

    /** GET /video/<id>?fields=a,b: an object with the fields asked for. */
    static int dailymotion(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/video/([^/]+)").matcher(path);
        if (!m.matches() || !knownVideo("dailymotion", m.group(1)))
            return sendJson(ex, 404, obj("error", obj("code", new BigNum("404"), "message", "Can not find the object: " + path)));
        String id = m.group(1);
        Map<String, Object> video = obj("id", id);
        for (String field : form(ex.getRequestURI().getRawQuery()).getOrDefault("fields", "id").split(",")) {
            Matcher t = Pattern.compile("thumbnail(_(\\d+))?_url").matcher(field);
            if (field.equals("url")) video.put("url", "https://www.dailymotion.com/video/" + id);
            else if (t.matches()) video.put(field, "https://s1.dmcdn.net/v/" + id + "_" + (t.group(2) == null ? "1080" : t.group(2)) + ".jpg");
        }
        return sendJson(ex, 200, video);
    }

    static int videoThumbnail(HttpExchange ex, String service, String path, String regex) throws IOException {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches() || !knownVideo(service, m.group(1))) return send(ex, 404, "text/plain", "Not found".getBytes());
        Path png = data.resolve("videos").resolve(service).resolve(m.group(1) + ".png");
        // Every size in the thumbnail name gets the same image at the source PNG's own size,
        // whereas YouTube (default, hqdefault…), Vimeo (_100x75, _640…) and Dailymotion (_1080…)
        // serve a different size for each name.
        return sendMedia(ex, path, jpeg(png, ImageIO.read(png.toFile())));
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader: objects keep their key order, numbers stay as written (BigNum). */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String key = (String) value();
                    next();
                    i++; // ':'
                    m.put(key, value());
                    if (next() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (next() != ']') {
                    l.add(value());
                    if (next() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') sb.append(ch);
                    else {
                        char e = s.charAt(++i);
                        if (e == 'u') {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                }
                i++;
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return new BigNum(s.substring(start, i));
        }

        char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }

    /** A JSON number as written, usable as a Number. */
    static final class BigNum extends Number {
        final String text;

        BigNum(String text) {
            this.text = text;
        }

        public int intValue() { return (int) doubleValue(); }
        public long longValue() { return (long) doubleValue(); }
        public float floatValue() { return (float) doubleValue(); }
        public double doubleValue() { return Double.parseDouble(text); }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Writes ASCII only (other characters as \\uXXXX), so any decoding of the bytes reads the same text. */
    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : map(v).entrySet()) {
                if (e.getKey().startsWith("_")) continue; // notes of the data file
                sb.append(sep);
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : list(v)) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v); // null, Boolean, numbers
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
