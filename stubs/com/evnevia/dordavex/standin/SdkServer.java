/*
 * handle routes each request by its path. The package zip, a generated logo and .html pages are
 * sent as raw bytes. Every other path has its JSON body read with Gson and passed to answer, and
 * the result is wrapped as data with code 0. A Refused error becomes code 1 with its message.
 * Tokens made by login are what user() checks for float/config, role/save and pay/order, so those
 * calls fail until an account has logged in.
 */
package com.evnevia.dordavex.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's account server (a sign-in service, not rebuilt here): JSON over HTTP on
 * 127.0.0.1 at a free port, everything in memory. It keeps accounts (register, password check,
 * reset by phone code), phone codes, login tokens and shared-account (cid) tokens, the init and
 * float configs, the user-center html package (a zip it builds, with its htmlMd5), roles and
 * orders. Its billing answers every order "unpaid".
 */
public class SdkServer implements HttpHandler {
    /** The salt that the SDK puts on the package's file hash. */
    private static final String FILE_SALT = "FILE_MD5_SALT_PLACEHOLDER";

    /** What init answers; its keys may be changed before a login. */
    public final Map<String, Object> initConfig = new ConcurrentHashMap<>();
    /** What the float config answers; its keys may be changed before a login. */
    public final Map<String, Object> floatConfig = new ConcurrentHashMap<>();
    /** The announcement shown after login, and a text reminder; null for none. */
    public volatile String notice;
    public volatile String remindText;
    /** Roles by account, zone and role id; orders as they came. */
    public final Map<String, Map<String, Object>> roles = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> cids = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String url;
    private final byte[] htmlPackage;

    private static class Account {
        String uid;
        String username;
        String password;
        String phone;
        boolean idCard;
    }

