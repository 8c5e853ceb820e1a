/*
 * Stand-in for the chat backend, which cannot be had here: a small HTTP server on loopback that
 * answers temporary_login, gpt_write, get_vip_list and the update config in the {code, message,
 * data} shape. It issues a token per device and answers 10001 to a token it never issued; its
 * "model" computes each answer from the question. clientFor is the setting that points the app's
 * fixed https hosts at a server on this machine.
 */
package com.standin.chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChatServer {
    private static final List<String> APP_HOSTS = Arrays.asList("chat.example", "api.example", "cdn.example");
    private static final Pattern SUM = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*([-+*/×÷])\\s*(-?\\d+(?:\\.\\d+)?)");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, String> tokenByDevice = new ConcurrentHashMap<>();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public ChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public HttpUrl url() {
        return new HttpUrl.Builder().scheme("http").host(server.getAddress().getHostString())
                .port(server.getAddress().getPort()).build();
    }

    public void stop() {
        server.stop(0);
    }

    /** A client that sends every request for the app's hosts to target instead. */
    public static OkHttpClient clientFor(HttpUrl target) {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (APP_HOSTS.contains(request.url().host())) {
                request = request.newBuilder().url(request.url().newBuilder().scheme(target.scheme())
                        .host(target.host()).port(target.port()).build()).build();
            }
            return chain.proceed(request);
        }).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject params = contentType.startsWith("application/json")
                ? GSON.fromJson(body, JsonObject.class) : form(body);
        switch (path) {
            case "/api/v3/temporary_login":
                String device = string(params, "device_no");
                if (device.isEmpty()) {
                    reply(exchange, 200, result(400, "缺少设备号", null));
                    break;
                }
                String token = tokenByDevice.computeIfAbsent(device, d -> UUID.randomUUID().toString());
                issued.add(token);
                Map<String, Object> user = new HashMap<>();
                user.put("token", token);
                user.put("vip_level", 0);
                reply(exchange, 200, result(200, "ok", user));
                break;
            case "/api/v1_11/gpt_write":
                String question = string(params, "question").trim();
                if (!issued.contains(string(params, "token"))) {
                    reply(exchange, 200, result(10001, "登录已失效，请重新登录", null));
                } else if (question.isEmpty()) {
                    reply(exchange, 200, result(400, "问题不能为空", null));
                } else {
                    reply(exchange, 200, result(200, "ok", Map.of("answer", answer(question))));
                }
                break;
            case "/api/v1_11/get_vip_list":
                reply(exchange, 200, result(200, "ok", Arrays.asList(
                        Map.of("id", 1, "name", "月度会员", "price", "30"),
                        Map.of("id", 2, "name", "季度会员", "price", "78"),
                        Map.of("id", 3, "name", "年度会员", "price", "198"))));
                break;
            case "/chatgpt/config/chatgpt_update.json":
                reply(exchange, 200, new String(Files.readAllBytes(Paths.get("stubs/chatgpt_update.json")), StandardCharsets.UTF_8));
                break;
            default:
                reply(exchange, 404, result(404, "not found", null));
        }
    }

    /** The language model's stand-in: works out a sum it finds, else describes the question. */
    static String answer(String question) {
        Matcher m = SUM.matcher(question);
        if (m.find()) {
            double a = Double.parseDouble(m.group(1));
            double b = Double.parseDouble(m.group(3));
            String op = m.group(2);
            double r = op.equals("+") ? a + b : op.equals("-") ? a - b
                    : op.equals("*") || op.equals("×") ? a * b : a / b;
            String value = r == Math.rint(r) && !Double.isInfinite(r) ? String.valueOf((long) r) : String.valueOf(r);
            return m.group(1) + op + m.group(3) + " = " + value;
        }
        return "你的问题是“" + question + "”，共" + question.codePointCount(0, question.length())
                + "个字；倒过来读是“" + new StringBuilder(question).reverse() + "”。";
    }

    private static JsonObject form(String body) {
        JsonObject params = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String string(JsonObject params, String key) {
        return params != null && params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
    }

    private static String result(int code, String message, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return GSON.toJson(result);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
