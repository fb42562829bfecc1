// Stand-in for the exam server: an HTTP server on 127.0.0.1 for Sync/Attendance,
// Sync/Malpractices, WAEC/GetStudentExamDetails and the device tracker. It keeps what it
// receives, for a run to read back, and looks candidates up in the data the run gives it.
package com.dalsato.vericheck.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExamServer {

    public static final List<JsonObject> attendanceBatches = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> malpracticeUploads = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> trackers = new CopyOnWriteArrayList<>();
    /** Walk-in candidates by exam number, as WAEC/GetStudentExamDetails gives them. */
    public static final Map<String, JsonObject> candidates = new ConcurrentHashMap<>();
    /** While set, the uploads are kept but refused with 503. */
    public static volatile boolean refuseUploads;

    private static HttpServer server;

    private ExamServer() {
    }

    /** Starts the server once and returns its root, e.g. "http://127.0.0.1:41234/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/Sync/Attendance", exchange -> upload(exchange, attendanceBatches));
            server.createContext("/api/Sync/Malpractices", exchange -> upload(exchange, malpracticeUploads));
            server.createContext("/api/WAEC/GetStudentExamDetails", ExamServer::studentExamDetails);
            server.createContext("/api/DeviceTracker", ExamServer::deviceTracker);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets what was received and the candidates, and accepts uploads again. */
    public static void clear() {
        attendanceBatches.clear();
        malpracticeUploads.clear();
        trackers.clear();
        candidates.clear();
        refuseUploads = false;
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static void upload(HttpExchange exchange, List<JsonObject> received) throws IOException {
        received.add(body(exchange));
        answer(exchange, refuseUploads ? 503 : 200, new JsonObject());
    }

    private static void studentExamDetails(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String examNumber = request.has("examinationNumber") ? request.get("examinationNumber").getAsString() : "";
        JsonObject candidate = candidates.get(examNumber);
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", candidate != null ? "00" : "01");
        answer.addProperty("descriptionCode", candidate != null ? "Successful" : "Candidate not found");
        answer.add("resultItem", candidate);
        answer(exchange, 200, answer);
    }

    /** Keeps the tracker; Message is its number among those received, so above 0. */
    private static void deviceTracker(HttpExchange exchange) throws IOException {
        trackers.add(body(exchange));
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", trackers.size());
        answer(exchange, 200, answer);
    }

    private static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
