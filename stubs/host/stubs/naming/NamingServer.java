// A plain stand-in for the app's naming server (https://api.naming.example:8888), used by the
// tests and the launcher on this machine only. It is not the real service: every answer is
// worked out here from the request and from the small character table characters.tsv (loaded
// from the classpath as /stubs/naming/characters.tsv). State lives in memory only.
package stubs.naming;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NamingServer {

    private static final String BASE = "https://api.naming.example:8888";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SURNAMES = "张王李赵刘陈杨黄周吴欧阳司马";
    private static final String[] DOUBLE_SURNAMES = {"欧阳", "司马"};
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String STEM_WX = "木木火火土土金金水水";
    private static final String BRANCH_WX = "水土木木土火火土金金土水";
    private static final String ELEMENTS = "金木水火土";
    private static final String CYCLE = "木火土金水"; // each generates the next, overcomes the one after
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] ANIMAL_TEXT = {"机敏灵活，善于把握机会", "勤恳踏实，做事有恒心",
        "勇敢自信，富有魄力", "温和细腻，待人友善", "志向高远，充满活力", "沉稳睿智，思虑周全",
        "热情奔放，积极向上", "温顺善良，富有同情心", "聪明伶俐，多才多艺", "勤奋守时，做事认真",
        "忠诚正直，重情重义", "宽厚真诚，福气绵长"};
    private static final String[] SIGNS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
        "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGN_TEXT = {"思想独立，富有创意", "感性温柔，富有想象力",
        "热情直率，勇于开拓", "稳重踏实，懂得享受生活", "思维敏捷，好奇心强", "重视家庭，细腻体贴",
        "自信大方，有领导才能", "认真细致，追求完美", "优雅公正，善于协调", "意志坚定，洞察力强",
        "乐观开朗，热爱自由", "踏实稳健，目标明确"};
    private static final int[] MONTH_START = {6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7}; // solar-term month starts
    private static final Set<Integer> LUCKY = ints(1, 3, 5, 6, 7, 8, 11, 13, 15, 16, 17, 18, 21, 23, 24, 25,
        29, 31, 32, 33, 35, 37, 39, 41, 45, 47, 48, 52, 57, 61, 63, 65, 67, 68, 81);
    private static final Set<Integer> HALF_LUCKY = ints(26, 27, 28, 30, 38, 40, 42, 43, 49, 50, 51, 53, 55,
        58, 71, 72, 73, 77, 78);
    private static final int[][] GOODS = {{1, 3990, 1990}, {2, 7990, 3990}, {3, 15990, 6990}};
    private static final String[] GOODS_DESC = {"吉名10个", "吉名30个", "吉名100个"};
    private static final String[] GOODS_CONTENT = {"精选吉祥好名10个，附八字五行分析",
        "精选吉祥好名30个，附八字五行与三才五格分析", "精选吉祥好名100个，附完整姓名详解"};
    private static final Pattern DATE = Pattern.compile(
        "\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Row> TABLE = new LinkedHashMap<String, Row>();
    private static final Map<String, String> TOKENS = new HashMap<String, String>();
    private static final Set<String> USERS = new HashSet<String>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<String, Order>();
    private static final Map<String, Integer> NAME_IDS = new HashMap<String, Integer>();
    private static final Map<Integer, String[]> ID_NAMES = new HashMap<Integer, String[]>();
    private static final Map<String, JSONObject> LAST_BODIES = new HashMap<String, JSONObject>();
    private static final List<JSONObject> PROBLEMS = new ArrayList<JSONObject>();
    private static int orderSeq;
    private static int nextNameId = 1001;
    private static HttpsServer server;

    static final class Row {
        String ch, py, wx, fanti, gender, meaning, structure;
        int strokes, xmx, id;
    }

    static final class Order {
        int id, price, origin;
        String no, userId, goodsDesc, familyName, bornDate, bornDateNongli, needUse, notUse, gender;
        long created, expireAt;
        boolean paid;
    }

    static final class Birth {
        int y, m, d, h, mi, s;
    }

    /** A failure answer: the code and Chinese message are sent as they are. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private NamingServer() {}

    // ---------------------------------------------------------------- static API and test hooks

    public static synchronized void start() {
        if (server != null) return;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        String path = System.getProperty("naming.keystore", "target/tls/server.p12");
        try {
            loadTable();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(path);
            try { ks.load(in, PASSWORD); } finally { in.close(); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8888), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", new Handler());
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "naming-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("naming stand-in failed to start (keystore " + path + "): " + e, e);
        }
    }

    /** Stops answering, as a network that fails, until the next start(). */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("NamingServer listening on " + BASE + " (127.0.0.1:8888)");
        Thread.currentThread().join();
    }

    /** Marks an order paid (billing is never simulated otherwise). Unknown order -> IllegalArgumentException. */
    public static void markPaid(String orderNo) {
        synchronized (LOCK) { order(orderNo).paid = true; }
    }

    /** Moves the order's expiry (createTime + 3 days) into the past. */
    public static void expire(String orderNo) {
        synchronized (LOCK) {
            Order o = order(orderNo);
            o.expireAt = System.currentTimeMillis() - 60000L;
            o.created = o.expireAt - 3L * 24 * 3600 * 1000;
        }
    }

    /** The last JSON body POSTed to the path (a copy), or null. */
    public static JSONObject lastBody(String path) {
        synchronized (LOCK) { return copy(LAST_BODIES.get(path)); }
    }

    /** The problem reports kept so far (copies), oldest first. */
    public static List<JSONObject> feedback() {
        synchronized (LOCK) {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject o : PROBLEMS) out.add(copy(o));
            return out;
        }
    }

    private static Order order(String orderNo) {
        Order o = ORDERS.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderNo);
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        try { return o == null ? null : new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Handler implements HttpHandler {
        @Override public void handle(HttpExchange ex) {
            try {
                String path = ex.getRequestURI().getPath();
                String method = ex.getRequestMethod();
                if ("GET".equals(method)) {
                    get(ex, path);
                } else if ("POST".equals(method) && isPost(path)) {
                    String text = read(ex.getRequestBody());
                    JSONObject req;
                    try {
                        req = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                    } catch (JSONException e) {
                        json(ex, fail(-101, "请求格式错误"));
                        return;
                    }
                    JSONObject answer;
                    synchronized (LOCK) {
                        LAST_BODIES.put(path, copy(req));
                        try { answer = post(path, req); } catch (Fail f) { answer = fail(f.code, f.getMessage()); }
                    }
                    json(ex, answer);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "application/json; charset=utf-8",
                        "{\"code\":-500,\"message\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) { }
            } finally {
                ex.close();
            }
        }
    }

    private static boolean isPost(String p) {
        return Arrays.asList("/account/login/weixin", "/account/user/status", "/ops/submit_problem",
            "/order/create_order", "/order/list", "/name/fetch_by_free", "/name/fetch_by_order",
            "/name/fetch_detail", "/name/analysis").contains(p);
    }

    private static void get(HttpExchange ex, String path) throws Exception {
        if ("/ops/fetch_message".equals(path)) {
            String day = new SimpleDateFormat("yyyy年M月d日").format(new Date());
            json(ex, ok().put("data", new JSONObject().put("content",
                "今天是" + day + "，祝宝宝健康成长！新用户可免费获取吉名推荐。")));
        } else if ("/goods/goodslist".equals(path)) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < GOODS.length; i++) {
                arr.put(new JSONObject().put("goodsId", GOODS[i][0]).put("goodsDesc", GOODS_DESC[i])
                    .put("goodsContent", GOODS_CONTENT[i]).put("goodsOriginPrice", GOODS[i][1])
                    .put("goodsDiscountPrice", GOODS[i][2]));
            }
            json(ex, ok().put("data", arr));
        } else if ("/".equals(path)) {
            html(ex, "宝宝起名", "<p>根据宝宝的生辰八字与五行，推荐吉祥好名。</p><p>下载应用，免费获取名字推荐。</p>");
        } else if ("/questions.html".equals(path)) {
            html(ex, "常见问题", "<h3>名字是怎么得出的？</h3><p>根据出生时间推算八字五行，再结合三才五格挑选用字。</p>"
                + "<h3>支付后在哪里查看？</h3><p>在“我的订单”中点击已支付的订单即可查看全部名字。</p>"
                + "<h3>订单多久过期？</h3><p>订单自创建起三天内有效。</p>");
        } else if ("/protocol.html".equals(path)) {
            html(ex, "用户协议", "<p>欢迎使用本应用。使用前请仔细阅读本协议。</p><p>1. 名字推荐仅供参考。</p>"
                + "<p>2. 我们仅为提供服务而使用您提交的信息。</p><p>3. 已完成支付的订单不支持退款。</p>");
        } else if (path.startsWith("/avatar/") && path.endsWith(".png")) {
            String uid = path.substring(8, path.length() - 4);
            boolean known;
            synchronized (LOCK) { known = USERS.contains(uid); }
            if (!known) {
                send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = (uid.hashCode() & 0xFFFFFF) | 0x404040;
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            send(ex, 200, "image/png", bos.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void html(HttpExchange ex, String title, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
            + "<body><h1>" + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, JSONObject o) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok");
    }

    private static JSONObject fail(int code, String message) {
        try { return new JSONObject().put("code", code).put("message", message); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static String str(JSONObject req, String key) {
        Object o = req.opt(key);
        return o == null || o == JSONObject.NULL ? "" : String.valueOf(o).trim();
    }

    // ---------------------------------------------------------------- endpoints (called under LOCK)

    private static JSONObject post(String path, JSONObject req) throws Exception {
        if ("/account/login/weixin".equals(path)) return login(req);
        if ("/account/user/status".equals(path)) {
            String uid = user(req);
            String claimed = str(req, "userId");
            if (!claimed.isEmpty() && !claimed.equals(uid)) throw new Fail(-4, "登录过期，请重新登录");
            return ok().put("data", new JSONObject().put("userId", uid));
        }
        if ("/ops/submit_problem".equals(path)) {
            if (str(req, "contact").isEmpty()) throw new Fail(-101, "请填写联系方式");
            if (str(req, "problem").isEmpty()) throw new Fail(-101, "请填写问题描述");
            PROBLEMS.add(new JSONObject().put("userId", str(req, "userId")).put("contact", str(req, "contact"))
                .put("problem", str(req, "problem")).put("time", fmt(System.currentTimeMillis())));
            return ok();
        }
        if ("/order/create_order".equals(path)) return createOrder(req);
        if ("/order/list".equals(path)) return orderList(user(req));
        if ("/name/fetch_by_free".equals(path)) {
            return names(str(req, "familyName"), str(req, "bornDate"), str(req, "bornDateNongli"),
                str(req, "needUse"), str(req, "notUse"), str(req, "gender"), 6, "free");
        }
        if ("/name/fetch_by_order".equals(path)) {
            String uid = user(req);
            Order o = ORDERS.get(str(req, "orderNo"));
            if (o == null || !o.userId.equals(uid)) throw new Fail(-101, "订单不存在");
            if (!o.paid) throw new Fail(-101, "订单尚未支付");
            return names(o.familyName, o.bornDate, o.bornDateNongli, o.needUse, o.notUse, o.gender, 10, "order");
        }
        if ("/name/fetch_detail".equals(path)) {
            String[] entry = null;
            try { entry = ID_NAMES.get(Integer.valueOf(str(req, "fullNameId"))); } catch (NumberFormatException ignored) { }
            if (entry == null) throw new Fail(-101, "姓名不存在");
            return ok().put("data", detail(entry[0], entry[1]));
        }
        if ("/name/analysis".equals(path)) {
            String fam = str(req, "familyName");
            String first = str(req, "firstName");
            if (fam.isEmpty()) throw new Fail(-101, "请输入姓氏");
            if (first.isEmpty()) throw new Fail(-101, "请输入名字");
            checkSurname(fam, -101);
            if (chars(first).size() > 2) throw new Fail(-101, "名字最多两个字");
            checkKnown(first);
            Birth b = parseDate(str(req, "bornDate"));
            if (b == null) throw new Fail(-101, "出生日期格式不正确");
            JSONObject extra = birthExtra(b, null);
            return ok().put("data", detail(fam + first, fam)).put("extra", extra);
        }
        throw new Fail(-101, "未知请求");
    }

    private static JSONObject login(JSONObject req) throws Exception {
        String code = str(req, "code");
        if (code.isEmpty()) throw new Fail(-201, "微信授权失败，请重试");
        // WeChat is never contacted here. Any non-empty code is accepted and hashed to a user id,
        // so sending the same code again logs in the same user and gives them a new token.
        String uid = "u" + (code.hashCode() & 0x7fffffff);
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        String token = hex(raw).toLowerCase();
        TOKENS.put(token, uid);
        USERS.add(uid);
        return ok().put("data", new JSONObject().put("userId", uid).put("token", token)
            .put("name", "微信用户" + uid.substring(Math.max(0, uid.length() - 4))).put("sex", 1)
            .put("headImg", BASE + "/avatar/" + uid + ".png"));
    }

    private static String user(JSONObject req) throws Fail {
        String uid = TOKENS.get(str(req, "token"));
        if (uid == null) throw new Fail(-4, "登录过期，请重新登录");
        return uid;
    }

    private static JSONObject createOrder(JSONObject req) throws Exception {
        String uid = user(req);
        if (str(req, "familyName").isEmpty()) throw new Fail(-10, "姓名不足，请先填写姓氏");
        int g = -1;
        for (int i = 0; i < GOODS.length; i++) if (String.valueOf(GOODS[i][0]).equals(str(req, "goodsId"))) g = i;
        if (g < 0) throw new Fail(-101, "商品不存在");
        Order o = new Order();
        long now = System.currentTimeMillis();
        o.id = ++orderSeq;
        o.no = "NO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", o.id);
        o.userId = uid;
        o.goodsDesc = GOODS_DESC[g];
        o.origin = GOODS[g][1];
        o.price = GOODS[g][2];
        o.created = now;
        o.expireAt = now + 3L * 24 * 3600 * 1000;
        o.familyName = str(req, "familyName");
        o.bornDate = str(req, "bornDate");
        o.bornDateNongli = str(req, "bornDateNongli");
        o.needUse = str(req, "needUse");
        o.notUse = str(req, "notUse");
        o.gender = str(req, "gender");
        ORDERS.put(o.no, o);
        byte[] raw = new byte[12];
        RANDOM.nextBytes(raw);
        TreeMap<String, String> pay = new TreeMap<String, String>();
        pay.put("appid", "wx5a1f0c2d9e3b7a64");
        pay.put("partnerid", "1600000101");
        // The prepay id is made up locally from the time and random bytes rather than obtained
        // from a payment service, so it can't be used to pay. Orders become paid only through
        // markPaid.
        pay.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date(now)) + hex(raw).toLowerCase());
        pay.put("package", "Sign=WXPay");
        RANDOM.nextBytes(raw);
        pay.put("noncestr", hex(raw));
        pay.put("timestamp", String.valueOf(now / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=namingstandinkey");
        JSONObject data = new JSONObject().put("outTradeNo", o.no);
        for (Map.Entry<String, String> e : pay.entrySet()) data.put(e.getKey(), e.getValue());
        // The signature is an MD5 over the sorted fields plus a fixed key held in this class. It
        // is computed here rather than by a payment service.
        data.put("sign", hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))));
        return ok().put("data", data);
    }

    private static JSONObject orderList(String uid) throws Exception {
        JSONArray arr = new JSONArray();
        long now = System.currentTimeMillis();
        for (Order o : ORDERS.values()) {
            if (!o.userId.equals(uid)) continue;
            arr.put(new JSONObject().put("ordersId", o.id).put("goodsDesc", o.goodsDesc).put("goodsPrice", o.price)
                .put("goodsOriginPrice", o.origin).put("createTime", fmt(o.created)).put("orderNo", o.no)
                .put("isExpire", now > o.expireAt).put("orderStatus", o.paid ? 1 : 0)
                .put("familyName", o.familyName).put("bornDate", o.bornDate).put("bornDateNongli", o.bornDateNongli)
                .put("gender", o.gender).put("expireTime", fmt(o.expireAt)));
        }
        return ok().put("data", arr);
    }

    // ---------------------------------------------------------------- names

    private static JSONObject names(String fam, String born, String nongli, String need, String not,
                                    String gender, int count, String salt) throws Exception {
        checkSurname(fam, -10);
        Birth b = parseDate(born);
        if (b == null) throw new Fail(-101, "出生日期格式不正确");
        JSONObject extra = birthExtra(b, parseDate(nongli));
        Set<String> missing = new HashSet<String>();
        int[] counts = elementCounts(pillars(b));
        for (int i = 0; i < 5; i++) if (counts[i] == 0) missing.add(String.valueOf(ELEMENTS.charAt(i)));
        long seed = (fam + "|" + born + "|" + gender + "|" + need + "|" + not + "|" + salt).hashCode();
        List<String> all = pickNames(fam, need, not, gender, count + 3, seed, missing);
        JSONArray data = new JSONArray();
        JSONArray free = new JSONArray();
        for (int i = 0; i < all.size(); i++) (i < count ? data : free).put(nameJson(all.get(i), fam));
        return ok().put("data", data).put("extra", extra.put("freeNames", free));
    }

    private static void checkSurname(String fam, int emptyCode) throws Fail {
        if (fam.isEmpty()) throw new Fail(emptyCode, "姓名不足，请先填写姓氏");
        if (chars(fam).size() > 2) throw new Fail(-101, "姓氏最多两个字");
        checkKnown(fam);
    }

    private static void checkKnown(String s) throws Fail {
        for (String c : chars(s)) if (!TABLE.containsKey(c)) throw new Fail(-101, "暂无汉字" + c + "的数据");
    }

    private static List<String> pickNames(String fam, String need, String not, String gender, int total,
                                          long seed, Set<String> missing) {
        String g = "1".equals(gender) || "男".equals(gender) ? "m" : "2".equals(gender) || "女".equals(gender) ? "f" : null;
        List<String> needs = new ArrayList<String>();
        for (String c : chars(need)) {
            if (TABLE.containsKey(c) && !not.contains(c) && !needs.contains(c) && needs.size() < 2) needs.add(c);
        }
        List<String> pool = new ArrayList<String>();
        for (Row r : TABLE.values()) {
            if (SURNAMES.contains(r.ch) || not.contains(r.ch) || needs.contains(r.ch)) continue;
            if (g != null && !g.equals(r.gender) && !"both".equals(r.gender)) continue;
            pool.add(r.ch);
            if (missing.contains(r.wx)) pool.add(r.ch); // favour the elements the bazi lacks
        }
        Random rnd = new Random(seed);
        LinkedHashSet<String> out = new LinkedHashSet<String>();
        for (int t = 0; out.size() < total && t < total * 40; t++) {
            int len = needs.size() == 2 || out.size() == 0 ? 2 : out.size() == 1 ? 1 : rnd.nextInt(3) == 0 ? 1 : 2;
            List<String> given = new ArrayList<String>(needs);
            if (given.size() == 2 && rnd.nextBoolean()) given.add(given.remove(0));
            for (int k = 0; given.size() < len && k < 20 && !pool.isEmpty(); k++) {
                String c = pool.get(rnd.nextInt(pool.size()));
                if (!given.contains(c)) given.add(rnd.nextInt(given.size() + 1), c);
            }
            if (given.isEmpty()) continue;
            StringBuilder sb = new StringBuilder(fam);
            for (String c : given) sb.append(c);
            out.add(sb.toString());
        }
        return new ArrayList<String>(out);
    }

    private static int idFor(String full, String fam) {
        Integer id = NAME_IDS.get(full);
        if (id == null) {
            id = nextNameId++;
            NAME_IDS.put(full, id);
            ID_NAMES.put(id, new String[] {full, fam});
        }
        return id;
    }

    private static JSONObject nameJson(String full, String fam) throws JSONException {
        JSONObject words = new JSONObject();
        for (String c : chars(full)) {
            Row r = TABLE.get(c);
            words.put(c, new JSONObject().put("pinyin", r.py).put("wuxing", r.wx).put("id", r.id));
        }
        return new JSONObject().put("id", idFor(full, fam)).put("fullName", full).put("wordInfos", words);
    }

    // ---------------------------------------------------------------- detail: strokes, five grids, three talents

    private static JSONObject detail(String full, String fam) throws JSONException {
        List<String> cs = chars(full);
        int fl = chars(fam).size();
        if (!full.startsWith(fam) || fl >= cs.size()) {
            fl = cs.size() > 2 && Arrays.asList(DOUBLE_SURNAMES).contains(cs.get(0) + cs.get(1)) ? 2 : 1;
            fam = full.substring(0, fl);
        }
        int s1 = TABLE.get(cs.get(0)).xmx, s2 = fl == 2 ? TABLE.get(cs.get(1)).xmx : 0;
        int g1 = TABLE.get(cs.get(fl)).xmx, g2 = 0;
        for (int i = fl + 1; i < cs.size(); i++) g2 += TABLE.get(cs.get(i)).xmx;
        boolean single = cs.size() - fl == 1;
        int tian = fl == 1 ? s1 + 1 : s1 + s2;
        int ren = fl == 1 ? s1 + g1 : s2 + g1;
        int di = single ? g1 + 1 : g1 + g2;
        int zong = s1 + s2 + g1 + g2;
        int wai = fl == 1 ? (single ? 2 : zong - ren + 1) : zong - ren + (single ? 1 : 0);

        JSONObject grids = new JSONObject();
        grids.put("TIAN", grid("天格为祖上所传，对运势影响较小", tian));
        grids.put("REN", grid("人格为主运，影响性格与一生", ren));
        grids.put("DI", grid("地格为前运，主少年时期", di));
        grids.put("WAI", grid("外格为副运，主社交与人缘", wai));
        grids.put("ZONG", grid("总格为后运，主中年以后", zong));

        String t = numWx(tian), r = numWx(ren), d = numWx(di);
        int gens = (gen(t, r) || gen(r, t) ? 1 : 0) + (gen(r, d) || gen(d, r) ? 1 : 0);
        boolean clash = ke(t, r) || ke(r, t) || ke(r, d) || ke(d, r);
        String sjx = gens == 2 ? "吉" : gens == 1 && !clash ? "中吉" : gens == 0 && !clash ? "小吉" : "一般";
        String sjy = "天格" + t + "、人格" + r + "、地格" + d + "，" + (gens == 2 ? "三才相生，基础稳固，成功顺利"
            : gens == 1 && !clash ? "三才一生一和，运势平稳向上" : gens == 0 && !clash ? "三才比和，平顺安稳"
            : "三才有相克之处，宜以后天努力调和");
        JSONObject sancai = new JSONObject().put("jiXiong", sjx).put("jieYu", sjy).put("wuXing", t + r + d);

        JSONArray words = new JSONArray();
        StringBuilder meanings = new StringBuilder();
        int[] givenWx = new int[5];
        for (int i = 0; i < cs.size(); i++) {
            Row w = TABLE.get(cs.get(i));
            words.put(new JSONObject().put("id", w.id).put("wordJianti", w.ch).put("pinyin", w.py).put("wuxing", w.wx)
                .put("wordFanti", w.fanti).put("bihuaJianti", w.strokes).put("bihuaXingmingxue", w.xmx)
                .put("explainSimple", w.meaning).put("jiegou", w.structure + "，五行属" + w.wx));
            if (i >= fl) {
                meanings.append("“").append(w.ch).append("”取").append(w.meaning.replace('，', '、')).append("之意，");
                givenWx[ELEMENTS.indexOf(w.wx)]++;
            }
        }
        int top = 0;
        for (int i = 1; i < 5; i++) if (givenWx[i] > givenWx[top]) top = i;
        String topWx = String.valueOf(ELEMENTS.charAt(top));
        JSONArray attrs = new JSONArray();
        attrs.put(attr("总论", full + "：名中" + meanings + "三才配置" + t + r + d + "（" + sjx + "），人格" + ren
            + "数" + luck(ren) + "，总格" + zong + "数" + luck(zong) + "。"));
        attrs.put(attr("性格", "人格属" + r + "，" + trait(r) + "。"));
        attrs.put(attr("事业", "名字用字以" + topWx + "为主，" + career(topWx) + "；总格" + zong + "数"
            + luck(zong) + "，" + ("凶".equals(luck(zong)) ? "宜稳扎稳打，厚积薄发" : "事业发展较为顺利") + "。"));
        attrs.put(attr("家庭", "地格" + di + "数" + luck(di) + "，" + ("吉".equals(luck(di))
            ? "家庭和睦，亲情融洽，少年得长辈关爱" : "半吉".equals(luck(di)) ? "家庭较为和顺，偶有小摩擦，多沟通即可"
            : "家庭需多用心经营，以包容化解分歧") + "。"));

        return new JSONObject().put("id", idFor(full, fam)).put("fullName", full).put("familyName", fam)
            .put("zishu", cs.size()).put("attrInfos", attrs).put("wordInfos", words)
            .put("sanCaiInfo", sancai).put("wuGeInfoMap", grids);
    }

    private static JSONObject grid(String role, int n) throws JSONException {
        String jx = luck(n);
        String text = "吉".equals(jx) ? "数理吉祥，主顺遂安泰" : "半吉".equals(jx) ? "吉凶参半，宜守成稳进"
            : "数理欠佳，宜以后天努力补益";
        return new JSONObject().put("jiXiong", jx).put("jieYu", role + "；数" + n + "属" + numWx(n) + "，" + text)
            .put("score", n);
    }

    private static JSONObject attr(String name, String content) throws JSONException {
        return new JSONObject().put("attrName", name).put("attrContent", content);
    }

    private static String luck(int n) {
        while (n > 81) n -= 80;
        return LUCKY.contains(n) ? "吉" : HALF_LUCKY.contains(n) ? "半吉" : "凶";
    }

    private static String numWx(int n) {
        return String.valueOf("水木木火火土土金金水".charAt(Math.abs(n) % 10));
    }

    private static boolean gen(String a, String b) { return CYCLE.indexOf(b) == (CYCLE.indexOf(a) + 1) % 5; }

    private static boolean ke(String a, String b) { return CYCLE.indexOf(b) == (CYCLE.indexOf(a) + 2) % 5; }

    private static String trait(String wx) {
        return new String[] {"性格果断坚毅，重义守信，有决断力", "为人仁厚正直，积极上进，富有同情心",
            "头脑聪慧灵活，善于变通，富有智慧", "性格热情开朗，行动力强，乐于助人",
            "为人稳重诚信，踏实可靠，做事有始有终"}[ELEMENTS.indexOf(wx)];
    }

    private static String career(String wx) {
        return new String[] {"适合金融、法律、机械等行业", "适合教育、文化、医疗等行业", "适合贸易、物流、研究等行业",
            "适合传媒、科技、管理等行业", "适合建筑、农业、公职等行业"}[ELEMENTS.indexOf(wx)];
    }

    // ---------------------------------------------------------------- birth: bazi, five elements, zodiac, star sign

    private static JSONObject birthExtra(Birth b, Birth lunar) throws JSONException {
        int[] p = pillars(b);
        StringBuilder bazi = new StringBuilder();
        for (int i = 0; i < 8; i += 2) {
            if (i > 0) bazi.append(' ');
            bazi.append(STEMS.charAt(p[i])).append(BRANCHES.charAt(p[i + 1]));
        }
        int[] counts = elementCounts(p);
        StringBuilder wx = new StringBuilder();
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (i > 0) wx.append(' ');
            wx.append(ELEMENTS.charAt(i)).append(counts[i]);
            if (counts[i] == 0) missing.append(ELEMENTS.charAt(i));
        }
        wx.append(missing.length() == 0 ? "，五行齐全" : "，五行缺" + missing);
        int year = lunar != null ? lunar.y : (b.m < 2 || (b.m == 2 && b.d < 4) ? b.y - 1 : b.y);
        int a = mod(year - 4, 12);
        String shengxiao = "生肖属" + ANIMALS.charAt(a) + "，" + ANIMAL_TEXT[a] + "。";
        int s = b.d >= SIGN_START[b.m - 1] ? b.m - 1 : (b.m + 10) % 12;
        String xingzuo = b.m + "月" + b.d + "日出生，属" + SIGNS[s] + "，" + SIGN_TEXT[s] + "。";
        return new JSONObject().put("bazi", bazi.toString()).put("wuxing", wx.toString())
            .put("shengxiao", new JSONObject().put("explain", shengxiao))
            .put("xingzuo", new JSONObject().put("explain", xingzuo));
    }

    /** Stem and branch indexes of the year, month, day and hour pillars (approximate solar terms). */
    private static int[] pillars(Birth b) {
        // The year, month and day boundaries use fixed approximate dates from MONTH_START and 4
        // February, not computed solar terms, so pillars for births near a term boundary may
        // differ from an exact calendar.
        int y = b.m < 2 || (b.m == 2 && b.d < 4) ? b.y - 1 : b.y; // the year turns at 立春 (about Feb 4)
        int ys = mod(y - 4, 10), yb = mod(y - 4, 12);
        int mi = mod(b.m - 2 - (b.d < MONTH_START[b.m - 1] ? 1 : 0), 12); // 0 = 寅 month
        int ms = mod(ys % 5 * 2 + 2 + mi, 10), mb = (mi + 2) % 12;
        long days = ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), LocalDate.of(b.y, b.m, b.d)) + (b.h == 23 ? 1 : 0);
        int di = (int) (((54 + days) % 60 + 60) % 60); // 2000-01-01 was a 戊午 day (index 54)
        int ds = di % 10, db = di % 12;
        int hb = (b.h + 1) / 2 % 12, hs = mod(ds % 5 * 2 + hb, 10);
        return new int[] {ys, yb, ms, mb, ds, db, hs, hb};
    }

    private static int[] elementCounts(int[] p) {
        int[] counts = new int[5];
        for (int i = 0; i < 8; i++) {
            char c = i % 2 == 0 ? STEM_WX.charAt(p[i]) : BRANCH_WX.charAt(p[i]);
            counts[ELEMENTS.indexOf(c)]++;
        }
        return counts;
    }

    /** "yyyy-MM-dd HH:mm:ss"; the time may be missing (or "null"), which reads as 00:00. Invalid -> null. */
    private static Birth parseDate(String s) {
        Matcher m = DATE.matcher(s == null ? "" : s);
        if (!m.matches()) return null;
        Birth b = new Birth();
        b.y = Integer.parseInt(m.group(1));
        b.m = Integer.parseInt(m.group(2));
        b.d = Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            b.h = Integer.parseInt(m.group(4));
            b.mi = Integer.parseInt(m.group(5));
            b.s = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        }
        try { LocalDate.of(b.y, b.m, b.d); } catch (RuntimeException e) { return null; }
        return b.y < 1900 || b.y > 2100 || b.h > 23 || b.mi > 59 || b.s > 59 ? null : b;
    }

    // ---------------------------------------------------------------- small helpers

    private static void loadTable() throws Exception {
        synchronized (LOCK) {
            if (!TABLE.isEmpty()) return;
            InputStream in = NamingServer.class.getResourceAsStream("/stubs/naming/characters.tsv");
            if (in == null) throw new IllegalStateException("/stubs/naming/characters.tsv is not on the classpath");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                br.readLine(); // header
                for (String line; (line = br.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (f.length < 9) continue;
                    Row r = new Row();
                    r.ch = f[0]; r.py = f[1]; r.wx = f[2];
                    r.strokes = Integer.parseInt(f[3]); r.xmx = Integer.parseInt(f[4]);
                    r.fanti = f[5]; r.gender = f[6]; r.meaning = f[7]; r.structure = f[8];
                    r.id = TABLE.size() + 1;
                    TABLE.put(r.ch, r);
                }
            } finally {
                br.close();
            }
        }
    }

    private static List<String> chars(String s) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) out.add(new String(Character.toChars(cp)));
        }
        return out;
    }

    private static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    private static int mod(int a, int n) { return ((a % n) + n) % n; }

    private static Set<Integer> ints(int... v) {
        Set<Integer> s = new HashSet<Integer>();
        for (int x : v) s.add(x);
        return s;
    }
}
