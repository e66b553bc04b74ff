// Stand-in for the translation services Parley talks to (Google's keyless and Cloud v2 endpoints, DeepL,
// LibreTranslate): one loopback HTTP server with their paths and JSON. It detects the source language and
// translates word by word through a small word table, answers 429 past a number of requests a second,
// and checks keys. Options: --port P (0 picks one), --limit N requests a second, --keys k1,k2.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class TranslationService {
    private static final List<String> LANGUAGES = List.of("en", "es", "fr", "de");
    private static final String[][] WORDS = {
        {"hello", "hola", "bonjour", "hallo"}, {"friend", "amigo", "ami", "freund"},
        {"world", "mundo", "monde", "welt"}, {"good", "bueno", "bon", "gut"},
        {"thanks", "gracias", "merci", "danke"}, {"yes", "sí", "oui", "ja"},
        {"night", "noche", "nuit", "nacht"}, {"day", "día", "jour", "tag"},
        {"water", "agua", "eau", "wasser"}, {"cat", "gato", "chat", "katze"},
        {"dog", "perro", "chien", "hund"}, {"house", "casa", "maison", "haus"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private static final Gson GSON = new Gson();
    private final int limit;
    private final Set<String> keys;
    private long window;
    private int requestsInWindow;

    private TranslationService(int limit, Set<String> keys) {
        this.limit = limit;
        this.keys = keys;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        List<String> keys = List.of(options.getOrDefault("--keys", "").split(","));
        HttpServer server = start(Integer.parseInt(options.getOrDefault("--port", "0")),
            Integer.parseInt(options.getOrDefault("--limit", "100")), keys);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the service on loopback; an empty key in keys is ignored. */
    public static HttpServer start(int port, int limit, Collection<String> keys) throws IOException {
        TranslationService service = new TranslationService(limit, keys.stream().filter(k -> !k.isBlank()).collect(Collectors.toSet()));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                service.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!allowRequest()) {
            reply(exchange, 429, "{\"error\":\"Too many requests\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (path) {
            case "/translate_a/single" -> {
                Translation t = translate(query.get("q"), query.get("tl"));
                List<Object> segments = List.of(List.of(t.text, query.get("q")));
                reply(exchange, 200, GSON.toJson(new Object[] {segments, null, t.source}));
            }
            case "/language/translate/v2" -> {
                if (!keys.contains(query.get("key"))) {
                    reply(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}");
                    return;
                }
                Map<String, String> params = form(body);
                Translation t = translate(params.get("q"), params.get("target"));
                Map<String, Object> result = Map.of("translatedText", t.text, "detectedSourceLanguage", t.source);
                reply(exchange, 200, GSON.toJson(Map.of("data", Map.of("translations", List.of(result)))));
            }
            case "/v2/translate" -> {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !keys.contains(auth.replaceFirst("^DeepL-Auth-Key ", ""))) {
                    reply(exchange, 403, "{\"message\":\"Wrong authentication key\"}");
                    return;
                }
                Map<String, String> params = form(body);
                Translation t = translate(params.get("text"), params.get("target_lang"));
                Map<String, Object> result = Map.of("detected_source_language", t.source.toUpperCase(), "text", t.text);
                reply(exchange, 200, GSON.toJson(Map.of("translations", List.of(result))));
            }
            case "/translate" -> {
                JsonObject request = GSON.fromJson(body, JsonObject.class);
                String key = request.has("api_key") ? request.get("api_key").getAsString() : null;
                if (!keys.isEmpty() && !keys.contains(key)) {
                    reply(exchange, 403, "{\"error\":\"Invalid API key\"}");
                    return;
                }
                Translation t = translate(request.get("q").getAsString(), request.get("target").getAsString());
                Map<String, Object> detected = Map.of("language", t.source, "confidence", t.confidence);
                reply(exchange, 200, GSON.toJson(Map.of("translatedText", t.text, "detectedLanguage", detected)));
            }
            default -> reply(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    /**
     * One counter covers all four imitated services and resets at each whole clock second; with
     * limit 2, a third request on any path in the same second gets 429, as does every later one
     * that second.
     */
    private synchronized boolean allowRequest() {
        long second = System.currentTimeMillis() / 1000;
        if (second != window) {
            window = second;
            requestsInWindow = 0;
        }
        return ++requestsInWindow <= limit;
    }

    private record Translation(String text, String source, double confidence) {}

    /** Detects the language with the most known words, then replaces each known word by the target's. */
    private static Translation translate(String text, String target) {
        List<String> words = WORD.matcher(text).results().map(m -> m.group().toLowerCase()).toList();
        // Detection looks only at table words, and a tie goes to the earlier language: for "Hola
        // world" English and Spanish both count 1, English comes first and keeps it, so "Hola"
        // stays as it is and confidence is 50; text with no table words is reported as English
        // with confidence 0.
        int best = 0;
        int bestCount = 0;
        for (int lang = 0; lang < LANGUAGES.size(); lang++) {
            int count = 0;
            for (String word : words) if (indexOf(word, lang) >= 0) count++;
            if (count > bestCount) {
                best = lang;
                bestCount = count;
            }
        }
        int source = best;
        // A target not in LANGUAGES gives -1, and every word then comes back unchanged with status
        // 200, where the real services reject an unsupported target with an error.
        int to = LANGUAGES.indexOf(target.toLowerCase().split("-")[0]);
        Matcher matcher = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group();
            int index = indexOf(word.toLowerCase(), source);
            String replacement = index < 0 || to < 0 ? word : WORDS[index][to];
            if (Character.isUpperCase(word.charAt(0))) {
                replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        double confidence = words.isEmpty() ? 0 : 100.0 * bestCount / words.size();
        return new Translation(out.toString(), LANGUAGES.get(source), confidence);
    }

    private static int indexOf(String word, int lang) {
        for (int i = 0; i < WORDS.length; i++) if (WORDS[i][lang].equals(word)) return i;
        return -1;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
