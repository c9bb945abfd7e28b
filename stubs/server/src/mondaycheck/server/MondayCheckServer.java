// Stands in for the company server the app talks to: its API under /api/ (including the company
// directory, GetAppServerInfo), the fill-clock, company-link and GPS web-form pages, and the time
// host whose Date header the app reads (every reply carries one). One process on 127.0.0.1; the
// state is kept in memory, seeded from mondaycheck-server.json (class path or a file path).
package mondaycheck.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import mondaycheck.server.ServerData.*;

public class MondayCheckServer {
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    static final List<String> TYPES = Arrays.asList("WorkIn", "WorkOut", "Holiday", "GPS");
    static final String CANCEL = "<p><a href=\"mondaycheck://?action=cancel\">Close</a></p>";

    /** Bound port and base URL ("http://127.0.0.1:<port>/"), set by start. */
    public int _port;
    public String _url;
    /** The seeded state: companies, directory, users with their devices and shifts, settings. */
    public Seed _seed;
    public final Map<String, Session> _tokens = new HashMap<String, Session>();
    public final Map<Integer, Clock> _clocks = new LinkedHashMap<Integer, Clock>();
    public final Map<Integer, Photo> _photos = new LinkedHashMap<Integer, Photo>();
    public final List<Form> _forms = new ArrayList<Form>();
    /** Every request received, in order. */
    public final List<Call> _received = new ArrayList<Call>();

    final String _strDataFile;
    final Gson _gson = new GsonBuilder().serializeNulls().create();
    HttpServer _httpServer;
    ExecutorService _executor;
    int _intNextClockId = 9001;
    int _intNextPhotoId = 3001;
    int _intNextUserId = 1;

    /** strDataFile: the seed file; null reads mondaycheck-server.json from the class path. */
    public MondayCheckServer(String strDataFile) {
        _strDataFile = strDataFile;
    }

    public MondayCheckServer() {
        this(null);
    }

