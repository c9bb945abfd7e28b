// Stands in for the company server's data: what the app's calls read and write (companies, the
// company directory, users and their devices, app settings, beacons, shifts, system parameters,
// tokens, clock records, photos). Field names are the JSON names of the seed file and the replies.
package mondaycheck.server;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerData {
    /** The seed: read from mondaycheck-server.json. */
    public static class Seed {
        public List<Company> companies = new ArrayList<Company>();
        /** Company code → its servers. */
        public Map<String, List<DirEntry>> directory = new LinkedHashMap<String, List<DirEntry>>();
        public List<User> users = new ArrayList<User>();
        /** Defaults of every company's app setting; a company's own appSetting overrides them. */
        public JsonObject appSetting = new JsonObject();
        public String freeTrialCompany;
        /** None (null) unless the seed holds one. */
        public JsonObject upgrade;
    }

    public static class Company {
        public int id;
        public String code;
        public String name;
        public JsonObject appSetting = new JsonObject();
        public List<JsonObject> beacons = new ArrayList<JsonObject>();
        public List<JsonObject> sysParameters = new ArrayList<JsonObject>();
    }

    /** A server of the directory (GetAppServerInfo). */
    public static class DirEntry {
        public String companyName;
        public String serverName;
        public String serverAddress;
        public int serverPort;
        public String enableSSL;
    }

    public static class User {
        public int id;
        public int companyId;
        public String account;
        /** Plain text; the app sends it base64-encoded. */
        public String password;
        public String name;
        /** yyyy/MM/dd; a free-trial user's days left count from it. */
        public String first_create;
        /** false: the credential has expired (201). */
        public boolean active = true;
        /** deviceId → device; unknown ones get 203 at Login until RegisterDevice. */
        public Map<String, Device> devices = new LinkedHashMap<String, Device>();
        public List<Shift> shifts = new ArrayList<Shift>();
    }

    public static class Device {
        /** 1 registered, 2 deactivated (204). */
        public int status = 1;
        public String deviceType, osType, osVersion, brand, model, description;
    }

    /** A weekly shift: on these days of the week (1 Monday .. 7 Sunday). */
    public static class Shift {
        public List<Integer> weekdays = new ArrayList<Integer>();
        public String expected_in;
        public String expected_out;
    }

    /** What a token stands for: the user and the device it logged in from (null: free trial). */
    public static class Session {
        public User user;
        public String deviceId;
    }

    /** A clock record, as the app reads it back (idSql is the server id). */
    public static class Clock {
        public int idSql;
        public int userId;
        public String type, date, time, desc, latitude, longtitude, beacon, classId;
        public int step;
        public String item_a, item_b, item_c, item_d, item_e, barcode;
        public transient boolean deleted;
        public transient LocalDateTime updated;
    }

    public static class Photo {
        public int id;
        public int userId;
        public int clockId;
        public String day, time, filename, fileurl;
        public byte[] bytes;
        public boolean deleted;
    }

    /** A GPS web-form submission. */
    public static class Form {
        public int userId;
        public String classId;
        public String note;
    }

    /** A request as received: its path and its parameters. */
    public static class Call {
        public String path;
        public Map<String, String> params;
    }
}
