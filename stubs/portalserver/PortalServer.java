/*
 * Stand-in for the portal's web API that the portal canvas unnamed.PortalCanvas talks to:
 * the .asmx services under PortalCanvas.baseUrl (sign-in, profile, billing, shop), the news
 * listing (listingUrl), the content listing (cntUrl) with its thumbnails, plus the chat side's
 * refer-a-friend POST (referFriendURL) and picture upload (picShareURL) / download (picShareBase).
 * Listings come from the small files in stubs/portalserver/data/; users live in memory;
 * billing never takes money, so it always answers unpaid.
 *
 * java -cp target/classes portalserver.PortalServer [port] [dataDir]
 */
package portalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * One HttpHandler serves every path: handle picks a method from the path, turns any exception into
 * a 500 reply, and logs each Reply's status and summary before sending it. Every .asmx call needs
 * a Signature that starts with the MD5 hex of MerchantID plus TransID, or it gets ResCode 800, and
 * mobile registration takes the IC number from the rest of that Signature. Service answers are XML
 * holding a ResCode and optional diffgram Table rows. Users, pictures and referrals live in memory
 * for the server's life, while listings are reread from the data files on each request.
 */
public final class PortalServer implements HttpHandler {

    /** ResCode values of the portal API, as PortalCanvas.loadErrorMessages names them. */
    static final int OK = 100;
    static final int INVALID_USER = 200;
    static final int INVALID_CURRENT_PASSWORD = 250;
    static final int USERNAME_TAKEN = 260;
    static final int INSUFFICIENT_MOLEPOINTS = 300;
    static final int OUT_OF_STOCK = 500;
    static final int BAD_CHECKSUM = 800;
    static final int NOT_SUCCESSFUL = 910;

    static final int PAGE_SIZE = 3;

    static final class User {
        String name;
        String password;
        String mobileNo;
        String icNo;
        String email;
        int balance;
        final List<Map<String, String>> history = new ArrayList<Map<String, String>>();
    }

    private final int port;
    private final File dataDir;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final List<Map<String, String>> referrals = new ArrayList<Map<String, String>>();

    public PortalServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/portalserver/data");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PortalServer(port, dataDir));
        server.start();
        System.out.println("Portal server on http://127.0.0.1:" + port + "/ (data " + dataDir.getPath() + ")");
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().toString();
        Reply reply;
        try {
            Map<String, String> params = parseQuery(query);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port;
            }
            int asmx = path.indexOf(".asmx/");
            if (asmx >= 0) {
                reply = service(path.substring(asmx + 6), params);
            } else if (path.endsWith("/txtlisting.asp")) {
                reply = news(params);
            } else if (path.endsWith("/contentRequest.php")) {
                reply = content("http://" + host + path, query, params);
            } else if (path.indexOf("/thumb/") >= 0 && path.endsWith(".png")) {
                reply = thumbnail(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
            } else if (path.equals("/picshare/upload") && ex.getRequestMethod().equals("POST")) {
                reply = upload(parseForm(readBody(ex)));
            } else if (path.startsWith("/picshare/img/")) {
                reply = picture(path.substring("/picshare/img/".length()));
            } else if (path.equals("/referfriend") && ex.getRequestMethod().equals("POST")) {
                reply = referFriend(parseForm(readBody(ex)));
            } else {
                reply = new Reply(404, "text/plain", "not found: " + path, "no such path");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString(), e.toString());
        }
        System.out.println(line + " -> " + reply.status + " " + reply.summary);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String summary;

