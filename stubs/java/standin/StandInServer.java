/*
 * Stand-in for the app's backend server, which cannot be had here. It answers the requests the
 * TV app makes under /zhcsserver_tv from the data files in stubs/data (news, police records,
 * help texts) and keeps users, verify codes, sign-ins and feedback in memory while it runs.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravazo.error.ClientErrorDataCenter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final String CONTEXT = "/zhcsserver_tv";
    private static final String NO_RECORD = "没有查询到相关记录";

    private final String key;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final byte[] png;
    private final JSONArray classes;
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    private final JSONObject police;
    private final JSONObject help;

    /** A registered user. */
    private static class User {
        String userid;
        String customerid;
        String username;
        String password;
    }

    // All guarded by "this".
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>(); // phone|type -> code
    private final Map<String, String> outbox = new HashMap<String, String>(); // phone -> last code
    private final List<String[]> signins = new ArrayList<String[]>(); // {customerid, date}
    private final List<String> feedback = new ArrayList<String>();
    private int customerSeq = 0;

    private StandInServer(String key) throws IOException {
        this.key = key;
        this.png = readResource("image.png");
        JSONObject newsData = JSON.parseObject(new String(readResource("news.json"), "UTF-8"));
        this.classes = newsData.getJSONArray("classes");
        JSONArray listed = newsData.getJSONArray("news");
        for (int i = 0; i < listed.size(); i++) {
            news.add(listed.getJSONObject(i));
        }
        // Each bulk entry expands into "count" plain items with consecutive ids and descending
        // ab0302 values; "{n}" in the texts becomes the item's number (1..count).
        JSONArray bulk = newsData.getJSONArray("bulk");
        for (int b = 0; b < bulk.size(); b++) {
            JSONObject t = bulk.getJSONObject(b);
            int count = t.getIntValue("count");
            long firstId = t.getLongValue("firstId");
            long top = t.getLongValue("topAb0302");
            for (int n = 1; n <= count; n++) {
                JSONObject item = new JSONObject();
                item.put("ab0101", String.valueOf(firstId + n - 1));
                item.put("aa0207", t.getString("aa0207"));
                item.put("ab0302", String.valueOf(top - n + 1));
                item.put("newstype", t.getString("newstype"));
                item.put("ab0102", t.getString("ab0102").replace("{n}", String.valueOf(n)));
                item.put("ab0205", t.getString("ab0205").replace("{n}", String.valueOf(n)));
                news.add(item);
            }
        }
        this.police = JSON.parseObject(new String(readResource("police.json"), "UTF-8"));
        this.help = JSON.parseObject(new String(readResource("help.json"), "UTF-8"));
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/data/" + name);
        if (in == null) {
            throw new IOException("missing resource /data/" + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    // ---- public API ----

    public static StandInServer start(int port, String key) throws IOException {
        final StandInServer s = new StandInServer(key);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext(CONTEXT, exchange -> {
            try {
                s.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String sentCode(String telephone) {
        return outbox.get(telephone);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port, System.getProperty("standin.key", "CHANGEME"));
        System.out.println(s.baseUrl());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        System.out.println(method + " " + ex.getRequestURI());
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());

        if (path.endsWith(".png")) {
            send(ex, "image/png", png);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        parseInto(params, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(method)) {
            parseInto(params, new String(readAll(ex.getRequestBody()), "UTF-8"));
        }

        Object answer = checkSignature(params);
        if (answer == null) {
            answer = dispatch(path, params);
        }
        send(ex, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseInto(Map<String, String> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Returns the refusal for a badly signed request, or null if it may go on. */
    private Object checkSignature(Map<String, String> q) {
        String p = q.get("p");
        String t = q.get("t");
        String k = q.get("k");
        if (empty(t)) {
            return empty(p) && empty(k) ? null : error("E000135");
        }
        if (empty(p)) {
            return error("E000134");
        }
        if (empty(k)) {
            return error("E000136");
        }
        return k.equals(md5(p + t + key)) ? null : error("E000137");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Object dispatch(String path, Map<String, String> q) {
        if (path.equals("/SearchNewsClass.action")) {
            return searchNewsClass(q);
        } else if (path.equals("/SearchNewsList.action")) {
            return searchNewsList(q);
        } else if (path.equals("/ViewNewsDetail.action")) {
            return viewNewsDetail(q);
        } else if (path.equals("/jdc_info.action")) {
            return jdcInfo(q);
        } else if (path.equals("/jsz_info.action")) {
            return jszInfo(q);
        } else if (path.equals("/jtwf_info.action")) {
            return jtwfInfo(q);
        } else if (path.equals("/AddSmsVerifyCode.action")) {
            return addSmsVerifyCode(q);
        } else if (path.equals("/AddCustomer.action")) {
            return addCustomer(q);
        } else if (path.equals("/ChkLogin.action")) {
            return chkLogin(q);
        } else if (path.equals("/ModPasswordByVerifyCode.action")) {
            return modPassword(q);
        } else if (path.equals("/AddSignin.action")) {
            return addSignin(q);
        } else if (path.equals("/RetrieveParaDetail.action")) {
            return retrieveParaDetail(q);
        }
        return error("E0000404");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject error(String code) {
        return fail(ClientErrorDataCenter.getInstance().getErrorContentByErrorCode(code));
    }

    private static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", "false");
        o.put("msg", msg);
        return o;
    }

    private static JSONObject ok(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", "true");
        o.put("msg", msg);
        return o;
    }

    private static JSONObject root(JSONArray items) {
        JSONObject o = new JSONObject(true);
        o.put("root", items);
        return o;
    }

    // ---- news ----

    private Object searchNewsClass(Map<String, String> q) {
        String parent = q.get("aa0207");
        JSONArray out = new JSONArray();
        for (int i = 0; i < classes.size(); i++) {
            JSONObject c = classes.getJSONObject(i);
            if (c.getString("parent").equals(parent)) {
                JSONObject o = new JSONObject(true);
                o.put("aa0202", c.getString("aa0202"));
                o.put("aa0207", c.getString("aa0207"));
                out.add(o);
            }
        }
        JSONObject o = root(out);
        o.put("total", String.valueOf(out.size()));
        return o;
    }

    private Object searchNewsList(Map<String, String> q) {
        String cls = q.get("aa0207");
        int limit = empty(q.get("limit")) ? 20 : Integer.parseInt(q.get("limit"));
        String cursor = q.get("ab0302");
        boolean first = empty(cursor) || cursor.equals("1");

        List<JSONObject> inClass = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            if (n.getString("aa0207").equals(cls)) {
                inClass.add(n);
            }
        }
        Collections.sort(inClass, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(Long.parseLong(b.getString("ab0302")),
                        Long.parseLong(a.getString("ab0302")));
            }
        });

        JSONArray out = new JSONArray();
        for (JSONObject n : inClass) {
            if (out.size() >= limit) {
                break;
            }
            if (first || Long.parseLong(n.getString("ab0302")) < Long.parseLong(cursor)) {
                out.add(newsItem(n));
            }
        }
        JSONObject o = root(out);
        o.put("total", String.valueOf(inClass.size()));
        return o;
    }

    private JSONObject newsItem(JSONObject n) {
        String id = n.getString("ab0101");
        String type = n.getString("newstype");
        JSONObject o = new JSONObject(true);
        o.put("ab0101", id);
        o.put("ab0102", n.getString("ab0102"));
        o.put("ab0104", baseUrl() + "/img/" + id + ".png");
        o.put("ab0302", n.getString("ab0302"));
        o.put("newstype", type);
        if ("video".equals(type)) {
            o.put("ab0109", baseUrl() + "/video/" + id + ".mp4");
        } else if ("photo".equals(type)) {
            JSONArray captions = n.getJSONArray("photos");
            JSONArray photos = new JSONArray();
            for (int i = 0; i < captions.size(); i++) {
                JSONObject p = new JSONObject(true);
                p.put("ab1303", baseUrl() + "/img/" + id + "_" + (i + 1) + ".png");
                p.put("ab1304", captions.getString(i));
                photos.add(p);
            }
            o.put("list", photos.toJSONString());
        } else if ("url".equals(type)) {
            o.put("web_link", n.getString("web_link"));
        } else if ("bigphoto".equals(type)) {
            o.put("share_link", n.getString("share_link"));
        }
        return o;
    }

    private Object viewNewsDetail(Map<String, String> q) {
        String id = q.get("ab0101");
        JSONArray out = new JSONArray();
        for (JSONObject n : news) {
            if (n.getString("ab0101").equals(id)) {
                JSONObject o = new JSONObject(true);
                o.put("ab0102", n.getString("ab0102"));
                o.put("ab0205", n.getString("ab0205"));
                out.add(o);
                break;
            }
        }
        return root(out);
    }

    // ---- police records ----

    private JSONObject findVehicle(String plate, String engineTail) {
        JSONArray vehicles = police.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.size(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            if (v.getString("hphm").equals(plate) && v.getString("fdjh").endsWith(engineTail)) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject datas(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", "true");
        o.put("datas", data);
        return o;
    }

    private Object jdcInfo(Map<String, String> q) {
        String card = q.get("card");
        String code = q.get("last5enginecode");
        if (empty(card) || empty(code)) {
            return error("E000129");
        }
        JSONObject v = findVehicle(card, code);
        if (v == null) {
            return fail(NO_RECORD);
        }
        JSONObject d = new JSONObject(true);
        for (String f : new String[] {"ah1101", "clsbdh", "fdjh", "hphm", "hpzl", "qzbfqz",
                "syr", "xh", "yxqz"}) {
            d.put(f, v.getString(f));
        }
        JSONObject wrap = new JSONObject(true);
        wrap.put("data", d);
        return datas(wrap);
    }

    private Object jszInfo(Map<String, String> q) {
        String sfzmhm = q.get("sfzmhm");
        String dahm = q.get("dahm");
        if (empty(sfzmhm) || empty(dahm)) {
            return error("E000129");
        }
        JSONArray licences = police.getJSONArray("licences");
        for (int i = 0; i < licences.size(); i++) {
            JSONObject l = licences.getJSONObject(i);
            if (l.getString("sfzmhm").equals(sfzmhm) && l.getString("dabh").equals(dahm)) {
                JSONObject d = new JSONObject(true);
                for (String f : new String[] {"xm", "sfzmhm", "dabh", "ljjf", "zt", "syrq",
                        "yxqz"}) {
                    d.put(f, l.getString(f));
                }
                JSONObject wrap = new JSONObject(true);
                wrap.put("data", d);
                return datas(wrap);
            }
        }
        return fail(NO_RECORD);
    }

    private Object jtwfInfo(Map<String, String> q) {
        String card = q.get("card");
        String code = q.get("fdjhm");
        if (empty(card) || empty(code)) {
            return error("E000129");
        }
        JSONObject v = findVehicle(card, code);
        if (v == null) {
            return fail(NO_RECORD);
        }
        JSONArray out = new JSONArray();
        JSONArray violations = v.getJSONArray("violations");
        for (int i = 0; i < violations.size(); i++) {
            JSONObject w = violations.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            o.put("hpzl", v.getString("hpzl"));
            o.put("hphm", v.getString("hphm"));
            o.put("jdcsyr", v.getString("syr"));
            o.put("fdjh", v.getString("fdjh"));
            o.put("fzjg", v.getString("fzjg"));
            for (String f : new String[] {"wfsj", "wfdd", "wfdz", "wfxw", "wfjf", "fkje",
                    "clbj"}) {
                o.put(f, w.getString(f));
            }
            out.add(o);
        }
        return datas(out);
    }

    // ---- users ----

    private User userByCustomerId(String customerid) {
        for (User u : users.values()) {
            if (u.customerid.equals(customerid)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject userAnswer(String msg, User u) {
        JSONObject o = ok(msg);
        o.put("userid", u.userid);
        o.put("customerid", u.customerid);
        o.put("username", u.username);
        return o;
    }

    private synchronized Object addSmsVerifyCode(Map<String, String> q) {
        String phone = q.get("telephone");
        String type = q.get("verifyCodeType");
        if (empty(phone)) {
            return error("E000107");
        }
        if (!phone.matches("\\d{11}")) {
            return error("E000108");
        }
        if (!"1001".equals(type) && !"1002".equals(type)) {
            return error("E000109");
        }
        if ("1001".equals(type) && users.containsKey(phone)) {
            return error("E000127");
        }
        if ("1002".equals(type) && !users.containsKey(phone)) {
            return error("E000106");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + phone + ": " + code);
        codes.put(phone + "|" + type, code);
        outbox.put(phone, code);
        return ok("验证码发送成功");
    }

    private synchronized Object addCustomer(Map<String, String> q) {
        String phone = q.get("Telephone");
        String code = q.get("verifyCode");
        String password = q.get("password");
        if (empty(code)) {
            return error("E000112");
        }
        if (!code.equals(codes.get(phone + "|1001"))) {
            return error("E000114");
        }
        if (users.containsKey(phone)) {
            return error("E000127");
        }
        if (empty(password)) {
            return error("E000132");
        }
        User u = new User();
        u.userid = phone;
        u.customerid = "C" + (++customerSeq);
        u.username = phone;
        u.password = password;
        users.put(phone, u);
        codes.remove(phone + "|1001");
        return userAnswer("注册成功", u);
    }

    private synchronized Object chkLogin(Map<String, String> q) {
        User u = users.get(q.get("userid"));
        if (u == null) {
            return error("E000106");
        }
        if (!u.password.equals(q.get("password"))) {
            return error("E000125");
        }
        return userAnswer("登录成功", u);
    }

    private synchronized Object modPassword(Map<String, String> q) {
        String phone = q.get("Telephone");
        String code = q.get("verifyCode");
        String password = q.get("newpassword");
        User u = users.get(phone);
        if (u == null) {
            return error("E000106");
        }
        if (empty(code) || !code.equals(codes.get(phone + "|1002"))) {
            return error("E000114");
        }
        if (empty(password)) {
            return error("E000132");
        }
        u.password = password;
        codes.remove(phone + "|1002");
        return ok("密码修改成功");
    }

    private synchronized Object addSignin(Map<String, String> q) {
        String customerid = q.get("Customerid");
        if (empty(customerid)) {
            return error("E000113");
        }
        if (userByCustomerId(customerid) == null) {
            return error("E000106");
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        signins.add(new String[] {customerid, date});
        return ok("签到成功");
    }

    private synchronized Object retrieveParaDetail(Map<String, String> q) {
        String text = q.get("aa0504");
        if (text != null) {
            if (userByCustomerId(q.get("customerid")) == null) {
                return error("E000106");
            }
            if (text.isEmpty()) {
                return error("E000129");
            }
            feedback.add(text);
            return ok("反馈成功");
        }
        JSONArray out = new JSONArray();
        String html = help.getString(q.get("paracode") == null ? "" : q.get("paracode"));
        if (html != null) {
            JSONObject o = new JSONObject(true);
            o.put("paradetail", html);
            out.add(o);
        }
        return root(out);
    }
}