    private static class Refused extends RuntimeException {
        Refused(String reason) {
            super(reason);
        }
    }

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        htmlPackage = buildPackage();
        initConfig.put("verifyConfig", Collections.singletonMap("idCardRequired", false));
        initConfig.put("requestKey", UUID.randomUUID().toString());
        initConfig.put("mobileBindMode", 0);
        initConfig.put("thirdLoginTypes", 3);
        initConfig.put("protocolConfig", Collections.singletonMap("mustRead", "1"));
        initConfig.put("agreementUrl", url + "agreement.html");
        initConfig.put("privacyUrl", url + "privacy.html");
        initConfig.put("heziConfig", Collections.singletonMap("enabled", true));
        initConfig.put("popupTimesMobile", 3);
        initConfig.put("popupTimesIdcard", 3);
        floatConfig.put("showFloat", true);
        floatConfig.put("redPoint", true);
        floatConfig.put("redPointCount", true);
        floatConfig.put("htmlUrl", url + "float/html.zip");
        floatConfig.put("htmlMd5", md5(md5(htmlPackage) + FILE_SALT));
        floatConfig.put("logoUrl", url + "float/logo.png");
        floatConfig.put("leftPercent", 80);
        floatConfig.put("topPercent", 30);
        floatConfig.put("showDelay", 2);
    }

    /** Base URL, ending in "/". */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    public void addAccount(String username, String password, String phone, boolean idCard) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.username = username;
        account.password = password;
        account.phone = phone;
        account.idCard = idCard;
        accounts.put(username, account);
    }

    public boolean checkPassword(String username, String password) {
        Account account = accounts.get(username);
        return account != null && account.password.equals(password);
    }

    /** The code last sent to a phone, as its owner would read it. */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** A shared-account token for the account, as another game would have stored it: {cid, cidToken}. */
    public String[] issueCid(String username) {
        String[] cid = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        cids.put(cid[0], new String[]{cid[1], username});
        return cid;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("float/html.zip")) {
            body = htmlPackage;
            type = "application/zip";
        } else if (path.equals("float/logo.png")) {
            body = logo();
            type = "image/png";
        } else if (path.endsWith(".html")) {
            body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            Map<String, Object> answer = new HashMap<>();
            try {
                Map<?, ?> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
                answer.put("data", answer(path, request));
                answer.put("code", 0);
                answer.put("msg", "ok");
            } catch (Refused e) {
                answer.put("code", 1);
                answer.put("msg", e.getMessage());
            }
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String path, Map<?, ?> request) {
        switch (path) {
            case "sdk/init":
                return initConfig;
            case "user/login": {
                Account account = accounts.get(text(request, "username"));
                if (account == null || account.password.isEmpty() || !account.password.equals(text(request, "password"))) {
                    throw new Refused("账号或密码错误");
                }
                return login(account);
            }
            case "user/register": {
                String username = text(request, "username");
                if (username.isEmpty() || text(request, "password").isEmpty()) {
                    throw new Refused("账号和密码不能为空");
                }
                if (accounts.containsKey(username)) {
                    throw new Refused("账号已存在");
                }
                addAccount(username, text(request, "password"), null, false);
                return Collections.emptyMap();
            }
            case "user/sendCode": {
                String phone = text(request, "phone");
                if (!phone.matches("1\\d{10}")) {
                    throw new Refused("手机号格式错误");
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return "验证码已发送";
            }
            case "user/registerPhone": {
                String phone = useCode(request);
                List<Map<String, String>> existing = new ArrayList<>();
                for (Account account : accounts.values()) {
                    if (phone.equals(account.phone)) {
                        Map<String, String> option = new HashMap<>();
                        option.put("username", account.username);
                        option.put("password", account.password);
                        existing.add(option);
                    }
                }
                if (!existing.isEmpty()) {
                    return Collections.singletonMap("accounts", existing);
                }
                addAccount(phone, text(request, "password"), phone, false);
                return Collections.emptyMap();
            }
            case "user/resetPassword": {
                String phone = useCode(request);
                for (Account account : accounts.values()) {
                    if (phone.equals(account.phone)) {
                        account.password = text(request, "password");
                        return account.username;
                    }
                }
                throw new Refused("该手机号未注册");
            }
            case "user/cidToken": {
                String[] cid = cids.remove(text(request, "cid"));
                if (cid == null || !cid[0].equals(text(request, "cidToken"))) {
                    throw new Refused("共享账号已失效");
                }
                Account account = accounts.get(cid[1]);
                Map<String, String> token = new HashMap<>();
                token.put("encryptToken", UUID.randomUUID().toString());
                token.put("username", account.username);
                token.put("password", account.password);
                return token;
            }
            case "user/thirdLogin": {
                String username = text(request, "channel") + "_" + text(request, "openId");
                if (!accounts.containsKey(username)) {
                    addAccount(username, "", null, false);
                }
                return login(accounts.get(username));
            }
            case "float/config":
                user(request);
                return floatConfig;
            case "role/save": {
                String key = user(request) + "/" + text(request, "zoneID") + "/" + text(request, "roleID");
                roles.put(key, new HashMap<>((Map<String, Object>) request));
                return Collections.emptyMap();
            }
            case "pay/order": {
                Map<String, Object> order = new HashMap<>((Map<String, Object>) request.get("order"));
                order.put("account", user(request));
                order.put("status", "unpaid");
                orders.add(order);
                return "unpaid";
            }
            default:
                throw new Refused("unknown " + path);
        }
    }

    /** Logs the account in: a new token, and the popups that the account needs. */
    private Map<String, Object> login(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.username);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> data = new HashMap<>();
        data.put("userId", account.uid);
        data.put("uid", account.uid);
        data.put("username", account.username);
        data.put("token", token);
        data.put("timestamp", timestamp);
        data.put("sign", md5((account.uid + timestamp + token).getBytes(StandardCharsets.UTF_8)));
        if (notice != null) {
            data.put("notice", Collections.singletonMap("content", notice));
        }
        data.put("remindText", remindText);
        data.put("bindMobile", account.phone == null);
        data.put("bindIdCard", !account.idCard);
        data.put("security", !account.password.isEmpty() && account.password.length() < 6);
        data.put("setPassword", account.password.isEmpty());
        return data;
    }

    private String user(Map<?, ?> request) {
        String username = tokens.get(text(request, "token"));
        if (username == null) {
            throw new Refused("请先登录");
        }
        return username;
    }

    private String useCode(Map<?, ?> request) {
        String phone = text(request, "phone");
        if (!text(request, "code").equals(codes.get(phone))) {
            throw new Refused("验证码错误");
        }
        codes.remove(phone);
        return phone;
    }

    private static String text(Map<?, ?> request, String key) {
        Object value = request.get(key);
        return value == null ? "" : value.toString();
    }

    private byte[] buildPackage() throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户中心</title></head><body>"
                + "<h3>用户中心</h3><button onclick=\"sjyx.switchAccount()\">切换账号</button></body></html>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x8E24AA);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
