// Stands in for the app's back end (app.api.example), which cannot be had: a small HTTP server on
// 127.0.0.1 that checks the sppid signature, keeps users, tokens, SMS codes, WeChat binds, articles,
// collections, shares, uploads and feedback in memory, and answers in the shapes the app reads.
// SMS delivery and WeChat's code exchange are stood in for by lastSmsCode and wxAuthCode.
package app.api.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * serve answers PNG paths with a generated one-colour image and the agreement, service, unit-price
 * and article paths with an HTML page. It passes every other body to answer, which checks that
 * sppid is the MD5 hex of the body followed by SECRET_KEY, parses the body as JSON and dispatches
 * by path; a correctly signed request to a path with no case gets 404. Handlers end early by
 * throwing Answer, whose body carries ret_code 0 and ret_action toast, login or fenghao; otherwise
 * they return ok objects with ret_code 1. The shared maps are touched only under the instance
 * lock, which the public arranging methods take and serve takes around answer and the HTML pages.
 * issueToken drops a user's old token before adding the new one, so each user holds at most one
 * token.
 */
public final class BackendServer {
    static final String SECRET_KEY = "jdwSignSecret016";
    static final String AES_KEY = "jdwAesKey0123456";
    static final String GZH_APP_ID = "wx3a9e1d0c5b7f2468";
    static final String SHARE_WX_APP_ID = "wx5f2d8a3c9e1b7046", SHARE_WX_PKG = "cn.obmerex.jdw";
    static final int DAILY_UPLOADS = 5;
    static final String RULES = "新用户转发规则：\n1. 每篇文章转发到微信群或朋友圈后，好友阅读即可获得收益；\n"
            + "2. 同一篇文章重复转发不重复计算；\n3. 每天最多上传" + DAILY_UPLOADS + "篇公众号文章，审核通过后可转发。";
    static final String[] SCENES = {"list", "uplist", "upload", "hot", "share", "store", ""};
    static final String[] SCENE_TITLES = {"列表转发", "我的上传", "上传文章", "精选热点", "分享记录", "我的收藏", "网页采集"};
    static final String[] TOPICS = {"今日要闻速览", "一图看懂新变化", "专家详细解读", "身边的好故事", "实用小知识", "周末去哪儿"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class User {
        String id, code, nickname, headimg, mobile, pwd, openid, bindname = "";
        boolean banned, guideShown, popsShown, changeWxVerified;
        int cityTypeId;
        LocalDate created = LocalDate.now();
        final Set<String> stores = new LinkedHashSet<>();
        final List<String[]> shares = new ArrayList<>();      // {artId, date}
        final List<JsonObject> inviteShares = new ArrayList<>();
    }

    static final class Article {
        String id, title, desc, cover, url, uploader;
        int typeId, classify, hot, status = 1;
        LocalDate created = LocalDate.now();
    }

    static final class Feedback {
        String pid, userId, title;
        int status;
        final List<JsonObject> messages = new ArrayList<>();
    }

    /** Thrown by a handler to end it with this answer. */
    static final class Answer extends RuntimeException {
        final JsonObject body;

        Answer(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Random random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> userid
    private final Map<String, String[]> smsCodes = new HashMap<>();      // mobile -> {code, codetype}
    private final Map<String, String> wxCodes = new HashMap<>();         // code -> openid
    private final Set<String> usedWxCodes = new LinkedHashSet<>();
    private final Map<String, String> wxNames = new HashMap<>();         // openid -> nickname
    private final Map<Integer, String> types = new LinkedHashMap<>();    // typeid -> typename
    private final Map<String, Integer> cities = new LinkedHashMap<>();   // city -> typeid
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    private final Map<String, String> lastRequests = new HashMap<>();
    private final List<String[]> popups = new ArrayList<>();             // task popups after the two built in
    private int nextUser = 10001, nextArticle = 1001, nextCity = 101, nextFeedback = 1, nextRequest = 1;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        String[] names = {"推荐", "健康", "财经", "生活"};
        for (int t = 1; t <= names.length; t++) {
            types.put(t, names[t - 1]);
            for (int i = 0; i < (t == 1 ? 23 : 12); i++) {
                addArticle(t, names[t - 1] + "·" + TOPICS[i % TOPICS.length] + "（第" + (i + 1) + "期）");
            }
        }
        cityType("北京市");
    }

    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------- arranging and observing state

    /** The code the last /mobile/smscode sent to this number (what the SMS would carry), or null. */
    public synchronized String lastSmsCode(String mobile) {
        String[] entry = smsCodes.get(mobile);
        return entry == null ? null : entry[0];
    }

    /** What WeChat hands the app after the user authorizes: a one-time code for this account. */
    public synchronized String wxAuthCode(String openid, String nickname) {
        String code = "wxc" + hex(8);
        wxCodes.put(code, openid);
        wxNames.put(openid, nickname);
        return code;
    }

    /** A registered user with a phone and password; returns the user id. */
    public synchronized String addUser(String mobile, String password) {
        User u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.mobile = mobile;
        u.pwd = password;
        return u.id;
    }

    /** Logs the user in as the login paths do (the previous token stops working); returns the token. */
    public synchronized String login(String userid) {
        return issueToken(users.get(userid));
    }

    public synchronized void ban(String userid) {
        users.get(userid).banned = true;
    }

    /** A published article of the type; returns its id. */
    public synchronized String addArticle(int typeId, String title) {
        Article a = new Article();
        a.id = String.valueOf(nextArticle++);
        a.typeId = typeId;
        a.classify = cities.containsValue(typeId) ? 2 : 1;
        a.title = title;
        a.desc = "这是「" + types.get(typeId) + "」频道的一篇文章：" + title;
        a.cover = baseUrl + "/static/cover_" + a.id + ".png";
        a.url = baseUrl + "/article/view?artId=" + a.id;
        a.hot = (Integer.parseInt(a.id) * 37) % 100;
        articles.put(a.id, a);
        return a.id;
    }

    /** The review of an upload: 1 passed, 2 failed. */
    public synchronized void setArticleStatus(String artId, int status) {
        articles.get(artId).status = status;
    }

    /** The support team's answer in a feedback thread. */
    public synchronized void replyFeedback(String pid, String content) {
        Feedback f = feedbacks.get(pid);
        f.messages.add(message(content, 1));
        f.status = 1;
    }

    /** One more task popup for every user: name, description, openType, url (null is sent as JSON null). */
    public synchronized void addPopup(String... fields) {
        popups.add(fields);
    }

    /** The raw JSON body of the last request to this path, or null. */
    public synchronized String lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** A snapshot of a user, found by user id or phone number, or null. */
    public synchronized JsonObject user(String useridOrMobile) {
        User u = users.containsKey(useridOrMobile) ? users.get(useridOrMobile) : byMobile(useridOrMobile);
        if (u == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("usercode", u.code);
        o.addProperty("nickname", u.nickname);
        o.addProperty("mobile", u.mobile);
        o.addProperty("pwd", u.pwd);
        o.addProperty("openid", u.openid);
        o.addProperty("bindname", u.bindname);
        o.addProperty("banned", u.banned);
        o.addProperty("cityTypeId", u.cityTypeId);
        o.addProperty("token", tokens.entrySet().stream().filter(e -> e.getValue().equals(u.id))
                .map(Map.Entry::getKey).findFirst().orElse(null));
        JsonArray stores = new JsonArray();
        u.stores.forEach(stores::add);
        o.add("stores", stores);
        JsonArray shares = new JsonArray();
        u.shares.forEach(s -> shares.add(s[0]));
        o.add("shares", shares);
        o.addProperty("inviteShares", u.inviteShares.size());
        return o;
    }

    // ------------------------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, "image/png", png(path));
                return;
            }
            if (path.equals("/custom/agreement/view") || path.equals("/custom/service/view")) {
                send(ex, "text/html; charset=utf-8", textPage(path.contains("agreement")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/custom/unitprice/view") || path.equals("/article/view")) {
                synchronized (this) {
                    send(ex, "text/html; charset=utf-8", (path.equals("/article/view")
                            ? articlePage(query.get("artId"))
                            : unitPricePage(first(ex.getRequestHeaders().getFirst("token"), query.get("token"))))
                            .getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            synchronized (this) {
                lastRequests.put(path, body);
                answer = answer(path, body, ex.getRequestHeaders().getFirst("sppid"));
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, String body, String sppid) {
        try {
            if (!md5(body + SECRET_KEY).equals(sppid)) {
                return fail("toast", "签名错误");
            }
            JsonObject req;
            try {
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail("toast", "参数错误");
            }
            switch (path) {
                case "/mobile/smscode": return smsCode(req);
                case "/mobile/bind": return bindPhone(req, true);
                case "/mobile/bindNotVerifyCode": return bindPhone(req, false);
                case "/mobile/resetPwd": return resetPwd(req);
                case "/mobile/changeWx": return verifyChangeWx(req);
                case "/login/mobile": return loginMobile(req);
                case "/login/wx": return loginWx(req);
                case "/userinfo/changeWx": return changeWx(req);
                case "/userinfo/bindGzh": return bindGzh(req);
                case "/userinfo/gpsinfo": return gpsInfo(req);
                case "/type/list": return typeList(req);
                case "/article/list": return articleList(req);
                case "/article/detail": return articleDetail(req);
                case "/article/store": return store(req);
                case "/article/limit": return uploadLimit(req);
                case "/article/upload": return upload(req);
                case "/scene/list": return sceneList();
                case "/personalCenter/newUserRule": return newUserRule(req);
                case "/personalCenter/pops": return pops(req);
                case "/personalCenter/info": return mineInfo(req);
                case "/event/log": return ok(""); // collected only: lastRequest shows the last event
                case "/share/info": return shareInfo(req);
                case "/share/stcode": return shareStCode(req);
                case "/share/image": return shareImage(req);
                case "/feedback/list": return feedbackList(req);
                case "/feedback/add": return feedbackAdd(req);
                case "/feedback/info": return feedbackInfo(req);
                case "/feedback/reply": return feedbackReply(req);
                default: return null;
            }
        } catch (Answer a) {
            return a.body;
        }
    }

    // --------------------------------------------------------------------------------- account

    private JsonObject smsCode(JsonObject req) {
        String mobile = checkMobile(str(req, "mobile"));
        String type = str(req, "codetype");
        User owner = byMobile(mobile);
        switch (type) {
            case "1":
                User me = current(req, false);
                if (me != null && owner != null && owner != me) {
                    throw toast("该手机号已绑定其他账号");
                }
                break;
            case "2":
                if (owner == null) {
                    throw toast("该手机号未注册");
                }
                break;
            case "4":
                if (!mobile.equals(current(req, true).mobile)) {
                    throw toast("请输入绑定的手机号");
                }
                break;
            default:
                throw toast("验证码类型错误");
        }
        smsCodes.put(mobile, new String[]{String.format("%06d", random.nextInt(1_000_000)), type});
        return ok("验证码已发送");
    }

    private JsonObject bindPhone(JsonObject req, boolean withCode) {
        String mobile = checkMobile(str(req, "mobile"));
        if (withCode) {
            verifyCode(mobile, str(req, "smscode"), "1");
        } else if (!mobile.equals(str(req, "repeatMobile").trim())) {
            throw toast("两次输入的手机号不一致");
        }
        String pwd = password(str(req, "pwd"));
        User me = current(req, false);
        User owner = byMobile(mobile);
        if (me != null) {
            if (owner != null && owner != me) {
                throw toast("该手机号已绑定其他账号");
            }
            me.mobile = mobile;
            me.pwd = pwd;
            return loginAnswer(me, str(req, "token"));
        }
        if (owner == null) {
            owner = newUser("用户" + mobile.substring(7));
            owner.mobile = mobile;
        } else if (!withCode && !pwd.equals(owner.pwd)) {
            throw toast("该手机号已注册，请输入正确的密码");
        }
        owner.pwd = pwd;
        return loginAnswer(notBanned(owner), null);
    }

    private JsonObject resetPwd(JsonObject req) {
        String mobile = checkMobile(str(req, "mobile"));
        User u = byMobile(mobile);
        if (u == null) {
            throw toast("该手机号未注册");
        }
        verifyCode(mobile, str(req, "smscode"), "2");
        u.pwd = password(str(req, "pwd"));
        return loginAnswer(notBanned(u), null);
    }

    private JsonObject loginMobile(JsonObject req) {
        User u = byMobile(checkMobile(str(req, "mobile")));
        if (u == null) {
            throw toast("该手机号未注册");
        }
        if (!password(str(req, "pwd")).equals(u.pwd)) {
            throw toast("手机号或密码错误");
        }
        return loginAnswer(notBanned(u), null);
    }

    private JsonObject loginWx(JsonObject req) {
        String openid = wxOpenid(str(req, "wxcode"));
        User u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(wxNames.get(openid));
            u.openid = openid;
        }
        return loginAnswer(notBanned(u), null);
    }

    private JsonObject verifyChangeWx(JsonObject req) {
        User u = current(req, true);
        String mobile = str(req, "mobile");
        if (u.mobile == null || !u.mobile.equals(mobile)) {
            throw toast("输入的手机号不是绑定的手机号");
        }
        verifyCode(mobile, str(req, "smscode"), "4");
        u.changeWxVerified = true;
        return ok("验证成功");
    }

    private JsonObject changeWx(JsonObject req) {
        User u = current(req, true);
        if (!u.changeWxVerified) {
            throw toast("请先验证绑定的手机号");
        }
        String openid = wxOpenid(str(req, "wxcode"));
        if (users.values().stream().anyMatch(x -> x != u && openid.equals(x.openid))) {
            throw toast("该微信已绑定其他账号");
        }
        u.openid = openid;
        u.nickname = wxNames.get(openid);
        u.headimg = baseUrl + "/static/head_" + openid + ".png";
        u.changeWxVerified = false;
        return loginAnswer(u, str(req, "token"));
    }

    private JsonObject bindGzh(JsonObject req) {
        User u = current(req, true);
        u.bindname = wxNames.get(wxOpenid(str(req, "wxcode")));
        JsonObject o = ok("绑定成功");
        o.addProperty("bindname", u.bindname);
        return o;
    }

    private JsonObject gpsInfo(JsonObject req) {
        User u = current(req, true);
        String text;
        try {
            Base64.Decoder d = Base64.getDecoder();
            text = new String(d.decode(new String(d.decode(str(req, "gps_info")), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw toast("定位信息错误");
        }
        String city = cityOf(text);
        if (city.isEmpty()) {
            throw toast("定位信息错误");
        }
        int typeId = cityType(city);
        JsonObject o = ok("");
        o.addProperty("change_bendi", u.cityTypeId == typeId ? 0 : 1);
        o.addProperty("bendi_name", city);
        u.cityTypeId = typeId;
        return o;
    }

    // -------------------------------------------------------------------------------- articles

    private JsonObject typeList(JsonObject req) {
        User u = current(req, false);
        JsonArray list = new JsonArray();
        types.forEach((id, name) -> {
            boolean city = cities.containsValue(id);
            if (!city || (u != null && u.cityTypeId == id)) {
                JsonObject t = new JsonObject();
                t.addProperty("typeid", id);
                t.addProperty("typename", name);
                t.addProperty("classify", city ? 2 : 1);
                t.addProperty("isbendi", city ? 1 : 0);
                list.add(t);
            }
        });
        JsonObject o = ok("");
        o.add("typelist", list);
        return o;
    }

    private JsonObject articleList(JsonObject req) {
        String scene = str(req, "sceneType");
        boolean own = scene.equals("share") || scene.equals("store") || scene.equals("upload");
        User u = current(req, own);
        int typeId = num(req, "typeid");
        List<Article> all;
        List<String> dates = null;
        String listDesc = "";
        switch (scene) {
            case "list":
                if (!types.containsKey(typeId)) {
                    throw toast("文章类型不存在");
                }
                all = published(a -> a.typeId == typeId);
                all.sort(Comparator.comparingInt((Article a) -> Integer.parseInt(a.id)).reversed());
                break;
            case "hot":
                if (typeId != 0 && !cities.containsValue(typeId)) {
                    throw toast("地区不存在");
                }
                all = published(a -> typeId == 0 ? !cities.containsValue(a.typeId) : a.typeId == typeId);
                all.sort(Comparator.comparingInt((Article a) -> a.hot).reversed());
                listDesc = typeId == 0 ? "根据全国转发热度排行，每小时更新" : "根据" + types.get(typeId) + "转发热度排行，每小时更新";
                break;
            case "share":
                List<String[]> shares = new ArrayList<>(u.shares);
                Collections.reverse(shares);
                all = shares.stream().map(s -> articles.get(s[0])).collect(Collectors.toList());
                dates = shares.stream().map(s -> s[1]).collect(Collectors.toList());
                listDesc = "仅展示最近30天的分享记录";
                break;
            case "store":
                all = u.stores.stream().map(articles::get).collect(Collectors.toList());
                Collections.reverse(all);
                break;
            case "upload":
                all = articles.values().stream().filter(a -> u.id.equals(a.uploader)).collect(Collectors.toList());
                Collections.reverse(all);
                break;
            default:
                throw toast("场景类型错误");
        }
        int size = num(req, "pageSize") > 0 ? num(req, "pageSize") : 10;
        int from = (Math.max(1, num(req, "pageNo")) - 1) * size;
        String requestId = "r" + nextRequest++;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            Article a = all.get(i);
            JsonObject m = model(a);
            m.addProperty("requestId", requestId);
            m.addProperty("ctxData", "scene=" + scene + "&typeid=" + typeId + "&pos=" + i);
            if (dates != null) {
                m.addProperty("shareDate", dates.get(i));
                m.addProperty("canClick", a.status == 1 ? "1" : "0");
            }
            page.add(m);
        }
        JsonObject o = ok("");
        o.add("artlist", page);
        o.addProperty("listDesc", listDesc);
        int left = u == null ? 0 : uploadsLeft(u);
        boolean tips = left > 0 && (scene.equals("list") || scene.equals("hot"));
        o.addProperty("showup", tips ? 1 : 0);
        o.addProperty("showupMsg", tips ? "上传你喜欢的公众号文章，今日还可上传" + left + "篇" : "");
        return o;
    }

    private JsonObject articleDetail(JsonObject req) {
        User u = current(req, false);
        Article a = article(str(req, "artId"));
        if (a.status != 1 && (u == null || !u.id.equals(a.uploader))) {
            throw toast(a.status == 0 ? "文章正在审核中" : "文章审核未通过");
        }
        a.hot++;
        JsonObject o = ok("");
        o.addProperty("artId", a.id);
        o.addProperty("artTitle", a.title);
        o.addProperty("artUrl", a.url);
        o.addProperty("artContent", content(a));
        o.addProperty("artCover", a.cover);
        o.addProperty("isStore", u != null && u.stores.contains(a.id) ? 1 : 0);
        o.addProperty("shareTarget", "");
        return o;
    }

    private JsonObject store(JsonObject req) {
        User u = current(req, true);
        Article a = article(str(req, "artId"));
        int store = num(req, "store");
        if (store == 1) {
            u.stores.add(a.id);
        } else if (store == 0) {
            u.stores.remove(a.id);
        } else {
            throw toast("参数错误");
        }
        JsonObject o = ok(store == 1 ? "收藏成功" : "已取消收藏");
        o.addProperty("isStore", store);
        return o;
    }

    private JsonObject uploadLimit(JsonObject req) {
        int left = uploadsLeft(current(req, true));
        JsonObject o = ok("");
        o.addProperty("limit", DAILY_UPLOADS);
        o.addProperty("updesc", "每天最多上传" + DAILY_UPLOADS + "篇文章，今日还可上传" + left + "篇");
        return o;
    }

    private JsonObject upload(JsonObject req) {
        User u = current(req, true);
        String url = str(req, "arturl").trim();
        if (!url.matches("https?://mp\\.weixin\\.qq\\.com/\\S+")) {
            throw uploadFail("请上传微信公众号文章的地址");
        }
        if (articles.values().stream().anyMatch(a -> url.equals(a.url))) {
            throw uploadFail("该文章已经被上传过了");
        }
        if (uploadsLeft(u) <= 0) {
            throw uploadFail("今日上传次数已用完，明天再来吧");
        }
        String id = addArticle(1, "公众号文章 " + nextArticle);
        Article a = articles.get(id);
        a.url = url;
        a.classify = 3;
        a.status = 0;
        a.uploader = u.id;
        JsonObject o = ok("上传成功，审核通过后即可转发");
        o.addProperty("status", 1);
        o.addProperty("artId", id);
        o.addProperty("limit", DAILY_UPLOADS);
        return o;
    }

    // ------------------------------------------------------------------------ personal centre

    private JsonObject sceneList() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < SCENES.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("sceneType", SCENES[i]);
            s.addProperty("show", 1);
            s.addProperty("title", SCENE_TITLES[i]);
            list.add(s);
        }
        JsonObject o = ok("");
        o.add("sceneList", list);
        return o;
    }

    private JsonObject newUserRule(JsonObject req) {
        User u = current(req, false);
        boolean isNew = u == null || !u.created.isBefore(LocalDate.now().minusDays(7));
        JsonObject o = ok("");
        o.addProperty("isShowRule", isNew ? 1 : 0);
        o.addProperty("contents", isNew ? RULES : "");
        return o;
    }

    private JsonObject pops(JsonObject req) {
        User u = current(req, !str(req, "token").isEmpty());
        JsonObject o = ok("");
        o.add("active", u != null && !u.popsShown ? actives(u) : new JsonArray());
        if (u != null) {
            u.popsShown = true;
        }
        return o;
    }

    private JsonObject mineInfo(JsonObject req) {
        User u = current(req, true);
        JsonObject o = ok("");
        o.addProperty("nickname", u.nickname);
        o.addProperty("headimg", u.headimg);
        o.addProperty("userid", u.id);
        o.addProperty("usercode", u.code);
        o.addProperty("bindname", u.bindname);
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.add("active", actives(u));
        return o;
    }

    // ----------------------------------------------------------------------------------- share

    private JsonObject shareInfo(JsonObject req) {
        User u = current(req, true);
        String artId = str(req, "shareArtId");
        JsonObject o = ok("");
        o.addProperty("shareType", str(req, "shareType").matches("\\d") ? Integer.parseInt(str(req, "shareType")) : 0);
        o.addProperty("shareTarget", str(req, "shareTarget"));
        o.addProperty("shareWxAppId", SHARE_WX_APP_ID);
        o.addProperty("shareWxPackageName", SHARE_WX_PKG);
        o.addProperty("popShareDialog", 0);
        o.addProperty("miniProgramId", "gh_5e1a7c3b9d20");
        o.addProperty("miniProgramPath", "pages/article/index?artId=" + artId);
        if (artId.isEmpty()) {
            o.addProperty("shareTitle", "邀请你一起转发好文章");
            o.addProperty("shareContent", "我的邀请码：" + u.code);
            o.addProperty("shareUrl", baseUrl + "/custom/unitprice/view?inv=" + u.code);
            o.addProperty("shareImageUrl", u.headimg);
        } else if (!articles.containsKey(artId) && artId.startsWith("http")) {
            // a web page's share dialog (AndroidJsUtils.shareWithDialog) sends its title, link and text
            o.addProperty("shareTitle", str(req, "shareType"));
            o.addProperty("shareContent", str(req, "shareExtra"));
            o.addProperty("shareUrl", artId);
            o.addProperty("shareImageUrl", u.headimg);
        } else {
            Article a = article(artId);
            String today = LocalDate.now().toString();
            if (u.shares.stream().noneMatch(s -> s[0].equals(a.id) && s[1].equals(today))) {
                u.shares.add(new String[]{a.id, today});
            }
            a.hot += 5;
            o.addProperty("shareTitle", a.title);
            o.addProperty("shareContent", a.desc);
            o.addProperty("shareUrl", a.url);
            o.addProperty("shareImageUrl", a.cover);
        }
        o.addProperty("copy_content", o.get("shareTitle").getAsString() + " " + o.get("shareUrl").getAsString());
        o.addProperty("copy_msg", "已复制分享内容");
        return o;
    }

    private JsonObject shareStCode(JsonObject req) {
        User u = current(req, true);
        String[] colors = {"#333333", "#FA464F", "#1E88E5"};
        JsonArray images = new JsonArray();
        for (int i = 1; i <= colors.length; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("shareWxId", aes(SHARE_WX_APP_ID, AES_KEY));
            m.addProperty("shareWxPkgName", aes(SHARE_WX_PKG, AES_KEY));
            m.addProperty("shareTarget", i == 1 ? str(req, "shareTarget") : ""); // the first image goes straight to the form's target
            m.addProperty("ctxData", "inv=" + u.code + "&bg=" + i + "&target=" + str(req, "shareTarget"));
            m.addProperty("shareUrl", baseUrl + "/custom/unitprice/view?inv=" + u.code);
            m.addProperty("bgImgName", "inv_bg_" + i);
            m.addProperty("bgImgUrl", baseUrl + "/static/inv_bg_" + i + ".png");
            m.addProperty("codeColor", colors[i - 1]);
            m.addProperty("codeString", "邀请码：" + u.code);
            images.add(m);
        }
        JsonObject o = ok("");
        o.add("images", images);
        return o;
    }

    private JsonObject shareImage(JsonObject req) {
        current(req, true).inviteShares.add(req);
        return ok("");
    }

    // -------------------------------------------------------------------------------- feedback

    private JsonObject feedbackList(JsonObject req) {
        User u = signedIn(req, true);
        JsonArray list = new JsonArray();
        List<Feedback> mine = feedbacks.values().stream().filter(f -> f.userId.equals(u.id)).collect(Collectors.toList());
        Collections.reverse(mine);
        for (Feedback f : mine) {
            JsonObject b = new JsonObject();
            b.addProperty("pid", f.pid);
            b.addProperty("title", f.title);
            b.addProperty("content", f.messages.get(0).get("content").getAsString());
            b.addProperty("time", f.messages.get(f.messages.size() - 1).get("time").getAsString());
            b.addProperty("status", f.status);
            list.add(b);
        }
        JsonObject o = ok("");
        o.add("list", list);
        return o;
    }

    private JsonObject feedbackAdd(JsonObject req) {
        User u = signedIn(req, true);
        String pid = str(req, "pid");
        if (!pid.isEmpty() && !pid.equals("-1")) {
            return feedbackReply(req);
        }
        String content = feedbackContent(req);
        Feedback f = new Feedback();
        f.pid = String.valueOf(nextFeedback++);
        f.userId = u.id;
        String title = str(req, "title").trim();
        f.title = title.isEmpty() ? content.substring(0, Math.min(10, content.length())) : title;
        f.messages.add(message(content, 0));
        feedbacks.put(f.pid, f);
        JsonObject o = ok("提交成功，我们会尽快回复");
        o.addProperty("pid", f.pid);
        return o;
    }

    private JsonObject feedbackInfo(JsonObject req) {
        Feedback f = feedback(req);
        JsonArray list = new JsonArray();
        f.messages.forEach(list::add);
        JsonObject o = ok("");
        o.addProperty("pid", f.pid);
        o.addProperty("title", f.title);
        o.addProperty("status", f.status);
        o.add("msglist", list);
        return o;
    }

    private JsonObject feedbackReply(JsonObject req) {
        Feedback f = feedback(req);
        f.messages.add(message(feedbackContent(req), 0));
        f.status = 0;
        JsonObject o = ok("提交成功，我们会尽快回复");
        o.addProperty("pid", f.pid);
        return o;
    }

    private Feedback feedback(JsonObject req) {
        User u = signedIn(req, true);
        Feedback f = feedbacks.get(str(req, "pid"));
        if (f == null || !f.userId.equals(u.id)) {
            throw toast("反馈不存在");
        }
        return f;
    }

    private static String feedbackContent(JsonObject req) {
        String content = str(req, "content").trim();
        if (content.isEmpty()) {
            throw toast("请输入反馈内容");
        }
        return content;
    }

    private static JsonObject message(String content, int isReply) {
        JsonObject m = new JsonObject();
        m.addProperty("content", content);
        m.addProperty("time", LocalDateTime.now().format(TIME));
        m.addProperty("isReply", isReply);
        return m;
    }

    // ----------------------------------------------------------------------------------- pages

    private String unitPricePage(String token) {
        User u = token == null ? null : users.get(tokens.get(token));
        StringBuilder rows = new StringBuilder();
        List<Article> hot = published(a -> !cities.containsValue(a.typeId));
        hot.sort(Comparator.comparingInt((Article a) -> a.hot).reversed());
        for (Article a : hot.subList(0, Math.min(5, hot.size()))) {
            rows.append("<li><a href=\"javascript:void(0)\" onclick=\"call('toWebDetailActivity','").append(a.url)
                    .append("',").append(a.typeId).append(',').append(a.id).append(",'").append(a.title).append("','")
                    .append(a.cover).append("','0')\">").append(a.title).append("</a> <span>")
                    .append(String.format("%.2f", 0.3 + a.hot / 100.0)).append("元/千次阅读</span></li>");
        }
        String who = u == null
                ? "<p>登录后查看你的转发收益 <button onclick=\"call('toLogin')\">登录</button></p>"
                : "<p>你好，" + u.nickname + "（邀请码 " + u.code + "）</p>"
                + (u.bindname.isEmpty() ? "<button onclick=\"call('toDoBindWXAuth','" + aes(GZH_APP_ID, SECRET_KEY) + "')\">绑定公众号</button>" : "<p>已绑定：" + u.bindname + "</p>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>转发单价</title><script>function call(m){var a=window.android;if(a&&a[m]){return a[m].apply(a,"
                + "Array.prototype.slice.call(arguments,1));}}</script></head><body><h3>今日转发单价</h3>" + who
                + "<ul>" + rows + "</ul>"
                + "<button onclick=\"call('checkBottomBar','main/tabs/zhuanfa')\">去转发</button> "
                + "<button onclick=\"call('toInvCodeImageActivity')\">邀请好友</button> "
                + "<button onclick=\"call('shareWithDialog','转发赚零花','每篇文章都有转发单价','" + baseUrl + "/custom/unitprice/view')\">分享</button> "
                + "<button onclick=\"call('toFeedbackActivity')\">意见反馈</button> "
                + "<button onclick=\"call('refreshPage')\">刷新</button>"
                + "<p id=\"ver\"></p><script>document.getElementById('ver').innerText='版本 '+(call('getAppVerName')||'');</script>"
                + "</body></html>";
    }

    /** The user agreement (About's 用户协议, its address in the login answers) or the customer-service page. */
    private static String textPage(boolean agreement) {
        String title = agreement ? "用户协议" : "咨询客服";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + (agreement ? "使用本应用即表示你同意按规则转发文章，不发布违法违规内容。"
                : "客服在线时间 9:00-18:00，也可以在“意见反馈”里留言。") + "</p></body></html>";
    }

    private String articlePage(String artId) {
        Article a = artId == null ? null : articles.get(artId);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (a == null ? "文章不存在" : a.title)
                + "</title></head><body>" + (a == null ? "<p>文章不存在或已下线</p>" : "<h3>" + a.title + "</h3>" + content(a))
                + "</body></html>";
    }

    private static String content(Article a) {
        return "<p>" + a.desc + "</p><p>" + TOPICS[Integer.parseInt(a.id) % TOPICS.length] + "：欢迎转发给更多朋友。</p>";
    }

    /** A plain one-colour PNG whose colour follows the name (covers, heads, invite backgrounds). */
    private static byte[] png(String name) throws IOException {
        int w = name.contains("inv_bg") ? 360 : 120, h = name.contains("inv_bg") ? 640 : 90;
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // --------------------------------------------------------------------------------- helpers

    private User current(JsonObject req, boolean required) {
        User u = signedIn(req, required);
        return u == null ? null : notBanned(u);
    }

    /** The signed-in user, banned or not: the banned screen sends its user to feedback. */
    private User signedIn(JsonObject req, boolean required) {
        String token = str(req, "token");
        User u = token.isEmpty() ? null : users.get(tokens.get(token));
        String userid = str(req, "userid");
        if (u != null && !userid.isEmpty() && !userid.equals(u.id)) {
            u = null;
        }
        if (u == null) {
            if (required) {
                throw new Answer(fail("login", token.isEmpty() ? "请先登录" : "登录已失效，请重新登录"));
            }
            return null;
        }
        return u;
    }

    private static User notBanned(User u) {
        if (u.banned) {
            throw new Answer(fail("fenghao", "账号已被封禁"));
        }
        return u;
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.code = "JD" + u.id;
        u.nickname = nickname;
        u.headimg = baseUrl + "/static/head_" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    private String issueToken(User u) {
        tokens.values().removeIf(u.id::equals);
        String token = hex(16);
        tokens.put(token, u.id);
        return token;
    }

    /** The shape UserLoginResponse reads; a fresh login gets a new token, a change of a logged-in user keeps its own. */
    private JsonObject loginAnswer(User u, String token) {
        JsonObject o = ok("");
        o.addProperty("token", token == null ? issueToken(u) : token);
        o.addProperty("userid", u.id);
        o.addProperty("username", u.nickname);
        o.addProperty("usercode", u.code);
        o.addProperty("userpic", u.headimg);
        o.addProperty("islogin", 1);
        o.addProperty("isMustLogin", 0);
        o.addProperty("isNeedBindPhone", u.mobile == null ? 1 : 0);
        o.addProperty("bindMobileType", 1);
        o.addProperty("packageName", aes("com.tencent.mm,com.tencent.mobileqq", AES_KEY));
        o.addProperty("feedback_desc", "遇到问题请留言，我们会尽快回复");
        o.addProperty("apprenticeurl", baseUrl + "/custom/unitprice/view?inv=" + u.code);
        o.addProperty("agreementurl", baseUrl + "/custom/agreement/view");
        JsonObject guide = new JsonObject();
        guide.addProperty("isShowGuide", u.guideShown ? 0 : 1);
        guide.addProperty("maskTopPic", baseUrl + "/static/guide_top.png");
        guide.addProperty("maskBottomPic", baseUrl + "/static/guide_bottom.png");
        guide.addProperty("userCenterPop", "点这里查看你的收益和邀请码");
        o.add("shareGuideItem", guide);
        u.guideShown = true;
        if (u.cityTypeId != 0) {
            JsonObject city = new JsonObject();
            city.addProperty("typeid", u.cityTypeId);
            city.addProperty("typename", types.get(u.cityTypeId));
            o.add("userupTypeinfo", city);
        }
        return o;
    }

    private static String checkMobile(String mobile) {
        if (!mobile.trim().matches("1\\d{10}")) {
            throw toast("请输入正确的手机号");
        }
        return mobile.trim();
    }

    private void verifyCode(String mobile, String code, String type) {
        String[] sent = smsCodes.get(mobile);
        if (code.isEmpty()) {
            throw toast("请输入验证码");
        }
        if (sent == null || !sent[1].equals(type) || !sent[0].equals(code.trim())) {
            throw toast("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** The password as PwdEncoder.encode sent it: AES/ECB/PKCS5 of the text, Base64. */
    private static String password(String encoded) {
        if (encoded.isEmpty()) {
            throw toast("请输入密码");
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw toast("密码格式错误");
        }
    }

    private static String aes(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's code exchange: a code from wxAuthCode names its account; any other new code is an account of its own. */
    private String wxOpenid(String code) {
        if (code.isEmpty()) {
            throw toast("微信授权失败");
        }
        // Each code works once and a second use is refused, as with WeChat's codes; unlike WeChat,
        // whose unused codes lapse a few minutes after issue, a code here never lapses by time.
        if (!usedWxCodes.add(code)) {
            throw toast("微信授权已过期，请重新授权");
        }
        String openid = wxCodes.remove(code);
        // WeChat rejects a code it never issued, whereas here an unknown code is accepted and its
        // MD5 gives the openid, with a default nickname that is set only when the openid has none
        // yet.
        if (openid == null) {
            openid = "o" + md5(code).substring(0, 16);
            wxNames.putIfAbsent(openid, "微信用户" + openid.substring(1, 5));
        }
        return openid;
    }

    private static String cityOf(String text) {
        String t = text.replaceAll("^.*?(省|自治区)", "").replaceFirst("^中国", "");
        Matcher m = Pattern.compile("([^\\s\\d.,，;；|/:：]{2,8}?市)").matcher(t);
        if (m.find()) {
            return m.group(1);
        }
        for (String part : t.split("[\\s\\d.,，;；|/:：]+")) {
            if (!part.isEmpty() && !part.equals("中国")) {
                return part.length() > 8 ? part.substring(0, 8) : part;
            }
        }
        return "";
    }

    /** The type id of a city's local articles, made with a few articles the first time. */
    private int cityType(String city) {
        Integer id = cities.get(city);
        if (id == null) {
            id = nextCity++;
            cities.put(city, id);
            types.put(id, city);
            for (int i = 0; i < 12; i++) {
                addArticle(id, city + "本地·" + TOPICS[i % TOPICS.length] + "（第" + (i + 1) + "期）");
            }
        }
        return id;
    }

    private Article article(String artId) {
        Article a = articles.get(artId);
        if (a == null) {
            throw toast("文章不存在或已下线");
        }
        return a;
    }

    private List<Article> published(java.util.function.Predicate<Article> filter) {
        return articles.values().stream().filter(a -> a.status == 1).filter(filter).collect(Collectors.toList());
    }

    private JsonObject model(Article a) {
        JsonObject m = new JsonObject();
        m.addProperty("artId", a.id);
        m.addProperty("artTypeId", a.typeId);
        m.addProperty("artClassify", a.classify);
        m.addProperty("shareTarget", "");
        m.addProperty("artstatus", a.status);
        m.addProperty("artTitle", a.title);
        m.addProperty("artCover", a.cover);
        m.addProperty("artDesc", a.desc);
        m.addProperty("artUrl", a.url);
        return m;
    }

    private int uploadsLeft(User u) {
        LocalDate today = LocalDate.now();
        long used = articles.values().stream().filter(a -> u.id.equals(a.uploader) && a.created.equals(today)).count();
        return (int) Math.max(0, DAILY_UPLOADS - used);
    }

    /** openType as TaskUserPopDialog reads it: 2 an app route, 3 the system browser, else a web page. */
    private JsonArray actives(User u) {
        JsonArray list = new JsonArray();
        String[][] items = {
                {"新手任务", "转发第一篇文章，好友阅读即得收益", "2", "main/tabs/zhuanfa"},
                {"邀请好友", "邀请码 " + u.code + "，好友转发你也有奖励", "1", baseUrl + "/custom/unitprice/view?inv=" + u.code}};
        List<String[]> all = new ArrayList<>(Arrays.asList(items));
        all.addAll(popups);
        for (String[] item : all) {
            JsonObject b = new JsonObject();
            b.addProperty("activeName", item[0]);
            b.addProperty("activeDes", item[1]);
            b.addProperty("openType", item[2]);
            b.addProperty("url", item[3]);
            list.add(b);
        }
        return list;
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", "1");
        o.addProperty("ret_action", "");
        o.addProperty("msg_desc", msg);
        return o;
    }

    private static JsonObject fail(String action, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", "0");
        o.addProperty("ret_action", action);
        o.addProperty("msg_desc", msg);
        return o;
    }

    private static Answer toast(String msg) {
        return new Answer(fail("toast", msg));
    }

    private static Answer uploadFail(String msg) {
        JsonObject o = fail("toast", msg);
        o.addProperty("status", 0);
        return new Answer(o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
