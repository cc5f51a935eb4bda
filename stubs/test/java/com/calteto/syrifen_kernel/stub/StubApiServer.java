package com.calteto.syrifen_kernel.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

/**
 * Stand-in for the app's REST API (the server ApiManager calls), on 127.0.0.1 and a free port.
 * State lives in memory, seeded from the class-path file stub-api/stations.json ({stream} in it
 * becomes the stream stub's URL, {api} this server's). Every answer is computed from the request
 * and that state:
 * <ul>
 * <li>GET users?group&amp;offset&amp;limit&amp;country&amp;single: the group's stations by creation,
 * paged by the client's limit (meta page, pages, cursor = next offset); single keeps the first.</li>
 * <li>POST users/temp-password + users/login: a 6-digit temporary password per known phone;
 * POST users/regenerate-token + users/activate: an activation code per phone (sign up; activation
 * makes the user). Codes are checked once; a wrong one answers 400, a second code for the phone
 * within 60 s 429. Login and activation answer the user and a random JWT-like meta.jwt.</li>
 * <li>POST users/logout (Authorization: Bearer jwt), push/register, chats/users/activate (body
 * chat_id, jwt), streams/{alias}/report; GET chats/{chat}/pinned.</li>
 * <li>GET stations/{s}/polls, /contests (s: id, alias or chat id; the bearer's votes are marked
 * user_answered), GET polls/{id}/answers/me, POST polls/{id}/answers {answer_id} (answering a
 * contest's question enters it), POST contests/{id}/entries.</li>
 * <li>GET stations/{s}/feeds/{facebook|twitter|instagram}, /banners, /podcasts; GET
 * events?group&amp;station (each weekly event's next time); GET web/{name}: a small page;
 * GET get_video_info?video_id (a YouTube video's streams, for the app's extractor).</li>
 * </ul>
 * Errors are {"errors":[{"status","title","detail"}]}. Poll, answer and contest changes go to the
 * {@link Listener}s as chat socket events (names as ChatSocketHelper's).
 */
public class StubApiServer {
    public static final String DATA_FILE = "stub-api/stations.json";
    public static final long CODE_COOLDOWN_MS = 60_000;
    public static final long CODE_LIFETIME_MS = 10 * 60_000;
    public static final int MAX_PAGE_SIZE = 500;

    public static final String EVENT_POLL_STARTED = "poll:started";
    public static final String EVENT_POLL_STOPPED = "poll:stopped";
    public static final String EVENT_POLL_ANSWERED = "poll:answered";
    public static final String EVENT_CONTEST_STARTED = "contest:started";
    public static final String EVENT_CONTEST_ENDED = "contest:ended";
    public static final String EVENT_CONTEST_UPDATED = "contest:updated";

    /** Told of state changes as chat socket events: the station's chat id, the event, its JSON. */
    public interface Listener {
        void onEvent(String chatId, String event, String json);
    }

    private static final class User {
        String id, phone, username, firstName, lastName, avatar, birthday, gender;
    }

    private static final class Poll {
        int id;
        String station, title;
        Integer contestId;
        boolean active = true;
        final Map<Integer, String> answers = new LinkedHashMap<>();
        final Map<String, Integer> votes = new LinkedHashMap<>(); // user id -> answer id
    }

    private static final class Contest {
        int id;
        String station, title, prize;
        Integer pollId;
        boolean active = true;
        final Set<String> entrants = new LinkedHashSet<>(); // usernames
    }

    private record Code(String value, long issued) {
    }

    private record Reply(int status, String type, String body) {
    }