        Reply(int status, String contentType, byte[] body, String summary) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.summary = summary;
        }

        Reply(int status, String contentType, String body, String summary) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8), summary);
        }
    }

    // ---- .asmx services -------------------------------------------------------------------

    private Reply service(String op, Map<String, String> p) throws IOException {
        String root = resultName(op);
        if (root == null) {
            return new Reply(404, "text/plain", "unknown service " + op, "unknown service");
        }
        List<Map<String, String>> rows = null;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int code;
        String signature = value(p, "Signature");
        String expected = md5hex(value(p, "MerchantID") + value(p, "TransID"));
        User user = users.get(value(p, "Username"));
        boolean signedIn = user != null && user.password.equals(value(p, "Password"));
        if (!signature.startsWith(expected)) {
            code = BAD_CHECKSUM;
        } else if (op.equals("UserRegistration") || op.equals("MobileUserRegistration")) {
            code = register(op, p, signature.substring(expected.length()));
        } else if (op.equals("ChangePassword")) {
            if (!signedIn) {
                code = INVALID_CURRENT_PASSWORD;
            } else {
                user.password = value(p, "NewPassword");
                code = OK;
            }
        } else if (!signedIn) {
            code = INVALID_USER;
        } else if (op.equals("UserLogin")) {
            code = OK;
        } else if (op.equals("ChangeMOLProfile")) {
            user.mobileNo = value(p, "MobileNo");
            user.email = value(p, "Email");
            code = OK;
        } else if (op.equals("MOLePointsBalance")) {
            fields.put("Balance", String.valueOf(user.balance));
            code = OK;
        } else if (op.equals("ViewTransactionHistory")) {
            rows = user.history;
            code = OK;
        } else if (op.equals("GetTelcoProductListing")) {
            rows = new ArrayList<Map<String, String>>();
            for (String[] t : load("telcos.txt")) {
                rows.add(row("TelcoID", t[0], "TelcoName", t[1], "IsNew", t[2]));
            }
            code = OK;
        } else if (op.equals("GetTelcoProductDetails")) {
            rows = new ArrayList<Map<String, String>>();
            for (String[] t : load("telco-products.txt")) {
                if (t[0].equals(value(p, "TelcoID"))) {
                    rows.add(productRow(t[1], t[2], t[3], t[4]));
                }
            }
            code = OK;
        } else if (op.equals("SearchProduct") || op.equals("GetGameProductListing")) {
            String keyword = chatserver.ChatServer.decodeClientUrl(value(p, "Keyword")).toLowerCase();
            rows = new ArrayList<Map<String, String>>();
            for (String[] g : load("game-products.txt")) {
                if (g[1].toLowerCase().indexOf(keyword) >= 0) {
                    rows.add(productRow(g[0], g[1], g[2], g[3]));
                }
            }
            code = OK;
        } else if (op.startsWith("PurchaseGame") || op.startsWith("PurchaseTelco")) {
            String[] product = findProduct(op.startsWith("PurchaseGame"), value(p, "PID"));
            if (product == null) {
                code = OUT_OF_STOCK;
            } else {
                code = op.endsWith("_Freedom") ? NOT_SUCCESSFUL : INSUFFICIENT_MOLEPOINTS;
                String reload = value(p, "MobileNoToReload");
                record(user, p, product[1] + (reload.length() > 0 ? " for " + reload : ""), product[2], code);
            }
        } else if (op.equals("Subscription")) {
            code = INSUFFICIENT_MOLEPOINTS;
            record(user, p, value(p, "Description").replace('_', ' ').trim(), value(p, "Amount"), code);
        } else {
            // transfers and top-ups: no money moves here
            code = NOT_SUCCESSFUL;
            record(user, p, op, "0", code);
        }
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(root).append('>');
        element(xml, "ResCode", String.valueOf(code));
        for (Map.Entry<String, String> f : fields.entrySet()) {
            element(xml, f.getKey(), f.getValue());
        }
        if (rows != null) {
            diffgram(xml, rows);
        }
        xml.append("</").append(root).append('>');
        return new Reply(200, "text/xml; charset=utf-8", xml.toString(),
                root + " ResCode=" + code + (rows != null ? " rows=" + rows.size() : ""));
    }

    private static String resultName(String op) {
        if (op.equals("PurchaseGame_Freedom")) {
            return "PurchaseGameResult";
        }
        if (op.equals("PurchaseTelco_Freedom")) {
            return "PurchaseTelcoResult";
        }
        if (op.equals("MOLFreedomTransferPREs")) {
            return "MOLFreedomTransferPREResult";
        }
        if (op.equals("GetGameProductListing")) {
            return "GetGameProductsListingResult";
        }
        if (op.equals("GetTelcoProductListing")) {
            return "GetTelcoProductsListingResult";
        }
        if (op.equals("GetTelcoProductDetails")) {
            return "GetTelcoProductsDetailsResult";
        }
        if (op.equals("SearchProduct")) {
            return "GetSearchProductResult";
        }
        String[] plain = {"UserRegistration", "MobileUserRegistration", "UserLogin", "ChangeMOLProfile",
            "ChangePassword", "ViewTransactionHistory", "MOLePointsBalance", "MOLFreedomTransfer",
            "MOLFreedomToMOLePointsTransfer", "TopupMOLePoints", "MOLFreedomTopUp", "PurchaseGame",
            "PurchaseTelco", "Subscription"};
        for (String s : plain) {
            if (s.equals(op)) {
                return op + "Result";
            }
        }
        return null;
    }

    private int register(String op, Map<String, String> p, String icNo) {
        String name = value(p, "Username");
        if (name.length() == 0 || value(p, "Password").length() == 0) {
            return INVALID_USER;
        }
        if (users.containsKey(name)) {
            return USERNAME_TAKEN;
        }
        User u = new User();
        u.name = name;
        u.password = value(p, "Password");
        u.mobileNo = value(p, "MobileNo");
        u.icNo = op.equals("MobileUserRegistration") ? icNo : "";
        u.email = value(p, "Email");
        users.put(name, u);
        return OK;
    }

    private String[] findProduct(boolean game, String pid) throws IOException {
        if (game) {
            for (String[] g : load("game-products.txt")) {
                if (g[0].equals(pid)) {
                    return g;
                }
            }
        } else {
            for (String[] t : load("telco-products.txt")) {
                if (t[1].equals(pid)) {
                    return new String[] {t[1], t[2], t[3], t[4]};
                }
            }
        }
        return null;
    }

    /** Keeps an unpaid attempt in the user's transaction history. */
    private static void record(User user, Map<String, String> p, String description, String amount, int code) {
        Map<String, String> r = row(
                "TransDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()),
                "Username", user.name,
                "Description", description + (code == INSUFFICIENT_MOLEPOINTS ? " (unpaid: no MOLePoints)" : " (not successful)"),
                "Amount", amount,
                "Type", "FAILED",
                "OrderNo", value(p, "TransID"),
                "Bees", "0");
        user.history.add(r);
    }

    private static Map<String, String> productRow(String pid, String desc, String amount, String bees) {
        return row("PID", pid, "ProductDesc", desc, "Amount", amount, "Bees", bees);
    }

    // ---- listings ---------------------------------------------------------------------------

    private Reply news(Map<String, String> p) throws IOException {
        String type = value(p, "type");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String[] n : load("news.txt")) {
            if (type.length() == 0 || n[0].equalsIgnoreCase(type)) {
                rows.add(row("CntID", n[1], "CntName", n[2]));
            }
        }
        return listing(rows, "news type=" + type);
    }

    /**
     * The content platform: without a known type it lists the categories ("Cate" rows), with one it
     * lists that category's items a page at a time, followed by "Prev"/"Next" rows.
     */
    private Reply content(String url, String query, Map<String, String> p) throws IOException {
        String type = value(p, "type");
        List<String[]> items = load("content.txt");
        List<String> categories = new ArrayList<String>();
        for (String[] c : items) {
            if (!categories.contains(c[0])) {
                categories.add(c[0]);
            }
        }
        String category = null;
        for (String c : categories) {
            if (c.equalsIgnoreCase(type)) {
                category = c;
            }
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (category == null) {
            for (String c : categories) {
                rows.add(row("CntID", c, "CntName", c, "CntURL", withParams(url, query, c, 1), "CntType", "Cate"));
            }
            return listing(rows, "categories");
        }
        int page = value(p, "page").length() > 0 ? Integer.parseInt(value(p, "page")) : 1;
        List<String[]> inCategory = new ArrayList<String[]>();
        for (String[] c : items) {
            if (c[0].equals(category)) {
                inCategory.add(c);
            }
        }
        String thumbBase = url.substring(0, url.lastIndexOf('/') + 1) + "thumb/";
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < inCategory.size() && i < from + PAGE_SIZE; i++) {
            String[] c = inCategory.get(i);
            rows.add(row("CntID", c[1], "CntName", c[2], "CntDesc", c[3], "CntIsNew", c[5],
                    "CntThumbnail", thumbBase + c[1] + ".png",
                    "CntURL", url.substring(0, url.lastIndexOf('/') + 1) + "download.php?id=" + c[1],
                    "CntPrice", c[4], "CntType", "CONTENT"));
        }
        if (page > 1) {
            rows.add(row("CntID", "prev", "CntName", "Prev", "CntURL", withParams(url, query, category, page - 1), "CntType", "Prev"));
        }
        if (from + PAGE_SIZE < inCategory.size()) {
            rows.add(row("CntID", "next", "CntName", "Next", "CntURL", withParams(url, query, category, page + 1), "CntType", "Next"));
        }
        return listing(rows, category + " page " + page);
    }

    private static Reply listing(List<Map<String, String>> rows, String what) {
        StringBuilder xml = new StringBuilder("<GetCntProductsListingResult>");
        element(xml, "ResCode", String.valueOf(OK));
        diffgram(xml, rows);
        xml.append("</GetCntProductsListingResult>");
        return new Reply(200, "text/xml; charset=utf-8", xml.toString(), what + " rows=" + rows.size());
    }

    /** The request's own URL with type and page set. */
    private static String withParams(String url, String query, String type, int page) {
        StringBuilder q = new StringBuilder();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.startsWith("type=") && !pair.equals("type") && !pair.startsWith("page=")) {
                    q.append(pair).append('&');
                }
            }
        }
        q.append("type=").append(type).append("&page=").append(page);
        return url + "?" + q;
    }

    private Reply thumbnail(String id) throws IOException {
        for (String[] c : load("content.txt")) {
            if (c[1].equals(id)) {
                BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
                for (int y = 0; y < 80; y++) {
                    for (int x = 0; x < 80; x++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return new Reply(200, "image/png", png.toByteArray(), "thumbnail " + id);
            }
        }
        return new Reply(404, "text/plain", "no item " + id, "no item " + id);
    }

    // ---- chat side: pictures and refer-a-friend ---------------------------------------------

    private Reply upload(Map<String, String> form) {
        String data = value(form, "imgdata");
        if (data.length() == 0) {
            return new Reply(400, "text/plain", "no imgdata", "upload without imgdata");
        }
        byte[] img = Base64.getDecoder().decode(data);
        boolean png = img.length > 4 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        String name = "pic" + (pictures.size() + 1) + (png ? ".png" : ".jpg");
        pictures.put(name, img);
        return new Reply(200, "text/plain", name, "stored " + name + " (" + img.length + " bytes) from " + value(form, "key"));
    }

    private Reply picture(String name) {
        byte[] img = pictures.get(name);
        if (img == null) {
            return new Reply(404, "text/plain", "no picture " + name, "no picture " + name);
        }
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", img, "picture " + name);
    }

    private Reply referFriend(Map<String, String> form) {
        String[] needed = {"yourName", "friendName", "email"};
        for (String k : needed) {
            if (value(form, k).trim().length() == 0) {
                return new Reply(200, "text/plain", "failed: missing " + k, "referral without " + k);
            }
        }
        if (value(form, "email").indexOf('@') < 0) {
            return new Reply(200, "text/plain", "failed: bad e-mail address", "referral with bad e-mail");
        }
        referrals.add(form);
        return new Reply(200, "text/plain", "ok", "referral " + referrals.size() + " recorded: " + form);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    private static void element(StringBuilder xml, String name, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    private static void diffgram(StringBuilder xml, List<Map<String, String>> rows) {
        xml.append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet>");
        for (int i = 0; i < rows.size(); i++) {
            xml.append("<Table diffgr:id=\"Table").append(i + 1).append("\">");
            for (Map.Entry<String, String> f : rows.get(i).entrySet()) {
                element(xml, f.getKey(), f.getValue());
            }
            xml.append("</Table>");
        }
        xml.append("</NewDataSet></diffgr:diffgram>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String value(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    /** The portal sends its query values as they are typed (not URL-encoded): kept raw; the search keyword alone comes URL-encoded. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }

    /** A form body as unnamed.StringUtils.urlEncode writes it: '+' space, %XX and %uXXXX one char each. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), chatserver.ChatServer.decodeClientUrl(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** A data file: one record a line, fields split by '|'; '#' lines are comments. */
    private List<String[]> load(String name) throws IOException {
        List<String[]> records = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8));
        try {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    records.add(line.split("\\|", -1));
                }
            }
        } finally {
            r.close();
        }
        return records;
    }

    static String md5hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
