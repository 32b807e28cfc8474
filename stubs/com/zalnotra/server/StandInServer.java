/*
 * Serves every request through one HttpServer context and keeps its state in the maps and lists of
 * one instance, guarded by that instance's monitor, so seed, reset, the public readers and each
 * routed request never interleave. Calls to Twitter's OAuth paths are answered here too, with a
 * shorter flow than Twitter's own, as noted at each step.
 */
package com.zalnotra.server;

// Stand-in for the app's own web API server (and for Twitter's OAuth 1.0a endpoints), which are not part of this
// project: an in-memory HTTP server on 127.0.0.1 that answers the calls listed in API.md, seeded from the class-path
// resource /standin-data.json; every answer is computed from that state and the request.

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zalnotra.server.Wire.obj;

public class StandInServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String[] USER_KEYS = {"Id", "UserName", "FirstName", "LastName", "Email", "RegionName",
            "Balance", "JackpotAmountSpent", "BountyAmountSpent", "BonusAmountSpent"};

    private record Reply(int status, String type, byte[] body, String location) {}

    private static final class ApiError extends Exception {
        final int status;
        final JSONObject body;

        ApiError(int status, JSONObject body) {
            super(body.optString("Message"));
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();      // lower-case user name -> user
    private final Map<String, String> tokens = new HashMap<>();               // access token -> lower-case name
    private final Map<String, String> identities = new HashMap<>();           // "facebook:<token>", "twitter:<id>" -> name
    private final Map<Integer, JSONObject> fighters = new HashMap<>();
    private final List<JSONObject> cards = new ArrayList<>();
    private final Map<String, JSONArray> bonusBackers = new LinkedHashMap<>(); // "<card id>/<fighter id>" -> backers
    private final List<JSONObject> bounties = new ArrayList<>();
    private final List<JSONObject> jackpots = new ArrayList<>();
    private final Map<String, Wire.Part> uploads = new HashMap<>();           // stored picture name -> picture
    private final Map<String, String[]> requestTokens = new HashMap<>();      // token -> {secret, callback, verifier}
    private JSONObject packs;
    private JSONObject twitterAccount;
    private int newUserBalance;
    private int uploadCount;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer standIn = new StandInServer(http);
        try {
            standIn.seed();
        } catch (JSONException e) {
            throw new IOException("bad /standin-data.json", e);
        }
        http.createContext("/", standIn::handle);
        http.start();
        return standIn;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public synchronized JSONObject user(String userName) {
        JSONObject u = users.get(lower(userName));
        return u == null ? null : userJson(u);
    }

    /**
     * Puts the state back to the seed, for runs that need a fresh start.
     */
    public synchronized void reset() throws IOException, JSONException {
        log.clear();
        users.clear();
        tokens.clear();
        identities.clear();
        fighters.clear();
        cards.clear();
        bonusBackers.clear();
        bounties.clear();
        jackpots.clear();
        uploads.clear();
        requestTokens.clear();
        uploadCount = 0;
        seed();
    }

    private void seed() throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
            if (in == null) throw new IOException("/standin-data.json is not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        packs = data.getJSONObject("Packs");
        twitterAccount = data.getJSONObject("TwitterAccount");
        newUserBalance = data.getInt("NewUserBalance");
        for (JSONObject u : list(data.getJSONArray("Users"))) users.put(lower(u.getString("UserName")), u);
        for (JSONObject f : list(data.getJSONArray("Fighters"))) fighters.put(f.getInt("FighterId"), f);
        int thisYear = LocalDate.now(ZoneOffset.UTC).getYear();
        for (JSONObject c : list(data.getJSONArray("FightCards"))) {
            int year = thisYear - (Integer) c.remove("YearsAgo");
            c.put("Year", year);
            c.put("Date", year + "-" + c.remove("MonthDayTime"));
            cards.add(c);
        }
        cards.sort((a, b) -> b.optString("Date").compareTo(a.optString("Date")));
        for (JSONObject b : list(data.getJSONArray("Bonuses"))) {
            bonusBackers.put(b.getInt("FightCardId") + "/" + b.getInt("FighterId"), b.getJSONArray("Backers"));
        }
        bounties.addAll(list(data.getJSONArray("Bounties")));
        jackpots.addAll(list(data.getJSONArray("Jackpots")));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                log.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
                try {
                    reply = route(method, exchange.getRequestURI().getPath().substring(1), Wire.form(rawQuery),
                            exchange.getRequestHeaders(), body);
                } catch (ApiError e) {
                    reply = json(e.status, e.body);
                } catch (Exception e) {
                    reply = json(500, obj("Message", "Stand-in server failure: " + e));
                }
            }
            if (reply.type() != null) exchange.getResponseHeaders().set("Content-Type", reply.type());
            if (reply.location() != null) exchange.getResponseHeaders().set("Location", reply.location());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) exchange.getResponseBody().write(reply.body());
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Headers headers, byte[] body)
            throws Exception {
        String contentType = headers.getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
        Map<String, String> form = multipart ? new HashMap<>() : Wire.form(new String(body, StandardCharsets.UTF_8));
        String[] m;
        if (match(method, path, "POST token") != null) return token(form);
        if (match(method, path, "POST oauth/request_token") != null) return requestToken(Wire.oauthParams(headers, form));
        // GET oauth/authenticate is handled exactly like authorize, whereas Twitter skips its
        // approval page on authenticate only for a user who has already approved the app.
        if (match(method, path, "GET oauth/authorize") != null || match(method, path, "GET oauth/authenticate") != null) {
            return authorize(query.get("oauth_token"));
        }
        if (match(method, path, "POST oauth/access_token") != null) return accessToken(Wire.oauthParams(headers, form));
        if (method.equals("GET") && path.startsWith("images/") && path.length() > 7) return image(path.substring(7));
        if (match(method, path, "POST api/account/register") != null) return register(form);
        if (match(method, path, "POST api/account/forgotpassword") != null) return forgotPassword(form);
        if (match(method, path, "POST api/account/logout") != null) {
            tokens.remove(bearer(headers));
            return json(200, obj("Message", "Signed out."));
        }
        if ((m = match(method, path, "POST api/account/external/*")) != null) return external(m[0], form);
        if (match(method, path, "POST api/account/profile") != null) {
            return profile(authUser(headers), Wire.multipart(String.valueOf(contentType), body));
        }
        if ((m = match(method, path, "GET api/users/*")) != null) {
            authUser(headers);
            if (!users.containsKey(lower(m[0]))) throw error(404, "There is no user named " + m[0] + ".");
            return json(200, userJson(users.get(lower(m[0]))));
        }
        if (match(method, path, "GET api/fightcards") != null) return fightCards(query);
        if (match(method, path, "GET api/breeze/fightcards") != null) return breeze(query);
        if ((m = match(method, path, "GET api/fightcards/*/leaderboard")) != null) {
            return json(200, backersJson(cardBackers(find(cards, "FightCardId", m[0]))));
        }
        if (match(method, path, "GET api/bounties") != null) return json(200, itemsJson(bounties));
        if (match(method, path, "GET api/jackpots") != null) return json(200, itemsJson(jackpots));
        if ((m = match(method, path, "GET api/bounties/*/leaderboard")) != null) {
            return json(200, backersJson(find(bounties, "BountyId", m[0]).getJSONArray("Backers")));
        }
        if ((m = match(method, path, "GET api/jackpots/*/leaderboard")) != null) {
            return json(200, backersJson(find(jackpots, "JackpotId", m[0]).getJSONArray("Backers")));
        }
        if ((m = match(method, path, "GET api/bonuses/fight/*/fighter/*/leaderboard")) != null) {
            return json(200, backersJson(bonus(m[0], m[1], false)));
        }
        if ((m = match(method, path, "POST api/bounties/*/spend")) != null) {
            JSONObject bounty = find(bounties, "BountyId", m[0]);
            return spend(headers, form, bounty, bounty.getJSONArray("Backers"), "BountyAmountSpent");
        }
        if ((m = match(method, path, "POST api/jackpots/*/spend")) != null) {
            JSONObject jackpot = find(jackpots, "JackpotId", m[0]);
            return spend(headers, form, jackpot, jackpot.getJSONArray("Backers"), "JackpotAmountSpent");
        }
        if ((m = match(method, path, "POST api/bonuses/fight/*/fighter/*/spend")) != null) {
            return spend(headers, form, null, bonus(m[0], m[1], true), "BonusAmountSpent");
        }
        if (match(method, path, "POST api/purchases") != null) return purchase(authUser(headers), form);
        if (match(method, path, "POST api/fingerprint") != null) {
            return json(200, obj("Message", "Fingerprint recorded.", "Referrer", form.get("Referrer")));
        }
        throw error(404, "No resource matches " + method + " /" + path);
    }

    // ---- accounts

    private Reply token(Map<String, String> form) throws Exception {
        if (!"password".equals(form.get("grant_type"))) throw error(400, "The grant type is not supported.");
        JSONObject u = users.get(lower(form.get("username")));
        if (u == null || !u.has("Password") || !u.getString("Password").equals(form.get("password"))) {
            throw error(400, "The user name or password is incorrect.");
        }
        return json(200, signIn(u));
    }

    private Reply register(Map<String, String> form) throws Exception {
        String name = form.get("UserName");
        if (blank(name)) throw nameError("A user name is required.", freeName("fan"));
        if (users.containsKey(lower(name))) throw nameError("The user name " + name + " is already taken.", freeName(name));
        if (blank(form.get("Password"))) throw error(400, "A password is required.");
        JSONObject u = newUser(name, form.get("Email"));
        u.put("Password", form.get("Password"));
        return json(200, userJson(u));
    }

    private Reply forgotPassword(Map<String, String> form) throws Exception {
        JSONObject u = users.get(lower(form.get("UserName")));
        if (u == null) throw error(404, "There is no user named " + form.get("UserName") + ".");
        return json(200, obj("Message", "Password reset instructions were sent to " + u.getString("Email") + "."));
    }

    private Reply external(String provider, Map<String, String> form) throws Exception {
        String identity;
        String base;
        String email = "";
        if (provider.equals("twitter")) {
            identity = "twitter:" + required(form, "userId");
            base = form.containsKey("screenName") ? form.get("screenName") : "";
        } else if (provider.equals("facebook") || provider.equals("google")) {
            base = required(form, "token");
            identity = provider + ":" + base;
            if (base.contains("@")) email = base;
        } else {
            throw error(404, "Unknown sign-in provider " + provider + ".");
        }
        String known = identities.get(identity);
        if (known != null) return json(200, signIn(users.get(known)));
        String wanted = form.get("username");
        if (blank(wanted)) throw nameError("Choose a user name for this " + provider + " account.", freeName(base));
        if (users.containsKey(lower(wanted))) {
            throw nameError("The user name " + wanted + " is already taken.", freeName(wanted));
        }
        JSONObject u = newUser(wanted, email);
        identities.put(identity, lower(wanted));
        return json(200, signIn(u));
    }

    private Reply profile(JSONObject u, Map<String, Wire.Part> parts) throws Exception {
        if (parts.containsKey("Email")) u.put("Email", new String(parts.get("Email").data(), StandardCharsets.UTF_8));
        Wire.Part picture = parts.get("ProfileImage");
        if (picture != null && picture.data().length > 0) {
            String name = u.getString("UserName").replaceAll("[^A-Za-z0-9_]", "_") + "-" + (++uploadCount) + ".jpg";
            uploads.put(name, picture);
            u.put("ProfileImage", name);
        }
        return json(200, userJson(u));
    }

    private Reply purchase(JSONObject u, Map<String, String> form) throws Exception {
        String product = required(form, "ProductId");
        if (!packs.has(product)) throw error(400, "Unknown product " + product + ".");
        u.put("Balance", u.getInt("Balance") + packs.getInt(product));
        return json(200, userJson(u));
    }

    private JSONObject newUser(String name, String email) throws JSONException {
        JSONObject u = obj("Id", UUID.randomUUID().toString(), "UserName", name, "Email", email == null ? "" : email,
                "FirstName", "", "LastName", "", "RegionName", "", "Balance", newUserBalance,
                "JackpotAmountSpent", 0, "BountyAmountSpent", 0, "BonusAmountSpent", 0);
        users.put(lower(name), u);
        return u;
    }

    private JSONObject signIn(JSONObject u) throws JSONException {
        String token = hex(24);
        tokens.put(token, lower(u.getString("UserName")));
        JSONObject answer = userJson(u);
        answer.put("access_token", token);
        answer.put("token_type", "bearer");
        return answer;
    }

    private JSONObject authUser(Headers headers) throws ApiError {
        String name = tokens.get(bearer(headers));
        if (name == null) throw error(401, "Authorization has been denied for this request.");
        return users.get(name);
    }

    private static String bearer(Headers headers) {
        String auth = headers.getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
    }

    /** A free user name made from base: the part before any '@', letters, digits and '_' only, then a number if taken. */
    private String freeName(String base) {
        String clean = (base.contains("@") ? base.substring(0, base.indexOf('@')) : base).replaceAll("[^A-Za-z0-9_]", "");
        if (clean.length() > 20) clean = clean.substring(0, 20);
        if (clean.isEmpty()) clean = "fan";
        String name = clean;
        for (int n = 2; users.containsKey(lower(name)); n++) name = clean + n;
        return name;
    }

    private JSONObject userJson(JSONObject u) {
        JSONObject out = new JSONObject();
        try {
            for (String key : USER_KEYS) out.put(key, u.get(key));
            out.put("ProfileImageUrl", imageUrl(u.optString("ProfileImage", null)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    // ---- fight cards, bounties, jackpots, bonuses

    private Reply fightCards(Map<String, String> query) throws Exception {
        int skip = number(query.get("skip"), 0);
        int take = number(query.get("take"), cards.size());
        if (skip < 0 || take < 0) throw error(400, "skip and take must be whole numbers, 0 or more.");
        JSONArray out = new JSONArray();
        for (int i = skip; i < cards.size() && i - skip < take; i++) out.put(cardJson(cards.get(i), false));
        return json(200, out);
    }

    private Reply breeze(Map<String, String> query) throws Exception {
        Matcher f = Pattern.compile("^\\s*FightCardId\\s+eq\\s+(\\d+)\\s*$").matcher(String.valueOf(query.get("$filter")));
        if (!f.find()) throw error(400, "Only $filter=FightCardId eq <id> is understood.");
        String expand = query.containsKey("$expand") ? query.get("$expand") : "";
        JSONArray out = new JSONArray();
        for (JSONObject c : cards) {
            if (String.valueOf(c.getInt("FightCardId")).equals(f.group(1))) out.put(cardJson(c, expand.contains("Fights")));
        }
        return json(200, out);
    }

    private JSONObject cardJson(JSONObject card, boolean withFights) throws JSONException {
        JSONObject out = new JSONObject(card.toString());
        JSONObject main = null;
        JSONArray fights = new JSONArray();
        for (JSONObject fight : list(card.getJSONArray("Fights"))) {
            if (main == null || fight.getInt("Order") < main.getInt("Order")) main = fight;
            JSONObject f = new JSONObject(fight.toString());
            f.put("FightCardId", card.getInt("FightCardId"));
            f.put("Fighter", fighterJson(fight.getInt("FighterFighterId")));
            f.put("Opponent", fighterJson(fight.getInt("OpponentFighterId")));
            fights.put(f);
        }
        JSONObject fighter = fighters.get(main.getInt("FighterFighterId"));
        JSONObject opponent = fighters.get(main.getInt("OpponentFighterId"));
        out.put("FighterName", fighter.getString("Name"));
        out.put("OpponentName", opponent.getString("Name"));
        out.put("FighterHeadshotImageUrl", imageUrl(fighter.optString("ProfileImage", null)));
        out.put("OpponentHeadshotImageUrl", imageUrl(opponent.optString("ProfileImage", null)));
        boolean decided = card.getBoolean("IsClosed") && !main.isNull("WinnerFighterId");
        out.put("WinnerName", decided ? fighters.get(main.getInt("WinnerFighterId")).getString("Name") : JSONObject.NULL);
        out.put("Backers", backersJson(cardBackers(card)));
        if (withFights) out.put("Fights", fights);
        else out.remove("Fights");
        return out;
    }

    private JSONObject fighterJson(int id) throws JSONException {
        JSONObject f = fighters.get(id);
        return obj("FighterId", id, "Name", f.getString("Name"), "ProfileImageUrl", imageUrl(f.optString("ProfileImage", null)));
    }

    /** The bonus backers of all fighters of the card, summed per user. */
    private JSONArray cardBackers(JSONObject card) throws JSONException {
        JSONArray sum = new JSONArray();
        for (Map.Entry<String, JSONArray> e : bonusBackers.entrySet()) {
            if (!e.getKey().startsWith(card.getInt("FightCardId") + "/")) continue;
            for (JSONObject b : list(e.getValue())) addBacker(sum, b.getString("UserName"), b.getInt("Amount"));
        }
        return sum;
    }

    /** The backers of a fighter's bonus on a card; when spending, the card and the fight must be open. */
    private JSONArray bonus(String cardId, String fighterId, boolean spending) throws Exception {
        JSONObject card = find(cards, "FightCardId", cardId);
        JSONObject fight = null;
        for (JSONObject f : list(card.getJSONArray("Fights"))) {
            if (fighterId.equals(String.valueOf(f.getInt("FighterFighterId")))
                    || fighterId.equals(String.valueOf(f.getInt("OpponentFighterId")))) fight = f;
        }
        if (fight == null) throw error(404, "Fighter " + fighterId + " is not on fight card " + cardId + ".");
        if (spending && (card.getBoolean("IsClosed") || fight.getBoolean("IsClosed"))) {
            throw error(400, "Fight card " + cardId + " is closed.");
        }
        String key = card.getInt("FightCardId") + "/" + fighterId;
        if (!bonusBackers.containsKey(key)) bonusBackers.put(key, new JSONArray());
        return bonusBackers.get(key);
    }

    private JSONArray itemsJson(List<JSONObject> items) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            JSONObject o = new JSONObject(item.toString());
            if (o.has("SponsorImage")) o.put("SponsorImageUrl", imageUrl((String) o.remove("SponsorImage")));
            if (o.has("FinishMethodImage")) o.put("FinishMethodImageUrl", imageUrl((String) o.remove("FinishMethodImage")));
            if (o.has("FinishMethodVideo")) o.put("FinishMethodVideoUrl", rootUrl() + "videos/" + o.remove("FinishMethodVideo"));
            if (o.has("FighterId")) o.put("Fighter", fighterJson(o.getInt("FighterId")));
            o.put("Backers", backersJson(item.getJSONArray("Backers")));
            out.put(o);
        }
        return out;
    }

    private Reply spend(Headers headers, Map<String, String> form, JSONObject item, JSONArray backers, String spentKey)
            throws Exception {
        JSONObject u = authUser(headers);
        int amount = number(form.get("Amount"), 0);
        if (amount <= 0) throw error(400, "Amount must be a whole number above 0.");
        if (u.getInt("Balance") < amount) {
            throw error(400, "Not enough fight bucks: the balance is " + u.getInt("Balance") + ".");
        }
        u.put("Balance", u.getInt("Balance") - amount);
        u.put(spentKey, u.getInt(spentKey) + amount);
        addBacker(backers, u.getString("UserName"), amount);
        if (item != null) item.put("Total", item.getInt("Total") + amount);
        return json(200, userJson(u));
    }

    private static void addBacker(JSONArray backers, String userName, int amount) throws JSONException {
        for (JSONObject b : list(backers)) {
            if (b.getString("UserName").equalsIgnoreCase(userName)) {
                b.put("Amount", b.getInt("Amount") + amount);
                return;
            }
        }
        backers.put(obj("UserName", userName, "Amount", amount));
    }

    /** Backers as the app reads them (UserName, ImageUrl, Amount), largest Amount first. */
    private JSONArray backersJson(JSONArray backers) throws JSONException {
        List<JSONObject> sorted = list(backers);
        sorted.sort((a, b) -> a.optInt("Amount") != b.optInt("Amount") ? b.optInt("Amount") - a.optInt("Amount")
                : a.optString("UserName").compareToIgnoreCase(b.optString("UserName")));
        JSONArray out = new JSONArray();
        for (JSONObject b : sorted) {
            JSONObject u = users.get(lower(b.getString("UserName")));
            out.put(obj("UserName", b.getString("UserName"),
                    "ImageUrl", u == null ? null : imageUrl(u.optString("ProfileImage", null)), "Amount", b.getInt("Amount")));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> items, String idKey, String id) throws Exception {
        for (JSONObject item : items) {
            if (String.valueOf(item.getInt(idKey)).equals(id)) return item;
        }
        throw error(404, "No item with " + idKey + " " + id + ".");
    }

    // ---- pictures and Twitter's OAuth steps

    private Reply image(String name) {
        Wire.Part upload = uploads.get(name);
        if (upload != null) return new Reply(200, upload.type() == null ? "image/jpeg" : upload.type(), upload.data(), null);
        int h = name.hashCode();
        int rgb = (0x40 + ((h >>> 16) & 0x7f)) << 16 | (0x40 + ((h >>> 8) & 0x7f)) << 8 | (0x40 + (h & 0x7f));
        return new Reply(200, "image/png", Wire.png(rgb, 64, 64), null);
    }

    /**
     * Any caller gets a token: unlike Twitter, no consumer key or OAuth signature is checked, and
     * oauth_callback_confirmed is true in every answer.
     */
    private Reply requestToken(Map<String, String> params) {
        String token = hex(16);
        String secret = hex(16);
        requestTokens.put(token, new String[] {secret, params.get("oauth_callback"), null});
        return text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /**
     * Twitter shows its sign-in and approval page at this step. Here the reply is a 302 straight
     * to the stored callback with a fresh verifier, and an "oob" callback gets a 400 where Twitter
     * would show a PIN.
     */
    private Reply authorize(String token) {
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null || request[1] == null || request[1].equals("oob")) {
            return text(400, "Unknown request token or no callback.");
        }
        request[2] = hex(12);
        return new Reply(302, null, new byte[0], request[1] + (request[1].contains("?") ? "&" : "?")
                + "oauth_token=" + Wire.encode(token) + "&oauth_verifier=" + Wire.encode(request[2]));
    }

    /**
     * Only the request token and its verifier are checked, not Twitter's OAuth signature. Every
     * exchange signs in the one seeded TwitterAccount, with an access token in Twitter's "<user
     * id>-..." form.
     */
    private Reply accessToken(Map<String, String> params) throws JSONException {
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
            return text(401, "Invalid request token or verifier.");
        }
        requestTokens.remove(token);
        long userId = twitterAccount.getLong("user_id");
        return text(200, "oauth_token=" + userId + "-" + hex(16) + "&oauth_token_secret=" + hex(16)
                + "&user_id=" + userId + "&screen_name=" + Wire.encode(twitterAccount.getString("screen_name")));
    }

    // ---- helpers

    private static String[] match(String method, String path, String pattern) {
        int space = pattern.indexOf(' ');
        if (!pattern.substring(0, space).equals(method)) return null;
        String[] want = pattern.substring(space + 1).split("/");
        String[] have = path.split("/", -1);
        if (want.length != have.length) return null;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*") && !have[i].isEmpty()) found.add(have[i]);
            else if (!want[i].equals(have[i])) return null;
        }
        return found.toArray(new String[0]);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private String imageUrl(String name) {
        return name == null ? null : rootUrl() + "images/" + Wire.encode(name).replace("+", "%20");
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String required(Map<String, String> form, String key) throws ApiError {
        if (blank(form.get(key))) throw error(400, "The field " + key + " is required.");
        return form.get(key);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static ApiError error(int status, String message) {
        return new ApiError(status, obj("Message", message));
    }

    private static ApiError nameError(String message, String suggestion) {
        return new ApiError(400, obj("Message", message, "ModelState", obj("username", new JSONArray().put(suggestion))));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON_TYPE, body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }
}
