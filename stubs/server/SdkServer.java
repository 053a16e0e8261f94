/*
 * Stand-in for the game's SDK server, which can't be had here: a JDK-only program that serves on
 * 127.0.0.1 the paths GameSdk calls and keeps its accounts in memory. It takes no payment, so it
 * verifies no purchase.
 * Run: java stubs/server/SdkServer.java PORT APP_SECRET
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {
    // core.ErrorCode.ACCOUNT_TYPE_GUEST
    static final int ACCOUNT_TYPE_GUEST = 1;
    static final int MISSING_FIELD = 10;
    static final int BAD_SIGN = 11;
    static final int UNKNOWN_TOKEN = 12;
    static final int NOT_GUEST = 13;
    static final int ALREADY_BOUND = 14;
    static final int NOT_VERIFIED = 20;
    static final int UNKNOWN_PATH = 404;

    static class Account {
        final String userId = String.valueOf(++lastUserId);
        int accountType;
        String accessToken = "";

        Account(int accountType) {
            this.accountType = accountType;
        }
    }

    static int lastUserId;
    static String appSecret;
    // deviceUdid -> its guest account, and the account last signed in on it
    static final Map<String, Account> guests = new HashMap<>();
    static final Map<String, Account> lastLogins = new HashMap<>();
    // thirdPartyType:thirdPartyUserId -> account
    static final Map<String, Account> thirdParty = new HashMap<>();
    static final Map<String, Account> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        appSecret = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.out.println("SdkServer on 127.0.0.1:" + args[0]);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        String answer = sign(body).equals(exchange.getRequestHeaders().getFirst("sign"))
                ? answer(exchange.getRequestURI().getPath(), form, exchange.getRequestHeaders().getFirst("accessToken"),
                exchange.getRemoteAddress().getAddress().getHostAddress())
                : error(BAD_SIGN, "wrong or missing sign");
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String answer(String path, Map<String, String> form, String accessToken, String address) {
        String udid = form.get("deviceUdid");
        String type = form.get("thirdPartyType");
        String thirdPartyKey = type + ":" + form.get("thirdPartyUserId");
        switch (path) {
            case "/api/sonyuser/v1/guest_login":
                if (udid == null) {
                    return error(MISSING_FIELD, "deviceUdid missing");
                }
                return login(udid, guests.computeIfAbsent(udid, u -> new Account(ACCOUNT_TYPE_GUEST)));
            case "/api/sonyuser/v1/account_login":
                if (udid == null) {
                    return error(MISSING_FIELD, "deviceUdid missing");
                }
                return lastLogins.containsKey(udid) ? login(udid, lastLogins.get(udid)) : ok("\"accessToken\":\"\"");
            case "/api/sonyuser/v1/sns_login":
                if (type == null || !form.containsKey("thirdPartyUserId")) {
                    return error(MISSING_FIELD, "thirdPartyType or thirdPartyUserId missing");
                }
                return login(udid, thirdParty.computeIfAbsent(thirdPartyKey, k -> new Account(Integer.parseInt(type))));
            case "/api/sonyuser/v1/sns_binding":
                if (type == null || !form.containsKey("thirdPartyUserId")) {
                    return error(MISSING_FIELD, "thirdPartyType or thirdPartyUserId missing");
                }
                Account guest = tokens.get(accessToken);
                if (guest == null) {
                    return error(UNKNOWN_TOKEN, "unknown access token");
                } else if (guest.accountType != ACCOUNT_TYPE_GUEST) {
                    return error(NOT_GUEST, "not a guest account");
                } else if (thirdParty.containsKey(thirdPartyKey)) {
                    return error(ALREADY_BOUND, "third-party account already bound");
                }
                thirdParty.put(thirdPartyKey, guest);
                guest.accountType = Integer.parseInt(type);
                return ok("\"userId\":\"" + guest.userId + "\",\"accountType\":" + guest.accountType);
            case "/api/sonyuser/v1/device_ip_geo":
                return ok("\"ip\":\"" + address + "\"");
            case "/api/sonyuser/v1/delete_game_account":
                Account account = tokens.remove(accessToken);
                if (account == null) {
                    return error(UNKNOWN_TOKEN, "unknown access token");
                }
                guests.values().removeIf(account::equals);
                lastLogins.values().removeIf(account::equals);
                thirdParty.values().removeIf(account::equals);
                return ok("");
            case "/api/payment/v1/google_iab":
                return error(NOT_VERIFIED, "purchase not verified: the stand-in server takes no payment");
            default:
                return error(UNKNOWN_PATH, "unknown path");
        }
    }

    // signs the account in on udid with a fresh access token
    static String login(String udid, Account account) {
        tokens.remove(account.accessToken);
        account.accessToken = UUID.randomUUID().toString();
        tokens.put(account.accessToken, account);
        if (udid != null) {
            lastLogins.put(udid, account);
        }
        return ok("\"accessToken\":\"" + account.accessToken + "\",\"userId\":\"" + account.userId
                + "\",\"accountType\":" + account.accountType + ",\"userEmail\":\"\"");
    }

    static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{" + data + "}}";
    }

    static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    // hex HMAC-SHA256 of the form body, keyed with the app secret
    static String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
