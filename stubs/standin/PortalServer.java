// Stand-in for the news portal's HTTP API (index.php?m=api&c=...&a=...), its article pages, documents and
// images, and the weather API (/weather/v1/). Answers are computed from the small data files in
// standin/data/*.tsv (tab-separated, '#' lines are comments). Reach it through the JVM proxy settings
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N): the host name is ignored, only path and query count.
package standin;

import static java.util.stream.Collectors.toList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Small HTTP server answering the app's fixed http:// URLs from its own data files. */
public class PortalServer {
    private static final String NEWS_HOST = "http://m.citynews.example/";
    private static final String PAPER_HOST = "http://m.news.example/";
    private static final int PAGE_WIDTH = 600;
    private static final int PAGE_HEIGHT = 800;

    /** One row of articles.tsv; a picture article's thumb is its first picture; mark is null when the row has none. */
    private static final class Art {
        final int id, catid, position, isLarger;
        final Integer mark;
        final long time;
        final String model, thumb, title, source, description;
        final List<String[]> pictures = new ArrayList<>();

        Art(String[] r) {
            id = Integer.parseInt(r[0]);
            catid = Integer.parseInt(r[1]);
            model = r[2];
            time = LocalDateTime.parse(r[3].replace(' ', 'T')).toEpochSecond(ZoneOffset.ofHours(8));
            position = Integer.parseInt(r[4]);
            isLarger = Integer.parseInt(r[5]);
            for (String p : "picture".equals(model) ? r[6].split("\\|") : new String[0]) {
                String[] urlAlt = p.split("=", 2);
                pictures.add(new String[] {NEWS_HOST + urlAlt[0], urlAlt[1]});
            }
            thumb = !pictures.isEmpty() ? pictures.get(0)[0] : r[6].isEmpty() ? "" : NEWS_HOST + r[6];
            title = r[7];
            source = r[8];
            description = r[9];
            mark = r.length > 10 && !r[10].isEmpty() ? Integer.valueOf(r[10]) : null;
        }

        String content() {
            return "<p>" + html(description) + "</p>" + pictures.stream()
                    .map(p -> "<p><img src=\"" + p[0] + "\"/><br/>" + html(p[1]) + "</p>")
                    .collect(Collectors.joining());
        }
    }

    private static final List<String[]> CATEGORIES = tsv("categories.tsv");
    /** Newest first. */
    private static final List<Art> ARTICLES = tsv("articles.tsv").stream().map(Art::new)
            .sorted((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id).collect(toList());
    private static final Map<String, String[]> PAPERS = new HashMap<>();
    private static final Map<String, List<String[]>> PAPER_PAGES = new HashMap<>();

    static {
        tsv("papers.tsv").forEach(r -> PAPERS.put(r[0], r));
        tsv("paper_pages.tsv").forEach(r -> PAPER_PAGES.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r));
    }

    private final HttpServer server;

