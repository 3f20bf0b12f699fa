/*
 * Stand-in for the cloud servers behind AppConstants.URL_AUTH_API (the OAuth2 token endpoint and the account API)
 * and AppConstants.URL_IOT_API (the account's camera list). A small HTTP server on the JDK's com.sun.net.httpserver,
 * bound to 127.0.0.1, keeping accounts, tokens and cameras in memory while it runs; each reply comes after a 50 ms
 * round trip. It answers with the fields and status codes that LoginActivity, RegisterByEmaliActivity,
 * ForgetPasswordByEmailActivity, ModifyPasswordActivity, DeviceFragment, DeviceAddActivity and DevicevEditActivity
 * read, and the upgrade-info host that DevicevEditActivity asks. It is also the app's update host (MainActivity and
 * AboutActivity ask getAPPUpdateInfo), offering the newest release it holds.
 */
package com.velleno.vstream.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CloudServer {
    /** Lifetime of an access token, in seconds (expires_in). */
    public static final int ACCESS_TOKEN_SECONDS = 3600;
    /** A refresh token outlives the app's 30-day remembered login. */
    private static final long REFRESH_TOKEN_MILLIS = 60L * 24 * 3600 * 1000;
    /** How long a request and its reply take on the network, as the virtual cameras' do. */
    private static final int ROUND_TRIP_MS = 50;

    private final int port;
    private HttpServer server;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    /** The app's releases by version code. */
    private final TreeMap<Integer, Release> releases = new TreeMap<>();

    private static class Account {
        String email;
        String password;
        final Map<String, Camera> cameras = new LinkedHashMap<>();
    }

    private static class Camera {
        String id;
        String did;
        String name;
        String username;
        String password;
    }

    private static class Release {
        String versionName;
        String downloadUrl;
        String[] features;
    }

    private static class Token {
        final String email;
        final long expiresAt;

        Token(String email, long expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    /** A server on the given port; 0 takes a free one at start. */
    public CloudServer(int port) {
        this.port = port;
    }

    public CloudServer() {
        this(0);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/connect/token", new Handler("POST", false) {
            Reply answer(HttpExchange ex, String body, Account user) {
                return token(parseForm(body));
            }
        });
        server.createContext("/auth/api/Account/Register", new Handler("POST", false) {
            Reply answer(HttpExchange ex, String body, Account user) {
                return register(parseJson(body));
            }
        });
        server.createContext("/auth/api/Account/ForgotPassword", new Handler("POST", false) {
            Reply answer(HttpExchange ex, String body, Account user) {
                JsonObject json = parseJson(body);
                return accounts.containsKey(string(json, "Email")) ? new Reply(200, "") : new Reply(400, "NOT_FOUND");
            }
        });
        server.createContext("/auth/api/Account/ChangePassword", new Handler("POST", true) {
            Reply answer(HttpExchange ex, String body, Account user) {
                JsonObject json = parseJson(body);
                String newPassword = string(json, "NewPassword");
                if (!user.password.equals(string(json, "OldPassword")) || newPassword.isEmpty())
                    return new Reply(400, "");
                user.password = newPassword;
                return new Reply(200, "");
            }
        });
        server.createContext("/iot/Camera", new Handler(null, true) {
            Reply answer(HttpExchange ex, String body, Account user) {
                String path = ex.getRequestURI().getPath();
                String method = ex.getRequestMethod();
                if (path.equals("/iot/Camera") && method.equals("GET"))
                    return listCameras(user);
                if (!method.equals("POST"))
                    return new Reply(405, "");
                JsonObject json = parseJson(body);
                switch (path) {
                    case "/iot/Camera/Add":
                        return addCamera(user, json);
                    case "/iot/Camera/Update":
                        return updateCamera(user, json);
                    case "/iot/Camera/Delete":
                        return user.cameras.remove(string(json, "CameraId")) != null
                                ? new Reply(200, "") : new Reply(400, "");
                    default:
                        return new Reply(404, "");
                }
            }
        });
        // The upgrade-info host (DevicevEditActivity, setting url.upgrade.info): where the cameras fetch firmware.
        server.createContext("/upgrade/GetCloudUpgradeHost.xml", new Handler("GET", false) {
            Reply answer(HttpExchange ex, String body, Account user) {
                return new Reply(200, "<CloudUpgradeServerInfo><Host>127.0.0.1</Host><Port>" + getPort()
                        + "</Port></CloudUpgradeServerInfo>");
            }
        });
        // The app's update host (MainActivity, AboutActivity, setting url.update.api).
        server.createContext("/update/api/mgr/userDevice/getAPPUpdateInfo", new Handler("GET", false) {
            Reply answer(HttpExchange ex, String body, Account user) {
                return updateInfo(parseForm(String.valueOf(ex.getRequestURI().getRawQuery())));
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** Base for AppConstants.URL_AUTH_API (system property url.auth.api), ending in '/'. */
    public String getAuthUrl() {
        return "http://127.0.0.1:" + getPort() + "/auth/";
    }

    /** Base for AppConstants.URL_IOT_API (system property url.iot.api), ending in '/'. */
    public String getIotUrl() {
        return "http://127.0.0.1:" + getPort() + "/iot/";
    }

    /** For DevicevEditActivity's upgrade-info host (system property url.upgrade.info). */
    public String getUpgradeInfoUrl() {
        return "http://127.0.0.1:" + getPort() + "/upgrade/GetCloudUpgradeHost.xml";
    }

    /** Base for AppConstants.URL_UPDATE_API (system property url.update.api), ending in '/'. */
    public String getUpdateUrl() {
        return "http://127.0.0.1:" + getPort() + "/update/";
    }

    /** Adds a release of the app, which getAPPUpdateInfo offers to older versions while it is the newest. */
    public synchronized void seedRelease(int versionCode, String versionName, String downloadUrl, String... features) {
        Release release = new Release();
        release.versionName = versionName;
        release.downloadUrl = downloadUrl;
        release.features = features;
        releases.put(versionCode, release);
    }

    /** Creates the account, or sets its password when it exists. */
    public synchronized void seedAccount(String email, String password) {
        Account account = accounts.get(email);
        if (account == null) {
            account = new Account();
            account.email = email;
            accounts.put(email, account);
        }
        account.password = password;
    }

    /** Puts a camera in a seeded account's list, as Camera/Add does; returns its id. */
    public synchronized String seedCamera(String email, String did, String username, String password, String name) {
        Camera camera = new Camera();
        camera.id = UUID.randomUUID().toString();
        camera.did = did;
        camera.username = username;
        camera.password = password;
        camera.name = name;
        accounts.get(email).cameras.put(camera.id, camera);
        return camera.id;
    }

    private Reply token(Map<String, String> form) {
        String grant = form.get("grant_type");
        String email;
        if ("password".equals(grant)) {
            email = form.get("username");
            Account account = accounts.get(email);
            if (account == null || !account.password.equals(form.get("password")))
                return invalidGrant();
        } else if ("refresh_token".equals(grant)) {
            Token refresh = refreshTokens.remove(form.get("refresh_token"));
            if (refresh == null || refresh.expiresAt < System.currentTimeMillis()
                    || !accounts.containsKey(refresh.email))
                return invalidGrant();
            email = refresh.email;
        } else {
            return new Reply(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        long now = System.currentTimeMillis();
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, new Token(email, now + ACCESS_TOKEN_SECONDS * 1000L));
        refreshTokens.put(refreshToken, new Token(email, now + REFRESH_TOKEN_MILLIS));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        json.addProperty("token_type", "Bearer");
        json.addProperty("refresh_token", refreshToken);
        return new Reply(200, json.toString());
    }

    private static Reply invalidGrant() {
        return new Reply(400, "{\"error\":\"invalid_grant\"}");
    }

    private Reply register(JsonObject json) {
        String email = string(json, "Email");
        String password = string(json, "Password");
        if (email.isEmpty() || password.isEmpty())
            return new Reply(400, "");
        if (accounts.containsKey(email))
            return new Reply(409, "");
        seedAccount(email, password);
        return new Reply(200, "");
    }

    private static Reply listCameras(Account user) {
        JsonArray list = new JsonArray();
        for (Camera camera : user.cameras.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", camera.id);
            json.addProperty("did", camera.did);
            json.addProperty("name", camera.name);
            json.addProperty("username", camera.username);
            json.addProperty("password", camera.password);
            list.add(json);
        }
        return new Reply(200, list.toString());
    }

    /** 200 with the new camera's id as the plain body, which the app keeps as the camera id. */
    private Reply addCamera(Account user, JsonObject json) {
        String did = string(json, "Did");
        if (did.isEmpty())
            return new Reply(400, "");
        for (Camera camera : user.cameras.values()) {
            if (camera.did.equals(did))
                return new Reply(400, "");
        }
        String id = seedCamera(user.email, did, string(json, "UserName"), string(json, "Password"),
                string(json, "Alias"));
        return new Reply(200, id);
    }

    private static Reply updateCamera(Account user, JsonObject json) {
        Camera camera = user.cameras.get(string(json, "CameraId"));
        if (camera == null)
            return new Reply(400, "");
        camera.username = string(json, "UserName");
        camera.password = string(json, "Password");
        camera.name = string(json, "Alias");
        return new Reply(200, "");
    }

    /** update_available "1" with the newest release when its version code is above ApkVersion, else "0". */
    private Reply updateInfo(Map<String, String> query) {
        int apkVersion;
        try {
            apkVersion = Integer.parseInt(query.get("ApkVersion"));
        } catch (NumberFormatException e) {
            return new Reply(400, "");
        }
        JsonObject json = new JsonObject();
        Map.Entry<Integer, Release> newest = releases.lastEntry();
        if (newest == null || newest.getKey() <= apkVersion) {
            json.addProperty("update_available", "0");
            return new Reply(200, json.toString());
        }
        json.addProperty("update_available", "1");
        json.addProperty("apk_version", newest.getValue().versionName);
        json.addProperty("download_url", newest.getValue().downloadUrl);
        JsonArray features = new JsonArray();
        for (String text : newest.getValue().features) {
            JsonObject feature = new JsonObject();
            feature.addProperty("feature", text);
            features.add(feature);
        }
        json.add("version_feature", features);
        return new Reply(200, json.toString());
    }

    private static class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Reads the body, checks the method (when given) and the Bearer token (when needed, 401 otherwise), and sends
     * the reply. Requests are handled one at a time under the server's lock.
     */
    private abstract class Handler implements HttpHandler {
        private final String method;
        private final boolean needsToken;

        Handler(String method, boolean needsToken) {
            this.method = method;
            this.needsToken = needsToken;
        }

        abstract Reply answer(HttpExchange ex, String body, Account user);

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Thread.sleep(ROUND_TRIP_MS); // the app has gone on before the reply comes
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String body = read(ex.getRequestBody());
            Reply reply;
            synchronized (CloudServer.this) {
                Account user = needsToken ? bearer(ex.getRequestHeaders().getFirst("Authorization")) : null;
                if (method != null && !method.equals(ex.getRequestMethod()))
                    reply = new Reply(405, "");
                else if (needsToken && user == null)
                    reply = new Reply(401, "");
                else
                    reply = answer(ex, body, user);
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.body.startsWith("{") || reply.body.startsWith("[")
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Account bearer(String header) {
        if (header == null || !header.startsWith("Bearer "))
            return null;
        Token token = accessTokens.get(header.substring("Bearer ".length()));
        if (token == null || token.expiresAt < System.currentTimeMillis())
            return null;
        return accounts.get(token.email);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject parseJson(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
