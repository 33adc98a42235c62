/*
 * STAND-IN for the outside services the app talks to: the study server (API + adminImage files),
 * YouTube's player endpoint and embed page, Vimeo's player config and the media files they point at.
 * One JDK HttpServer on 127.0.0.1 (port: property stub.port, default a free one). All answers are
 * worked out from stubs/server/seed.json (property stub.seed) plus the state the calls build up.
 * start() returns the base URL "http://127.0.0.1:PORT"; study.host, youtube.host and vimeo.host
 * all point at it. reset() reloads the seed and forgets all state.
 *
 * Study API: POST {base}/study_api_u19/ form fields, "tag" picks the action (UserFunction);
 *   reply {"success":true,...} or {"success":false,"message":"..."}. Keys as in PROJECT.md; all
 *   values are strings except pdf "downloadMode" (int 1 = public, 2 = private) and JSON null
 *   "assignedId" of a course the user has not bought (bought: purchase id, "expiryDate"
 *   "yyyy-MM-dd HH:mm:ss"). "access" "0" free / "1" paid, "isPurchased" "1"/"0" (an expired
 *   purchase counts as not bought), "videoSourceType" "100" Vimeo / "200" YouTube.
 *   OTPs: 6 digits, logged, readable at GET {base}/stub/otp?mobile=M (text; 404 if none); an OTP
 *   is used once, replaced by a newer one and stale after stub.otpTtlSeconds (300).
 * Files: GET {base}/adminImage/{course,video,banner,event,question}/NAME -> PNG,
 *   GET {base}/adminImage/pdfFile/NAME -> PDF with the seed's page count; names not in the seed 404.
 * YouTube: POST {base}/youtubei/v1/player, JSON body {"videoId":"ID"} -> player response:
 *   playabilityStatus{status "OK"|"LIVE_STREAM_OFFLINE"|"UNPLAYABLE"|"ERROR", reason (not with OK)},
 *   streamingData (only with OK){expiresInSeconds, formats[{itag,url,mimeType,quality,qualityLabel,
 *   width,height,bitrate,fps}] (muxed video+audio, url {base}/media/ID-H.mp4), adaptiveFormats[same
 *   keys, video only: url {base}/media/ID-Hv.mp4; plus one audio {itag 140,url {base}/media/ID-audio.m4a,
 *   mimeType audio/mp4..,bitrate,audioQuality}]}, videoDetails{videoId,title,author,lengthSeconds,
 *   isLive,isLiveContent,isPrivate,shortDescription,thumbnail{thumbnails[{url,width,height}]}},
 *   microformat{playerMicroformatRenderer{title{simpleText},lengthSeconds,liveBroadcastDetails (live
 *   ids only){isLiveNow,startTimestamp "yyyy-MM-dd'T'HH:mm:ss+00:00" UTC}}}. A scheduled live event
 *   has LIVE_STREAM_OFFLINE, a reason, no streamingData and a future startTimestamp.
 *   GET {base}/embed/ID -> HTML page (title "TITLE - YouTube", a <video> of the 360p or first stream).
 * Vimeo: GET {base}/video/ID/config -> {"video":{"id":ID(number),"title","duration"},"request":
 *   {"files":{"progressive":[{"url":{base}/media/ID-H.mp4,"quality":"Hp","width","height","mime","fps"}]}}};
 *   an unknown id -> 404 {"message":"..."}.
 * Media: GET {base}/media/NAME (NAME starting with a seeded video id) -> placeholder bytes (not a
 *   decodable video).
 */
package co.lorrefen.study.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.*;

public final class StudyStubServer {
    private static HttpServer server;
    private static String base;
    private static JsonObject db;
    private static long now0;
    private static int serial;
    private static final Map<String, String[]> otps = new HashMap<>();          // mobile -> {otp, millis}
    private static final Set<String> validated = new HashSet<>();               // mobiles allowed to reset
    private static final Map<String, String> devices = new HashMap<>();         // userId -> androidId
    private static final Map<String, Map<String, String>> answers = new HashMap<>(); // user|test -> quesId -> ans
    private static final Set<String> finished = new HashSet<>();                // user|test
    private static final List<JsonObject> ledgers = new ArrayList<>(), watching = new ArrayList<>();
    private static final Map<String, byte[]> fileCache = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized String start() throws IOException {
        if (server != null) return base;
        reset();
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.createContext("/", StudyStubServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        log("listening at " + base);
        return base;
    }

    public static synchronized void stop() { if (server != null) server.stop(0); server = null; }

    /** Reloads the seed and forgets every user action since. */
    public static synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        now0 = System.currentTimeMillis();
        for (JsonObject p : all("purchases")) p.addProperty("expiry", now0 + p.get("days").getAsLong() * 86400000L);
        otps.clear(); validated.clear(); devices.clear(); answers.clear(); finished.clear(); ledgers.clear(); watching.clear();
    }

