// Stand-in for the app's HTTP API (its server can't be had here): a small server on this machine
// holding its state in memory, loaded from stubs/server/seed.json. Started by the tests and
// the start, in-process.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApiServer {
    private final HttpServer server;
    private final JsonObject batches;
    private final JsonObject liveSessions;

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Listens at the host and port of baseUrl (the app's api_base_url), with the seed's state.
     */
    public static ApiServer start(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        return new ApiServer(new InetSocketAddress(uri.getHost(), uri.getPort()), seed);
    }

    private ApiServer(InetSocketAddress address, JsonObject seed) throws IOException {
        batches = seed.getAsJsonObject("batches");
        liveSessions = seed.getAsJsonObject("liveSessions");
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject batch(String batchCode) {
        return batches.getAsJsonObject(batchCode).deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject body;
        try {
            body = route(exchange);
        } catch (ApiError e) {
            status = e.status;
            body = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = message("Bad request");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject route(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(401, "Please sign in again");
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getQuery();
        byte[] requestBytes = exchange.getRequestBody().readAllBytes();
        JsonObject request = requestBytes.length == 0 ? null : JsonParser.parseString(new String(requestBytes, StandardCharsets.UTF_8)).getAsJsonObject();

        if (path[0].equals("batches") && path.length >= 2) {
            JsonObject batch = batches.getAsJsonObject(path[1]);
            if (batch == null) {
                throw new ApiError(404, "Batch not found");
            }
            String action = path.length == 3 ? path[2] : "";
            if (method.equals("GET") && action.equals("")) {
                return details(batch);
            }
            if (method.equals("GET") && action.equals("student")) {
                if (query != null && query.startsWith("studentId=") && !hasStudent(batch, query.substring("studentId=".length()))) {
                    throw new ApiError(404, "Student not found in this batch");
                }
                return details(batch);
            }
            if (method.equals("PUT") && action.equals("studyMaterial")) {
                batch.addProperty("batchStudyMaterialUrl", request.get("batchStudyMaterialUrl").getAsString());
                return message("Study material updated");
            }
        }
        if (path[0].equals("liveSessions") && path.length == 2) {
            if (method.equals("POST") && (path[1].equals("tutor") || path[1].equals("student"))) {
                JsonElement session = liveSessions.get(request.get("liveSessionId").getAsString());
                if (session == null) {
                    throw new ApiError(404, "Live session not found");
                }
                JsonObject response = new JsonObject();
                response.add("data", session);
                return response;
            }
            if (method.equals("DELETE")) {
                if (liveSessions.remove(path[1]) == null) {
                    throw new ApiError(404, "Live session not found");
                }
                for (String batchCode : batches.keySet()) {
                    JsonArray liveCards = batches.getAsJsonObject(batchCode).getAsJsonArray("liveCards");
                    liveCards.asList().removeIf(card -> card.getAsJsonObject().get("liveSessionId").getAsString().equals(path[1]));
                }
                return message("Live session deleted");
            }
        }
        throw new ApiError(404, "Not found");
    }

    private static boolean hasStudent(JsonObject batch, String studentId) {
        for (JsonElement student : batch.getAsJsonArray("students")) {
            if (student.getAsJsonObject().get("id").getAsString().equals(studentId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject details(JsonObject batch) {
        JsonObject response = new JsonObject();
        response.add("batchDetails", batch);
        return response;
    }

    private static JsonObject message(String text) {
        JsonObject response = new JsonObject();
        response.addProperty("message", text);
        return response;
    }
}
