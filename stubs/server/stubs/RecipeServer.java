/*
 * Stand-in for the app's recipe servers (recipes.example, recipeserver.example, recipes-api.example,
 * content-host.example, appserver.example, referrals.example, media-host.example): answers every
 * path the app requests from a small data file (recipes.txt beside this file, with its placeholder
 * images) and from what the app sent it (posted recipes, community messages, referrals, kept in
 * memory); not the real service. Tests leave the app's URLs as they are and set the JVM's
 * http.proxyHost=127.0.0.1 / http.proxyPort=port(), so each request arrives here with its host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RecipeServer {

    static final int PAGE = 6;  // recipes per page of every paged list
    static final String IMAGES = "http://media-host.example/images/";
    static final String NOIMAGE = "http://recipeserver.example/hbrecipes/noimage.jpg";
    static final String[] GRID = {"source", "qsource", "id", "duration", "calories", "favcount"};
    static final String[] LIST = {"source", "qsource", "id"};

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "recipe-server");
        t.setDaemon(true);
        return t;
    });

    // data file
    private String app = "";
    private final List<String> languages = new ArrayList<>();
    private final Map<String, List<String[]>> labels = new HashMap<>();  // kind -> {key, label per language}
    private final List<Map<String, String>> recipes = new ArrayList<>();
    // what the app sent
    private final List<Map<String, String>> userRecipes = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();  // {name, photourl, msg}, oldest first
    private final Map<String, Set<String>> referrals = new HashMap<>();
    private int nextId = 1001;

    public static RecipeServer start(int port) throws IOException {
        return new RecipeServer(port);
    }

    private RecipeServer(int port) throws IOException {
        load(new String(read("recipes.txt"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        RecipeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Recipe server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // Files beside this class: from the class path when copied there, else from stubs/server/stubs.
    private static byte[] read(String name) throws IOException {
        try (InputStream in = RecipeServer.class.getResourceAsStream(name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Paths.get(System.getProperty("recipeserver.dir", "stubs/server/stubs"), name));
    }

    private void load(String text) {
        for (String block : text.split("\n\\s*\n")) {
            Map<String, String> r = new LinkedHashMap<>();
            for (String line : block.split("\n")) {
                int i = line.indexOf(": ");
                if (line.startsWith("#") || i < 0) continue;
                String key = line.substring(0, i).trim(), value = line.substring(i + 2).trim();
                if (!r.isEmpty() || key.equals("id")) {
                    r.put(key, value);
                } else if (key.equals("app")) {
                    app = value;
                } else if (key.equals("languages")) {
                    languages.addAll(Arrays.asList(value.split("\\s*\\|\\s*")));
                } else if (key.equals("message")) {
                    String[] m = value.split("\\s*\\|\\s*", 2);
                    messages.add(new String[]{m[0], IMAGES + "default.jpg", m[1]});
                } else {
                    labels.computeIfAbsent(key, k -> new ArrayList<>()).add(value.split("\\s*\\|\\s*"));
                }
            }
            if (r.isEmpty()) continue;
            r.put("ingredients", r.get("ingredients").replaceAll("\\s*;\\s*", "<br>"));
            r.put("directions", r.get("directions").replaceAll("\\s*;\\s*", "<br>"));
            recipes.add(r);
        }
        for (String[] m : messages) m[2] = mark(m[2]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            Map<String, String> q = new HashMap<>();
            for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), decode(pair.substring(i + 1)));
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] answer;
            String type = "application/json; charset=utf-8";
            String path = host.replaceFirst(":\\d+$", "") + uri.getPath();
            if (path.startsWith("media-host.example/images/") || path.equals("recipeserver.example/hbrecipes/noimage.jpg")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                answer = name.matches("[\\w-]+\\.(png|jpg)") ? image(name) : null;
                type = "image/png";  // all placeholders are PNG data, whatever their name
            } else {
                String json;
                synchronized (this) {
                    json = answer(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                answer = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                answer = "Not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, answer.length);
            ex.getResponseBody().write(answer);
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] image(String name) {
        try {
            return read(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The JSON answer of one path, or null (404). */
    private String answer(String path, Map<String, String> q, String contentType, byte[] body) {
        String lang = lang(q.get("lang"));
        String c = q.getOrDefault("category", "");
        switch (path) {
            case "recipes.example/hbrecipes71/commoncodes/newcategories.php":
                return home(lang);
            case "content-host.example/hbrecipes2/grid.php":
                return grid(lang, r -> section(r, 0).equals(c), q);
            case "appserver.example/hbrecipes2/commoncodes/sitemapgrid.php":
                return grid(lang, r -> section(r, 1).equals(c), q);
            case "recipeserver.example/hbrecipes2/commoncodes/seasonalgrid.php":
                return grid(lang, r -> r.getOrDefault("season", "").equals(c), q);
            case "recipes-api.example/hbrecipes2/commoncodes/taggrid2.php":
                return grid(lang, r -> tags(r).contains(c.toLowerCase(Locale.ROOT)), q);
            case "recipes.example/hbrecipes2/commoncodes/notification.php":
                return grid(lang, r -> "yes".equals(r.get("special")), q);
            case "recipeserver.example/hbrecipes2/commoncodes/fridgeprocess.php": {
                List<String> wanted = new ArrayList<>();
                for (String w : q.getOrDefault("obj", "").split(","))
                    if (!w.trim().isEmpty()) wanted.add(w.trim().toLowerCase(Locale.ROOT));
                return grid(lang, r -> !wanted.isEmpty() && words(r).containsAll(wanted), q);
            }
            case "recipeserver.example/hbrecipes2/commoncodes/newarrivals.php": {
                // the app's own name lists every recipe, a tag or category only its recipes; newest first, no extra entry
                String cat = q.getOrDefault("catname", "");
                List<Map<String, String>> found = pool(lang, r -> cat.equals(app) || tags(r).contains(cat) || section(r, 0).equals(cat));
                found.sort(Comparator.comparing((Map<String, String> r) -> r.get("added")).reversed());
                return json("data", rows(found.subList(0, Math.min(10, found.size())), GRID));
            }
            case "recipes.example/videos/recommendgrid.php":
                return json("data", end(rows(page(favourites(lang), q), LIST), LIST));
            case "recipeserver.example/hbrecipes2/commoncodes/search.php": {
                String s = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                return json("data", rows(page(pool(lang, r -> name(r).contains(s)), q), LIST));
            }
            case "recipes.example/hbrecipes2/searchprediction.php": {
                String s = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                return json("data", end(rows(pool(lang, r -> name(r).contains(s)), "qsource"), "qsource"));
            }
            case "recipes.example/hbrecipes/commoncodes/categories.php": {
                // sub-categories of the category named by appname (of every category for another name)
                String parent = q.getOrDefault("appname", "");
                boolean known = labels.get("category").stream().anyMatch(l -> l[0].equals(parent));
                List<Map<String, String>> out = new ArrayList<>();
                for (String[] l : labels.get("subcategory")) {
                    String[] key = l[0].split("/");
                    if (known && !key[0].equals(parent)) continue;
                    List<Map<String, String>> in = pool(lang, r -> section(r, 1).equals(key[1]));
                    if (!in.isEmpty()) out.add(entry(img(in.get(0)), key[1], label(l, lang)));
                }
                return json("data", out);
            }
            case "recipeserver.example/hbrecipes2/commoncodes/recipedetail.php":
            case "recipeserver.example/hbrecipes2/commoncodes/myrecipedetail.php":
                return json("data", detail(q.getOrDefault("id", "")));
            case "recipeserver.example/hbrecipes71/commoncodes/addrecipe.php":
            case "recipeserver.example/hbrecipes71/commoncodes/updaterecipe.php": {
                Map<String, String> r;
                if (path.endsWith("addrecipe.php")) {
                    r = new LinkedHashMap<>();
                    r.put("id", String.valueOf(nextId++));
                    r.put("email", q.getOrDefault("email", ""));
                    r.put("displayname", q.getOrDefault("displayname", ""));
                    r.put("photourl", q.getOrDefault("photourl", ""));
                    r.put("lang", "en");
                    userRecipes.add(r);
                } else {
                    r = userRecipes.stream().filter(u -> u.get("id").equals(q.get("id")) && u.get("email").equals(q.get("email")))
                            .findFirst().orElse(null);
                    if (r == null) return null;
                }
                String image = q.getOrDefault("imageurl", "").trim();
                r.put("name", q.getOrDefault("recipename", ""));
                r.put("image", image.isEmpty() ? NOIMAGE : image);
                r.put("servings", q.getOrDefault("servings", ""));
                r.put("duration", q.getOrDefault("duration", ""));
                r.put("ingredients", q.getOrDefault("ingredients", ""));
                r.put("directions", q.getOrDefault("directions", ""));
                return json("data", Collections.singletonList(entry("id", r.get("id"))));
            }
            case "recipes-api.example/hbrecipes2/commoncodes/myrecipes.php": {
                List<Map<String, String>> mine = userRecipes.stream().filter(u -> u.get("email").equals(q.get("email")))
                        .collect(Collectors.toList());
                Collections.reverse(mine);
                return json("data", end(rows(page(mine, q), LIST), LIST));
            }
            case "recipes.example/app/commoncodes/communitypost.php":
                if (!q.getOrDefault("msg", "").trim().isEmpty())
                    messages.add(new String[]{q.getOrDefault("name", ""), q.getOrDefault("photourl", ""), mark(q.get("msg"))});
                return community();  // the answer is the list, as community.php gives it
            case "recipes.example/app/commoncodes/community.php":
                return community();
            case "recipeserver.example/hbrecipes71/commoncodes/appreferral.php": {
                String referrer = q.getOrDefault("referrer", "");
                if (referrer.isEmpty()) return null;
                referrals.computeIfAbsent(referrer, k -> new LinkedHashSet<>()).add(q.getOrDefault("installer", ""));
                return json("data", Collections.singletonList(entry("referrer", referrer, "totrefers",
                        String.valueOf(referrals.get(referrer).size()))));
            }
            case "referrals.example/hbrecipes71/commoncodes/referrerprofile.php": {
                // counts the referrals; never grants an ad-free period
                int n = referrals.getOrDefault(q.getOrDefault("userid", ""), Collections.emptySet()).size();
                return json("data", Collections.singletonList(entry("totrefers", String.valueOf(n), "expiredate", "0000-00-00")));
            }
            case "recipeserver.example/hbrecipes2/commoncodes/imagesearch.php":
                return json("data", recognise(contentType, body));
            default:
                return null;
        }
    }

    /** Home screen: "data" the categories, "topdata" the slider (specials, two categories, new arrivals) and the four seasons, "personaldata" the recommended row. */
    private String home(String lang) {
        List<Map<String, String>> data = new ArrayList<>(), top = new ArrayList<>(), personal = new ArrayList<>();
        for (String[] l : labels.get("category")) {
            List<Map<String, String>> in = pool(lang, r -> section(r, 0).equals(l[0]));
            if (!in.isEmpty()) data.add(entry(img(in.get(0)), l[0], label(l, lang)));
        }
        List<Map<String, String>> all = pool(lang, r -> true);
        all.sort(Comparator.comparing((Map<String, String> r) -> r.get("added")).reversed());
        List<Map<String, String>> specials = pool(lang, r -> "yes".equals(r.get("special")));
        top.add(entry(specials.isEmpty() ? NOIMAGE : img(specials.get(0)), "specials", label(slider("specials"), lang)));
        top.addAll(data.subList(0, Math.min(2, data.size())));
        top.add(entry(img(all.get(0)), app, label(slider("newarrivals"), lang)));
        for (String[] l : labels.get("season")) {
            List<Map<String, String>> in = pool(lang, r -> r.getOrDefault("season", "").equals(l[0]));
            top.add(entry(in.isEmpty() ? NOIMAGE : img(in.get(0)), l[0], label(l, lang)));
        }
        List<Map<String, String>> favourites = favourites(lang);
        for (Map<String, String> r : favourites.subList(0, Math.min(4, favourites.size()))) {
            Map<String, String> e = entry(img(r), r.get("id"), r.get("name"));
            e.put("duration", r.get("duration"));
            personal.add(e);
        }
        return json("data", data, "topdata", top, "personaldata", personal);
    }

    /** The community messages, newest first (the app reverses them), and the extra entry it skips. */
    private String community() {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--)
            out.add(entry("msg", messages.get(i)[2], "source", messages.get(i)[1], "qsource", messages.get(i)[0]));
        return json("data", end(out, "msg", "source", "qsource"));
    }

    /** A recipe grid: one page of the matching recipes and one extra entry, which the grids skip. */
    private String grid(String lang, Predicate<Map<String, String>> filter, Map<String, String> q) {
        return json("data", end(rows(page(pool(lang, filter), q), GRID), GRID));
    }

    /** The image recognition stand-in: the data's ingredient words named in the uploaded file's name. */
    private List<Map<String, String>> recognise(String contentType, byte[] body) {
        List<Map<String, String>> out = new ArrayList<>();
        String text = new String(body, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"image\"[^\r\n]*").matcher(text);
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !m.find()) return out;
        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(m.group());
        List<String> tokens = Arrays.asList((f.find() ? f.group(1) : "").toLowerCase(Locale.ROOT).split("[^\\p{L}]+"));
        Set<String> words = new LinkedHashSet<>();
        for (Map<String, String> r : recipes) words.addAll(words(r));
        for (String w : words)
            if (tokens.contains(w) || tokens.contains(w + "s") || tokens.contains(w + "es")) out.add(entry("name", w));
        return out;
    }

    private List<Map<String, String>> detail(String id) {
        List<Map<String, String>> out = new ArrayList<>();
        for (List<Map<String, String>> l : Arrays.asList(recipes, userRecipes))
            for (Map<String, String> r : l)
                if (r.get("id").equals(id)) out.add(detailEntry(r));
        return out;
    }

    private Map<String, String> detailEntry(Map<String, String> r) {
        return entry("id", r.get("id"), "name", r.get("name"), "imageurl", img(r), "description", r.get("directions"),
                "ingradiants", r.get("ingredients"), "tduration", r.get("duration"), "servings", r.get("servings"),
                "calories", r.getOrDefault("calories", ""), "nutritionalfacts", r.getOrDefault("nutrition", ""),
                "ln", r.get("lang"), "tags", String.join(",", tags(r)));
    }

    // ---- helpers over the data ----

    /** The language asked for, or English when the data holds no recipe in it. */
    private String lang(String asked) {
        for (Map<String, String> r : recipes) if (r.get("lang").equals(asked)) return asked;
        return "en";
    }

    private List<Map<String, String>> pool(String lang, Predicate<Map<String, String>> filter) {
        return recipes.stream().filter(r -> r.get("lang").equals(lang)).filter(filter).collect(Collectors.toList());
    }

    private List<Map<String, String>> favourites(String lang) {
        List<Map<String, String>> l = pool(lang, r -> true);
        l.sort(Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("favcount"))).reversed());
        return l;
    }

    private static String section(Map<String, String> r, int part) {
        String[] s = r.getOrDefault("section", "/").split("/");
        return part < s.length ? s[part] : "";
    }

    private static List<String> tags(Map<String, String> r) {
        List<String> t = new ArrayList<>();
        for (String s : r.getOrDefault("tags", "").toLowerCase(Locale.ROOT).split(","))
            if (!s.trim().isEmpty()) t.add(s.trim());
        return t;
    }

    /** Ingredient words: the first word of each ingredient line. */
    private static List<String> words(Map<String, String> r) {
        List<String> w = new ArrayList<>();
        for (String line : r.get("ingredients").split("<br>"))
            if (!line.trim().isEmpty()) w.add(line.trim().split("\\s+")[0].toLowerCase(Locale.ROOT));
        return w;
    }

    private static String name(Map<String, String> r) {
        return r.get("name").toLowerCase(Locale.ROOT);
    }

    private static String img(Map<String, String> r) {
        String i = r.get("image");
        return i.contains("/") ? i : IMAGES + i;  // the data names a placeholder file; posted recipes give a URL
    }

    private String[] slider(String key) {
        return labels.get("slider").stream().filter(l -> l[0].equals(key)).findFirst().orElse(new String[]{key, key});
    }

    private String label(String[] l, String lang) {
        int i = languages.indexOf(lang) + 1;
        return l[i > 0 && i < l.length ? i : 1];
    }

    /** Highlights the first recipe name found in a message the way the app's community list opens a search from it. */
    private String mark(String msg) {
        for (Map<String, String> r : recipes) {
            int i = msg.toLowerCase(Locale.ROOT).indexOf(name(r));
            if (i >= 0) {
                int e = i + name(r).length();
                return msg.substring(0, i) + "<font color='red'><u><b>" + msg.substring(i, e) + "</b></u></font>" + msg.substring(e);
            }
        }
        return msg;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(q.getOrDefault("page", q.getOrDefault("pageno", "1"))));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static List<Map<String, String>> rows(List<Map<String, String>> recipes, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : recipes) {
            Map<String, String> e = new LinkedHashMap<>();
            for (String k : keys) {
                switch (k) {
                    case "source": e.put(k, img(r)); break;
                    case "qsource": e.put(k, r.get("name")); break;
                    default: e.put(k, r.getOrDefault(k, ""));
                }
            }
            out.add(e);
        }
        return out;
    }

    /** Appends the extra last entry (all keys empty) that the app's parsers skip. */
    private static List<Map<String, String>> end(List<Map<String, String>> rows, String... keys) {
        Map<String, String> e = new LinkedHashMap<>();
        for (String k : keys) e.put(k, "");
        rows.add(e);
        return rows;
    }

    private static Map<String, String> entry(String source, String qsource, String lang) {
        return entry("source", source, "qsource", qsource, "lang", lang);
    }

    private static Map<String, String> entry(String... kv) {
        Map<String, String> e = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) e.put(kv[i], kv[i + 1]);
        return e;
    }

    // ---- JSON (strings only; non-ASCII escaped, so any reader charset works) ----

    @SuppressWarnings("unchecked")
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(":[");
            List<Map<String, String>> rows = (List<Map<String, String>>) kv[i + 1];
            for (int j = 0; j < rows.size(); j++) {
                sb.append(j == 0 ? "{" : ",{");
                int n = 0;
                for (Map.Entry<String, String> e : rows.get(j).entrySet())
                    sb.append(n++ == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                sb.append('}');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(s).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