    /** Listens on 127.0.0.1:intPort (0 = any free port) and returns the bound port. */
    public int start(int intPort) throws IOException {
        _httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), intPort), 0);
        _port = _httpServer.getAddress().getPort();
        _url = "http://127.0.0.1:" + _port + "/";
        InputStream in = _strDataFile != null ? Files.newInputStream(Paths.get(_strDataFile))
                : MondayCheckServer.class.getClassLoader().getResourceAsStream("mondaycheck-server.json");
        if (in == null) {
            throw new FileNotFoundException("mondaycheck-server.json");
        }
        // "{self}" in the seed is this server's base URL, "{port}" its port
        _seed = _gson.fromJson(new String(readAll(in), UTF_8).replace("{self}", _url)
                .replace("{port}", String.valueOf(_port)), Seed.class);
        for (User user : _seed.users) {
            _intNextUserId = Math.max(_intNextUserId, user.id + 1);
        }
        _executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        _httpServer.setExecutor(_executor);
        _httpServer.createContext("/", this::handle);
        _httpServer.start();
        return _port;
    }

    public void stop() {
        _httpServer.stop(0);
        _executor.shutdownNow();
    }

    /** Arguments: port (0 = any free one) and optionally the seed file. */
    public static void main(String[] args) throws IOException {
        MondayCheckServer server = new MondayCheckServer(args.length > 1 ? args[1] : null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server._url);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String strPath = exchange.getRequestURI().getPath();
            Map<String, String> mapParams = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), mapParams);
            byte[] bytesBody = readAll(exchange.getRequestBody());
            String strType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytesFile = null;
            if (strType != null && strType.startsWith("multipart/form-data")) {
                bytesFile = parseMultipart(strType, bytesBody, mapParams);
            } else {
                parseForm(new String(bytesBody, UTF_8), mapParams);
            }
            // one request at a time: retries are matched against what is already stored
            synchronized (this) {
                Call call = new Call();
                call.path = strPath;
                call.params = mapParams;
                _received.add(call);
                if (strPath.startsWith("/api/")) {
                    Object objReply = api(strPath.substring(5).replaceAll("/$", ""), mapParams, bytesFile);
                    if (objReply == null) {
                        send(exchange, 404, HTML, page("Not found", "<p>No such endpoint.</p>"));
                    } else {
                        send(exchange, 200, JSON, _gson.toJson(objReply));
                    }
                } else {
                    page(exchange, strPath, mapParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, HTML, page("Server error", "<p>" + esc(String.valueOf(e)) + "</p>"));
        } finally {
            exchange.close();
        }
    }

    /** The reply envelope of endpoint strName, null when there is no such endpoint. */
    Object api(String strName, Map<String, String> p, byte[] bytesFile) {
        Object objData;
        User user;
        Company company;
        try {
            switch (strName.toLowerCase(Locale.ROOT)) {
                case "getappserverinfo":
                    List<DirEntry> listServers = _seed.directory.get(str(p, "code"));
                    objData = listServers == null ? new ArrayList<DirEntry>() : listServers;
                    break;
                case "getcompanyinfo":
                    company = companyByCode(str(p, "code"));
                    need(company != null, "The company " + str(p, "code") + " does not exist");
                    objData = obj("id", company.id, "name", company.name, "code", company.code);
                    break;
                case "getupgradeinfo":
                    objData = _seed.upgrade;
                    break;
                case "login":
                    user = userByAccount(num(p, "comId"), str(p, "account"));
                    need(user != null && user.password.equals(text64(p, "password")), "Wrong account or password");
                    need(user.active, 201, "The credential has expired");
                    Device device = user.devices.get(str(p, "deviceId"));
                    need(device != null, 203, "The device is not registered");
                    need(device.status == 1, 204, "The device is deactivated");
                    objData = loginReply(user, str(p, "deviceId"));
                    break;
                case "registerdevice":
                    objData = registerDevice(p);
                    break;
                case "passwordmodify":
                    user = session(p);
                    need(num(p, "comId") == user.companyId && user.account.equalsIgnoreCase(str(p, "account")),
                            "The account does not match the login");
                    need(user.password.equals(text64(p, "password")), "The password is wrong");
                    need(!text64(p, "Password_new").trim().isEmpty(), "The new password is empty");
                    user.password = text64(p, "Password_new");
                    objData = obj("id", user.id);
                    break;
                case "applyfreetrial":
                    objData = applyFreeTrial(p);
                    break;
                case "getappsetting":
                    user = session(p);
                    need(num(p, "comId") == user.companyId, "The company does not match the login");
                    objData = setting(company(user));
                    break;
                case "getbeaconwithcompanycode":
                    company = company(session(p));
                    need(company.code.equals(str(p, "code")), "The company does not match the login");
                    objData = company.beacons;
                    break;
                case "getshifttable":
                    objData = shifts(p);
                    break;
                case "getsysparameter":
                    objData = company(session(p)).sysParameters;
                    break;
                case "downclockinfo":
                case "downclockinfoupdated":
                    objData = listClocks(p, strName.length() > "DownClockInfo".length());
                    break;
                case "clockwork":
                    objData = clock(p);
                    break;
                case "clockedit":
                case "deleteclockinfo":
                    objData = editClock(p, strName.toLowerCase(Locale.ROOT).startsWith("delete"));
                    break;
                case "photoupload_2":
                    user = session(p);
                    objData = storePhoto(user, p, base64(str(p, "photo")));
                    break;
                case "photoupload_1":
                    // multipart and no token: the user is the one named
                    user = userById(num(p, "user_id"));
                    need(user != null, "Unknown user");
                    objData = storePhoto(user, p, bytesFile);
                    break;
                case "delphoto":
                    user = session(p);
                    Photo photo = _photos.get(num(p, "photo_id"));
                    // unknown ids (0: never uploaded) are answered as done too
                    if (photo != null && photo.userId == user.id) {
                        photo.deleted = true;
                    }
                    objData = null;
                    break;
                default:
                    return null;
            }
        } catch (Fail fail) {
            return obj("rst_code", fail._intCode, "message", fail.getMessage(), "data", null);
        }
        return obj("rst_code", 10, "message", "", "data", objData);
    }

    /** Issues a token for the user on that device (null: a free-trial application). */
    Object loginReply(User user, String strDeviceId) {
        Session session = new Session();
        session.user = user;
        session.deviceId = strDeviceId;
        String strToken = UUID.randomUUID().toString().replace("-", "");
        _tokens.put(strToken, session);
        return obj("id", user.id, "name", user.name, "account", user.account, "password", "",
                "remain", remain(user), "first_create", user.first_create, "token", strToken);
    }

    /** Days left of a free-trial user: the trial's freeTrialDays less the days since first_create. */
    String remain(User user) {
        Company companyTrial = companyByCode(_seed.freeTrialCompany);
        if (companyTrial == null || user.companyId != companyTrial.id) {
            return "0";
        }
        long longDays = ChronoUnit.DAYS.between(LocalDate.parse(user.first_create, DAY), LocalDate.now());
        return String.valueOf(Math.max(0, setting(companyTrial).get("freeTrialDays").getAsInt() - longDays));
    }

    Object registerDevice(Map<String, String> p) {
        User user = userByAccount(num(p, "comId"), str(p, "account"));
        need(user != null, "The account does not exist");
        need(user.active, 201, "The credential has expired");
        need(!str(p, "deviceId").isEmpty(), "No device id");
        Device device = user.devices.get(str(p, "deviceId"));
        if (device == null) {
            device = new Device();
            user.devices.put(str(p, "deviceId"), device);
        }
        device.deviceType = str(p, "deviceType");
        device.osType = str(p, "osType");
        device.osVersion = str(p, "osVersion");
        device.brand = str(p, "brand");
        device.model = str(p, "model");
        device.description = str(p, "description");
        // a deactivated device stays so (2)
        return obj("registration", device.status);
    }

    Object applyFreeTrial(Map<String, String> p) {
        Company companyTrial = companyByCode(_seed.freeTrialCompany);
        need(companyTrial != null && companyTrial.id == num(p, "comId"), "This company takes no free-trial applications");
        need(!str(p, "account").isEmpty() && !text64(p, "password").isEmpty() && !str(p, "name").isEmpty(),
                "Account, password and name are required");
        need(userByAccount(companyTrial.id, str(p, "account")) == null, "The account " + str(p, "account") + " already exists");
        User user = new User();
        user.id = _intNextUserId++;
        user.companyId = companyTrial.id;
        user.account = str(p, "account");
        user.password = text64(p, "password");
        user.name = str(p, "name");
        user.first_create = LocalDate.now().format(DAY);
        _seed.users.add(user);
        return loginReply(user, null);
    }

    /** The shifts of the token's user on each day from dateStart to dateEnd. */
    Object shifts(Map<String, String> p) {
        User user = session(p);
        List<Object> listRows = new ArrayList<Object>();
        LocalDate dateEnd = stamp(p, "dateEnd").toLocalDate();
        for (LocalDate date = stamp(p, "dateStart").toLocalDate(); !date.isAfter(dateEnd); date = date.plusDays(1)) {
            for (Shift shift : user.shifts) {
                if (shift.weekdays.contains(date.getDayOfWeek().getValue())) {
                    listRows.add(obj("date", date.format(DAY), "expected_in", shift.expected_in, "expected_out", shift.expected_out));
                }
            }
        }
        return listRows;
    }

    /**
     * DownClockInfo: the user's records of a month of this year (0 = all months);
     * DownClockInfoUpdated: those dated or changed from dateStart to dateEnd.
     */
    Object listClocks(Map<String, String> p, boolean boolUpdated) {
        User user = session(p);
        LocalDateTime dateStart = boolUpdated ? stamp(p, "dateStart") : null;
        LocalDateTime dateEnd = boolUpdated ? stamp(p, "dateEnd") : null;
        String strMonth = "";
        if (!boolUpdated) {
            need(num(p, "user_id") == user.id, "The user does not match the login");
            int intMonth = num(p, "month");
            strMonth = intMonth == 0 ? "" : String.format("%d/%02d/", LocalDate.now().getYear(), intMonth);
        }
        List<Clock> listClocks = new ArrayList<Clock>();
        for (Clock clock : _clocks.values()) {
            if (clock.userId == user.id && !clock.deleted && clock.date.startsWith(strMonth)) {
                LocalDateTime dateClock = LocalDateTime.parse(clock.date + " " + (clock.time + ":00").substring(0, 8), CLOCK);
                if (!boolUpdated || within(dateClock, dateStart, dateEnd) || within(clock.updated, dateStart, dateEnd)) {
                    listClocks.add(clock);
                }
            }
        }
        listClocks.sort(Comparator.comparing((Clock clock) -> clock.date + " " + clock.time));
        return listClocks;
    }

    Object clock(Map<String, String> p) {
        User user = session(p);
        need(num(p, "user_id") == user.id, "The user does not match the login");
        checkDayTime(p);
        need(TYPES.contains(str(p, "type")), "Unknown clock type " + str(p, "type"));
        int intStep = num(p, "step");
        // a retry of the same punch (the app resends a slow POST) gets the record already made
        for (Clock clock : _clocks.values()) {
            if (!clock.deleted && clock.userId == user.id && clock.type.equals(str(p, "type"))
                    && clock.date.equals(str(p, "day")) && clock.time.equals(str(p, "time")) && clock.step == intStep
                    && clock.classId.equals(str(p, "class_id")) && clock.desc.equals(str(p, "desc"))) {
                return obj("id", clock.idSql);
            }
        }
        Clock clock = newClock(user, str(p, "type"), str(p, "day"), str(p, "time"), str(p, "desc"));
        clock.latitude = str(p, "lat");
        clock.longtitude = str(p, "lgt");
        clock.beacon = str(p, "beacon_id");
        clock.step = intStep;
        clock.classId = str(p, "class_id");
        clock.item_a = str(p, "item_a");
        clock.item_b = str(p, "item_b");
        clock.item_c = str(p, "item_c");
        clock.item_d = str(p, "item_d");
        clock.item_e = str(p, "item_e");
        clock.barcode = str(p, "barcode");
        return obj("id", clock.idSql);
    }

    Clock newClock(User user, String strType, String strDay, String strTime, String strDesc) {
        Clock clock = new Clock();
        clock.idSql = _intNextClockId++;
        clock.userId = user.id;
        clock.type = strType;
        clock.date = strDay;
        clock.time = strTime;
        clock.desc = strDesc;
        clock.latitude = clock.longtitude = clock.beacon = clock.classId = clock.barcode = "";
        clock.item_a = clock.item_b = clock.item_c = clock.item_d = clock.item_e = "";
        clock.updated = LocalDateTime.now();
        _clocks.put(clock.idSql, clock);
        return clock;
    }

    /** ClockEdit changes day, time and desc; DeleteClockInfo marks the record deleted. */
    Object editClock(Map<String, String> p, boolean boolDelete) {
        User user = session(p);
        Clock clock = _clocks.get(num(p, "clock_id"));
        need(clock != null && clock.userId == user.id && (boolDelete || !clock.deleted),
                "Clock record " + str(p, "clock_id") + " not found");
        if (boolDelete) {
            clock.deleted = true;
        } else {
            checkDayTime(p);
            clock.date = str(p, "day");
            clock.time = str(p, "time");
            clock.desc = str(p, "desc");
        }
        clock.updated = LocalDateTime.now();
        return obj("id", clock.idSql);
    }

    Object storePhoto(User user, Map<String, String> p, byte[] bytesPhoto) {
        need(num(p, "user_id") == user.id, "The user does not match the login");
        Clock clock = _clocks.get(num(p, "clock_id"));
        need(clock != null && !clock.deleted && clock.userId == user.id, "clock not found");
        need(bytesPhoto != null && bytesPhoto.length > 0, "No photo");
        // a retry of the same upload gets the photo already stored
        for (Photo photo : _photos.values()) {
            if (!photo.deleted && photo.clockId == clock.idSql && photo.filename.equals(str(p, "filename"))) {
                return obj("id", photo.id, "fileurl", photo.fileurl);
            }
        }
        Photo photo = new Photo();
        photo.id = _intNextPhotoId++;
        photo.userId = user.id;
        photo.clockId = clock.idSql;
        photo.day = str(p, "day");
        photo.time = str(p, "time");
        photo.filename = str(p, "filename");
        photo.bytes = bytesPhoto;
        photo.fileurl = _url + "photos/" + photo.id + ".jpg";
        _photos.put(photo.id, photo);
        return obj("id", photo.id, "fileurl", photo.fileurl);
    }

    /** The time host's root, the fill-clock, GPS web-form and company-link pages, and the photos. */
    void page(HttpExchange exchange, String strPath, Map<String, String> p) throws IOException {
        Matcher matcherPhoto = Pattern.compile("/photos/(\\d+)\\.jpg").matcher(strPath);
        Photo photo = matcherPhoto.matches() ? _photos.get(Integer.valueOf(matcherPhoto.group(1))) : null;
        Session session = _tokens.get(str(p, strPath.equals("/Clock/FillApplyMobile") ? "Id" : "MCKEY"));
        boolean boolPost = exchange.getRequestMethod().equals("POST");
        String strMessage = "";
        if (strPath.equals("/")) {
            send(exchange, 200, HTML, page("Company server stand-in", "<p>Server stand-in.</p>"));
        } else if (photo != null && !photo.deleted) {
            send(exchange, 200, "image/jpeg", photo.bytes);
        } else if (!strPath.matches("/(Clock/FillApplyMobile|GpsForm|CompanyLink)")) {
            send(exchange, 404, HTML, page("Not found", "<p>Not found.</p>"));
        } else if (session == null) {
            send(exchange, 403, HTML, page("Forbidden", "<p>Unknown token.</p>" + CANCEL));
        } else if (strPath.equals("/Clock/FillApplyMobile")) {
            // a fill-in applied here reaches the app through DownClockInfo* as "userfill"
            if (boolPost) {
                try {
                    need(str(p, "type").matches("WorkIn|WorkOut"), "Pick in or out.");
                    p.put("time", str(p, "time") + ":00");
                    checkDayTime(p);
                    Clock clock = newClock(session.user, str(p, "type"), str(p, "day"), str(p, "time"), "userfill");
                    clock.item_c = str(p, "reason");
                    strMessage = "Applied: " + clock.type + " " + clock.date + " " + clock.time;
                } catch (Fail fail) {
                    strMessage = fail.getMessage();
                }
            }
            send(exchange, 200, HTML, page("Fill clock", "<h1>Fill clock</h1><p>" + esc(session.user.name)
                    + "</p><p>" + esc(strMessage) + "</p><form method=\"post\"><select name=\"type\">"
                    + "<option>WorkIn</option><option>WorkOut</option></select> <input name=\"day\" placeholder=\"yyyy/MM/dd\">"
                    + " <input name=\"time\" placeholder=\"HH:mm\"> <input name=\"reason\" placeholder=\"reason\">"
                    + " <button type=\"submit\">Apply</button></form>" + CANCEL));
        } else if (strPath.equals("/GpsForm")) {
            if (boolPost) {
                Form form = new Form();
                form.userId = session.user.id;
                form.classId = str(p, "MCID");
                form.note = str(p, "note");
                _forms.add(form);
                strMessage = "Saved.";
            }
            StringBuilder sbClocks = new StringBuilder();
            for (Clock clock : _clocks.values()) {
                if (!clock.deleted && clock.userId == session.user.id && clock.classId.equals(str(p, "MCID"))) {
                    sbClocks.append("<li>").append(esc(clock.date + " " + clock.time + " " + clock.desc)).append("</li>");
                }
            }
            send(exchange, 200, HTML, page("Check-in form", "<h1>Check-in " + esc(str(p, "MCID")) + "</h1><ul>"
                    + sbClocks + "</ul><p>" + esc(strMessage) + "</p><form method=\"post\"><input name=\"note\""
                    + " placeholder=\"note\"> <button type=\"submit\">Save</button></form>"));
        } else {
            String strCompany = esc(company(session.user).name);
            send(exchange, 200, HTML, page(strCompany, "<h1>" + strCompany + "</h1><p>Welcome, "
                    + esc(session.user.name) + ".</p>"));
        }
    }

    /** The token's user: 202 unknown token, 201 credential expired, 203/204 device unregistered/deactivated. */
    User session(Map<String, String> p) {
        Session session = _tokens.get(str(p, "token"));
        need(session != null, 202, "The token is invalid");
        need(session.user.active, 201, "The credential has expired");
        if (session.deviceId != null) {
            Device device = session.user.devices.get(session.deviceId);
            need(device != null, 203, "The device is not registered");
            need(device.status == 1, 204, "The device is deactivated");
        }
        return session.user;
    }

    /** The seed's common app setting with the company's own values over it; id = company id. */
    JsonObject setting(Company company) {
        JsonObject jsonSetting = _seed.appSetting.deepCopy();
        for (Map.Entry<String, JsonElement> entry : company.appSetting.entrySet()) {
            jsonSetting.add(entry.getKey(), entry.getValue());
        }
        jsonSetting.addProperty("id", company.id);
        return jsonSetting;
    }

    Company companyByCode(String strCode) {
        for (Company company : _seed.companies) {
            if (company.code.equals(strCode)) {
                return company;
            }
        }
        return null;
    }

    Company company(User user) {
        for (Company company : _seed.companies) {
            if (company.id == user.companyId) {
                return company;
            }
        }
        throw new Fail(20, "The company does not exist");
    }

    User userByAccount(int intCompanyId, String strAccount) {
        for (User user : _seed.users) {
            if (user.companyId == intCompanyId && user.account.equalsIgnoreCase(strAccount)) {
                return user;
            }
        }
        return null;
    }

    User userById(int intId) {
        for (User user : _seed.users) {
            if (user.id == intId) {
                return user;
            }
        }
        return null;
    }

    static void need(boolean boolOk, String strMessage) {
        need(boolOk, 20, strMessage);
    }

    static void need(boolean boolOk, int intCode, String strMessage) {
        if (!boolOk) {
            throw new Fail(intCode, strMessage);
        }
    }

    static void checkDayTime(Map<String, String> p) {
        try {
            LocalDate.parse(str(p, "day"), DAY);
        } catch (RuntimeException e) {
            throw new Fail(20, "Bad day " + str(p, "day"));
        }
        need(str(p, "time").matches("([01]\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?"), "Bad time " + str(p, "time"));
    }

    static boolean within(LocalDateTime date, LocalDateTime dateStart, LocalDateTime dateEnd) {
        return date != null && !date.isBefore(dateStart) && !date.isAfter(dateEnd);
    }

    static LocalDateTime stamp(Map<String, String> p, String strName) {
        try {
            return LocalDateTime.parse(str(p, strName), STAMP);
        } catch (RuntimeException e) {
            throw new Fail(20, "Bad " + strName + " " + str(p, strName));
        }
    }

    static String str(Map<String, String> p, String strName) {
        String strValue = p.get(strName);
        return strValue == null ? "" : strValue;
    }

    static int num(Map<String, String> p, String strName) {
        try {
            return Integer.parseInt(str(p, strName).trim());
        } catch (NumberFormatException e) {
            throw new Fail(20, "Bad " + strName + " " + str(p, strName));
        }
    }

    static byte[] base64(String strValue) {
        try {
            return Base64.getDecoder().decode(strValue);
        } catch (IllegalArgumentException e) {
            throw new Fail(20, "Not base64");
        }
    }

    /** A password field: base64 of the UTF-8 text. */
    static String text64(Map<String, String> p, String strName) {
        return new String(base64(str(p, strName)), UTF_8);
    }

    static Map<String, Object> obj(Object... arrayKeyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < arrayKeyValues.length; i += 2) {
            map.put((String) arrayKeyValues[i], arrayKeyValues[i + 1]);
        }
        return map;
    }

    static String page(String strTitle, String strBody) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(strTitle)
                + "</title></head><body>" + strBody + "</body></html>";
    }

    static String esc(String strText) {
        return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int intStatus, String strType, String strBody) throws IOException {
        send(exchange, intStatus, strType, strBody.getBytes(UTF_8));
    }

    static void send(HttpExchange exchange, int intStatus, String strType, byte[] bytesBody) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", strType);
        exchange.getResponseHeaders().set("Date", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(intStatus, bytesBody.length == 0 ? -1 : bytesBody.length);
        exchange.getResponseBody().write(bytesBody);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytesBuffer = new byte[65536];
        for (int intRead; (intRead = in.read(bytesBuffer)) > 0; ) {
            out.write(bytesBuffer, 0, intRead);
        }
        in.close();
        return out.toByteArray();
    }

    static void parseForm(String strText, Map<String, String> map) throws UnsupportedEncodingException {
        for (String strPair : strText == null ? new String[0] : strText.split("&")) {
            int intEquals = strPair.indexOf('=');
            if (intEquals > 0) {
                map.put(URLDecoder.decode(strPair.substring(0, intEquals), "UTF-8"),
                        URLDecoder.decode(strPair.substring(intEquals + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text fields of a multipart/form-data body into map and returns the file's bytes. */
    static byte[] parseMultipart(String strType, byte[] bytesBody, Map<String, String> map) {
        String strBoundary = strType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split
        String strBody = new String(bytesBody, ISO_8859_1);
        Pattern patternName = Pattern.compile("[; ]name=\"([^\"]*)\"");
        byte[] bytesFile = null;
        for (String strPart : strBody.split(Pattern.quote("--" + strBoundary))) {
            int intHead = strPart.indexOf("\r\n\r\n");
            String strHead = intHead < 0 ? "" : strPart.substring(0, intHead);
            Matcher matcher = patternName.matcher(strHead);
            if (matcher.find()) {
                // the part ends with the CRLF before the next boundary
                byte[] bytesContent = strPart.substring(intHead + 4, Math.max(intHead + 4, strPart.length() - 2))
                        .getBytes(ISO_8859_1);
                if (strHead.contains("filename=")) {
                    bytesFile = bytesContent;
                } else {
                    map.put(matcher.group(1), new String(bytesContent, UTF_8));
                }
            }
        }
        return bytesFile;
    }

    /** An answer other than success: rst_code and message. */
    static class Fail extends RuntimeException {
        final int _intCode;

        Fail(int intCode, String strMessage) {
            super(strMessage);
            _intCode = intCode;
        }
    }
}
