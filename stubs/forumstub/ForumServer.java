/*
 * Serves JSON answers to form posts over HTTP on the loopback address. start must run before stop,
 * since stop uses the server that start creates. Each exchange goes through handle, which decodes
 * the url-encoded body into a map, reads the X-Session header and passes the path without its
 * leading slash to answer. answer is synchronized because the data document and the session map
 * are shared by all requests: sign-in puts a random UUID in the map that points at the member's
 * own JSON object, sign-out removes it, and sign-up appends to the in-memory members array. The
 * data file is read once, in the constructor, and is never written. A Refusal thrown anywhere in
 * answer becomes an error body with its status, while a JSONException from missing or mistyped
 * data gives status 500.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. Its members, threads, messages, conversations and config switches come
 * from a JSON data file (forum.json beside this file). It checks passwords, keeps and ends sessions
 * (header X-Session), adds members on sign-up and computes every list it answers. A request is a
 * form post to /NAME; a list answers {"items": [{"label", "value"}]}, a refusal {"error"} with a
 * 4xx status.
 */
public class ForumServer {
    private final JSONObject data;
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private HttpServer server;

    public ForumServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Arguments: the port, and the data file (stubs/forumstub/forum.json when left out). */
    public static void main(String[] args) throws Exception {
        ForumServer forum = new ForumServer(args.length > 1 ? args[1] : "stubs/forumstub/forum.json");
        System.out.println("Forum stand-in listening on port " + forum.start(Integer.parseInt(args[0])));
    }

    /** Listens on the loopback address at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
            String session = exchange.getRequestHeaders().getFirst("X-Session");
            answer = answer(exchange.getRequestURI().getPath().substring(1), form, session).toString();
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = "{\"error\":" + JSONObject.quote(refusal.getMessage()) + "}";
        } catch (JSONException ex) {
            status = 500;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> form, String session) throws JSONException {
        JSONObject config = data.getJSONObject("config");
        JSONArray members = data.getJSONArray("members");
        JSONArray threads = data.getJSONArray("threads");
        JSONObject member = session == null ? null : sessions.get(session);
        JSONArray items = new JSONArray();
        switch (path) {
            case "config":
                return config;
            case "settings":
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row(items, key, config.getString(key));
                }
                break;
            case "signin": {
                JSONObject found = find("name", form.get("name"));
                if (found == null || !found.getString("password").equals(form.get("password"))) {
                    throw new Refusal(403, "Wrong name or password");
                }
                String id = UUID.randomUUID().toString();
                sessions.put(id, found);
                return new JSONObject().put("session", id).put("user", new JSONObject()
                        .put("userId", found.getLong("id")).put("userName", found.getString("name"))
                        .put("avatarUrl", found.optString("avatar")).put("restricted", found.optBoolean("restricted")));
            }
            case "signup": {
                String name = form.get("name");
                String password = form.get("password");
                if (!"1".equals(config.optString("signUpEnabled"))) throw new Refusal(403, "Sign-up is closed");
                if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                    throw new Refusal(400, "Name and password are required");
                }
                if (find("name", name) != null) throw new Refusal(409, "The name " + name + " is taken");
                members.put(new JSONObject().put("id", members.length() + 1).put("name", name)
                        .put("password", password).put("joined", LocalDate.now().toString()));
                return new JSONObject();
            }
            case "signout":
                if (session == null || sessions.remove(session) == null) throw new Refusal(403, "Not signed in");
                return new JSONObject();
            case "people":
                if (member != null ? member.optBoolean("restricted") : !"1".equals(config.optString("peopleEnabled"))) {
                    throw new Refusal(403, "People are not shown to you");
                }
                for (int i = 0; i < members.length(); i++) {
                    row(items, members.getJSONObject(i).getString("name"), posts(members.getJSONObject(i).getLong("id")) + " posts");
                }
                break;
            case "statistics":
                row(items, "Members", String.valueOf(members.length()));
                row(items, "Threads", String.valueOf(threads.length()));
                row(items, "Posts", String.valueOf(posts(0)));
                row(items, "Newest member", members.getJSONObject(members.length() - 1).getString("name"));
                break;
            case "search": {
                if (member == null && !"1".equals(config.optString("guestSearchEnabled"))) throw new Refusal(403, "Sign in to search");
                String query = form.containsKey("query") ? form.get("query").toLowerCase(Locale.ROOT) : "";
                for (int i = 0; i < threads.length(); i++) {
                    String title = threads.getJSONObject(i).getString("title");
                    JSONArray posts = threads.getJSONObject(i).getJSONArray("posts");
                    for (int j = 0; j < posts.length(); j++) {
                        String text = posts.getJSONObject(j).getString("text");
                        if ((title + "\n" + text).toLowerCase(Locale.ROOT).contains(query)) row(items, title, text);
                    }
                }
                break;
            }
            case "profile": {
                JSONObject found = find("id", form.get("userId"));
                if (found == null) throw new Refusal(404, "No such member");
                row(items, "Name", found.getString("name"));
                row(items, "Joined", found.optString("joined"));
                row(items, "Posts", String.valueOf(posts(found.getLong("id"))));
                break;
            }
            case "messages": {
                long id = signedIn(member);
                JSONArray messages = data.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    if (message.getLong("to") == id) {
                        row(items, "From " + find("id", message.getString("from")).getString("name"), message.getString("text"));
                    }
                }
                break;
            }
            case "conversations": {
                long id = signedIn(member);
                JSONArray conversations = data.getJSONArray("conversations");
                for (int i = 0; i < conversations.length(); i++) {
                    JSONObject conversation = conversations.getJSONObject(i);
                    JSONArray with = conversation.getJSONArray("members");
                    JSONArray messages = conversation.getJSONArray("messages");
                    for (int j = 0; j < with.length(); j++) {
                        if (with.getLong(j) == id) {
                            row(items, conversation.getString("title"), messages.getJSONObject(messages.length() - 1).getString("text"));
                        }
                    }
                }
                break;
            }
            default:
                throw new Refusal(404, "No such page: " + path);
        }
        return new JSONObject().put("items", items);
    }

    private static long signedIn(JSONObject member) throws JSONException {
        if (member == null) throw new Refusal(403, "Not signed in");
        return member.getLong("id");
    }

    /** The member whose field has that value, or null. */
    private JSONObject find(String field, String value) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString(field).equals(value)) return members.getJSONObject(i);
        }
        return null;
    }

    /** The posts of the member with that id, or of everyone for 0. */
    private int posts(long author) throws JSONException {
        int count = 0;
        JSONArray threads = data.getJSONArray("threads");
        for (int i = 0; i < threads.length(); i++) {
            JSONArray posts = threads.getJSONObject(i).getJSONArray("posts");
            for (int j = 0; j < posts.length(); j++) {
                if (author == 0 || posts.getJSONObject(j).getLong("author") == author) count++;
            }
        }
        return count;
    }

    private static void row(JSONArray items, String label, String value) throws JSONException {
        items.put(new JSONObject().put("label", label).put("value", value));
    }

    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
