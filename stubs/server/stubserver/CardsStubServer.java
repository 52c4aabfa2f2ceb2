package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the card SDK maker's two servers, which can't be had here: the SDK auth server
 * (apollo-sdk-auth/1.0: time, resource, session) and the cards server (api/v1: fetch a card, set its
 * PIN). Written from the SDK's own calls. The tenant tokens it accepts and its cards come from
 * stubs/server/cards-data.json; resources, sessions and PINs live in memory.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.CardsStubServer
 * The port is -Dstub.port, by default the one that src/main/assets/cards.json names.
 */
public class CardsStubServer {

    private static final long RESOURCE_VALIDITY_MS = TimeUnit.DAYS.toMillis(1);
    private static final long SESSION_VALIDITY_MS = TimeUnit.MINUTES.toMillis(30);
    private static final Pattern CARD_PATH = Pattern.compile("/api/v1/ifis/([^/]+)/cards/([^/]+)(/setPin)?");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> pins = new ConcurrentHashMap<>();

    private static class Resource {
        final String jid;
        final KeyPair serverKeyPair;
        final PublicKey clientPublicKey;

        Resource(String jid, KeyPair serverKeyPair, PublicKey clientPublicKey) {
            this.jid = jid;
            this.serverKeyPair = serverKeyPair;
            this.clientPublicKey = clientPublicKey;
        }
    }

    private static class Session {
        final Resource resource;
        final long validTill;

        Session(Resource resource, long validTill) {
            this.resource = resource;
            this.validTill = validTill;
        }
    }

    /** An answer other than 200: its status and JSON body. */
    private static class Refusal extends Exception {
        final int status;
        final JsonObject body = new JsonObject();

        Refusal(int status, String errorCode, String errorMessage) {
            super(errorMessage);
            this.status = status;
            body.addProperty("errorCode", errorCode);
            body.addProperty("errorMessage", errorMessage);
            body.addProperty("traceId", UUID.randomUUID().toString());
        }
    }

    public static void main(String[] args) throws Exception {
        CardsStubServer stub = start(Integer.getInteger("stub.port", defaultPort()));
        System.out.println("Cards stub server listening on port " + stub.port());
    }

    /** The port of sdkAuthBaseUrl in the app's cards.json. */
    public static int defaultPort() throws IOException {
        JsonObject config = readJson("src/main/assets/cards.json");
        return URI.create(config.get("sdkAuthBaseUrl").getAsString()).getPort();
    }

    public static CardsStubServer start(int port) throws IOException {
        return new CardsStubServer(port);
    }

    private CardsStubServer(int port) throws IOException {
        data = readJson(System.getProperty("stub.data", "stubs/server/cards-data.json"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The PIN last set for the card, or null. */
    public String pinOf(String cardId) {
        return pins.get(cardId);
    }

    /** The number of resources made since the start. */
    public int resourceCount() {
        return resources.size();
    }

    private static JsonObject readJson(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject answer;
        try {
            answer = route(exchange, path);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = refusal.body;
        } catch (Exception e) {
            status = 500;
            answer = new Refusal(500, "ER500", String.valueOf(e)).body;
        }
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/apollo-sdk-auth/1.0/time")) {
            JsonObject time = new JsonObject();
            time.addProperty("serverEpochTimeInMs", System.currentTimeMillis());
            return time;
        }
        if (method.equals("POST") && path.equals("/apollo-sdk-auth/1.0/resource")) {
            return createResource(body(exchange));
        }
        if (method.equals("POST") && path.equals("/apollo-sdk-auth/1.0/session")) {
            return createSession(body(exchange));
        }
        Matcher matcher = CARD_PATH.matcher(path);
        if (matcher.matches()) {
            boolean setPin = matcher.group(3) != null;
            if (method.equals(setPin ? "POST" : "GET")) {
                Session session = liveSession(exchange);
                JsonObject card = card(matcher.group(1), matcher.group(2));
                return setPin ? setPin(card, body(exchange))
                        : getCard(card, session, exchange.getRequestHeaders().getFirst("X-Zeta-JWS"));
            }
        }
        throw new Refusal(404, "ER404", "No such endpoint: " + method + " " + path);
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    private JsonObject createResource(JsonObject request) throws Exception {
        JsonElement tenantToken = request.get("tenantToken");
        if (tenantToken == null || tenantToken.getAsString().trim().isEmpty()
                || !data.getAsJsonArray("tenantTokens").contains(tenantToken)) {
            throw new Refusal(401, "ER007", "The tenant token is blank or unknown");
        }
        byte[] clientKey = Base64.getDecoder().decode(request.getAsJsonObject("publicKeyContainer")
                .get("base64EncodedPublicKey").getAsString());
        PublicKey clientPublicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey));
        String jid = UUID.randomUUID() + "@" + request.get("tenantId").getAsString() + ".cards-stub/"
                + (resources.size() + 1);
        Resource resource = new Resource(jid, newEcKeyPair(), clientPublicKey);
        resources.put(jid, resource);
        long validTill = System.currentTimeMillis() + RESOURCE_VALIDITY_MS;

        JsonObject certificate = new JsonObject();
        certificate.addProperty("subjectJID", jid);
        certificate.addProperty("base64EncodedPublicKey", base64(clientKey));
        certificate.addProperty("validTill", validTill);

        JsonObject answer = new JsonObject();
        answer.addProperty("resourceJid", jid);
        answer.addProperty("dhPublicKey", base64(resource.serverKeyPair.getPublic().getEncoded()));
        answer.addProperty("validTill", validTill);
        answer.addProperty("resourcePublicKeyCertEncoded",
                base64(certificate.toString().getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    /**
     * authData: version byte 1, the first 8 bytes of HMAC-SHA256 of "jid:counter" keyed with the
     * ECDH secret of the resource's two keys, then "jid:counter" in UTF-8, all in Base64.
     */
    private JsonObject createSession(JsonObject request) throws Exception {
        byte[] authData = Base64.getDecoder().decode(request.get("authData").getAsString());
        if (authData.length < 10 || authData[0] != 1) {
            throw new Refusal(400, "ER005", "Malformed auth data");
        }
        String authString = new String(authData, 9, authData.length - 9, StandardCharsets.UTF_8);
        Resource resource = resources.get(authString.substring(0, Math.max(0, authString.lastIndexOf(':'))));
        if (resource == null) {
            throw new Refusal(401, "ER006", "Unknown resource");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sharedSecret(resource.serverKeyPair.getPrivate(), resource.clientPublicKey),
                "HmacSHA256"));
        byte[] expected = Arrays.copyOf(mac.doFinal(authString.getBytes(StandardCharsets.UTF_8)), 8);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(authData, 1, 9))) {
            throw new Refusal(401, "ER009", "The auth data does not match the resource");
        }
        String authToken = UUID.randomUUID().toString();
        Session session = new Session(resource, System.currentTimeMillis() + SESSION_VALIDITY_MS);
        sessions.put(authToken, session);

        JsonObject answer = new JsonObject();
        answer.addProperty("userSessionJid", resource.jid);
        answer.addProperty("id", resource.jid.substring(resource.jid.lastIndexOf('/') + 1));
        answer.addProperty("authToken", authToken);
        answer.addProperty("validTill", session.validTill);
        return answer;
    }

    private Session liveSession(HttpExchange exchange) throws Refusal {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = authorization == null || !authorization.startsWith("Bearer ") ? null
                : sessions.get(authorization.substring("Bearer ".length()));
        if (session == null || session.validTill <= System.currentTimeMillis()) {
            throw new Refusal(401, "ER401", "No live session");
        }
        return session;
    }

    private JsonObject card(String ifi, String cardId) throws Refusal {
        for (JsonElement element : data.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("id").getAsString().equals(cardId) && card.get("ifi").getAsString().equals(ifi)) {
                return card;
            }
        }
        throw new Refusal(404, "ER404", "Unknown card " + cardId);
    }

