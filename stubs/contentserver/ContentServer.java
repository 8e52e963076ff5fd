// Stand-in for the app's content server: the home config, sticker albums, frame categories, filter
// groups and promoted apps that unnamed.ApiUrls asks for, and the images and
// filter files those documents name. It runs on this machine only.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Answers GET requests from the files in data/ (read from the working directory, or the folder
 * given as second argument):
 * <ul>
 * <li>/api/content/?page=1001|1003|1004|1005 - home.json, frames.json, stickers.json,
 * filters.json;</li>
 * <li>/api/action/?action_id=1002 - promos.json;</li>
 * <li>/files/PATH - data/files/PATH as stored (the filter shaders);</li>
 * <li>/img/PATH.png - a solid-colour PNG, its colour taken from the path; a frame (/img/frame/, not
 * a thumb) is a border of that colour around a transparent middle;</li>
 * <li>/lut/NAME.png - a 512x512 colour lookup table made from the matrix NAME in luts.txt;</li>
 * <li>/curve/NAME.acv or .dat - a tone curve made from the points NAME in curves.txt.</li>
 * </ul>
 * "{base}" in the JSON documents becomes the address the request was sent to, so every link
 * leads back here. Anything else is 404.
 */
public class ContentServer {

    private static final String[][] PAGES = {
            {"1001", "home.json"}, {"1003", "frames.json"}, {"1004", "stickers.json"}, {"1005", "filters.json"}};

    private static File dataDir = new File("stubs/contentserver/data");
    private static HttpServer server;

    /**
     * Arguments: port (default 8080), then optionally the data folder.
     */
    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            dataDir = new File(args[1]);
        }
        System.out.println("Content server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one) and returns the base URL.
     */
    public static synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        String type = "image/png";
        try {
            String document = null;
            if (path.equals("/api/content/")) {
                for (String[] page : PAGES) {
                    if (page[0].equals(param(query, "page"))) {
                        document = page[1];
                    }
                }
            } else if (path.equals("/api/action/") && "1002".equals(param(query, "action_id"))) {
                document = "promos.json";
            }
            if (document != null) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
                }
                String text = new String(Files.readAllBytes(new File(dataDir, document).toPath()), "UTF-8");
                body = text.replace("{base}", "http://" + host).getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                File file = new File(dataDir, path.substring(1));
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                type = "application/octet-stream";
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                int[] pixels = new int[96 * 96];
                // A floor of 0x40 in each channel keeps the colours away from black.
                Arrays.fill(pixels, 0xFF000000 | path.hashCode() & 0xFFFFFF | 0x404040);
                // A frame (not its thumb) gets a clear middle, so the photos under it show through.
                boolean frame = path.startsWith("/img/frame/") && !name(path).startsWith("thumb_");
                for (int y = 12; frame && y < 84; y++) {
                    Arrays.fill(pixels, y * 96 + 12, y * 96 + 84, 0);
                }
                body = png(96, pixels, frame);
            } else if (path.startsWith("/lut/") && path.endsWith(".png")) {
                body = lookupTable(name(path));
            } else if (path.startsWith("/curve/") && (path.endsWith(".acv") || path.endsWith(".dat"))) {
                body = toneCurve(name(path), path.endsWith(".acv"));
                type = "application/octet-stream";
            }
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static String param(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    /**
     * The last path segment without its extension (".png", ".acv", ".dat").
     */
    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
    }

    /**
     * The lines of a data text file that start with the name, split at blanks. '#' starts a
     * comment line.
     */
    private static String[][] entries(String file, String name) throws IOException {
        ArrayList<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath())) {
            String[] words = line.trim().split("\\s+");
            if (!line.startsWith("#") && words[0].equals(name)) {
                found.add(words);
            }
        }
        return found.toArray(new String[0][]);
    }

    /**
     * The usual lookup layout: 8x8 tiles of 64x64, blue picks the tile, red runs across it and
     * green down it. Each cell holds the colour the 3x3 matrix (rows out R, G, B) makes of it.
     */
    private static byte[] lookupTable(String name) throws IOException {
        String[][] found = entries("luts.txt", name);
        if (found.length == 0) {
            return null;
        }
        float[] m = new float[9];
        for (int i = 0; i < 9; i++) {
            m[i] = Float.parseFloat(found[0][i + 1]);
        }
        int[] pixels = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    int color = 0;
                    for (int row = 0; row < 3; row++) {
                        float v = (m[row * 3] * r + m[row * 3 + 1] * g + m[row * 3 + 2] * b) * 255f / 63f;
                        color = color << 8 | Math.max(0, Math.min(255, Math.round(v)));
                    }
                    pixels[((b / 8) * 64 + g) * 512 + (b % 8) * 64 + r] = color;
                }
            }
        }
        return png(512, pixels, false);
    }

    /**
     * Curves for the composite, red, green and blue channels ("rgb", "r", "g", "b" lines of
     * curves.txt, points as input,output from 0 to 255); a channel without a line is left as is.
     * ACV: version, curve count, then per curve its point count and (output, input) pairs, all
     * 16-bit. DAT: one 256-byte table per channel, the points joined by straight lines.
     */
    private static byte[] toneCurve(String name, boolean acv) throws IOException {
        String[][] found = entries("curves.txt", name);
        if (found.length == 0) {
            return null;
        }
        int[][] curves = new int[4][];
        for (String[] words : found) {
            int channel = Arrays.asList("rgb", "r", "g", "b").indexOf(words[1]);
            curves[channel] = new int[(words.length - 2) * 2];
            for (int i = 2; i < words.length; i++) {
                String[] point = words[i].split(",");
                curves[channel][(i - 2) * 2] = Integer.parseInt(point[0]);
                curves[channel][(i - 2) * 2 + 1] = Integer.parseInt(point[1]);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (acv) {
            out.writeShort(1);
            out.writeShort(4);
        }
        for (int[] points : curves) {
            if (points == null) {
                points = new int[]{0, 0, 255, 255};
            }
            if (acv) {
                out.writeShort(points.length / 2);
                for (int i = 0; i < points.length; i += 2) {
                    out.writeShort(points[i + 1]);
                    out.writeShort(points[i]);
                }
            } else {
                for (int x = 0; x < 256; x++) {
                    out.writeByte(valueAt(points, x));
                }
            }
        }
        out.close();
        return bytes.toByteArray();
    }

    /**
     * The curve's output at input x; the points come in rising input order.
     */
    private static int valueAt(int[] points, int x) {
        if (x <= points[0]) {
            return points[1];
        }
        for (int i = 2; i < points.length; i += 2) {
            if (x <= points[i]) {
                return points[i - 1] + (points[i + 1] - points[i - 1]) * (x - points[i - 2]) / (points[i] - points[i - 2]);
            }
        }
        return points[points.length - 1];
    }

    private static byte[] png(int size, int[] pixels, boolean alpha) throws IOException {
        BufferedImage image = new BufferedImage(size, size, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