    private PortalServer(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = any free port). */
    public static PortalServer start(int port) {
        return new PortalServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PortalServer listening on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object body = path.matches("(?i).*\\.(jpg|png)") ? png(path)
                    : path.startsWith("/weather/") ? weather(q.get("district_id"))
                    : !path.endsWith("/index.php") ? doc(path)
                    : "show".equals(q.get("a")) ? articlePage(q.get("catid"), q.get("id"))
                    : "api".equals(q.get("m")) ? api(q) : null;
            if (body == null) {
                send(ex, 404, "text/plain; charset=utf-8", utf8("not found"));
            } else if (body instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) body);
            } else {
                send(ex, 200, body instanceof Json ? "application/json; charset=utf-8" : "text/html; charset=utf-8",
                        utf8(body.toString()));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain; charset=utf-8", utf8("bad request: " + e));
        } finally {
            ex.close();
        }
    }

    /** The JSON API, dispatched on c and a; null for an unknown call. */
    private static Json api(Map<String, String> q) {
        String paper = q.get("paper");
        switch (q.get("c") + "/" + q.get("a")) {
            case "poster/get": {
                List<Json> settings = tsv("posters.tsv").stream().filter(r -> r[0].equals(q.get("spaceid")))
                        .map(r -> obj("showtime", Integer.parseInt(r[1]), "allowSkip", Boolean.parseBoolean(r[2]),
                                "linkurl", r[3], "imageurl", r[4]))
                        .collect(toList());
                return obj("success", true, "data",
                        arr(settings.isEmpty() ? Stream.empty() : Stream.of(obj("setting", arr(settings.stream())))));
            }
            case "config/categorys":
                return obj("success", true, "data", arr(CATEGORIES.stream().filter(r -> !"0".equals(r[2]))
                        .map(r -> obj("id", Integer.parseInt(r[2]), "name", r[1], "order", Integer.parseInt(r[3]),
                                "selected", Integer.parseInt(r[4]), "code", r[0]))));
            case "article/lists": {
                String catid = q.get("catid");
                List<Art> all = ARTICLES.stream()
                        .filter(a -> catid == null || catid.isEmpty() || catid.equals(String.valueOf(a.catid)))
                        .collect(toList());
                return obj("pages", Math.max(1, (all.size() + 9) / 10),
                        "rows", arr(slice(all, intParam(q, "page", 1), 10).stream().map(PortalServer::listRow)));
            }
            case "article/position":
                return obj("rows", arr(ARTICLES.stream().filter(a -> String.valueOf(a.position).equals(q.get("id")))
                        .limit(intParam(q, "limit", 5))
                        .map(a -> obj("thumb", a.thumb, "title", a.title, "catid", a.catid, "id", a.id))));
            case "article/get": {
                Art a = find(q.get("catid"), q.get("id"));
                return a == null ? obj("success", false, "msg", "文章不存在")
                        : obj("success", true, "data", obj("catid", a.catid, "id", a.id, "title", a.title,
                                "content", a.content(), "description", a.description, "thumb", a.thumb,
                                "inputtime", a.time, "source", a.source));
            }
            case "service/tel":
                return arr(tsv("tel.tsv").stream().map(r -> obj(r[0], r[1])));
            case "paper/getpaper": {
                List<String> dates = issues(paper);
                return obj("pageCount", Math.max(1, (dates.size() + 5) / 6),
                        "rows", arr(slice(dates, intParam(q, "page", 1), 6).stream().map(d -> obj("pubdate", d,
                                "picture", pagePicture(paper, d, PAPER_PAGES.get(paper).get(0)[1])))));
            }
            case "paper/getPageList":
                return pageList(paper, q.get("date"));
            case "paper/getArticle":
                return paperArticle(paper, q.get("id"));
            default:
                return null;
        }
    }

    /**
     * One row of article/lists; a picture article's thumb is a JSON array, as a string, of {url, alt}; a row without
     * a mark has "mark": null.
     */
    private static Json listRow(Art a) {
        String thumb = a.pictures.isEmpty() ? a.thumb
                : arr(a.pictures.stream().map(p -> obj("url", p[0], "alt", p[1]))).toString();
        return obj("id", a.id, "model", a.model, "catname", catname(a.catid), "catid", a.catid,
                "url", "http://www.news.example/index.php?m=api&c=article&a=show&catid=" + a.catid + "&id=" + a.id,
                "title", a.title, "thumb", thumb, "isLarger", a.isLarger, "source", a.source,
                "description", a.description, "specialid", 0, "mark", a.mark, "inputtime", a.time);
    }

    private static Json weather(String district) {
        List<Json> days = tsv("weather.tsv").stream().filter(r -> r[0].equals(district))
                .map(r -> obj("date", r[1], "weather", r[2], "wind", r[3], "temperature", r[4])).collect(toList());
        return obj("status", 0, "results",
                arr(days.isEmpty() ? Stream.empty() : Stream.of(obj("weather_data", arr(days.stream())))));
    }

    /** Pages of one issue, built from the paper's page template (the same pages and titles every issue). */
    private static Json pageList(String paper, String date) {
        if (!issues(paper).contains(date)) {
            return obj("success", false, "msg", "该日期没有报纸");
        }
        List<String[]> template = PAPER_PAGES.get(paper);
        return obj("success", true, "data", arr(IntStream.range(0, template.size()).mapToObj(i -> {
            String[] t = template.get(i);
            int pageId = pageId(paper, date, i);
            String[] titles = t[3].split("\\|");
            Stream<Json> articles = IntStream.range(0, titles.length).mapToObj(j -> obj(
                    "Page_ArticleId", pageId * 10 + j, "Page_Title", titles[j], "Page_PageId", pageId,
                    "Page_Date", date + "T00:00:00",
                    "Page_Picture", j > 0 ? "[]" : arr(Stream.of(obj("url", PAPER_HOST + "paper/" + paper + "/"
                            + date + "/" + t[1] + "_" + j + ".jpg", "desc", titles[j]))).toString(),
                    "Coords", coords(8 + 30 * j, 26)));
            return obj("Page_PaperId", t[1], "Page_PageHeight", PAGE_HEIGHT, "Page_PageWidth", PAGE_WIDTH,
                    "Page_Id", pageId, "Page_PageName", t[2], "Page_Paper", PAPERS.get(paper)[1],
                    "Page_Pdf", PAPER_HOST + "paper/" + paper + "/" + date + "/" + t[1] + ".pdf",
                    "Page_Picture", pagePicture(paper, date, t[1]), "Page_PageDate", date + "T00:00:00",
                    "articles", arr(articles));
        })));
    }

    /** A paper article by the id pageList gives it, looked up among the paper's issues. */
    private static Json paperArticle(String paper, String id) {
        List<String[]> template = PAPER_PAGES.getOrDefault(paper, Collections.<String[]>emptyList());
        for (String date : issues(paper)) {
            for (int i = 0; i < template.size(); i++) {
                String[] t = template.get(i);
                String[] titles = t[3].split("\\|");
                for (int j = 0; j < titles.length; j++) {
                    if (String.valueOf(pageId(paper, date, i) * 10 + j).equals(id)) {
                        String content = "<p>" + PAPERS.get(paper)[1] + " " + date + " " + html(t[2]) + "</p><p>"
                                + html(titles[j]) + "。</p>";
                        return obj("success", true, "data",
                                obj("id", Integer.parseInt(id), "title", titles[j], "content", content));
                    }
                }
            }
        }
        return obj("success", false, "msg", "文章不存在");
    }

    /** Page id: paper number, yyMMdd, page index (e.g. 32612090); its article ids add the article index. */
    private static int pageId(String paper, String date, int index) {
        return Integer.parseInt(paper + date.substring(2).replace("-", "") + index);
    }

    /** A rectangle across the page, in percent: "left,top#right,top#right,bottom#left,bottom". */
    private static String coords(int top, int height) {
        int bottom = top + height;
        return "10%," + top + "%#90%," + top + "%#90%," + bottom + "%#10%," + bottom + "%";
    }

    private static String pagePicture(String paper, String date, String code) {
        return PAPER_HOST + "paper/" + paper + "/" + date + "/" + code + ".jpg";
    }

    private static List<String> issues(String paper) {
        String[] p = paper == null ? null : PAPERS.get(paper);
        return p == null ? Collections.<String>emptyList() : Arrays.asList(p[2].split(","));
    }

    private static Art find(String catid, String id) {
        return ARTICLES.stream().filter(a -> String.valueOf(a.id).equals(id)
                && (catid == null || catid.equals(String.valueOf(a.catid)))).findFirst().orElse(null);
    }

    private static String catname(int catid) {
        return CATEGORIES.stream().filter(r -> r[0].equals(String.valueOf(catid))).map(r -> r[1])
                .findFirst().orElse("");
    }

    /** The HTML page of an article (the page the app's WebView loads), or null. */
    private static String articlePage(String catid, String id) {
        Art a = find(catid, id);
        return a == null ? null : page(a.title, "<p>" + LocalDateTime.ofEpochSecond(a.time, 0, ZoneOffset.ofHours(8))
                .toString().replace('T', ' ') + " " + html(a.source) + "</p>" + a.content());
    }

    /** An HTML document from docs.tsv by file name, or null. */
    private static String doc(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return tsv("docs.tsv").stream().filter(r -> r[0].equals(name))
                .map(r -> page(r[1], "<p>" + html(r[2]) + "</p>")).findFirst().orElse(null);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    /** A solid-colour PNG, its colour and size derived from the path (paper pages are page-sized). */
    private static byte[] png(String path) throws IOException {
        boolean paperPage = path.contains("/paper/");
        BufferedImage img = new BufferedImage(paperPage ? PAGE_WIDTH : 320, paperPage ? PAGE_HEIGHT : 200,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    /** Rows of a data file, split at tabs; blank lines and '#' lines are skipped. */
    private static List<String[]> tsv(String name) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("/standin/data/" + name), StandardCharsets.UTF_8))) {
            return in.lines().filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\t", -1))
                    .collect(toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Built JSON text, written as it is; a String value is written as a JSON string. */
    private static final class Json {
        private final String text;

        Json(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** A JSON object from alternating keys and values. */
    private static Json obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':')
                    .append(v instanceof String ? quote((String) v) : String.valueOf(v));
        }
        return new Json(sb.append('}').toString());
    }

    private static Json arr(Stream<?> items) {
        return new Json(items.map(String::valueOf).collect(Collectors.joining(",", "[", "]")));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