    /** A failure the client gets as its HTTP status and the error JSON. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final SecureRandom random = new SecureRandom();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> stations = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // phone -> user
    private final Map<String, String> tokens = new HashMap<>(); // jwt -> phone
    private final Map<String, Code> tempPasswords = new HashMap<>();
    private final Map<String, Code> activationCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, Poll> polls = new LinkedHashMap<>();
    private final Map<Integer, Contest> contests = new LinkedHashMap<>();
    private final Map<String, JsonObject> pins = new HashMap<>(); // chat id -> message
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> podcasts = new ArrayList<>();
    private final List<JsonObject> pushRegistrations = new ArrayList<>();
    private final Map<String, List<String>> streamReports = new HashMap<>(); // alias -> user agents
    private final Map<String, Set<String>> chatUsers = new HashMap<>(); // chat id -> usernames
    private final List<String[]> outbox = new ArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private String streamBase;
    private int nextId = 1;
    private long clockOffset;
    private volatile int failStatus;
    private final AtomicInteger callsBeforeFailing = new AtomicInteger();

    // ---- life cycle ----

    /** Starts on a free port; streamBaseUrl (the stream stub's URL) replaces {stream} in the seed. */
    public synchronized StubApiServer start(String streamBaseUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-api");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        String base = streamBaseUrl == null ? url() : streamBaseUrl;
        streamBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        seed();
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops serving ("goes down"): calls then fail to connect. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    // ---- test hooks ----

    /** Every later call answers this HTTP status with the error JSON; 0 serves normally again. */
    public void failWith(int status) {
        failWith(status, 0);
    }

    /** As failWith(status), once the next {@code after} calls have been served normally. */
    public void failWith(int status, int after) {
        callsBeforeFailing.set(after);
        failStatus = status;
    }

    /** Moves this server's clock forward (code cool-downs and lifetimes, post and event times). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** Request lines ("GET /users?…") in the order they came. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The last temporary password or activation code issued for the phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(digits(phone));
    }

    /** The username of the session token's user; null for a token not (or no longer) valid. */
    public synchronized String usernameFor(String jwt) {
        User user = userFor(jwt);
        return user == null ? null : user.username;
    }

    /** Adds count generated stations to the group (e.g. to page past 100); returns their ids. */
    public synchronized List<String> seedStations(String group, int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int n = nextId++;
            String id = "gen-" + n;
            JsonArray groups = new JsonArray();
            groups.add(group);
            stations.add(obj("id", id, "groups", groups, "attributes", obj("station_name", "Generated " + n,
                    "station_school", "School " + n, "stream", streamBase + "/live/" + id, "stream_type", "mp3",
                    "bitrate", 64, "station_logo", streamBase + "/art/" + (1000 + n) + ".png",
                    "station_theme", String.format(Locale.US, "#%06X", (n * 0x3A5F1D) & 0xFFFFFF),
                    "station_chat_id", "chat-" + id, "alias", id, "country", "United States",
                    "station_country", "US", "username", id, "created", 1600000000L + n)));
            ids.add(id);
        }
        return ids;
    }

    /** Sets attributes of a station (id, alias or chat id) from a JSON object ({stream}, {api} as in the seed). */
    public synchronized void updateStation(String station, String attributesJson) {
        JsonObject attributes = station(station).getAsJsonObject("attributes");
        JsonParser.parseString(attributesJson.replace("{stream}", streamBase).replace("{api}", url()))
                .getAsJsonObject().entrySet().forEach(e -> attributes.add(e.getKey(), e.getValue()));
    }

    /** Starts a poll on the station (id, alias or chat id); returns its id. */
    public int startPoll(String station, String title, String... answers) {
        return change(() -> {
            Poll poll = newPoll(stationId(station), title, null, answers);
            emit(poll.station, EVENT_POLL_STARTED, pollDatum(poll));
            return poll.id;
        });
    }

    public void stopPoll(int pollId) {
        change(() -> {
            Poll poll = poll(pollId);
            poll.active = false;
            emit(poll.station, EVENT_POLL_STOPPED, pollDatum(poll));
            return pollId;
        });
    }

    /** Starts a contest (question null: none; else entering means answering it); returns its id. */
    public int startContest(String station, String title, String prize, String question, String... answers) {
        return change(() -> {
            Contest contest = newContest(stationId(station), title, prize, question, answers);
            emit(contest.station, EVENT_CONTEST_STARTED, contestDatum(contest));
            return contest.id;
        });
    }

    public void endContest(int contestId) {
        change(() -> {
            Contest contest = contest(contestId);
            contest.active = false;
            if (contest.pollId != null) {
                poll(contest.pollId).active = false;
            }
            emit(contest.station, EVENT_CONTEST_ENDED, contestDatum(contest));
            return contestId;
        });
    }

    /** Ids of the station's active polls (contests false) or contests (true), oldest first. */
    public synchronized List<Integer> activeIds(String station, boolean ofContests) {
        String id = stationId(station);
        List<Integer> ids = new ArrayList<>();
        if (ofContests) {
            contests.values().stream().filter(c -> c.active && c.station.equals(id)).forEach(c -> ids.add(c.id));
        } else {
            polls.values().stream().filter(p -> p.active && p.contestId == null && p.station.equals(id)).forEach(p -> ids.add(p.id));
        }
        return ids;
    }

