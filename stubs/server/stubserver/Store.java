// In-memory data of the stand-in backend: doctors, SMS codes, session tokens, dictionary data and app versions, seeded from the classpath resource /seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** All methods are synchronized: the HTTP server calls them from several threads. */
public class Store {

    /** One account. bean has the shape of the app's LoginBean (with nested srcUser). */
    public static final class Doctor {
        public final JsonObject bean;
        public String password; // null until set by forgetPass (or the seed)
        public String cid = "";

        Doctor(JsonObject bean, String password) {
            this.bean = bean;
            this.password = password;
        }

        public int id() { return bean.get("id").getAsInt(); }
        public String phone() { return bean.get("phone").getAsString(); }
        public String token() { return bean.get("token").getAsString(); }
        public JsonObject srcUser() { return bean.getAsJsonObject("srcUser"); }
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject doctorTemplate;
    private final List<Doctor> doctors = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> code not yet used
    private final Map<String, String> lastSmsCodes = new HashMap<>(); // phone -> last code sent
    private final JsonObject staticData;
    private final JsonArray versions;

    public Store(JsonObject seed) {
        doctorTemplate = seed.getAsJsonObject("doctorTemplate");
        for (JsonElement e : seed.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            JsonElement pass = d.get("password");
            doctors.add(new Doctor(fromTemplate(d.getAsJsonObject("bean")),
                    pass == null || pass.isJsonNull() ? null : pass.getAsString()));
        }
        staticData = seed.getAsJsonObject("staticData");
        versions = seed.getAsJsonArray("versions");
    }

    /** Reads /seed.json from the class path. */
    public static Store fromSeedResource() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /seed.json not found");
            return new Store(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    /** A full LoginBean-shaped object: the template's fields overlaid with the given ones (srcUser merged too). */
    private JsonObject fromTemplate(JsonObject fields) {
        JsonObject bean = doctorTemplate.deepCopy();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (e.getKey().equals("srcUser")) {
                for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet())
                    bean.getAsJsonObject("srcUser").add(s.getKey(), s.getValue().deepCopy());
            } else {
                bean.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return bean;
    }

    // ---- SMS codes ----

    /** Makes a new random 6-digit code for the phone, replacing any earlier one. */
    public synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSmsCodes.put(phone, code);
        return code;
    }

    /** The last code sent to the phone (even if already used), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    /** True if code is the unused code last sent to phone; a matching code is used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- doctors and sessions ----

    public synchronized Doctor findByPhone(String phone) {
        for (Doctor d : doctors) if (d.phone().equals(phone)) return d;
        return null;
    }

    public synchronized Doctor findByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Doctor d : doctors) if (d.token().equals(token)) return d;
        return null;
    }

    /** Starts a new session: a fresh token replaces the doctor's previous one. */
    public synchronized String login(Doctor d, String cid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        d.bean.addProperty("token", token);
        d.cid = cid == null ? "" : cid;
        return token;
    }

    /** Inserts a new, not yet certified doctor without a password. */
    public synchronized Doctor register(String phone, String name, String hospitalName, String departName) {
        int id = 10001;
        for (Doctor d : doctors) id = Math.max(id, d.id() + 1);
        JsonObject fields = new JsonObject();
        fields.addProperty("id", id);
        fields.addProperty("name", name);
        fields.addProperty("phone", phone);
        fields.addProperty("ryUserId", "doctor_" + id);
        fields.addProperty("resultCode", "0");
        JsonObject src = new JsonObject();
        src.addProperty("id", id);
        src.addProperty("name", name);
        src.addProperty("phone", phone);
        src.addProperty("contactPhone", phone);
        src.addProperty("medicalInstitution", hospitalName);
        src.addProperty("department", departName);
        src.addProperty("createDate", System.currentTimeMillis());
        src.addProperty("status", 0);
        fields.add("srcUser", src);
        Doctor d = new Doctor(fromTemplate(fields), null);
        doctors.add(d);
        return d;
    }

    public synchronized void setPassword(Doctor d, String password) {
        d.password = password;
    }

    /** The doctor as the app's LoginBean JSON (a copy; the password is never sent). */
    public synchronized JsonObject loginBean(Doctor d) {
        JsonObject bean = d.bean.deepCopy();
        bean.getAsJsonObject("srcUser").addProperty("pass", "");
        return bean;
    }

    // ---- dictionary data and versions ----

    /** Entries of one dictionary type as ProdUnitBean objects; empty for an unknown type. */
    public synchronized JsonArray staticData(String type) {
        JsonArray out = new JsonArray();
        JsonArray rows = staticData.getAsJsonArray(type);
        if (rows == null) return out;
        int i = 0;
        for (JsonElement r : rows) {
            JsonArray kv = r.getAsJsonArray();
            i++;
            JsonObject o = new JsonObject();
            o.addProperty("codeKey", kv.get(0).getAsString());
            o.addProperty("codeType", type);
            o.addProperty("codeValue", kv.get(1).getAsString());
            o.addProperty("codeValueEn", "");
            o.addProperty("createDate", "2020-09-13 00:00:00");
            o.addProperty("dataDesc", kv.get(1).getAsString());
            o.addProperty("doneCode", "");
            o.addProperty("doneDate", "2020-09-13 00:00:00");
            o.addProperty("hosId", "");
            o.addProperty("operId", "");
            o.addProperty("phoneticCode", "");
            o.addProperty("relType", "");
            o.addProperty("remark", "");
            o.addProperty("sortId", String.valueOf(i));
            o.addProperty("state", "U");
            o.addProperty("staticDataId", type + "_" + i);
            o.addProperty("isSelect", false);
            out.add(o);
        }
        return out;
    }

    /** The newest version record (highest versionId) for the system, e.g. "android"; null if none. */
    public synchronized JsonObject latestVersion(String system) {
        JsonObject best = null;
        for (JsonElement e : versions) {
            JsonObject v = e.getAsJsonObject();
            if (system != null && !system.isEmpty() && !v.get("versionSystem").getAsString().equalsIgnoreCase(system)) continue;
            if (best == null || v.get("versionId").getAsInt() > best.get("versionId").getAsInt()) best = v;
        }
        return best == null ? null : best.deepCopy();
    }
}
