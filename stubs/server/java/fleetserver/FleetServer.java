package fleetserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the fleet's servers, which cannot be had here. One HTTP server answers every call the
 * app makes: setup and push registration (the modem host), the fleet API under the config's orthrus,
 * uploads and downloads (the files host) and crash logs (the logs host); one TCP server at the
 * config's cerberus answers each event line with the line's sequence number. It starts from a data
 * file (fleet keys with their config, carrier, drivers, vehicles, places, tasks), keeps what the app
 * sends and answers later calls from that. Everything listens on 127.0.0.1 only.
 */
public class FleetServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ServerSocket tcp;
    private final JsonObject data;
    /** Devices set up with a key: device id -> {key, company, token}. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** Events the drivers dumped, tasks and DVIRs: kept in the order they came. */
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> tasks = new ArrayList<>();
    private final List<JsonObject> dvirs = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The name each file was uploaded under, for the documents listed with the tasks. */
    private final Map<String, String> fileNames = new HashMap<>();
    /** What reached the TCP server and the logs host, for whoever reads the server's state. */
    public final List<String> tcpLines = Collections.synchronizedList(new ArrayList<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** Each HTTP call as "METHOD path", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1000;

    public FleetServer(File dataFile, int httpPort, int tcpPort) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement task : data.getAsJsonArray("tasks")) {
            tasks.add(task.getAsJsonObject());
        }
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
                files.put(file.getKey(), file.getValue().getAsJsonObject().get("text").getAsString().getBytes(StandardCharsets.UTF_8));
                fileNames.put(file.getKey(), file.getValue().getAsJsonObject().get("name").getAsString());
            }
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handle);
        tcp = new ServerSocket(tcpPort, 50, local);
    }

    public FleetServer start() {
        http.start();
        Thread acceptor = new Thread(this::acceptTcp, "fleet-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** The base URL the setup answer gives as orthrus, and the setting for the fixed hosts. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The DVIRs the app posted, as stored, and the events it dumped. */
    public synchronized List<JsonObject> dvirs() {
        return new ArrayList<>(dvirs);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** host:port, as the setup answer gives cerberus. */
    public String tcpAddress() {
        return "127.0.0.1:" + tcp.getLocalPort();
    }

    /** Runs the servers until stopped: FleetServer [data file] [http port] [tcp port]. */
    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/fleet-data.json");
        FleetServer server = new FleetServer(dataFile, args.length > 1 ? Integer.parseInt(args[1]) : 8765,
                args.length > 2 ? Integer.parseInt(args[2]) : 8766).start();
        System.out.println("Fleet servers: HTTP " + server.url() + "  TCP " + server.tcpAddress()
                + "  (run the app with -Dfleet.hosts=" + server.url() + ")");
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                // Each client is served on its own thread: the app opens a new connection for each
                // event while the one before may still be open.
                Socket client = tcp.accept();
                Thread serving = new Thread(() -> serveTcp(client), "fleet-tcp-client");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException ignored) {
                // the server was stopped
            }
        }
    }

    private void serveTcp(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields.length < 2) {
                    out.println("ERROR");
                    continue;
                }
                tcpLines.add(line);
                keepLogSignature(line);
                out.println(fields[1].trim());
            }
        } catch (IOException ignored) {
            // a dropped connection ends that client only
        }
    }

    /**
     * A log certification (an HOS event line, command 7, of event type 4) carries the driver's
     * signature as base64 PNG: it is kept as that driver's signature of that log date, which
     * hos/log/sig answers with.
     */
    private void keepLogSignature(String line) {
        String[] fields = line.split(",", 5);
        if (fields.length < 5 || !fields[2].trim().equals("7") || !fields[4].trim().startsWith("{")) {
            return;
        }
        try {
            JsonObject event = JsonParser.parseString(fields[4]).getAsJsonObject();
            if (event.has("type") && event.get("type").getAsInt() == 4 && event.has("signature") && event.has("certificationDate")) {
                synchronized (this) {
                    files.put("log-" + event.get("person").getAsString() + "-" + event.get("certificationDate").getAsString(),
                            Base64.getMimeDecoder().decode(event.get("signature").getAsString()));
                }
            }
        } catch (RuntimeException e) {
            // not an event the server can read: kept in tcpLines only
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            requests.add(method + " " + path);
            synchronized (this) {
                if (method.equals("POST") && path.startsWith("setup/")) {
                    String[] parts = path.split("/");
                    reply(exchange, 200, setup(parts[1], parts[2], json(body)));
                    return;
                }
                if (method.equals("GET") && path.startsWith("icon/")) {
                    String[] parts = path.split("/");
                    JsonObject owner = devices.get(parts[2]);
                    if (owner == null || !parts[3].equals(md5(parts[2] + owner.get("key").getAsString() + owner.get("token").getAsString()))) {
                        reply(exchange, 401, error(1, "Unauthorized"));
                    } else {
                        send(exchange, 200, "image/png", icon(Integer.parseInt(parts[4])));
                    }
                    return;
                }
                String device = authorizedDevice(exchange);
                if (device == null) {
                    reply(exchange, 401, error(1, "Unauthorized"));
                    return;
                }
                JsonObject owner = devices.get(device);
                String key = owner.get("key").getAsString();
                JsonObject result;
                if (method.equals("POST") && path.equals("register")) {
                    owner.addProperty("token", json(body).get("REGISTRATION_ID").getAsString());
                    result = error(0, "");
                } else if (method.equals("GET") && path.equals("config")) {
                    result = new JsonObject();
                    result.addProperty("config", GSON.toJson(config(key)));
                    result.addProperty("dts", now());
                    result.addProperty("message", "");
                } else if (method.equals("GET") && path.equals("hos/carrier")) {
                    result = error(0, "");
                    result.add("carrier", data.get("carrier"));
                    JsonObject company = new JsonObject();
                    company.addProperty("id", owner.get("company").getAsInt());
                    result.add("company", company);
                } else if (method.equals("GET") && (path.equals("hos/drivers") || path.equals("hos/driver"))) {
                    result = error(0, "");
                    result.add("drivers", data.get("drivers"));
                } else if (method.equals("GET") && path.equals("hos/events")) {
                    result = list("events", ofDriver(events, "person", query.get("driver")));
                } else if (method.equals("POST") && path.equals("hos/dump")) {
                    for (JsonElement event : JsonParser.parseString(text(body)).getAsJsonArray()) {
                        events.add(event.getAsJsonObject());
                    }
                    result = error(0, "Events received");
                } else if (method.equals("GET") && path.equals("hos/dvirs")) {
                    JsonArray inspections = new JsonArray();
                    for (JsonElement dvir : ofDriver(dvirs, "person", query.get("driver"))) {
                        inspections.add(inspection(dvir.getAsJsonObject()));
                    }
                    result = list("inspections", inspections);
                } else if (method.equals("POST") && path.equals("hos/dvir")) {
                    JsonObject dvir = json(body);
                    if (!dvir.has("id") || dvir.get("id").getAsInt() <= 0) {
                        // 0 or below is the app's own id for a report the server has not numbered yet
                        dvir.addProperty("id", nextId++);
                    }
                    dvirs.removeIf(old -> old.get("id").equals(dvir.get("id")));
                    dvirs.add(dvir);
                    result = error(0, "");
                    result.add("inspection", dvir);
                } else if (method.equals("GET") && path.equals("hos/dvir/sig")) {
                    result = dvirSignatures(query.get("dvirId"));
                } else if (method.equals("GET") && path.equals("hos/log/sig")) {
                    byte[] signature = files.get("log-" + query.get("driver") + "-" + query.get("dts").replaceFirst("Z$", ""));
                    if (signature == null) {
                        reply(exchange, 404, error(3, "No signature"));
                    } else {
                        send(exchange, 200, "image/png", signature);
                    }
                    return;
                } else if (method.equals("GET") && path.equals("places")) {
                    result = list("places", data.getAsJsonArray("places"));
                } else if (method.equals("GET") && path.equals("vehicles")) {
                    result = list("vehicles", data.getAsJsonArray("vehicles"));
                } else if (method.equals("GET") && path.equals("tasks")) {
                    JsonArray changed = changedSince(query.get("dts"));
                    result = list("tasks", changed);
                    result.add("documents", documentsOf(changed));
                } else if (method.equals("POST") && path.equals("task")) {
                    JsonObject task = dispatchTask(json(body));
                    result = error(0, "");
                    result.add("task", task);
                    result.addProperty("dts", now());
                } else if (method.equals("POST") && path.startsWith("providers/upload/")) {
                    int id = nextId++;
                    files.put(String.valueOf(id), multipartFile(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                    fileNames.put(String.valueOf(id), multipartFileName(body));
                    result = error(0, "");
                    result.addProperty("id", id);
                } else if (method.equals("GET") && path.startsWith("providers/download/")) {
                    byte[] file = files.get(path.substring("providers/download/".length()));
                    if (file == null) {
                        reply(exchange, 404, error(3, "No such file"));
                    } else {
                        send(exchange, 200, "application/octet-stream", file);
                    }
                    return;
                } else if (method.equals("POST") && path.equals("log")) {
                    logs.add(text(body));
                    result = error(0, "");
                } else {
                    reply(exchange, 404, error(3, "Not found: " + method + " " + path));
                    return;
                }
                reply(exchange, 200, result);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(99, String.valueOf(e)));
        }
    }

    /**
     * Keeps a new or changed task, as the app or the fleet's dispatcher sends it; a task without an
     * id gets the next one. The next fetch of changed tasks includes it.
     */
    public synchronized JsonObject dispatchTask(JsonObject task) {
        if (!task.has("id") || task.get("id").getAsLong() == 0) {
            task.addProperty("id", nextId++);
        }
        task.addProperty("updated", now());
        tasks.removeIf(old -> old.get("id").getAsLong() == task.get("id").getAsLong());
        tasks.add(task);
        return task;
    }

    /**
     * A known, current key sets the device up and answers with the fleet's settings; an unknown key
     * answers CodeInvalid (9) and an expired one CodeExpired (8), as the app's ResponseStatus has them.
     */
    private JsonObject setup(String device, String key, JsonObject request) {
        JsonObject fleet = data.getAsJsonObject("keys").getAsJsonObject(key);
        if (fleet == null) {
            return error(9, "");
        }
        if (fleet.has("expired") && fleet.get("expired").getAsBoolean()) {
            return error(8, "");
        }
        JsonObject owner = new JsonObject();
        owner.addProperty("key", key);
        owner.addProperty("company", fleet.get("company").getAsInt());
        owner.addProperty("token", request.has("REGISTRATION_ID") && !request.get("REGISTRATION_ID").isJsonNull()
                ? request.get("REGISTRATION_ID").getAsString() : "");
        devices.put(device, owner);
        JsonObject result = error(0, "");
        result.addProperty("company", fleet.get("company").getAsInt());
        result.addProperty("reseller", fleet.get("reseller").getAsInt());
        result.addProperty("config", GSON.toJson(config(key)));
        result.addProperty("dts", now());
        return result;
    }

    /** The key's settings, with this server as orthrus and cerberus. */
    private JsonObject config(String key) {
        JsonObject config = data.getAsJsonObject("keys").getAsJsonObject(key).getAsJsonObject("config").deepCopy();
        config.addProperty("orthrus", url());
        config.addProperty("cerberus", tcpAddress());
        return config;
    }

    /**
     * The app signs with Basic base64("company/device:md5(device + key + push token)"): the device
     * must have been set up, and the hash must match what it was set up with.
     */
    private String authorizedDevice(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        int slash = credentials.indexOf('/');
        int colon = credentials.lastIndexOf(':');
        if (slash < 0 || colon < slash) {
            return null;
        }
        String device = credentials.substring(slash + 1, colon);
        JsonObject owner = devices.get(device);
        if (owner == null || !credentials.substring(0, slash).equals(owner.get("company").getAsString())) {
            return null;
        }
        String expected = md5(device + owner.get("key").getAsString() + owner.get("token").getAsString());
        return expected.equals(credentials.substring(colon + 1)) ? device : null;
    }

    /** A place or vehicle icon: a 32 px square in a colour of its own for each icon number. */
    private static byte[] icon(int id) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.7f, 0.9f));
        graphics.fillRect(0, 0, 32, 32);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A stored DVIR as the list answers it: the fields the app posts under one name are read back
     * under the server's own (the driver's signing time as inspectedOn, and so on).
     */
    private static JsonObject inspection(JsonObject posted) {
        JsonObject inspection = posted.deepCopy();
        String[][] names = {{"driver_signed_at", "inspectedOn"}, {"mechanic_signed_at", "techSigned"},
                {"status", "defectStatus"}, {"trailer_nums", "trailers"}, {"tractor_num", "tractorNumber"}};
        for (String[] name : names) {
            if (posted.has(name[0])) {
                inspection.add(name[1], posted.get(name[0]));
            }
        }
        return inspection;
    }

    private JsonObject dvirSignatures(String dvirId) {
        for (JsonObject dvir : dvirs) {
            if (dvir.get("id").getAsString().equals(dvirId)) {
                JsonObject result = error(0, "");
                result.addProperty("dvirID", dvir.get("id").getAsInt());
                result.add("driverSignature", dvir.get("driver_signature"));
                result.add("techSignature", dvir.get("mechanic_signature"));
                return result;
            }
        }
        return error(3, "No such DVIR");
    }

    private JsonArray changedSince(String dts) {
        JsonArray changed = new JsonArray();
        for (JsonObject task : tasks) {
            // A task of the data file has not changed since it was created.
            String changedAt = task.has("updated") ? task.get("updated").getAsString() : task.get("created").getAsString();
            if (dts == null || dts.isEmpty() || changedAt.compareTo(dts) > 0) {
                changed.add(task);
            }
        }
        return changed;
    }

    /** The files attached to these tasks, as the app downloads them: by id under providers/download/. */
    private JsonArray documentsOf(JsonArray someTasks) {
        JsonArray documents = new JsonArray();
        for (JsonElement task : someTasks) {
            if (!task.getAsJsonObject().has("attachments")) {
                continue;
            }
            for (JsonElement attachment : task.getAsJsonObject().getAsJsonArray("attachments")) {
                String id = attachment.getAsString();
                if (files.containsKey(id)) {
                    JsonObject document = new JsonObject();
                    document.addProperty("id", id);
                    document.addProperty("name", fileNames.get(id));
                    document.addProperty("url", id);
                    documents.add(document);
                }
            }
        }
        return documents;
    }

    private static JsonArray ofDriver(List<JsonObject> items, String field, String driver) {
        JsonArray mine = new JsonArray();
        for (JsonObject item : items) {
            if (item.has(field) && item.get(field).getAsString().equals(driver)) {
                mine.add(item);
            }
        }
        return mine;
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject result = error(0, "");
        result.add(name, items);
        result.addProperty("dts", now());
        return result;
    }

    private static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", code);
        result.addProperty("message", message);
        return result;
    }

    /** The first part of a multipart body: what lies between its headers and the next boundary. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The file name given in the first part's Content-Disposition header. */
    private static String multipartFileName(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("filename=\"") + 10;
        return new String(text.substring(start, text.indexOf('"', start)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(text(body)).getAsJsonObject();
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, JsonObject result) throws IOException {
        send(exchange, code, "application/json", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