    /**
     * The JWS is signed with the session's resource key and names the card; its clientPublicKey
     * gets the card's sensitive part: ECDH with a fresh key pair, SHA-256 of the secret, its first
     * 16 bytes the AES/CTR key.
     */
    private JsonObject getCard(JsonObject card, Session session, String jws) throws Exception {
        Claims claims;
        try {
            claims = Jwts.parserBuilder().setSigningKey(session.resource.clientPublicKey).build()
                    .parseClaimsJws(jws).getBody();
        } catch (Exception e) {
            throw new Refusal(401, "ER402", "The JWS is invalid: " + e.getMessage());
        }
        String cardId = card.get("id").getAsString();
        if (!cardId.equals(claims.get("cardID", String.class))) {
            throw new Refusal(401, "ER403", "The JWS names another card");
        }
        PublicKey clientKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(claims.get("clientPublicKey", String.class))));
        KeyPair serverKeyPair = newEcKeyPair();
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(sharedSecret(serverKeyPair.getPrivate(), clientKey)), 16);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        JsonObject sensitive = card.getAsJsonObject("sensitive").deepCopy();
        sensitive.addProperty("cardID", cardId);
        byte[] encrypted = cipher.doFinal(sensitive.toString().getBytes(StandardCharsets.UTF_8));

        JsonObject value = new JsonObject();
        value.addProperty("serverPublicKey", base64(serverKeyPair.getPublic().getEncoded()));
        value.addProperty("encryptedData", base64(encrypted));
        value.addProperty("iv", base64(iv));
        JsonObject sensitiveView = new JsonObject();
        sensitiveView.addProperty("algo", "ECDH");
        sensitiveView.add("value", value);
        JsonObject binRange = new JsonObject();
        binRange.add("bin", card.get("bin"));
        binRange.add("range", card.get("range"));

        JsonObject answer = new JsonObject();
        for (String field : new String[]{"crn", "cardType", "maskedPan", "cardStatus"}) {
            answer.add(field, card.get(field));
        }
        answer.add("binRange", binRange);
        answer.add("sensitiveView", sensitiveView);
        return answer;
    }

    /** The nonce is the request's expiry on the server's clock. */
    private JsonObject setPin(JsonObject card, JsonObject request) throws Refusal {
        String cardId = card.get("id").getAsString();
        if (request.get("nonce").getAsLong() < System.currentTimeMillis()) {
            throw new Refusal(400, "ER410", "The set-PIN request has expired");
        }
        String newPin = request.get("newPin").getAsString();
        if (!newPin.matches("[0-9]+")) {
            throw new Refusal(400, "ER411", "A PIN is digits only");
        }
        pins.put(cardId, newPin);
        System.out.println("[stub] PIN of card " + cardId + " is now " + newPin);
        JsonObject answer = new JsonObject();
        answer.addProperty("cardID", cardId);
        answer.addProperty("status", "PIN_SET");
        return answer;
    }

    private KeyPair newEcKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        return generator.generateKeyPair();
    }

    private static byte[] sharedSecret(PrivateKey privateKey, PublicKey publicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