    /** The poll's (or the contest's question's) answers: title -> votes. */
    public synchronized Map<String, Integer> tally(int pollId) {
        Poll poll = polls.containsKey(pollId) ? poll(pollId) : poll(contest(pollId).pollId);
        Map<String, Integer> tally = new LinkedHashMap<>();
        poll.answers.forEach((id, title) -> tally.put(title, (int) poll.votes.values().stream().filter(id::equals).count()));
        return tally;
    }

    public synchronized List<String> contestEntrants(int contestId) {
        return new ArrayList<>(contest(contestId).entrants);
    }

    /** Pins a DJ message in the chat; text null removes the pin. */
    public synchronized void pin(String chatId, String userName, String text) {
        if (text == null) {
            pins.remove(chatId);
        } else {
            pins.put(chatId, message(userName.toLowerCase(Locale.US).replace(' ', '-'), userName, text));
        }
    }

    /** Adds a post (network facebook, twitter or instagram) to a station's feed, as of now. */
    public synchronized void addPost(String station, String network, String text, String image, String video) {
        posts.add(obj("station", stationId(station), "network", network, "text", text, "image", image,
                "video", video, "time", now()));
    }

    /** Push registrations in order: token, user_id, group, station_id, platform. */
    public synchronized List<JsonObject> pushRegistrations() {
        return pushRegistrations.stream().map(JsonObject::deepCopy).toList();
    }

    /** The user agents of the stream reports for the station's alias, in order. */
    public synchronized List<String> streamReports(String alias) {
        return new ArrayList<>(streamReports.getOrDefault(alias, List.of()));
    }

    /** Usernames activated in the chat. */
    public synchronized Set<String> chatUsers(String chatId) {
        return new LinkedHashSet<>(chatUsers.getOrDefault(chatId, Set.of()));
    }

    // ---- seeding ----

