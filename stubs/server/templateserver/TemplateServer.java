// Stand-in for the app's template/API server: a loopback HTTP server (reached through the JVM
// http.proxyHost/http.proxyPort setting) that lists and serves the template clips of a folder,
// their gif previews, and the services list from services.json with its icons.
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateServer {
    static final String BASE = "/musicvideocreator/";
    static final String URL = "http://api.example" + BASE;
    // Clip k (k >= 1) carries the key colour Make_Video uses for position k - 1; clip00 is the
    // post the app leaves out.
    static final String[] CLIP_COLOURS = {"0x01ff92", "0xe24475", "0x19ff01", "0xff0001"};
    static final String[] ICON_COLOURS = {"0xd81b60", "0x1e88e5", "0x43a047", "0xfdd835", "0x8e24aa", "0xfb8c00", "0x00897b"};

    private final HttpServer server;
    private final File dir;

    private TemplateServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    public static TemplateServer start(File templateDir) throws IOException {
        makeMedia(templateDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        TemplateServer ts = new TemplateServer(http, templateDir);
        http.createContext("/", ts::handle);
        http.start();
        return ts;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File templateDir() {
        return dir;
    }

    public void stop() {
        server.stop(0);
    }

    static void makeMedia(File dir) throws IOException {
        new File(dir, "gifthumb").mkdirs();
        new File(dir, "icons").mkdirs();
        for (int k = 0; k < CLIP_COLOURS.length; k++) {
            String name = String.format("clip%02d", k);
            File clip = new File(dir, name + ".mp4");
            if (!clip.exists()) {
                ffmpeg(clip, "-f", "lavfi", "-i", "color=c=" + CLIP_COLOURS[k] + ":s=360x640:r=10:d=2",
                        "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                        "-vf", "drawbox=x=110:y=200:w=140:h=240:color=0x2020ff:t=fill",
                        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
            }
            File gif = new File(dir, "gifthumb/" + name + ".gif");
            if (!gif.exists()) {
                ffmpeg(gif, "-i", clip.getPath(), "-vf", "scale=180:-1", "-an");
            }
        }
        for (int n = 1; n <= ICON_COLOURS.length; n++) {
            File icon = new File(dir, "icons/" + n + ".png");
            if (!icon.exists()) {
                ffmpeg(icon, "-f", "lavfi", "-i", "color=c=" + ICON_COLOURS[n - 1] + ":s=64x64", "-frames:v", "1");
            }
        }
    }

    static void ffmpeg(File out, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        try {
            int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
            if (rc != 0) {
                out.delete();
                throw new IOException("ffmpeg failed (" + rc + "): " + cmd);
            }
        } catch (InterruptedException e) {
            out.delete();
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.contains("..") || !path.startsWith(BASE)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(BASE + "templates.php") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (form.getOrDefault("package", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
                String[] clips = dir.list((d, n) -> n.endsWith(".mp4"));
                Arrays.sort(clips);
                for (int i = 0; i < clips.length; i++) {
                    json.append(i > 0 ? "," : "").append("{\"file_name\":\"").append(URL).append("templates/").append(clips[i]).append("\"}");
                }
                send(ex, 200, "application/json", json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(BASE + "musiccreator.php")) {
                send(ex, 200, "application/json", Files.readAllBytes(new File("stubs/server/templateserver/services.json").toPath()));
            } else {
                String rel = path.startsWith(BASE + "templates/") ? path.substring((BASE + "templates/").length())
                        : path.startsWith(BASE + "icons/") ? path.substring(BASE.length()) : null;
                File f = rel == null ? null : new File(dir, rel);
                String type = rel == null ? "" : rel.endsWith(".mp4") ? "video/mp4" : rel.endsWith(".gif") ? "image/gif" : rel.endsWith(".png") ? "image/png" : "";
                if (f == null || type.isEmpty() || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type, Files.readAllBytes(f.toPath()));
                }
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        TemplateServer ts = start(new File(args.length > 0 ? args[0] : "target/templates"));
        System.out.println(ts.port());
    }
}
