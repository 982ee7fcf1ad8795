// Stand-in for the Telegram Bot API server, for runs and tests here: serves /bot<token>/<method>
// for the methods the bot calls. Run: java stubs/BotApi.java [port] [folder]

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BotApi {

    public final HttpServer server;
    private final File folder;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final AtomicLong ids = new AtomicLong();

    public BotApi(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BotApi api = new BotApi(args.length > 0 ? Integer.parseInt(args[0]) : 8081, new File(args.length > 1 ? args[1] : "."));
        System.out.println("Bot API stand-in on " + api.server.getAddress());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            api.queue(line);
        }
    }

    /** Queues a text message from a user, delivered once by the next getUpdates. */
    public void queue(String text) {
        lines.add(text);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        String result;
        try {
            // Only the last path segment picks the method, so the token in /bot<token>/ is never
            // checked, while the real Bot API rejects an unknown token with 401.
            result = switch (path.substring(path.lastIndexOf('/') + 1).toLowerCase()) {
                case "deletewebhook" -> "true";
                case "getupdates" -> updates(new String(body, UTF_8));
                case "sendmessage" -> sendMessage(new String(body, UTF_8));
                case "sendphoto" -> sendPhoto(ex.getRequestHeaders().getFirst("Content-Type"), new String(body, ISO_8859_1));
                default -> null;
            };
        } catch (InterruptedException e) {
            result = "[]";
        }
        byte[] answer = (result == null ? "{\"ok\":false,\"error_code\":404,\"description\":\"Not Found\"}"
                : "{\"ok\":true,\"result\":" + result + "}").getBytes(UTF_8);
        ex.sendResponseHeaders(result == null ? 404 : 200, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    private String updates(String body) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // Waits a fixed one second and ignores offset and timeout, so each queued text is
        // delivered once, whereas the real API resends updates until a later offset confirms them.
        String first = lines.poll(1, TimeUnit.SECONDS);
        if (first != null) {
            texts.add(first);
            // A request without limit throws here, while the real API defaults limit to 100.
            lines.drainTo(texts, Integer.parseInt(field(body, "limit")) - 1);
        }
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String text : texts) {
            list.add("{\"update_id\":" + ids.incrementAndGet() + ",\"message\":" + message("1",
                    "\"from\":{\"id\":1,\"is_bot\":false,\"first_name\":\"user\"},\"text\":" + quote(text)) + "}");
        }
        return list.toString();
    }

    private String sendMessage(String body) {
        String chat = field(body, "chat_id"), text = field(body, "text");
        System.out.println("sendMessage chat=" + chat + " parse_mode=" + field(body, "parse_mode") + " text=" + text);
        // Echoes the text with its HTML tags, unlike the real API, which returns the parsed plain
        // text with entities.
        return message(chat, "\"text\":" + quote(text));
    }

    /** Reads a multipart/form-data body, kept as ISO-8859-1 so each char is one byte. */
    private String sendPhoto(String type, String body) throws IOException {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1")))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start >= 0 && name.find()) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        String chat = parts.get("chat_id"), caption = new String(parts.getOrDefault("caption", "").getBytes(ISO_8859_1), UTF_8);
        String photo = parts.get("photo").substring("attach://".length());
        File saved = new File(folder, new File(photo).getName());
        Files.write(saved.toPath(), parts.get(photo).getBytes(ISO_8859_1));
        System.out.println("sendPhoto chat=" + chat + " caption=" + caption + " file=" + saved);
        return message(chat, "\"caption\":" + quote(caption) + ",\"photo\":[{\"file_id\":" + quote(saved.getName())
                + ",\"file_size\":" + saved.length() + "}]");
    }

    private String message(String chat, String rest) {
        return "{\"message_id\":" + ids.incrementAndGet() + ",\"date\":" + System.currentTimeMillis() / 1000
                + ",\"chat\":{\"id\":" + chat + "}," + rest + "}";
    }

    /** Value of a top-level JSON field, a string unescaped, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]*)").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) == null) {
            return m.group(1);
        }
        return Pattern.compile("\\\\(u....|.)").matcher(m.group(2)).replaceAll(e -> Matcher.quoteReplacement(String.valueOf(
                e.group(1).length() > 1 ? (char) Integer.parseInt(e.group(1).substring(1), 16) : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(e.group(1))))));
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c < ' ' || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