    /** The OTP last made for this mobile, or null. */
    public static synchronized String otp(String mobile) { String[] o = otps.get(mobile); return o == null ? null : o[0]; }
    /** The device id kept for this user (from login/register/first device check), or null. */
    public static synchronized String device(String userId) { return devices.get(userId); }
    /** Enter/exit reports of live events: {userId,name,eventId,action,time}. */
    public static synchronized List<JsonObject> watching() { return new ArrayList<>(watching); }
    /** Stored comments of an event: {eventId,userId,name,message}. */
    public static synchronized List<JsonObject> comments(String eventId) { return all("comments").stream().filter(c -> eventId.equals(s(c, "eventId"))).collect(Collectors.toList()); }
    /** Checkout ledgers: {paymentLedgerId,userId,courseId,amount,status,...}. */
    public static synchronized List<JsonObject> ledgers() { return new ArrayList<>(ledgers); }
    /** Saved answers (quesId -> answer) of a user's test, or null. */
    public static synchronized Map<String, String> answers(String userId, String testId) { return answers.get(userId + "|" + testId); }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            String[] p = path.split("/");
            if (path.startsWith("/study_api_u19")) {
                Map<String, String> f = form(new String(in, StandardCharsets.UTF_8));
                JsonObject r;
                synchronized (StudyStubServer.class) { r = api(f); }
                if (!r.get("success").getAsBoolean()) log(f.get("tag") + " refused: " + s(r, "message"));
                send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stub/otp")) {
                String o = otp(form(ex.getRequestURI().getRawQuery()).get("mobile"));
                send(ex, o == null ? 404 : 200, "text/plain", (o == null ? "no OTP" : o).getBytes());
            } else if (p.length == 4 && p[1].equals("adminImage")) {
                byte[] b = file(p[2], URLDecoder.decode(p[3], "UTF-8"));
                send(ex, b == null ? 404 : 200, p[2].equals("pdfFile") ? "application/pdf" : "image/png", b == null ? "not found".getBytes() : b);
            } else if (path.equals("/youtubei/v1/player")) {
                // Only videoId is read from the body. YouTube's player endpoint also expects a
                // context object that names the calling client.
                String id = s(JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject(), "videoId");
                send(ex, 200, "application/json", youtube(id).toString().getBytes(StandardCharsets.UTF_8));
            } else if (p.length == 3 && p[1].equals("embed")) {
                String html = embed(p[2]);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<html><body>Video unavailable</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (p.length == 4 && p[1].equals("video") && p[3].equals("config")) {
                JsonObject v = vimeo(p[2]);
                send(ex, v.has("message") ? 404 : 200, "application/json", v.toString().getBytes(StandardCharsets.UTF_8));
            } else if (p.length == 3 && p[1].equals("media") && mediaKnown(p[2])) {
                byte[] b = new byte[32 * 1024];
                byte[] tag = ("STUB MEDIA " + p[2] + "\n").getBytes();
                for (int i = 0; i < b.length; i++) b[i] = tag[i % tag.length];
                send(ex, 200, p[2].endsWith(".m4a") ? "audio/mp4" : "video/mp4", b);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void log(String s) { System.out.println("[stub-server] " + s); }

    // ---------------------------------------------------------------- study API

    private static JsonObject api(Map<String, String> f) {
        String tag = f.getOrDefault("tag", ""), uid = f.getOrDefault("userId", "");
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        switch (tag) {
            case "login": {
                JsonObject u = userByMobile(f.get("mobile"));
                if (u == null) return err("This mobile number is not registered");
                if (!s(u, "password").equals(f.get("password"))) return err("Incorrect mobile number or password");
                devices.put(s(u, "userId"), f.get("androidId"));
                r.add("user", userJson(u));
                return r;
            }
            case "resisterOTP":
                if (userByMobile(f.get("mobile")) != null) return err("This mobile number is already registered");
                return makeOtp(f.get("mobile"), r);
            case "resister": {
                String mobile = f.getOrDefault("mobile", "");
                if (!mobile.matches("\\d{10}") || f.getOrDefault("name", "").isEmpty() || f.getOrDefault("password", "").isEmpty())
                    return err("Name, 10 digit mobile number and password are required");
                if (userByMobile(mobile) != null) return err("This mobile number is already registered");
                String bad = checkOtp(mobile, f.get("otp"));
                if (bad != null) return err(bad);
                JsonObject u = new JsonObject();
                u.addProperty("userId", String.valueOf(all("users").stream().mapToInt(x -> Integer.parseInt(s(x, "userId"))).max().orElse(0) + 1));
                for (String k : new String[]{"name", "email", "mobile", "password", "state"}) u.addProperty(k, f.getOrDefault(k, ""));
                db.getAsJsonArray("users").add(u);
                devices.put(s(u, "userId"), f.get("androidId"));
                r.add("user", userJson(u));
                return r;
            }
            case "forgotOTP":
                if (userByMobile(f.get("mobile")) == null) return err("This mobile number is not registered");
                return makeOtp(f.get("mobile"), r);
            case "validateForgotOTP": {
                String bad = checkOtp(f.get("mobile"), f.get("otp"));
                if (bad != null) return err(bad);
                validated.add(f.get("mobile"));
                return r;
            }
            case "resetPassword": {
                JsonObject u = userByMobile(f.get("mobile"));
                if (u == null || !validated.contains(f.get("mobile"))) return err("Please verify the OTP first");
                if (f.getOrDefault("password", "").isEmpty()) return err("Password is required");
                validated.remove(f.get("mobile"));
                u.addProperty("password", f.get("password"));
                r.add("user", userJson(u));
                return r;
            }
            case "allCourses": case "topCourses": case "myCourses": {
                JsonArray a = new JsonArray();
                for (JsonObject c : all("courses")) {
                    if (c.has("test") || tag.equals("topCourses") && !c.get("top").getAsBoolean()) continue;
                    JsonObject p = purchase(uid, s(c, "id")), row = c.deepCopy();
                    if (tag.equals("myCourses") && p == null) continue;
                    if (p == null) row.add("assignedId", JsonNull.INSTANCE);
                    else { row.addProperty("assignedId", s(p, "id")); row.addProperty("expiryDate", dbDate(p.get("expiry").getAsLong())); }
                    a.add(row);
                }
                r.add("courses", a);
                return r;
            }
            case "courseInfo": case "getPlans": {
                JsonObject c = find("courses", "id", f.get("courseId"));
                if (c == null) return err("Course not found");
                if (tag.equals("courseInfo")) r.add("courses", arr(Stream.of(c)));
                r.add("plans", arr(all("plans").stream().filter(p -> s(p, "courseId").equals(s(c, "id")))));
                return r;
            }
            case "banner":
                r.add("banner", arr(all("banners").stream().map(b -> withPurchased(b, uid, s(b, "courseId")))));
                return r;
            case "getTags":
                r.add("tags", arr(all("tags").stream().filter(t -> s(t, "courseId").equals(f.get("courseId")))));
                return r;
            case "mySubject":
                r.add("subjects", arr(all("subjects").stream().filter(x -> s(x, "courseId").equals(f.get("courseId"))
                        && ("0".equals(f.get("tagId")) || s(x, "tagId").equals(f.get("tagId"))))));
                return r;
            case "myCourseVideo": case "allCourseVideo": case "freeCourseVideo":
            case "myCoursePdf": case "allCoursePdf": case "freeCoursePdf": {
                boolean video = tag.contains("Video"), free = tag.startsWith("free");
                r.add(video ? "video" : "pdf", arr(all(video ? "videos" : "pdfs").stream()
                        .filter(v -> free ? s(v, "access").equals("0") : s(v, "subjectId").equals(f.get("subjectId")))
                        .map(v -> withPurchased(v, uid, courseOfSubject(s(v, "subjectId"))))));
                return r;
            }
            case "books":
                r.add("books", db.get("books").deepCopy());
                return r;
            case "liveClass":
                r.add("liveClass", arr(all("events").stream().map(e -> withPurchased(e, uid, s(e, "courseId")))));
                return r;
            case "myComments":
                r.add("comments", arr(comments(f.get("videoId")).stream().map(c -> { JsonObject o = new JsonObject(); o.addProperty("name", s(c, "name")); o.addProperty("message", s(c, "message")); return o; })));
                return r;
            case "sendComment": {
                if (find("events", "id", f.get("videoId")) == null) return err("Live class not found");
                if (f.getOrDefault("message", "").trim().isEmpty()) return err("Please enter a comment");
                JsonObject c = new JsonObject();
                c.addProperty("eventId", f.get("videoId")); c.addProperty("userId", uid);
                c.addProperty("name", f.getOrDefault("name", "")); c.addProperty("message", f.get("message").trim());
                db.getAsJsonArray("comments").add(c);
                return r;
            }
            case "eventWatching": {
                JsonObject w = new JsonObject();
                for (String k : new String[]{"userId", "name", "action"}) w.addProperty(k, f.getOrDefault(k, ""));
                w.addProperty("eventId", f.get("videoId")); w.addProperty("time", System.currentTimeMillis());
                watching.add(w);
                return r;
            }
            case "deviceVerification": {
                if (find("users", "userId", uid) == null) return err("User not found, please login again");
                String known = devices.putIfAbsent(uid, f.get("androidId"));
                if (known != null && !known.equals(f.get("androidId")))
                    return err("Your account is logged in on another device. Please login again.");
                return r;
            }
            case "removeExpiredFiles": {
                JsonArray av = new JsonArray(), ap = new JsonArray();
                for (String id : ids(f.get("videoIds")))
                    if (all("videos").stream().anyMatch(v -> s(v, "videoLink").equals(id) && usable(v, uid))) av.add(obj("videoLink", id));
                for (String id : ids(f.get("pdfIds")))
                    if (all("pdfs").stream().anyMatch(v -> s(v, "pdfFile").equals(id) && usable(v, uid))) ap.add(obj("pdfFile", id));
                r.add("activeVideos", av);
                r.add("activePDFs", ap);
                return r;
            }
            case "testCourseList": {
                String type = f.getOrDefault("fetchType", "");
                if (!type.equals("myTest") && !type.equals("allTest")) return err("Unknown fetchType");
                JsonArray a = new JsonArray();
                for (JsonObject c : all("courses")) {
                    if (!c.has("test") || type.equals("myTest") && purchase(uid, s(c, "id")) == null) continue;
                    JsonObject o = obj("courseId", s(c, "id"));
                    for (String k : new String[]{"courseName", "courseImg", "access"}) o.add(k, c.get(k));
                    o.addProperty("isPurchased", purchase(uid, s(c, "id")) == null ? "0" : "1");
                    a.add(o);
                }
                r.add("courses", a);
                return r;
            }
            case "testList":
                r.add("test", arr(all("tests").stream().filter(t -> s(t, "courseId").equals(f.get("courseId"))).map(t -> testRow(t, uid))));
                return r;
            case "freeTest": {
                List<JsonObject> free = all("tests").stream().filter(t -> s(find("courses", "id", s(t, "courseId")), "access").equals("0")).collect(Collectors.toList());
                int page = Integer.parseInt(f.getOrDefault("pageNumber", "0")), size = Integer.parseInt(f.getOrDefault("pageItemSize", "10"));
                if (page < 0 || size <= 0 || page * size >= free.size()) return err("No more tests found");
                r.add("test", arr(free.subList(page * size, Math.min(free.size(), page * size + size)).stream().map(t -> testRow(t, uid))));
                return r;
            }
            case "onlineTest": {
                JsonObject t = find("tests", "testId", f.get("testId"));
                if (t == null) return err("Test not found");
                Map<String, String> saved = answers.getOrDefault(uid + "|" + s(t, "testId"), Collections.emptyMap());
                JsonArray a = new JsonArray();
                for (JsonObject q : questions(t)) {
                    JsonObject o = obj("questionId", s(q, "id"));
                    o.addProperty("testId", s(t, "testId"));
                    o.addProperty("question", s(q, "q"));
                    for (int i = 0; i < 5; i++) {
                        o.addProperty("option" + (char) ('A' + i), q.getAsJsonArray("o").get(i).getAsString());
                        o.addProperty("option" + (char) ('A' + i) + "Img", "");
                    }
                    o.addProperty("questionImg", s(q, "img"));
                    o.addProperty("answer", s(q, "ans"));
                    o.addProperty("solution", s(q, "sol"));
                    o.addProperty("solutionImg", "");
                    o.addProperty("userAnswer", saved.getOrDefault(s(q, "id"), ""));
                    a.add(o);
                }
                r.add("onlineTest", a);
                return r;
            }
            case "saveTest": {
                if (find("tests", "testId", f.get("testId")) == null) return err("Test not found");
                Map<String, String> saved = new HashMap<>();
                for (int i = 0; f.containsKey("test[" + i + "][quesId]"); i++)
                    saved.put(f.get("test[" + i + "][quesId]"), f.getOrDefault("test[" + i + "][userAns]", ""));
                answers.put(uid + "|" + f.get("testId"), saved);
                return r;
            }
            case "deleteSavedTest":
                answers.remove(uid + "|" + f.get("testId"));
                finished.remove(uid + "|" + f.get("testId"));
                return r;
            case "saveTestRank": {
                JsonObject t = find("tests", "testId", f.get("testId")), u = find("users", "userId", uid);
                if (t == null || u == null) return err("Test or user not found");
                int score = Integer.parseInt(f.getOrDefault("score", "0"));
                JsonObject mine = scores(s(t, "testId")).stream().filter(x -> s(x, "userId").equals(uid)).findFirst().orElse(null);
                if (mine == null) { mine = obj("testId", s(t, "testId")); mine.addProperty("userId", uid); db.getAsJsonArray("scores").add(mine); }
                mine.addProperty("name", s(u, "name"));
                mine.addProperty("score", score);
                finished.add(uid + "|" + s(t, "testId"));
                List<JsonObject> sc = scores(s(t, "testId"));
                r.addProperty("rank", String.valueOf(1 + sc.stream().filter(x -> x.get("score").getAsInt() > score).count()));
                r.addProperty("totalParticipants", String.valueOf(sc.size()));
                return r;
            }
            case "testTopRank": {
                JsonObject t = find("tests", "testId", f.get("testId"));
                if (t == null) return err("Test not found");
                int n = t.getAsJsonArray("questions").size();
                r.add("testTopRank", arr(scores(s(t, "testId")).stream().sorted(Comparator.comparingInt(x -> -x.get("score").getAsInt())).limit(10).map(x -> {
                    JsonObject o = obj("name", s(x, "name"));
                    o.addProperty("percentage", String.valueOf(Math.round(x.get("score").getAsInt() * 10000.0 / n) / 100.0));
                    return o;
                })));
                return r;
            }
            case "checkoutInitiated": {
                if (find("users", "userId", uid) == null || find("courses", "id", f.get("courseId")) == null) return err("Unknown user or course");
                JsonObject l = obj("paymentLedgerId", String.valueOf(++serial + 7000));
                for (String k : new String[]{"userId", "courseId", "courseName", "coursePrice", "amount", "status"}) l.addProperty(k, f.getOrDefault(k, ""));
                ledgers.add(l);
                r.addProperty("paymentLedgerId", s(l, "paymentLedgerId"));
                return r;
            }
            case "checkoutUpdate": case "checkoutCompleted": {
                JsonObject l = ledgers.stream().filter(x -> s(x, "paymentLedgerId").equals(f.get("paymentLedgerId"))).findFirst().orElse(null);
                if (l == null) return err("Unknown payment ledger");
                l.addProperty("status", f.getOrDefault("status", ""));
                if (tag.equals("checkoutUpdate")) return r;
                JsonObject plan = find("plans", "coursePackageId", f.get("coursePackageId"));
                if (plan == null || !s(plan, "courseId").equals(s(l, "courseId"))) return err("Unknown package for this course");
                l.addProperty("orderId", f.getOrDefault("orderId", "")); l.addProperty("payId", f.getOrDefault("payId", ""));
                JsonObject p = purchase(s(l, "userId"), s(l, "courseId"));
                long from = p == null ? System.currentTimeMillis() : p.get("expiry").getAsLong();
                if (p == null) { p = obj("id", String.valueOf(++serial + 9100)); p.addProperty("userId", s(l, "userId")); p.addProperty("courseId", s(l, "courseId")); db.getAsJsonArray("purchases").add(p); }
                p.addProperty("expiry", from + Long.parseLong(s(plan, "packageDay")) * 86400000L);
                return r;
            }
            default:
                return err("Unknown tag " + tag);
        }
    }

    private static JsonObject err(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject makeOtp(String mobile, JsonObject r) {
        String o = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, new String[]{o, String.valueOf(System.currentTimeMillis())});
        log("OTP for " + mobile + ": " + o);
        r.addProperty("message", "OTP sent to " + mobile);
        return r;
    }

    /** null when right; else the reason. A right OTP is used up. */
    private static String checkOtp(String mobile, String otp) {
        String[] o = otps.get(mobile);
        if (o == null || !o[0].equals(otp)) return "Invalid OTP";
        if (System.currentTimeMillis() - Long.parseLong(o[1]) > Integer.getInteger("stub.otpTtlSeconds", 300) * 1000L) return "OTP expired, please resend";
        otps.remove(mobile);
        return null;
    }

    private static JsonObject userByMobile(String m) { return find("users", "mobile", m); }

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "name", "email", "mobile"}) o.add(k, u.get(k));
        return o;
    }

    /** The user's purchase of the course that has not expired, or null. */
    private static JsonObject purchase(String uid, String courseId) {
        return all("purchases").stream().filter(p -> s(p, "userId").equals(uid) && s(p, "courseId").equals(courseId)
                && p.get("expiry").getAsLong() > System.currentTimeMillis()).findFirst().orElse(null);
    }

    private static JsonObject withPurchased(JsonObject o, String uid, String courseId) {
        JsonObject c = o.deepCopy();
        c.addProperty("isPurchased", purchase(uid, courseId) == null ? "0" : "1");
        return c;
    }

    private static String courseOfSubject(String subjectId) {
        JsonObject x = find("subjects", "id", subjectId);
        return x == null ? "" : s(x, "courseId");
    }

    private static boolean usable(JsonObject item, String uid) {
        return s(item, "access").equals("0") || purchase(uid, courseOfSubject(s(item, "subjectId"))) != null;
    }

    /** "'a','b'" (as the dashboard sends) -> [a, b]. */
    private static List<String> ids(String s) {
        return s == null ? List.of() : Arrays.stream(s.split(",")).map(x -> x.trim().replace("'", "")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    private static List<JsonObject> questions(JsonObject t) {
        List<JsonObject> qs = new ArrayList<>();
        for (JsonElement id : t.getAsJsonArray("questions")) qs.add(find("questions", "id", id.getAsString()));
        return qs;
    }

    private static List<JsonObject> scores(String testId) {
        return all("scores").stream().filter(x -> s(x, "testId").equals(testId)).collect(Collectors.toList());
    }

    private static JsonObject testRow(JsonObject t, String uid) {
        JsonObject o = obj("testId", s(t, "testId"));
        List<JsonObject> qs = questions(t);
        LinkedHashMap<String, Integer> cats = new LinkedHashMap<>();
        for (JsonObject q : qs) cats.merge(s(q, "cat"), 1, Integer::sum);
        JsonObject c = find("courses", "id", s(t, "courseId"));
        o.addProperty("testName", s(t, "testName"));
        o.addProperty("testTime", s(t, "testTime"));
        o.addProperty("totalQuestion", String.valueOf(qs.size()));
        o.addProperty("participants", String.valueOf(scores(s(t, "testId")).size()));
        o.addProperty("questionsNo", cats.values().stream().map(String::valueOf).collect(Collectors.joining(", ")));
        o.addProperty("category", String.join(", ", cats.keySet()));
        o.addProperty("access", s(c, "access"));
        o.addProperty("isTestAttempt", answers.containsKey(uid + "|" + s(t, "testId")) ? "1" : "0");
        o.addProperty("isTestFinished", finished.contains(uid + "|" + s(t, "testId")) ? "1" : "0");
        o.addProperty("supportAdvance", s(t, "supportAdvance"));
        o.addProperty("isPurchased", purchase(uid, s(c, "id")) == null ? "0" : "1");
        return o;
    }

    // ---------------------------------------------------------------- files, YouTube, Vimeo

    private static byte[] file(String folder, String name) throws IOException {
        String[] where = Map.of("course", "courses courseImg", "video", "videos videoImg", "banner", "banners bannerPic",
                "event", "events eventImg", "question", "questions img", "pdfFile", "pdfs pdfFile").getOrDefault(folder, "").split(" ");
        JsonObject item;
        synchronized (StudyStubServer.class) {
            if (where.length < 2 || name.isEmpty() || (item = find(where[0], where[1], name)) == null) return null;
            if (fileCache.containsKey(folder + name)) return fileCache.get(folder + name);
        }
        byte[] b = folder.equals("pdfFile") ? pdf(s(item, "pdfTitle"), item.get("pages").getAsInt()) : png(name);
        synchronized (StudyStubServer.class) { fileCache.put(folder + name, b); }
        return b;
    }

    private static byte[] png(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /** A plain PDF: one line of Helvetica text per page. */
    private static byte[] pdf(String title, int pages) {
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            String text = "BT /F1 18 Tf 60 700 Td (" + (title + " - page " + i + " of " + pages).replaceAll("[()\\\\]", "\\\\$0") + ") Tj ET";
            kids.append(objs.size() + 1).append(" 0 R ");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size() + 2) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int at = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static synchronized boolean mediaKnown(String name) {
        return Stream.concat(all("youtube").stream(), all("vimeo").stream()).anyMatch(v -> name.startsWith(s(v, "id") + "-"));
    }

    private static final int[] HEIGHTS = {144, 240, 360, 480, 720, 1080}, MUXED = {17, 36, 18, 59, 22, 37}, VIDEO_ONLY = {160, 133, 134, 135, 136, 137};

    private static JsonObject stream(int itag, String url, String mime, int h) {
        JsonObject o = obj("url", url);
        o.addProperty("itag", itag);
        o.addProperty("mimeType", mime);
        // A 144 height comes out as small here, where YouTube labels 144p streams tiny.
        o.addProperty("quality", h >= 720 ? "hd" + h : h >= 480 ? "large" : h >= 360 ? "medium" : "small");
        o.addProperty("qualityLabel", h + "p");
        o.addProperty("width", h * 16 / 9);
        o.addProperty("height", h);
        // The sizes and bitrate follow only the height, where YouTube reports each stream's real
        // measures. For example, 720 gives width 1280 and bitrate 1440000, and 360 gives width 640
        // and bitrate 720000.
        o.addProperty("bitrate", h * 2000);
        o.addProperty("fps", 30);
        return o;
    }

    private static synchronized JsonObject youtube(String id) {
        JsonObject v = find("youtube", "id", id), r = new JsonObject(), ps = new JsonObject();
        r.add("playabilityStatus", ps);
        if (v == null) {
            ps.addProperty("status", "ERROR");
            ps.addProperty("reason", "Video unavailable");
            return r;
        }
        boolean live = v.has("live");
        // A scheduled start is counted from the last reset(). For example, startMinutes 30 means
        // 30 minutes after reset, so the time moves on every reset, where a YouTube event keeps
        // the time its owner set.
        long start = now0 + (v.has("startMinutes") ? v.get("startMinutes").getAsLong() : 0) * 60000L;
        boolean waiting = live && start > System.currentTimeMillis();
        String status = v.has("status") ? s(v, "status") : waiting ? "LIVE_STREAM_OFFLINE" : "OK";
        ps.addProperty("status", status);
        if (v.has("reason")) ps.addProperty("reason", s(v, "reason"));
        else if (waiting) ps.addProperty("reason", "This live event will begin in " + Math.max(1, (start - System.currentTimeMillis()) / 60000) + " minutes.");
        if (status.equals("OK")) {
            JsonArray formats = new JsonArray(), adaptive = new JsonArray();
            for (JsonElement he : v.getAsJsonArray("heights")) {
                int h = he.getAsInt(), i = Arrays.stream(HEIGHTS).boxed().collect(Collectors.toList()).indexOf(h);
                // Every stream gets a plain url on this server. YouTube often sends a
                // signatureCipher in place of url, which the client must decode first.
                formats.add(stream(MUXED[i], base + "/media/" + id + "-" + h + ".mp4", "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", h));
                adaptive.add(stream(VIDEO_ONLY[i], base + "/media/" + id + "-" + h + "v.mp4", "video/mp4; codecs=\"avc1.4d401f\"", h));
            }
            JsonObject audio = obj("url", base + "/media/" + id + "-audio.m4a");
            audio.addProperty("itag", 140);
            audio.addProperty("mimeType", "audio/mp4; codecs=\"mp4a.40.2\"");
            audio.addProperty("bitrate", 130000);
            audio.addProperty("audioQuality", "AUDIO_QUALITY_MEDIUM");
            adaptive.add(audio);
            JsonObject sd = obj("expiresInSeconds", "21540");
            sd.add("formats", formats);
            sd.add("adaptiveFormats", adaptive);
            r.add("streamingData", sd);
        }
        JsonObject d = obj("videoId", id);
        d.addProperty("title", s(v, "title"));
        d.addProperty("author", s(v, "author"));
        d.addProperty("lengthSeconds", v.has("lengthSeconds") ? s(v, "lengthSeconds") : "0");
        d.addProperty("isLive", live && !waiting);
        d.addProperty("isLiveContent", live);
        d.addProperty("isPrivate", false);
        // The description is built from the title and author, where YouTube returns the uploader's
        // own description text.
        d.addProperty("shortDescription", s(v, "title") + " by " + s(v, "author"));
        // There is one 64x36 thumbnail served from this server. YouTube lists several sizes on its
        // own image host.
        JsonObject thumb = obj("url", base + "/adminImage/video/" + id + ".png");
        thumb.addProperty("width", 64);
        thumb.addProperty("height", 36);
        JsonObject thumbs = new JsonObject();
        thumbs.add("thumbnails", arr(Stream.of(thumb)));
        d.add("thumbnail", thumbs);
        r.add("videoDetails", d);
        JsonObject mf = new JsonObject(), pmr = new JsonObject();
        pmr.add("title", obj("simpleText", s(v, "title")));
        pmr.addProperty("lengthSeconds", s(d, "lengthSeconds"));
        if (live) {
            JsonObject lb = new JsonObject();
            lb.addProperty("isLiveNow", !waiting);
            lb.addProperty("startTimestamp", utc(start));
            pmr.add("liveBroadcastDetails", lb);
        }
        mf.add("playerMicroformatRenderer", pmr);
        r.add("microformat", mf);
        return r;
    }

    private static synchronized String embed(String id) {
        JsonObject v = find("youtube", "id", id);
        if (v == null) return null;
        JsonObject pr = youtube(id);
        String body = pr.has("streamingData")
                ? "<video id=\"player\" controls src=\"" + s(pr.getAsJsonObject("streamingData").getAsJsonArray("formats").get(0).getAsJsonObject(), "url") + "\"></video>"
                : "<p id=\"reason\">" + s(pr.getAsJsonObject("playabilityStatus"), "reason") + "</p>";
        // The embed page is a bare video tag or reason text with no script. YouTube's embed page
        // loads its JavaScript player.
        return "<!DOCTYPE html><html><head><title>" + s(v, "title") + " - YouTube</title></head><body>" + body + "</body></html>";
    }

    private static synchronized JsonObject vimeo(String id) {
        JsonObject v = find("vimeo", "id", id);
        if (v == null) return obj("message", "Sorry, we couldn't find that video.");
        JsonObject video = new JsonObject(), files = new JsonObject(), req = new JsonObject(), r = new JsonObject();
        video.add("id", v.get("id"));
        video.addProperty("title", s(v, "title"));
        // Duration is always 600 whatever the seed holds, where Vimeo's config gives the video's
        // own length in seconds.
        video.addProperty("duration", 600);
        JsonArray prog = new JsonArray();
        for (JsonElement he : v.getAsJsonArray("heights")) {
            int h = he.getAsInt();
            JsonObject o = obj("url", base + "/media/" + id + "-" + h + ".mp4");
            o.addProperty("quality", h + "p");
            o.addProperty("width", h * 16 / 9);
            o.addProperty("height", h);
            o.addProperty("mime", "video/mp4");
            o.addProperty("fps", 30);
            prog.add(o);
        }
        files.add("progressive", prog);
        req.add("files", files);
        r.add("video", video);
        r.add("request", req);
        return r;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static List<JsonObject> all(String key) {
        return StreamSupport.stream(db.getAsJsonArray(key).spliterator(), false).map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    private static JsonObject find(String key, String field, String value) {
        return value == null ? null : all(key).stream().filter(o -> o.has(field) && value.equals(s(o, field))).findFirst().orElse(null);
    }

    private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static JsonObject obj(String k, String v) { JsonObject o = new JsonObject(); o.addProperty(k, v); return o; }

    private static JsonArray arr(Stream<JsonObject> s) { JsonArray a = new JsonArray(); s.forEach(a::add); return a; }

    private static String dbDate(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    private static String utc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }
}