    private void seed() throws IOException {
        String text;
        try (InputStream in = StubApiServer.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException("Missing class-path resource " + DATA_FILE);
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject data = JsonParser.parseString(text.replace("{stream}", streamBase).replace("{api}", url())).getAsJsonObject();
        data.getAsJsonArray("stations").forEach(s -> stations.add(s.getAsJsonObject()));
        for (JsonObject u : objects(data, "users")) {
            User user = GSON.fromJson(u, User.class);
            user.id = "user-" + nextId++;
            users.put(user.phone, user);
        }
        for (JsonObject p : objects(data, "polls")) {
            newPoll(str(p, "station"), str(p, "title"), null, strings(p.getAsJsonArray("answers")));
        }
        for (JsonObject c : objects(data, "contests")) {
            JsonObject q = c.getAsJsonObject("question");
            newContest(str(c, "station"), str(c, "title"), str(c, "prize"), q == null ? null : str(q, "title"),
                    q == null ? new String[0] : strings(q.getAsJsonArray("answers")));
        }
        for (JsonObject p : objects(data, "pins")) {
            pins.put(str(p, "chat"), message(str(p, "user_id"), str(p, "user"), str(p, "text")));
        }
        for (JsonObject p : objects(data, "feeds")) {
            p.addProperty("time", now() - p.get("hours_ago").getAsLong() * 3_600_000L);
            posts.add(p);
        }
        events.addAll(objects(data, "events"));
        podcasts.addAll(objects(data, "podcasts"));
    }

    private User newUser(String phone) {
        User user = new User();
        user.id = "user-" + nextId++;
        user.phone = phone;
        users.put(phone, user);
        return user;
    }

    private Poll newPoll(String station, String title, Integer contestId, String... answers) {
        Poll poll = new Poll();
        poll.id = nextId++;
        poll.station = station;
        poll.title = title;
        poll.contestId = contestId;
        for (String answer : answers) {
            poll.answers.put(nextId++, answer);
        }
        polls.put(poll.id, poll);
        return poll;
    }

    private Contest newContest(String station, String title, String prize, String question, String... answers) {
        Contest contest = new Contest();
        contest.id = nextId++;
        contest.station = station;
        contest.title = title;
        contest.prize = prize;
        if (question != null) {
            contest.pollId = newPoll(station, question, contest.id, answers).id;
        }
        contests.put(contest.id, contest);
        return contest;
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        requests.add(method + " /" + path + (rawQuery == null ? "" : "?" + rawQuery));
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (failStatus != 0 && callsBeforeFailing.getAndDecrement() <= 0) {
                throw new ApiError(failStatus, "The service failed (" + failStatus + ").");
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                reply = route(method, path.split("/"), query(rawQuery), body, jwt);
            }
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (NullPointerException | ClassCastException | IllegalStateException | UnsupportedOperationException e) {
            reply = error(400, "Malformed request: " + e);
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        flush();
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Dispatches on the method and the path with its id segment (the second) written as *. */
    private Reply route(String method, String[] p, Map<String, String> q, String body, String jwt) {
        boolean idSecond = p.length > 2 && p[0].matches("stations|chats|streams|polls|contests") && !p[1].equals("users");
        String route = method + " " + (idSecond ? p[0] + "/*/" + String.join("/", List.of(p).subList(2, p.length)) : String.join("/", p));
        if (route.startsWith("GET stations/*/feeds/") && p.length == 4) {
            return ok(200, obj("data", feed(station(p[1]), p[3])));
        }
        return switch (route) {
            case "GET users" -> ok(200, listUsers(q));
            case "POST users/temp-password" -> ok(200, tempPassword(json(body)));
            case "POST users/login" -> ok(200, login(json(body)));
            case "POST users/regenerate-token" -> ok(200, regenerateToken(json(body)));
            case "POST users/activate" -> ok(200, activate(json(body)));
            case "POST users/logout" -> {
                requireUser(jwt);
                tokens.remove(jwt);
                yield ok(200, obj("meta", obj("logged_out", true)));
            }
            case "POST push/register" -> ok(201, registerPush(json(body)));
            case "POST chats/users/activate" -> ok(200, activateChatUser(json(body)));
            case "GET chats/*/pinned" -> {
                JsonObject message = pins.get(p[1]);
                yield ok(200, obj("data", message == null ? null : obj("type", "pin", "attributes", obj("message", message))));
            }
            case "POST streams/*/report" -> ok(201, reportStream(p[1], json(body)));
            case "GET stations/*/polls" -> ok(200, pollList(stationId(p[1]), userFor(jwt)));
            case "GET stations/*/contests" -> ok(200, contestList(stationId(p[1]), userFor(jwt)));
            case "GET stations/*/banners" -> {
                JsonElement ads = station(p[1]).getAsJsonObject("attributes").get("ads");
                yield ok(200, obj("data", ads == null ? new JsonArray() : ads));
            }
            case "GET stations/*/podcasts" -> ok(200, obj("data", podcastsOf(stationId(p[1]))));
            case "GET polls/*/answers/me" -> ok(200, myAnswers(poll(number(p[1])), requireUser(jwt)));
            case "POST polls/*/answers" -> ok(201, answer(poll(number(p[1])), requireUser(jwt), json(body)));
            case "POST contests/*/entries" -> ok(201, enter(contest(number(p[1])), requireUser(jwt)));
            case "GET events" -> ok(200, obj("data", eventList(q.get("group"), q.get("station"))));
            case "GET get_video_info" -> videoInfo(q.get("video_id"));
            default -> {
                if (method.equals("GET") && p.length == 2 && p[0].equals("web")) {
                    String name = p[1].replaceAll("[^A-Za-z0-9_-]", "");
                    yield new Reply(200, "text/html; charset=utf-8", "<html><head><title>" + name + "</title></head><body><h1>"
                            + name + "</h1><p><a href=\"" + url() + "/web/" + name + "-more\">More</a></p></body></html>");
                }
                throw new ApiError(404, "No such call: " + method + " /" + String.join("/", p));
            }
        };
    }

    // ---- stations ----

    private JsonObject listUsers(Map<String, String> q) {
        String group = q.get("group");
        String country = q.get("country");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : stations) {
            JsonObject attributes = station.getAsJsonObject("attributes");
            if (inGroup(station, group) && (country == null || country.isEmpty() || country.equalsIgnoreCase(str(attributes, "country"))
                    || country.equalsIgnoreCase(str(attributes, "station_country")))) {
                found.add(station);
            }
        }
        found.sort(Comparator.comparingDouble(s -> s.getAsJsonObject("attributes").get("created").getAsDouble()));
        if ("true".equals(q.get("single")) && found.size() > 1) {
            found = found.subList(0, 1);
        }
        int limit = q.containsKey("limit") ? number(q.get("limit")) : 100;
        int offset = q.containsKey("offset") ? number(q.get("offset")) : 0;
        if (limit < 1 || limit > MAX_PAGE_SIZE || offset < 0) {
            throw new ApiError(400, "limit must be 1 to " + MAX_PAGE_SIZE + " and offset not negative.");
        }
        JsonArray data = new JsonArray();
        found.stream().skip(offset).limit(limit).forEach(s -> data.add(stationJson(s)));
        int pages = Math.max(1, (found.size() + limit - 1) / limit);
        return obj("data", data, "meta", obj("page", offset / limit + 1, "pages", pages, "cursor", offset + limit,
                "total", found.size()));
    }

    private static boolean inGroup(JsonObject station, String group) {
        return group == null || group.isEmpty() || station.getAsJsonArray("groups").contains(new JsonPrimitive(group));
    }

    /** The station as the API shows it, its activity flags computed from the state. */
    private JsonObject stationJson(JsonObject station) {
        String id = station.get("id").getAsString();
        JsonObject attributes = station.getAsJsonObject("attributes").deepCopy();
        attributes.addProperty("has_active_poll", polls.values().stream().anyMatch(p -> p.active && p.contestId == null && p.station.equals(id)));
        attributes.addProperty("has_active_contest", contests.values().stream().anyMatch(c -> c.active && c.station.equals(id)));
        attributes.addProperty("has_chat_sticky", pins.containsKey(str(attributes, "station_chat_id")));
        return obj("id", id, "type", "user", "attributes", attributes);
    }

    /** A station by id, alias or chat id. */
    private JsonObject station(String key) {
        for (JsonObject station : stations) {
            JsonObject attributes = station.getAsJsonObject("attributes");
            if (key.equals(station.get("id").getAsString()) || key.equals(str(attributes, "alias"))
                    || key.equals(str(attributes, "station_chat_id"))) {
                return station;
            }
        }
        throw new ApiError(404, "No such station: " + key);
    }

    private String stationId(String key) {
        return station(key).get("id").getAsString();
    }

    // ---- accounts ----

    private JsonObject tempPassword(JsonObject body) {
        String phone = digits(str(body.getAsJsonObject("data"), "id"));
        if (!users.containsKey(phone)) {
            throw new ApiError(400, "There is no account with this number. Please sign up first.");
        }
        issue(tempPasswords, phone);
        return obj("meta", obj("message", "A temporary password was sent to +" + phone + "."));
    }

    private JsonObject login(JsonObject body) {
        JsonObject data = body.getAsJsonObject("data");
        String phone = digits(str(data, "id"));
        check(tempPasswords, phone, str(data.getAsJsonObject("attributes"), "password"), "The password is wrong or has expired.");
        return session(users.get(phone));
    }

    private JsonObject regenerateToken(JsonObject body) {
        JsonObject attributes = body.getAsJsonObject("data").getAsJsonObject("attributes");
        if (!"phone".equals(str(attributes, "challenge_type"))) {
            throw new ApiError(400, "Codes can only be sent by phone.");
        }
        String phone = digits(str(attributes, "uid"));
        issue(activationCodes, phone);
        return obj("data", obj("type", "regenerate-token", "attributes", obj("uid", phone, "challenge_type", "phone")));
    }

    private JsonObject activate(JsonObject body) {
        JsonObject attributes = body.getAsJsonObject("data").getAsJsonObject("attributes");
        String phone = digits(str(attributes, "id"));
        check(activationCodes, phone, str(attributes, "token"), "The code is wrong or has expired.");
        User user = users.get(phone);
        if (user == null) {
            user = newUser(phone);
            String tail = phone.substring(phone.length() - 4);
            user.username = "listener" + tail;
            user.firstName = "listener";
            user.lastName = tail;
        }
        return session(user);
    }

    /** A fresh 6-digit code for the phone; 429 while the last one is younger than 60 s. */
    private void issue(Map<String, Code> codes, String phone) {
        if (phone.length() < 7 || phone.length() > 15) {
            throw new ApiError(400, "Please enter a valid phone number.");
        }
        Code last = codes.get(phone);
        long now = now();
        if (last != null && now - last.issued() < CODE_COOLDOWN_MS) {
            throw new ApiError(429, "Too many requests. Try again in " + ((CODE_COOLDOWN_MS - (now - last.issued())) / 1000 + 1) + " s.");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, now));
        lastCodes.put(phone, code);
    }

    private void check(Map<String, Code> codes, String phone, String given, String wrong) {
        Code code = codes.get(phone);
        if (code == null || given == null || !code.value().equals(given.trim()) || now() - code.issued() > CODE_LIFETIME_MS) {
            throw new ApiError(400, wrong);
        }
        codes.remove(phone);
    }

    private JsonObject session(User user) {
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The third part is random bytes, not an HS256 signature over the first two parts as in a
        // real JWT, so the token is recognised only through the tokens map.
        String jwt = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(obj("sub", user.id, "iat", now() / 1000).toString().getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(secret);
        tokens.put(jwt, user.phone);
        JsonObject attributes = GSON.toJsonTree(user).getAsJsonObject();
        attributes.remove("id");
        return obj("data", obj("id", user.id, "type", "user", "attributes", attributes), "meta", obj("jwt", jwt));
    }

    private User userFor(String jwt) {
        String phone = jwt == null ? null : tokens.get(jwt);
        return phone == null ? null : users.get(phone);
    }

    private User requireUser(String jwt) {
        User user = userFor(jwt);
        if (user == null) {
            throw new ApiError(401, "Please sign in again.");
        }
        return user;
    }

    // ---- push, chat, stream reports ----

    private JsonObject registerPush(JsonObject body) {
        String token = str(body, "token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(400, "token is required.");
        }
        String station = str(body, "station_id");
        JsonObject registration = obj("token", token, "user_id", str(body, "user_id"), "group", str(body, "group"),
                "station_id", station == null ? null : stationId(station), "platform", str(body, "platform"));
        pushRegistrations.add(registration);
        return obj("data", registration);
    }

    private JsonObject activateChatUser(JsonObject body) {
        User user = requireUser(str(body, "jwt"));
        String chatId = str(station(String.valueOf(str(body, "chat_id"))).getAsJsonObject("attributes"), "station_chat_id");
        chatUsers.computeIfAbsent(chatId, k -> new LinkedHashSet<>()).add(user.username);
        return obj("data", obj("chat_id", chatId, "username", user.username, "active", true));
    }

    private JsonObject reportStream(String alias, JsonObject body) {
        String key = str(station(alias).getAsJsonObject("attributes"), "alias");
        List<String> reports = streamReports.computeIfAbsent(key, k -> new ArrayList<>());
        reports.add(str(body, "user_agent"));
        return obj("data", obj("alias", key, "reports", reports.size()));
    }

    private JsonObject message(String userId, String userName, String text) {
        return obj("id", "pin-" + nextId++, "text", text, "sanitized_text", text, "media", "",
                "user", obj("id", userId, "name", userName));
    }

    // ---- polls and contests ----

    private Poll poll(Integer id) {
        Poll poll = id == null ? null : polls.get(id);
        if (poll == null) {
            throw new ApiError(404, "No such poll.");
        }
        return poll;
    }

    private Contest contest(int id) {
        Contest contest = contests.get(id);
        if (contest == null) {
            throw new ApiError(404, "No such contest.");
        }
        return contest;
    }

    private JsonObject pollDatum(Poll poll) {
        JsonArray answers = new JsonArray();
        poll.answers.forEach((id, title) -> answers.add(obj("id", id, "type", "answer", "attributes", obj("title", title, "poll_id", poll.id))));
        return obj("id", poll.id, "type", "poll", "attributes", obj("title", poll.title, "contest_id", poll.contestId,
                "has_questions", false, "state", poll.active ? 1 : 0), "relations", obj("answers", obj("data", answers)));
    }

    private JsonObject contestDatum(Contest contest) {
        JsonArray entrants = new JsonArray();
        contest.entrants.forEach(entrants::add);
        JsonObject relations = obj("users", obj("data", entrants));
        if (contest.pollId != null) {
            JsonObject question = pollDatum(poll(contest.pollId));
            relations.add("poll", obj("data", question));
            relations.add("answers", question.getAsJsonObject("relations").get("answers"));
        }
        return obj("id", contest.id, "type", "contest", "attributes", obj("title", contest.title, "prize", contest.prize,
                "has_questions", contest.pollId != null, "state", contest.active ? 1 : 0), "relations", relations);
    }

    /** Vote counts of the polls' answers; user_answered marks the user's own (user null: none). */
    private JsonObject tallies(List<Poll> list, User user) {
        JsonArray answers = new JsonArray();
        for (Poll poll : list) {
            Integer mine = user == null ? null : poll.votes.get(user.id);
            for (Integer id : poll.answers.keySet()) {
                answers.add(obj("id", id, "votes_count", poll.votes.values().stream().filter(id::equals).count(),
                        "user_answered", id.equals(mine)));
            }
        }
        return obj("answers", answers);
    }

    private JsonObject pollList(String station, User user) {
        List<Poll> list = polls.values().stream().filter(p -> p.active && p.station.equals(station)).toList();
        JsonArray data = new JsonArray();
        list.forEach(p -> data.add(pollDatum(p)));
        return obj("data", data, "meta", tallies(list, user));
    }

    private JsonObject contestList(String station, User user) {
        List<Poll> questions = new ArrayList<>();
        JsonArray data = new JsonArray();
        for (Contest contest : contests.values()) {
            if (contest.active && contest.station.equals(station)) {
                data.add(contestDatum(contest));
                if (contest.pollId != null) {
                    questions.add(poll(contest.pollId));
                }
            }
        }
        return obj("data", data, "meta", tallies(questions, user));
    }

    /** The user's answer to the poll (none yet: empty data) and the poll's results; user null: for all. */
    private JsonObject myAnswers(Poll poll, User user) {
        JsonArray data = new JsonArray();
        Integer answer = user == null ? null : poll.votes.get(user.id);
        if (user == null || answer != null) {
            data.add(obj("id", user == null ? null : poll.id + "-" + user.id, "type", "poll_answer",
                    "attributes", obj("poll_id", poll.id, "answer_id", answer)));
        }
        return obj("data", data, "meta", tallies(List.of(poll), user));
    }

    private JsonObject answer(Poll poll, User user, JsonObject body) {
        int answerId = body.has("answer_id") ? body.get("answer_id").getAsInt() : -1;
        if (!poll.active) {
            throw new ApiError(400, "This poll is closed.");
        }
        if (!poll.answers.containsKey(answerId)) {
            throw new ApiError(400, "This answer is not part of the poll.");
        }
        if (poll.votes.containsKey(user.id)) {
            throw new ApiError(400, "You have already answered this poll.");
        }
        poll.votes.put(user.id, answerId);
        emit(poll.station, EVENT_POLL_ANSWERED, myAnswers(poll, null));
        Contest contest = poll.contestId == null ? null : contests.get(poll.contestId);
        if (contest != null && contest.entrants.add(user.username)) {
            emit(contest.station, EVENT_CONTEST_UPDATED, contestDatum(contest));
        }
        return myAnswers(poll, user);
    }

    private JsonObject enter(Contest contest, User user) {
        if (!contest.active) {
            throw new ApiError(400, "This contest has ended.");
        }
        if (contest.pollId != null) {
            throw new ApiError(400, "Answer the contest's question to enter.");
        }
        if (!contest.entrants.add(user.username)) {
            throw new ApiError(400, "You have already entered this contest.");
        }
        JsonObject datum = contestDatum(contest);
        emit(contest.station, EVENT_CONTEST_UPDATED, datum);
        JsonArray data = new JsonArray();
        data.add(datum);
        return obj("data", data, "meta", obj("answers", new JsonArray()));
    }

    // ---- feeds, events, podcasts ----

    /** The station's posts on the network, newest first, in that network's answer form. */
    private JsonArray feed(JsonObject station, String network) {
        String id = station.get("id").getAsString();
        JsonObject attributes = station.getAsJsonObject("attributes");
        JsonElement account = attributes.get(network);
        if (!network.matches("facebook|twitter|instagram") || account == null || !account.isJsonObject()) {
            throw new ApiError(404, "This station has no " + network + " account.");
        }
        String username = str(account.getAsJsonObject(), "username");
        JsonArray data = new JsonArray();
        posts.stream().filter(post -> id.equals(str(post, "station")) && network.equals(str(post, "network")))
                .sorted(Comparator.comparingLong((JsonObject post) -> post.get("time").getAsLong()).reversed())
                .forEach(post -> {
                    long time = post.get("time").getAsLong();
                    String text = str(post, "text");
                    String image = str(post, "image");
                    String video = str(post, "video");
                    String link = post.has("link") ? str(post, "link") : url() + "/web/" + network + "-" + username;
                    int likes = post.has("likes") ? post.get("likes").getAsInt() : 0;
                    JsonArray media = new JsonArray();
                    if (network.equals("facebook")) {
                        if (video != null) {
                            media.add(obj("url", video, "type", video.contains("youtu") ? "video_share_youtube" : "video_inline",
                                    "media", obj("image", obj("src", image))));
                        } else if (image != null) {
                            media.add(obj("url", link, "type", "photo", "media", obj("image", obj("src", image))));
                        }
                        data.add(obj("type", network, "attributes", obj("created_time", date("yyyy-MM-dd'T'HH:mm:ssZ", time),
                                "meta", obj("likes", obj("data", new JsonArray(), "summary", obj("total_count", likes)),
                                        "comments", obj("data", new JsonArray()), "shares", post.has("shares") ? obj("count", post.get("shares")) : null,
                                        "link", link, "message", text,
                                        "attachments", media.isEmpty() ? null : obj("data", media)))));
                    } else if (network.equals("twitter")) {
                        if (image != null) {
                            media.add(obj("type", "photo", "media_url", image));
                        }
                        data.add(obj("type", network, "attributes", obj("date", date("EEE MMM dd HH:mm:ss Z yyyy", time),
                                "meta", obj("text", text, "entities", obj("media", media)))));
                    } else {
                        data.add(obj("type", network, "attributes", obj("username", username, "created_time",
                                String.valueOf(time / 1000), "meta", obj("media", obj("user",
                                        obj("profile_picture", str(attributes, "station_logo")), "likes", obj("count", likes),
                                        "link", link, "caption", obj("post_text", text),
                                        "videos", video == null ? null : obj("standard_resolution", obj("url", video)),
                                        "images", image == null ? null : obj("standard_resolution", obj("url", image)))))));
                    }
                });
        return data;
    }

    private JsonArray eventList(String group, String stationKey) {
        String only = stationKey == null || stationKey.isEmpty() ? null : stationId(stationKey);
        ZonedDateTime now = Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            JsonObject station = station(str(event, "station"));
            String owner = station.get("id").getAsString();
            if ((only != null && !only.equals(owner)) || !inGroup(station, group)) {
                continue;
            }
            ZonedDateTime start = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(event.get("weekday").getAsInt())))
                    .withHour(event.get("hour").getAsInt()).withMinute(event.get("minute").getAsInt()).withSecond(0).withNano(0);
            if (start.plusMinutes(event.get("minutes").getAsInt()).isBefore(now)) {
                start = start.plusWeeks(1);
            }
            long startMs = start.toInstant().toEpochMilli();
            found.add(obj("id", str(event, "id"), "type", "event", "attributes", obj("title", str(event, "title"),
                    "description", str(event, "description"), "owner", owner, "start", date("yyyy-MM-dd'T'HH:mm:ssZ", startMs),
                    "end", date("yyyy-MM-dd'T'HH:mm:ssZ", startMs + event.get("minutes").getAsLong() * 60_000L), "repeat", "weekly")));
        }
        found.sort(Comparator.comparing(e -> str(e.getAsJsonObject("attributes"), "start")));
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return data;
    }

    private JsonArray podcastsOf(String station) {
        JsonArray data = new JsonArray();
        podcasts.stream().filter(c -> station.equals(str(c, "station"))).forEach(channel -> {
            JsonObject copy = channel.deepCopy();
            copy.remove("station");
            data.add(copy);
        });
        return data;
    }

    /**
     * A YouTube video's streams as the extractor reads them (form-encoded; the stream list is
     * comma-separated, each itag 22 / 18 entry form-encoded), served from the stream stub; a
     * "lowres-…" video has no itag 22.
     */
    private Reply videoInfo(String videoId) {
        if (videoId == null || !videoId.matches("[\\w-]{11}")) {
            throw new ApiError(404, "No such video.");
        }
        String streams = (videoId.startsWith("lowres") ? "" : form("itag", "22", "url", streamBase + "/podcast/episode.wav?video=" + videoId + "&q=720") + ",")
                + form("itag", "18", "url", streamBase + "/podcast/episode.wav?video=" + videoId + "&q=360");
        return new Reply(200, "application/x-www-form-urlencoded", form("status", "ok", "title", "Video " + videoId,
                "url_encoded_fmt_stream_map", streams));
    }

    private static String form(String... pairs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    // ---- helpers ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void emit(String station, String event, JsonObject payload) {
        outbox.add(new String[]{str(station(station).getAsJsonObject("attributes"), "station_chat_id"), event, payload.toString()});
    }

    /** Runs a change of the state under its lock, then tells the listeners of the change's events. */
    private int change(IntSupplier change) {
        int result;
        synchronized (this) {
            result = change.getAsInt();
        }
        flush();
        return result;
    }

    /** Tells the listeners of the queued events, outside the state lock. */
    private void flush() {
        List<String[]> queued;
        synchronized (this) {
            queued = new ArrayList<>(outbox);
            outbox.clear();
        }
        for (String[] e : queued) {
            listeners.forEach(listener -> listener.onEvent(e[0], e[1], e[2]));
        }
    }

    private static Reply ok(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    private static Reply error(int status, String detail) {
        String title = switch (status) {
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 404 -> "Not Found";
            case 429 -> "Too Many Requests";
            default -> status >= 500 ? "Server Error" : "Error";
        };
        JsonArray errors = new JsonArray();
        errors.add(obj("status", String.valueOf(status), "title", title, "detail", detail));
        return ok(status, obj("errors", errors));
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<JsonObject> objects(JsonObject data, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (data.has(key)) {
            data.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static String[] strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list.toArray(new String[0]);
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body must be a JSON object.");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "Not a number: " + text);
        }
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static String date(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
