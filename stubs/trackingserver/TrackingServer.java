/*
 * Each request under the users path is split into a call name and comma-separated arguments, the
 * first two being user and password. The answer method is synchronized, so calls that change a
 * vehicle's data in memory run one at a time. A Refused answer keeps its own status, with its
 * message sent as plain text. A JSON, date-parse or runtime error becomes status 500 carrying the
 * exception text, and any other path is a 404.
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the tracking web service (TeletixMobApp-webservice), which commands the vehicles'
 * devices and is not rebuilt here. It listens on 127.0.0.1 and answers each call the app makes
 * from a small data file (fleet.json beside it): the user is checked on every call, the group or
 * vehicle is looked up, history is kept to the asked hours before the vehicle's last fix, and a
 * command's PIN is checked and the command recorded. A command changes the vehicle's state.
 * Start by hand: java trackingserver.TrackingServer PORT [DATA_FILE].
 */
public class TrackingServer {

    static final String USERS = "/TeletixMobApp-webservice/users/";

    private final HttpServer server;
    private final JSONObject data;
    private final File logo;

    /** The commands received, as CALL/ARGUMENTS after the credentials. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws Exception {
        new TrackingServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/trackingserver/fleet.json"));
    }

    public TrackingServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        logo = new File(dataFile.getParentFile(), "logo.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An answer other than 200, with its HTTP status. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.equals("/serverlogo/logo.png")) {
                type = "image/png";
                body = Files.readAllBytes(logo.toPath());
            } else if (path.startsWith(USERS) && path.indexOf('/', USERS.length()) > 0) {
                String rest = path.substring(USERS.length());
                int slash = rest.indexOf('/');
                body = answer(rest.substring(0, slash), rest.substring(slash + 1).split(",", -1)).getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Refused(404, "No such call: " + path);
            }
        } catch (Refused e) {
            status = e.status;
            type = "text/plain; charset=utf-8";
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | ParseException | RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String call, String[] args) throws Refused, JSONException, ParseException {
        JSONObject user = user(args[0], args.length > 1 ? args[1] : "");
        switch (call) {
            case "authenticate":
                JSONObject groups = new JSONObject();
                for (String group : strings(user.getJSONArray("groups"))) {
                    JSONArray vehicles = new JSONArray();
                    for (JSONObject vehicle : vehiclesOf(group)) {
                        vehicles.put(new JSONObject().put("vehID", vehicle.getString("vehID"))
                                .put("vehName", vehicle.getString("vehName"))
                                .put("vehCompanyID", vehicle.getString("vehCompanyID")));
                    }
                    groups.put(group, vehicles);
                }
                return groups.toString();
            case "vehicle":
                return state(vehicle(user, args[2]), "vehID", "vehName", "vehCompanyID", "vehDeviceID", "vehRecDT",
                        "vehGPSDT", "vehStatus", "vehDetailStatus", "vehSpeed", "vehAngle", "vehMileage", "vehAlarm",
                        "vehLat", "vehLong", "vehLocation", "srvAlarm", "wh_Id").toString();
            case "locations":
                if (!strings(user.getJSONArray("groups")).contains(args[2])) {
                    throw new Refused(404, "No such group: " + args[2]);
                }
                JSONArray locations = new JSONArray();
                for (JSONObject vehicle : vehiclesOf(args[2])) {
                    locations.put(state(vehicle, "vehID", "vehName", "vehCompanyID", "vehStatus", "vehSpeed",
                            "vehAlarm", "vehLat", "vehLong", "vehLocation", "vehAngle"));
                }
                return locations.toString();
            case "history":
                return history(vehicle(user, args[2]), Integer.parseInt(args[4])).toString();
            case "dailysumrpt":
            case "weeklysumrpt":
            case "monthlysumrpt":
                JSONObject reports = vehicle(user, args[2]).optJSONObject("reports");
                if (reports == null || !reports.has(call)) {
                    throw new Refused(404, "No " + call + " for vehicle " + args[2]);
                }
                return reports.getJSONObject(call).toString();
            case "alarms":
                return alarms(user, false).toString();
            case "inactiveusersalarms":
                return alarms(user, true).toString();
            case "command":
                commands.add(call + "/" + join(args));
                return command(user, vehicle(user, args[2]), args);
            case "services":
                commands.add(call + "/" + join(args));
                return service(user, vehicle(user, args[2]), args);
            default:
                throw new Refused(404, "No such call: " + call);
        }
    }

    private JSONObject user(String name, String password) throws Refused, JSONException {
        for (JSONObject user : objects(data.getJSONArray("users"))) {
            if (user.getString("user").equals(name) && user.getString("password").equals(password)) {
                return user;
            }
        }
        throw new Refused(401, "User Doesn't Exist");
    }

    private List<JSONObject> vehiclesOf(String group) throws JSONException {
        List<JSONObject> vehicles = new ArrayList<JSONObject>();
        for (JSONObject vehicle : objects(data.getJSONArray("vehicles"))) {
            if (vehicle.getString("group").equals(group)) {
                vehicles.add(vehicle);
            }
        }
        return vehicles;
    }

    private JSONObject vehicle(JSONObject user, String vehID) throws Refused, JSONException {
        for (String group : strings(user.getJSONArray("groups"))) {
            for (JSONObject vehicle : vehiclesOf(group)) {
                if (vehicle.getString("vehID").equals(vehID)) {
                    return vehicle;
                }
            }
        }
        throw new Refused(404, "No such vehicle: " + vehID);
    }

    private static JSONObject state(JSONObject vehicle, String... fields) throws JSONException {
        JSONObject state = new JSONObject();
        for (String field : fields) {
            state.put(field, vehicle.getString(field));
        }
        return state;
    }

    /** The points of the last HOURS before the vehicle's last fix, keyed by their time. */
    private static JSONObject history(JSONObject vehicle, int hours) throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date last = format.parse(vehicle.getString("vehGPSDT"));
        Date from = new Date(last.getTime() - hours * 3600000L);
        JSONObject history = new JSONObject();
        for (JSONObject point : objects(vehicle.getJSONArray("history"))) {
            Date at = format.parse(point.getString("at"));
            if (!at.before(from) && !at.after(last)) {
                history.put(point.getString("at"), state(point, "vehLat", "vehLong", "vehLocation", "vehAlarm", "vehAngle", "vehStatus")
                        .put("vehID", vehicle.getString("vehID")).put("vehCompanyID", vehicle.getString("vehCompanyID")));
            }
        }
        return history;
    }

    /** The user's alarms, active or cleared, under the group of their vehicle; a group with none is left out. */
    private JSONObject alarms(JSONObject user, boolean cleared) throws JSONException {
        JSONObject alarms = new JSONObject();
        for (String group : strings(user.getJSONArray("groups"))) {
            JSONArray inGroup = new JSONArray();
            for (JSONObject vehicle : vehiclesOf(group)) {
                for (JSONObject alarm : objects(data.getJSONArray("alarms"))) {
                    if (alarm.getString("vehID").equals(vehicle.getString("vehID")) && alarm.getBoolean("cleared") == cleared) {
                        inGroup.put(state(alarm, "alarmDateTime", "vehStatus", "alarmName", "alarmID", "latitude", "longitude")
                                .put("angle", alarm.getInt("angle")).put("vehName", vehicle.getString("vehName")));
                    }
                }
            }
            if (inGroup.length() > 0) {
                alarms.put(group, inGroup);
            }
        }
        return alarms;
    }

    /** command/USER,PASSWORD,VEHICLE,location or ...,immobilizeron|immobilizeroff,PIN */
    private static String command(JSONObject user, JSONObject vehicle, String[] args) throws Refused, JSONException {
        switch (args[3]) {
            case "location":
                return "true";
            case "immobilizeron":
            case "immobilizeroff":
                if (!vehicle.optBoolean("immobilizer")) {
                    return "svrErr";
                }
                if (args.length < 5 || !args[4].equals(user.getString("pin"))) {
                    return "False";
                }
                vehicle.put("vehDetailStatus", args[3].equals("immobilizeron") ? "Immobilizer On" : "Immobilizer Off");
                return "True";
            default:
                throw new Refused(404, "No such command: " + args[3]);
        }
    }

    /** services/USER,PASSWORD,VEHICLE,DEVICE,WAREHOUSE,arm|disarm,PIN */
    private static String service(JSONObject user, JSONObject vehicle, String[] args) throws JSONException {
        boolean arm = args[5].equals("arm");
        if (!arm && !args[5].equals("disarm") || !args[3].equals(vehicle.getString("vehDeviceID"))
                || !args[6].equals(user.getString("pin"))) {
            return "false";
        }
        vehicle.put("srvAlarm", arm ? "Y" : "N");
        return "Command Successfully saved";
    }

    private static String join(String[] args) {
        StringBuilder rest = new StringBuilder();
        for (int i = 2; i < args.length; i++) {
            rest.append(i > 2 ? "," : "").append(args[i]);
        }
        return rest.toString();
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
