// Stand-in for the servers the app talks to: the company's Domino-style ERP server (LinkInfo.Host:
// login, profiles, address book, sign records, reports, app update, uploads, phone registration at
// erp.example), the SMS gateway behind Utils.sendToSms and the GPS vehicle service api.gpsoo.net.
// One JDK HttpServer on 127.0.0.1; proxied requests carry an absolute URI, so it dispatches on the path.
//
// Seed accounts (ou "demo", password "123456", unid = upper-case md5 of "demo/<account>",
// IM user name = unid in lower case, IM password "im123456"):
//   zhangsan 张三 销售部/D01 销售经理 13800000001 belongSys "standard"  roles [Admin]
//   lisi     李四 生产部/D02 生产主管 13800000002 belongSys "porcelain"
//   wangwu   王五 销售部/D01 销售员   13800000003 belongSys "standard"
//   zhaoliu  赵六 物流部/D03 调度员   13800000004 belongSys "porcelain"
// Phone registration creates an account whose name and password are the phone (ou demo, "standard").
// GPS account: 示例账户 / YOUR_PASSWORD (the ones MapUtils names); three vehicles, the third with
// device_info "2". Published app: versionName "1.0" (the installed one), so no update until publishApp.
package erpstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ErpStubServer {
    private static final String GPS_ACCOUNT = "示例账户";
    private static final String GPS_PASSWORD = "YOUR_PASSWORD";
    private static final long TOKEN_SECONDS = 7200;
    private static final String OU = "demo";
    private static final String PHONE_PATTERN = "^1[3-9]\\d{9}$";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Long> gpsTokens = new HashMap<>();        // token -> expiry (ms)
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();          // path -> stored bytes
    private final Map<String, List<Map<String, String>>> signs = new HashMap<>();
    private final List<Map<String, Object>> vehicles = new ArrayList<>();
    // orders: market, quantity, unit price (yuan), produced quantity, scheduled (1/0)
    private final Object[][] orders = {
            {"export", 1200, 35, 1200, 1}, {"export", 800, 50, 300, 1}, {"export", 500, 42, 0, 0},
            {"domestic", 2000, 18, 1500, 1}, {"domestic", 600, 25, 0, 0}};
    // production records: process key, quantity
    private final Object[][] production = {
            {"jq", 1500}, {"jq", 800}, {"jl", 1200}, {"nt", 950}, {"cx", 2100}, {"cx", 400}};
    private String appVersion = "1.0";
    private String appName = "china_erp.apk";

    private static final class User {
        final Map<String, String> items = new LinkedHashMap<>();
        String unid;
        String password;

        String get(String item) {
            return items.getOrDefault(item, "");
        }
    }

    private ErpStubServer() throws IOException {
        addUser("zhangsan", "123456", "张三", "销售部", "D01", "销售经理", "13800000001", "standard", "[Admin]");
        addUser("lisi", "123456", "李四", "生产部", "D02", "生产主管", "13800000002", "porcelain", "");
        addUser("wangwu", "123456", "王五", "销售部", "D01", "销售员", "13800000003", "standard", "");
        addUser("zhaoliu", "123456", "赵六", "物流部", "D03", "调度员", "13800000004", "porcelain", "");
        long now = System.currentTimeMillis() / 1000;
        addVehicle("868120145233001", "0", 114.05956, 22.54286, 90, 56, now - 30,
                "粤B12345", "深圳市福田区深南大道", "刘强", "13900000001", "潮州", "深圳");
        addVehicle("868120145233002", "0", 116.65211, 23.66681, 180, 0, now - 300,
                "粤U66888", "潮州市湘桥区枫春路", "陈伟", "13900000002", "潮州", "广州");
        addVehicle("868120145233003", "2", 113.26443, 23.12908, 0, 0, now - 86400,
                "粤A77777", "广州市越秀区环市东路", "黄明", "13900000003", "广州", "潮州");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            try {
                dispatch(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static ErpStubServer start() {
        try {
            ErpStubServer s = new ErpStubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String host() {
        return "127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Texts the SMS gateway delivered, each {phone, text}, oldest first. */
    public synchronized List<String[]> sms() {
        return new ArrayList<>(outbox);
    }

    /** Makes this the newest app version; the app sees it as {verCode, appName} and downloads the bytes. */
    public synchronized void publishApp(int verCode, String appName, byte[] bytes) {
        this.appVersion = String.valueOf(verCode);
        this.appName = appName;
        files.put("/combestbkc/app/" + appName, bytes);
    }

    // ---- seed ----

    private User addUser(String account, String password, String cnName, String dept, String deptNum,
                         String job, String phone, String belongSys, String roles) {
        User u = new User();
        u.unid = md5(OU + "/" + account).toUpperCase();
        u.password = password;
        String[] kv = {"shortName", account, "ChineseName", cnName, "ou", OU, "deptName", dept, "deptNum", deptNum,
                "Type", dept, "etJobTitle", job, "mail", account + "@erp.example", "cellnum", phone,
                "OfficePhoneNumber", "0768-" + phone.substring(7), "belongSys", belongSys, "roles", roles,
                "ImUserName", u.unid.toLowerCase(), "ImPassWord", "im123456", "photo", photo(u.unid)};
        for (int i = 0; i < kv.length; i += 2) {
            u.items.put(kv[i], kv[i + 1]);
        }
        users.add(u);
        return u;
    }

    /** A small PNG in a colour taken from the unid. */
    private static String photo(String unid) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(unid.substring(0, 6), 16)).getRGB();
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return "";
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private void addVehicle(String imei, String deviceInfo, double lng, double lat, int course, int speed,
                            long gpsTime, String plate, String address, String driver, String mobile,
                            String origin, String destination) {
        vehicles.add(map("imei", imei, "device_info", deviceInfo, "gps_time", gpsTime, "sys_time", gpsTime,
                "heart_time", gpsTime, "lng", lng, "lat", lat, "course", course, "speed", speed,
                "plate", plate, "address", address, "driver", driver, "mobile", mobile,
                "origin", origin, "destination", destination));
    }

    // ---- dispatch ----

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("form-urlencoded")) {
            p.putAll(form(new String(body, UTF_8)));
        }
        String[] seg = path.split("/");
        String name = seg.length == 0 ? "" : seg[seg.length - 1];
        String ou = seg.length > 1 ? seg[1] : "";
        if (path.equals("/names.nsf") && "POST".equals(ex.getRequestMethod())) {
            login(ex, p);
        } else if (path.startsWith("/1/")) {
            gps(ex, name, p);
        } else if (path.equals("/sms/send.xsp")) {
            sendSms(ex, p);
        } else if (path.equals("/mopcontroller/trainUserRegApp.xsp")) {
            register(ex, p.getOrDefault("cellnum", ""));
        } else if (name.startsWith("CBXsp_") && name.contains("Sign")) {
            sign(ex, name, p);
        } else if (name.startsWith("CBXsp_")) {
            domino(ex, name, ou, p, body);
        } else if (path.startsWith("/combestbkc/app/") || path.startsWith("/UpFiles/")) {
            byte[] f = files.get(path);
            send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f);
        } else {
            text(ex, "<html><body>" + path + "</body></html>");  // host probe and other pages
        }
    }

    private void domino(HttpExchange ex, String name, String ou, Map<String, String> p, byte[] body)
            throws IOException {
        User me = sessions.get(cookie(ex));
        switch (name) {
            case "CBXsp_getServer.xsp":
                if (me == null) loginPage(ex, "请先登录"); else text(ex, "");   // no server name: no prefix to the app paths
                break;
            case "CBXsp_getUserMsg.xsp":
                if (me == null) {
                    loginPage(ex, "请先登录");
                    break;
                }
                Map<String, Object> m = map("userName", me.get("ChineseName"));
                for (String k : new String[]{"ou", "deptName", "deptNum", "mail", "etJobTitle", "photo",
                        "belongSys", "ImUserName", "ImPassWord"}) {
                    m.put(k, me.get(k));
                }
                m.put("roles", me.get("roles").isEmpty() ? new String[0] : me.get("roles").split(","));
                json(ex, m);
                break;
            case "CBXsp_getUserList.xsp":
                List<Object> list = new ArrayList<>();
                for (User u : users) {
                    if (u.get("ou").equals(ou)) {
                        list.add(map("ImUserName", u.get("ImUserName"), "cnName", u.get("ChineseName"), "photo", u.get("photo")));
                    }
                }
                json(ex, list);
                break;
            case "CBXsp_getDocList.xsp":
                json(ex, map("list", docList(ou, p)));
                break;
            case "CBXsp_getDocument.xsp":
                User doc = byItem("ImUserName", p.getOrDefault("unid", "").toLowerCase());
                json(ex, doc == null ? map() : items(doc, p.getOrDefault("items", "")));
                break;
            case "CBXsp_getUserInfoByUserId.xsp":
                User who = byItem("ImUserName", p.getOrDefault("ImUserName", "").toLowerCase());
                json(ex, map("photo", who == null ? "" : who.get("photo"), "cnName", who == null ? "" : who.get("ChineseName")));
                break;
            case "CBXsp_changePassword.xsp":
                User acc = byItem("shortName", p.getOrDefault("account", ""));
                if (acc != null && acc.password.equals(p.get("oldPwd")) && !p.getOrDefault("newsPassword", "").isEmpty()) {
                    acc.password = p.get("newsPassword");
                    text(ex, "alert('修改成功')");
                } else {
                    text(ex, "alert('口令不正确')");
                }
                break;
            case "CBXsp_uploadImg.xsp":
                String fileName = ex.getRequestHeaders().getFirst("FileName");
                if (me == null || fileName == null || body.length == 0) {
                    loginPage(ex, me == null ? "请先登录" : "没有文件");
                } else if (ex.getRequestURI().getPath().contains("/combest_hr.nsf/")) {
                    me.items.put("photo", Base64.getEncoder().encodeToString(body));
                    json(ex, map("result", "1"));
                } else {
                    String url = "/UpFiles/" + ou + "/" + fileName;
                    files.put(url, body);
                    json(ex, map("result", "1", "url", url));
                }
                break;
            case "CBXsp_AppUpdateCheck.xsp":
                json(ex, map("verCode", appVersion, "appName", appName));
                break;
            case "CBXsp_getCarUserInfo.xsp":
                Map<String, Object> car = map();
                for (Map<String, Object> v : vehicles) {
                    if (v.get("imei").equals(p.get("imei"))) {
                        for (String k : new String[]{"plate", "address", "driver", "mobile", "origin", "destination"}) {
                            car.put(k, v.get(k));
                        }
                    }
                }
                json(ex, car);
                break;
            case "CBXsp_getDocSalet.xsp":
            case "CBXsp_getOrderTotalDoc.xsp":
            case "CBXsp_getDocDproduct.xsp":
                Map<String, Long> fig = figures();
                Map<String, Object> out = map();
                for (String item : p.getOrDefault("items", "").split(",")) {
                    out.put(item, fig.getOrDefault(item, 0L));
                }
                json(ex, out);
                break;
            default:
                text(ex, "<html><body>" + name + "</body></html>");
        }
    }

    // ---- endpoint groups ----

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        User u = byItem("shortName", p.getOrDefault("userName", ""));
        if (u == null || !u.password.equals(p.get("password"))) {
            loginPage(ex, "用户名或密码错误");
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        ex.getResponseHeaders().add("Set-Cookie", "LtpaToken=" + newSession(u) + "; path=/");
        ex.getResponseHeaders().add("Location", "http://" + (host == null ? host() : host)
                + "/domcfg.nsf/CBXsp_getServer.xsp");
        send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
    }

    private void register(HttpExchange ex, String phone) throws IOException {
        if (!phone.matches(PHONE_PATTERN)) {
            json(ex, map("result", "0", "error", "手机号码错误"));
            return;
        }
        User u = byItem("shortName", phone);
        if (u == null) {
            u = addUser(phone, phone, phone, "", "", "", phone, "standard", "");
        }
        json(ex, map("cookie", newSession(u), "ou", u.get("ou"), "etJobTitle", u.get("etJobTitle"),
                "mail", u.get("mail"), "deptNum", u.get("deptNum"), "deptName", u.get("deptName")));
    }

    private void sendSms(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = p.getOrDefault("mobile", "");
        if (!phone.matches(PHONE_PATTERN)) {
            text(ex, "手机号码错误");
        } else if (p.getOrDefault("content", "").isEmpty()) {
            text(ex, "短信内容为空");
        } else {
            outbox.add(new String[]{phone, p.get("content")});
            text(ex, "提交成功");
        }
    }

    /** atteSignAdd/visitSignAdd, atteSignCount/visitSignCount, atteSignList/visitSignList. */
    private void sign(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        List<Map<String, String>> records = signs.computeIfAbsent(name.startsWith("CBXsp_visit") ? "visit" : "atte",
                k -> new ArrayList<>());
        String today = LocalDate.now().toString();
        if (name.endsWith("SignAdd.xsp")) {
            if (p.getOrDefault("name", "").isEmpty()) {
                json(ex, map("result", "0", "error", "缺少签到人"));
            } else if (num(p.get("lng"), 0) == 0 && num(p.get("lat"), 0) == 0) {
                json(ex, map("result", "0", "error", "缺少位置信息"));
            } else {
                Map<String, String> r = new LinkedHashMap<>(p);
                r.put("date", today);
                records.add(r);
                json(ex, map("result", "1"));
            }
            return;
        }
        List<Map<String, String>> mine = new ArrayList<>();
        int count = 0;
        for (Map<String, String> r : records) {
            if (r.get("name").equals(p.get("user"))) {
                mine.add(r);
                count += today.equals(r.get("date")) ? 1 : 0;
            }
        }
        json(ex, name.endsWith("SignCount.xsp") ? map("count", String.valueOf(count)) : mine);
    }

    private void gps(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        long now = System.currentTimeMillis();
        Map<String, Object> out;
        if (name.equals("access_token")) {
            String sign = md5(md5(GPS_PASSWORD) + p.getOrDefault("time", ""));
            if (!GPS_ACCOUNT.equals(p.get("account")) || !sign.equalsIgnoreCase(p.getOrDefault("signature", ""))) {
                out = map("ret", 10001, "msg", "账户或签名错误");
            } else {
                String token = token();
                gpsTokens.put(token, now + TOKEN_SECONDS * 1000);
                out = map("ret", 0, "access_token", token);
            }
        } else if (name.equals("monitor")) {
            Long expiry = gpsTokens.get(p.getOrDefault("access_token", ""));
            if (expiry == null || expiry < now) {
                out = map("ret", 10002, "msg", expiry == null ? "access_token无效" : "access_token已过期");
            } else {
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> v : vehicles) {
                    Map<String, Object> d = map("server_time", now / 1000);
                    for (String k : new String[]{"imei", "device_info", "gps_time", "sys_time", "heart_time",
                            "lng", "lat", "course", "speed"}) {
                        d.put(k, v.get(k));
                    }
                    data.add(d);
                }
                out = map("ret", 0, "data", data);
            }
        } else {
            out = map("ret", 10000, "msg", "接口不存在");
        }
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(UTF_8));
    }

    // ---- computed data ----

    private List<Object> docList(String ou, Map<String, String> p) {
        List<User> people = new ArrayList<>();
        if (p.getOrDefault("db", "").endsWith("combest_hr.nsf")) {
            for (User u : users) {
                if (u.get("ou").equals(ou)) people.add(u);
            }
        }
        people.sort(Comparator.comparing(u -> u.get("shortName")));
        int start = (int) num(p.get("start"), 0), count = (int) num(p.get("count"), people.size());
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(start, 0); i < people.size() && list.size() < count; i++) {
            Map<String, Object> m = map("unid", people.get(i).unid);
            m.putAll(items(people.get(i), p.getOrDefault("items", "")));
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> items(User u, String items) {
        Map<String, Object> m = map();
        for (String item : items.split(",")) {
            if (!item.isEmpty() && !item.equals("ImPassWord")) {
                m.put(item, u.get(item));
            }
        }
        return m;
    }

    /** Report figures: order sums (getDocSalet / getOrderTotalDoc) and "<process>zs" production totals. */
    private Map<String, Long> figures() {
        Map<String, Long> f = new HashMap<>();
        for (Object[] o : orders) {
            long qty = (Integer) o[1], amount = qty * (Integer) o[2], produced = (Integer) o[3];
            boolean export = o[0].equals("export");
            f.merge("totalOrder", 1L, Long::sum);
            f.merge("hadProduce", produced, Long::sum);
            f.merge("notHadProduce", qty - produced, Long::sum);
            f.merge("totalPrice", amount, Long::sum);
            f.merge(export ? "exportSales" : "domesticSale", amount, Long::sum);
            if (export) {
                f.merge((Integer) o[4] == 1 ? "scheduling" : "noSchedule", 1L, Long::sum);
            } else {
                f.merge("nxTotalNum", qty, Long::sum);
            }
        }
        for (Object[] r : production) {
            f.merge(r[0] + "zs", (long) (Integer) r[1], Long::sum);
        }
        return f;
    }

    // ---- helpers ----

    private User byItem(String item, String value) {
        for (User u : users) {
            if (!value.isEmpty() && u.get(item).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private String newSession(User u) {
        String token = token();
        sessions.put(token, u);
        return token;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : header == null ? new String[0] : header.split(";")) {
            if (c.trim().startsWith("LtpaToken=")) {
                return c.trim().substring("LtpaToken=".length());
            }
        }
        return "";
    }

    private static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;   // raw text with a stray '%'
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Domino XPage JSON: the app cuts two leading and one or two trailing characters off. */
    private void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", ("\r\n" + gson.toJson(o) + "\r\n").getBytes(UTF_8));
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", s.getBytes(UTF_8));
    }

    private static void loginPage(HttpExchange ex, String msg) throws IOException {
        text(ex, "<html><body><form action=\"/names.nsf?login\" method=\"post\">[combest]" + msg
                + "[/combest]</form></body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
