// In-memory data of the stand-in backend: doctors, SMS codes, session tokens, dictionary data, app versions, brands, banks, income, wallets, bank cards, uploads, service settings, articles and collections, questionnaires, patients and their groups, group-send records, notices, team members, family-doctor settings and orders, service packages with their purchases, and prescribing (drug/herb/test/examination/treatment catalog with source hospitals, diseases, prescription authority, walk-in patients, diagnoses, pre-cards, prescription templates), seeded from the classpath resource /seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All methods are synchronized: the HTTP server calls them from several threads. */
public class Store {

    /** One account. bean has the shape of the app's LoginBean (with nested srcUser). */
    public static final class Doctor {
        public final JsonObject bean;
        public String password; // null until set by forgetPass (or the seed)
        public String cid = "";
        /** Every session token issued to this doctor; each stays valid, as on several devices. */
        public final java.util.Set<String> tokens = new java.util.HashSet<>();

        Doctor(JsonObject bean, String password) {
            this.bean = bean;
            this.password = password;
        }

        public int id() { return bean.get("id").getAsInt(); }
        public String phone() { return bean.get("phone").getAsString(); }
        public String token() { return bean.get("token").getAsString(); }
        public JsonObject srcUser() { return bean.getAsJsonObject("srcUser"); }
    }

    /** An uploaded file: original name, content type and bytes. */
    public static final class FileData {
        public final String name, type;
        public final byte[] bytes;

        public FileData(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Thrown by store methods that refuse a request; the message is the one the app shows. */
    public static final class Rejected extends RuntimeException {
        public Rejected(String message) {
            super(message);
        }
    }

    /** srcUser keys that profile edits and certification submissions never overwrite. */
    private static final Set<String> FIXED_SRC_KEYS = new HashSet<>(Arrays.asList(
            "id", "phone", "pass", "status", "state", "type", "isDel", "createDate", "auditRemark", "stopEnableReason"));
    private static final String[] SERVER_SET_INTS = {"graphicPrice", "graphicDiscountStatus", "graphicDiscountPrice",
            "graphicDiscountDays", "phonePrice", "phoneDiscountStatus", "phoneDiscountPrice", "phoneDiscountDays",
            "repeatPrescriptionStatus", "repeatPrescriptionPrice", "videoPrice"};
    private static final String[] SERVER_SET_STRINGS = {"graphicStatus", "phoneStatus", "videoStatus"};

    private final SecureRandom random = new SecureRandom();
    private final JsonObject doctorTemplate;
    private final List<Doctor> doctors = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> code not yet used
    private final Map<String, String> lastSmsCodes = new HashMap<>(); // phone -> last code sent
    private final JsonObject staticData;
    private final JsonArray teams;
    private final JsonArray versions;
    private final JsonArray brands;
    private final JsonArray banks;
    private final List<JsonObject> incomes = new ArrayList<>();                  // IncomeDetail rows + doctorId, brandId
    private final List<JsonObject> withdrawals = new ArrayList<>();              // insertion order = time order
    private final Map<Integer, JsonObject> cards = new HashMap<>();              // doctorId -> SecAppDoctorBankCard + colorState
    private final Map<String, Integer> accessTokens = new HashMap<>();           // token -> doctorId
    private final Map<String, FileData> files = new HashMap<>();                 // "<id>.<ext>" -> file
    private final Map<String, JsonObject> serverSettings = new LinkedHashMap<>(); // "doctorId:brandId" -> ServerSetBean
    private final Set<String> logoutApplications = new HashSet<>();              // phones with a pending deletion
    private int nextCardId = 1, nextFileId = 1, nextParameterId = 1, nextFormId = 1, nextGroupPushId = 1;
    private final JsonArray articleCategories;                                  // ArticleTabBean {articleCategoryId, name}
    private final List<JsonObject> articles = new ArrayList<>();                // seed rows: createDate as epoch ms, labels, shareNum
    private final Map<Integer, List<Integer>> collections = new HashMap<>();    // doctorId -> collected articleIds, oldest first
    private final List<JsonObject> visitForms = new ArrayList<>();              // UsrMobileVisitForm + doctorId (0 = library), createDate
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();     // userId -> {userName, userSex, age, billId, ryUserId, patientHeadUrl}
    private final List<JsonObject> doctorPatients = new ArrayList<>();          // doctor-patient relations (doctorId, userId, brandId, ryGroupId ...)
    private final List<JsonObject> patientGroups = new ArrayList<>();           // {usrGroupId, doctorId, groupName, userIds}
    private final List<JsonObject> groupPushRecords = new ArrayList<>();        // insertion order = time order
    private final List<JsonObject> notices = new ArrayList<>();                 // {noticeId, doctorId, content, picUrls, createDate, updateDate}, oldest first
    private final List<JsonObject> assistants = new ArrayList<>();              // team-member applications {assistantApplyId, leadId, name, phone, ..., status}
    private final Map<Integer, JsonObject> familyConfigs = new HashMap<>();     // doctorId -> {openFamilyDoctor, familyDcotorNotify}; 0 = default
    private final List<JsonObject> familyOrders = new ArrayList<>();            // seed rows + state (0 pending, 1 received, 2 ignored), handledDate
    private final List<JsonObject> packageItems = new ArrayList<>();            // the items a service package can contain
    private final List<JsonObject> packages = new ArrayList<>();                // {servicePackageId, doctorId, brandId, name, days, amount, introduction, items, ...}, oldest first
    private final List<JsonObject> packageOrders = new ArrayList<>();           // purchases: seed rows, dates as epoch ms (0 = none)
    private int nextNoticeId = 1, nextAssistantId = 1, nextPackageId = 1;
    private final List<JsonObject> visitTemplates = new ArrayList<>();          // {visitTemplateId, doctorId (0 = library), visitTemplateType, visitTemplateName, templateDateType, parentTemplateId, rows}
    private final List<JsonObject> visitTasks = new ArrayList<>();              // follow-up plans {visitTaskId, doctorId, userId, brandId, visitTemplateId, visitTemplateName, templateDateType, startTime, stopped, rows}, oldest first
    private int nextVisitTemplateId = 1, nextVisitTaskId = 900001;
    private final List<JsonObject> cases = new ArrayList<>();                   // online cases: seed rows, createDate as epoch ms
    private final List<JsonObject> medicals = new ArrayList<>();                // offline visits: seed rows, createDate as epoch ms
    private int nextGroupId = 1;
    private final Map<String, List<JsonObject>> catalog = new HashMap<>();      // kind (see CATALOGS) -> seed rows (hospitalIds = the source hospitals that have it)
    private final List<JsonObject> sourceHospitals = new ArrayList<>();         // {prodSourceHosId, prodSourceHosName, brandId, prodSourceType, subjectTypes}
    private final List<JsonObject> diseases = new ArrayList<>();                // {diseaseId, diseaseName}
    private final Map<Integer, String> prescriptionAuths = new HashMap<>();     // doctorId -> "1,2" (1 西药, 2 中药)
    private final Map<String, Integer> useCounts = new HashMap<>();             // "doctorId:catalog id" -> uses
    private final List<JsonObject> diagnosisRecords = new ArrayList<>();        // {diagnoseId, inquiryOrdId, doctorId, userId, brandId, preDiagnosis2, treatmentAdvice, createState, createDate, updateDate}
    private final List<JsonObject> preCards = new ArrayList<>();                // {preCardOrdId, doctorId, leadId, inquiryOrdId, userId, brandId, states, totalPrice, groups [{kind, prescriptionOrdId, ..., items}]}, oldest first
    private final List<JsonObject> rxTemplates = new ArrayList<>();             // {templateId, doctorId, kind, templateName, hospitalId, useCount, items [TemplateSubmitBean fields]}
    private final Map<String, Integer> sureStates = new HashMap<>();            // "leadId:brandId:userId" -> updateSureState type
    private int nextInquiryOrdId = 500001, nextDiagnoseId = 1, nextPreCardId = 700001, nextPrescriptionOrdId = 800001, nextFeeDetailId = 600001, nextRxTemplateId = 1;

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
        teams = seed.getAsJsonArray("teams");
        brands = seed.getAsJsonArray("brands");
        banks = seed.getAsJsonArray("banks");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            try {
                row.addProperty("createDate", f.parse(row.remove("date").getAsString()).getTime());
            } catch (ParseException ex) {
                throw new IllegalStateException("bad income date in seed: " + row, ex);
            }
            incomes.add(row);
        }
        articleCategories = seed.has("articleCategories") ? seed.getAsJsonArray("articleCategories") : new JsonArray();
        for (JsonElement e : seedArray(seed, "articles")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            try {
                row.addProperty("createDate", f.parse(row.get("createDate").getAsString()).getTime());
            } catch (ParseException ex) {
                throw new IllegalStateException("bad article date in seed: " + row, ex);
            }
            if (!row.has("shareNum")) row.addProperty("shareNum", 0);
            if (!row.has("labels")) row.add("labels", new JsonArray());
            articles.add(row);
        }
        for (JsonElement e : seedArray(seed, "visitForms")) {
            JsonObject form = normalizeForm(e.getAsJsonObject());
            form.addProperty("mobileVisitFormId", str(e.getAsJsonObject(), "mobileVisitFormId"));
            form.addProperty("privateForm", 0);
            form.addProperty("doctorId", 0);
            form.addProperty("createDate", 0L);
            visitForms.add(form);
            nextFormId = Math.max(nextFormId, (int) parseLong(str(form, "mobileVisitFormId")) + 1);
        }
        for (JsonElement e : seedArray(seed, "patients")) patients.put(str(e.getAsJsonObject(), "userId"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "doctorPatients")) doctorPatients.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "patientGroups")) patientGroups.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "assistants")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("createDate", seedTime(row, "createDate"));
            row.addProperty("doneDate", seedTime(row, "doneDate"));
            assistants.add(row);
            nextAssistantId = Math.max(nextAssistantId, (int) parseLong(str(row, "assistantApplyId")) + 1);
        }
        for (JsonElement e : seedArray(seed, "familyDoctorConfigs"))
            familyConfigs.put(e.getAsJsonObject().get("doctorId").getAsInt(),
                    pick(e.getAsJsonObject(), "openFamilyDoctor", "familyDcotorNotify"));
        if (!familyConfigs.containsKey(0)) {
            JsonObject def = new JsonObject();
            def.addProperty("openFamilyDoctor", 0);
            def.addProperty("familyDcotorNotify", 1);
            familyConfigs.put(0, def);
        }
        for (JsonElement e : seedArray(seed, "familyOrders")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("state", 0);
            familyOrders.add(row);
        }
        for (JsonElement e : seedArray(seed, "servicePackageItems")) packageItems.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "servicePackageOrders")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"payDate", "refundDate"}) row.addProperty(k, seedTime(row, k));
            packageOrders.add(row);
            // New packages get ids above those of the packages these purchases were made from.
            nextPackageId = Math.max(nextPackageId, row.get("servicePackageId").getAsInt() + 1);
        }
        for (String key : new String[]{"historicalCases", "historyMedicals"})
            for (JsonElement e : seedArray(seed, key)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("createDate", seedTime(row, "createDate"));
                (key.equals("historicalCases") ? cases : medicals).add(row);
            }
        for (JsonObject g : patientGroups) nextGroupId = Math.max(nextGroupId, (int) parseLong(str(g, "usrGroupId")) + 1);
        for (JsonElement e : seedArray(seed, "visitTemplates")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("doctorId", 0);
            t.addProperty("visitTemplateType", "1");
            // A library template is the parent of the copies doctors save from it.
            t.addProperty("parentTemplateId", str(t, "visitTemplateId"));
            visitTemplates.add(t);
            nextVisitTemplateId = Math.max(nextVisitTemplateId, (int) parseLong(str(t, "visitTemplateId")) + 1);
        }
        for (String[] c : CATALOGS) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : seedArray(seed, c[1])) rows.add(e.getAsJsonObject().deepCopy());
            catalog.put(c[0], rows);
        }
        for (JsonElement e : seedArray(seed, "sourceHospitals")) sourceHospitals.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "diseases")) diseases.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seedArray(seed, "prescriptionAuths"))
            prescriptionAuths.put(e.getAsJsonObject().get("doctorId").getAsInt(), str(e.getAsJsonObject(), "prescriptionAuth"));
        addConsultations(seedArray(seed, "consultations"));
        if (seed.has("files"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet())
                files.put(e.getKey(), new FileData(e.getKey(), "image/png", Base64.getDecoder().decode(e.getValue().getAsString())));
        for (JsonElement e : seedArray(seed, "repeatApplies")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"createDate", "diagnosisDate"}) row.addProperty(k, seedTime(row, k));
            repeatApplies.add(row);
        }
    }

    /** A seed date "yyyy-MM-dd HH:mm" (server time zone) as epoch ms; absent or "" gives 0. */
    private static long seedTime(JsonObject row, String key) {
        String v = str(row, key);
        if (v.isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(v).getTime();
        } catch (ParseException ex) {
            throw new IllegalStateException("bad " + key + " in seed: " + row, ex);
        }
    }

    private static JsonArray seedArray(JsonObject seed, String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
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
        for (Doctor d : doctors) if (d.tokens.contains(token)) return d;
        return null;
    }

    /** Starts a new session: a fresh token, which the login reply carries; earlier sessions stay valid. */
    public synchronized String login(Doctor d, String cid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        d.bean.addProperty("token", token);
        d.tokens.add(token);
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
        // The RongCloud stand-in's RongIM.connect accepts "rytoken:<ryUserId>" and reports that user id.
        fields.addProperty("ryToken", "rytoken:doctor_" + id);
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

    public synchronized Doctor findById(String id) {
        for (Doctor d : doctors) if (String.valueOf(d.id()).equals(id)) return d;
        return null;
    }

    /** Profile edit: every field whose key is a srcUser key (except FIXED_SRC_KEYS) is saved as text; name also renames the account. */
    public synchronized void updateProfile(Doctor d, JsonObject fields) {
        JsonObject src = d.srcUser();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!src.has(e.getKey()) || FIXED_SRC_KEYS.contains(e.getKey()) || !e.getValue().isJsonPrimitive()) continue;
            src.addProperty(e.getKey(), e.getValue().getAsString());
        }
        d.bean.addProperty("name", src.get("name").getAsString());
    }

    /** Certification submission: saves the fields like updateProfile and puts the doctor in audit (status 1, resultCode "1"). */
    public synchronized void submitAudit(Doctor d, JsonObject fields) {
        updateProfile(d, fields);
        d.srcUser().addProperty("status", 1);
        d.srcUser().addProperty("auditRemark", "");
        d.bean.addProperty("resultCode", "1");
        d.bean.addProperty("reason", "");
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

    /** Publishes an app version record (for tests); withdrawVersion takes it back. */
    public synchronized void publishVersion(JsonObject version) {
        versions.add(version);
    }

    public synchronized void withdrawVersion(int versionId) {
        for (int i = versions.size() - 1; i >= 0; i--)
            if (versions.get(i).getAsJsonObject().get("versionId").getAsInt() == versionId) versions.remove(i);
    }

    // ---- uploads ----

    /** Keeps an uploaded file; returns its key "<id>.<ext>" (ext from the original name, else "bin"). */
    /** How many uploads the store holds. */
    public synchronized int fileCount() {
        return files.size();
    }

    public synchronized String saveFile(FileData f) {
        String name = f.name == null ? "" : f.name;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "") : "";
        String key = (nextFileId++) + "." + (ext.isEmpty() ? "bin" : ext);
        files.put(key, f);
        return key;
    }

    /** A stored upload by key, or null. */
    public synchronized FileData file(String key) {
        return files.get(key);
    }

    // ---- brands and banks ----

    /** BrandBean objects for the ids in the comma-separated list, in list order; unknown ids are skipped. */
    public synchronized JsonArray brands(String csv) {
        JsonArray out = new JsonArray();
        for (String id : csv.split(",")) {
            JsonObject b = brand(id.trim());
            if (b == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("brandId", b.get("brandId").getAsInt());
            o.addProperty("brandName", b.get("brandName").getAsString());
            out.add(o);
        }
        return out;
    }

    /** The seeded brand with that id (brandId, brandName, minAmount), or null. */
    public synchronized JsonObject brand(String id) {
        for (JsonElement e : brands) if (e.getAsJsonObject().get("brandId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The seeded bank whose BIN list has a prefix of the card number, or null. */
    public synchronized JsonObject bankByCardNo(String cardNo) {
        for (JsonElement e : banks)
            for (JsonElement bin : e.getAsJsonObject().getAsJsonArray("bins"))
                if (!cardNo.isEmpty() && cardNo.startsWith(bin.getAsString())) return e.getAsJsonObject();
        return null;
    }

    private JsonObject bankByName(String name) {
        for (JsonElement e : banks) if (e.getAsJsonObject().get("bankName").getAsString().equals(name)) return e.getAsJsonObject();
        return null;
    }

    /** All banks as ReportWithdrawalBean objects {bankName, logoUrl}. */
    public synchronized JsonArray bankList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : banks) out.add(pick(e.getAsJsonObject(), "bankName", "logoUrl"));
        return out;
    }

    // ---- bank cards ----

    /** A new one-time token that allows the doctor one card binding (given after an SMS check). */
    public synchronized String issueAccessToken(Doctor d) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, d.id());
        return token;
    }

    /** True if the token was issued to the doctor and not used yet. */
    public synchronized boolean validAccessToken(Doctor d, String token) {
        Integer id = accessTokens.get(token);
        return id != null && id == d.id();
    }

    /**
     * Binds or replaces the doctor's card from BindCardActivity's fields; the bank comes from the card's BIN, else from
     * bankName. Uses up the accessToken. Returns the stored card, or null (nothing changed) if the bank is not supported.
     */
    public synchronized JsonObject bindCard(Doctor d, JsonObject f) {
        String cardNo = str(f, "bankCardNo");
        JsonObject bank = bankByCardNo(cardNo);
        if (bank == null) bank = bankByName(str(f, "bankName"));
        if (bank == null) return null;
        JsonObject old = cards.get(d.id());
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        for (String k : new String[]{"bankCardAccountId", "bankCardAccountName", "bankCardNo", "bankCardPhone", "bankOutlets"})
            c.addProperty(k, str(f, k));
        c.addProperty("bankName", bank.get("bankName").getAsString());
        c.addProperty("createDate", old == null ? now : old.get("createDate").getAsLong());
        c.addProperty("doctorBankCardId", old == null ? nextCardId++ : old.get("doctorBankCardId").getAsInt());
        c.addProperty("doctorId", d.id());
        c.addProperty("doctorName", d.bean.get("name").getAsString());
        c.addProperty("doctorPhone", d.phone());
        c.addProperty("doneDate", now);
        c.addProperty("logoCode", bank.get("logoCode").getAsString());
        c.addProperty("logoUrl", bank.get("logoUrl").getAsString());
        c.addProperty("state", 1);
        c.addProperty("colorState", bank.get("colorState").getAsInt());
        cards.put(d.id(), c);
        accessTokens.remove(str(f, "accessToken"));
        return c.deepCopy();
    }

    /** The doctor's card as BankCardInfo (doctorBankCardId as text), or null if none is bound. */
    public synchronized JsonObject bankCardInfo(Doctor d) {
        JsonObject c = cards.get(d.id());
        if (c == null) return null;
        JsonObject o = pick(c, "bankCardAccountId", "bankCardAccountName", "bankCardNo", "bankCardPhone", "bankName",
                "bankOutlets", "colorState", "doctorBankCardId", "logoCode", "logoUrl");
        o.addProperty("doctorBankCardId", c.get("doctorBankCardId").getAsString());
        return o;
    }

    /** Removes the doctor's card if its id matches; false if there is no such card. */
    public synchronized boolean unbindCard(Doctor d, String doctorBankCardId) {
        JsonObject c = cards.get(d.id());
        if (c == null || !c.get("doctorBankCardId").getAsString().equals(doctorBankCardId)) return false;
        cards.remove(d.id());
        return true;
    }

    // ---- income, wallet and withdrawals (amounts in the app's units: yuan x 10000) ----

    private List<JsonObject> incomeRows(Doctor d, String brandId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : incomes)
            if (r.get("doctorId").getAsInt() == d.id() && r.get("brandId").getAsString().equals(brandId)) out.add(r);
        out.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        return out;
    }

    private long sum(List<JsonObject> rows, String field) {
        long s = 0;
        for (JsonObject r : rows) s += r.get(field).getAsLong();
        return s;
    }

    private List<JsonObject> withdrawalRows(Doctor d, String brandId) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            JsonObject w = withdrawals.get(i);
            if (w.get("doctorId").getAsInt() == d.id() && w.get("brandId").getAsString().equals(brandId)) out.add(w);
        }
        return out;
    }

    /** Income minus withdrawals of the doctor at the brand: the balance, all of it withdrawable. */
    public synchronized long balance(Doctor d, String brandId) {
        return sum(incomeRows(d, brandId), "totalFee") - sum(withdrawalRows(d, brandId), "amount");
    }

    /** The AccountBean of the doctor at the brand (which must exist), with the bound card if any. */
    public synchronized JsonObject wallet(Doctor d, String brandId) {
        long total = sum(incomeRows(d, brandId), "totalFee"), balance = balance(d, brandId);
        int minAmount = brand(brandId).get("minAmount").getAsInt();
        JsonObject card = cards.get(d.id());
        JsonObject o = new JsonObject();
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("brandId", brandId);
        o.addProperty("doctorWalletId", d.id() + "_" + brandId);
        o.addProperty("doctorName", d.bean.get("name").getAsString());
        if (card == null) o.add("secAppDoctorBankCard", null);
        else {
            JsonObject c = card.deepCopy();
            c.remove("colorState");
            o.add("secAppDoctorBankCard", c);
        }
        o.addProperty("state", 1);
        o.addProperty("minAmount", minAmount);
        o.addProperty("accountBalance", balance);
        o.addProperty("frozenAmount", "0");
        o.addProperty("withdrawalAmount", balance);
        o.addProperty("totalHistoricalAmount", total);
        o.addProperty("remark", "");
        o.addProperty("hasBankCard", card == null ? 0 : 1);
        o.addProperty("hasWithdrawalAmount", balance >= minAmount ? 1 : 0);
        return o;
    }

    /** Monthly income of the doctor at the brand as AccountList objects {dateStr "yyyy年MM月", amount}, newest first. */
    public synchronized JsonArray incomeMonths(Doctor d, String brandId) {
        Map<String, Long> months = new LinkedHashMap<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月");
        for (JsonObject r : incomeRows(d, brandId))
            months.merge(f.format(r.get("createDate").getAsLong()), r.get("totalFee").getAsLong(), Long::sum);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Long> m : months.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("dateStr", m.getKey());
            o.addProperty("amount", m.getValue());
            out.add(o);
        }
        return out;
    }

    /** IncomeDetailList {amount (month total, text), iTotalRecords, resultData: ResultData page} for one month, newest first. */
    public synchronized JsonObject incomeDetails(Doctor d, String brandId, int year, int month, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (JsonObject r : incomeRows(d, brandId)) {
            cal.setTimeInMillis(r.get("createDate").getAsLong());
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month) rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("amount", String.valueOf(sum(rows, "totalFee")));
        o.addProperty("iTotalRecords", rows.size());
        JsonArray data = new JsonArray();
        for (JsonObject r : page(rows, page, pageSize)) data.add(pick(r, "createDate", "picUrl", "status", "title", "totalFee"));
        o.add("resultData", data);
        return o;
    }

    /** Withdraws amount from the brand's balance to the bound card; returns an error message, or "" when recorded. */
    public synchronized String withdraw(Doctor d, String brandId, long amount, JsonObject f) {
        JsonObject card = cards.get(d.id());
        if (card == null) return "您还未绑定银行卡";
        if (amount <= 0) return "提现金额必须大于0";
        long minAmount = brand(brandId).get("minAmount").getAsLong();
        if (amount < minAmount) return String.format(Locale.ROOT, "单笔提现金额不得低于%.2f元", minAmount / 10000.0);
        if (amount > balance(d, brandId)) return "可提现金额不足";
        JsonObject w = new JsonObject();
        w.addProperty("doctorId", d.id());
        w.addProperty("brandId", brandId);
        w.addProperty("amount", amount);
        w.addProperty("createDate", System.currentTimeMillis());
        for (String k : new String[]{"bankCardAccountName", "bankCardAccountId", "bankCardNo", "bankName", "bankOutlets"})
            w.addProperty(k, f.has(k) && !f.get(k).isJsonNull() ? f.get(k).getAsString() : card.get(k).getAsString());
        withdrawals.add(w);
        return "";
    }

    /** WithdrawalRecordBean {iTotalRecords, resultData: RecordList page {amount (text), createDate}}, newest first. */
    public synchronized JsonObject withdrawalRecords(Doctor d, String brandId, int page, int pageSize) {
        List<JsonObject> rows = withdrawalRows(d, brandId);
        JsonObject o = new JsonObject();
        o.addProperty("iTotalRecords", rows.size());
        JsonArray data = new JsonArray();
        for (JsonObject w : page(rows, page, pageSize)) {
            JsonObject r = new JsonObject();
            r.addProperty("amount", w.get("amount").getAsString());
            r.addProperty("createDate", w.get("createDate").getAsLong());
            data.add(r);
        }
        o.add("resultData", data);
        return o;
    }

    // ---- service settings ----

    /** The doctor's ServerSetBean for the brand: the saved one, else the app's defaults. */
    public synchronized JsonObject serverSettings(Doctor d, String brandId) {
        JsonObject saved = serverSettings.get(d.id() + ":" + brandId);
        if (saved != null) return saved.deepCopy();
        JsonObject o = new JsonObject();
        o.addProperty("brandId", brandId);
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.add("parameterId", null);
        for (String k : SERVER_SET_INTS) o.addProperty(k, k.endsWith("Days") ? 3 : 0);
        for (String k : SERVER_SET_STRINGS) o.add(k, null);
        return o;
    }

    /** Saves a whole ServerSetBean (fields missing from it keep their current value) for the doctor and its brandId. */
    public synchronized JsonObject saveServerSettings(Doctor d, JsonObject f) {
        String brandId = f.get("brandId").getAsString();
        JsonObject o = serverSettings(d, brandId);
        for (String k : SERVER_SET_INTS) if (f.has(k) && !f.get(k).isJsonNull()) o.addProperty(k, f.get(k).getAsInt());
        for (String k : SERVER_SET_STRINGS) if (f.has(k)) o.add(k, f.get(k).isJsonNull() ? null : f.get(k).deepCopy());
        if (o.get("parameterId").isJsonNull()) o.addProperty("parameterId", String.valueOf(nextParameterId++));
        serverSettings.put(d.id() + ":" + brandId, o);
        return o.deepCopy();
    }

    // ---- articles and the doctors' collections ----

    /** The article categories (ArticleTabBean {articleCategoryId, name}) in seed order. */
    public synchronized JsonArray articleCategories() {
        return articleCategories.deepCopy();
    }

    /** The stored article (seed fields, createDate as epoch ms, labels, shareNum) as a copy, or null. */
    public synchronized JsonObject article(int articleId) {
        JsonObject a = findArticle(articleId);
        return a == null ? null : a.deepCopy();
    }

    private JsonObject findArticle(int articleId) {
        for (JsonObject a : articles) if (a.get("articleId").getAsInt() == articleId) return a;
        return null;
    }

    /** All articles, newest createDate first (ties: later seed row first). */
    private List<JsonObject> articlesNewestFirst() {
        List<JsonObject> out = new ArrayList<>();
        for (int i = articles.size() - 1; i >= 0; i--) out.add(articles.get(i));
        out.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        return out;
    }

    /** True if text is empty or the article's title or summary contains it (case-insensitive). */
    private static boolean articleMatches(JsonObject a, String text) {
        if (text == null || text.trim().isEmpty()) return true;
        String t = text.trim().toLowerCase(Locale.ROOT);
        return str(a, "title").toLowerCase(Locale.ROOT).contains(t) || str(a, "summary").toLowerCase(Locale.ROOT).contains(t);
    }

    /** The article as the app's ArticleListBean: articleUrl on this server (base + "articles/<id>.html?id=<id>"), collectState 1 if d collected it. */
    private JsonObject articleRow(Doctor d, JsonObject a, String base) {
        int id = a.get("articleId").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("articleId", id);
        o.addProperty("title", str(a, "title"));
        o.addProperty("summary", str(a, "summary"));
        o.addProperty("source", str(a, "source"));
        o.addProperty("abstractImgUrl", str(a, "abstractImgUrl"));
        o.addProperty("articleUrl", base + "articles/" + id + ".html?id=" + id);
        o.addProperty("collectState", collectionOf(d).contains(id) ? 1 : 0);
        return o;
    }

    private JsonArray articleRows(Doctor d, List<JsonObject> rows, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject a : rows) out.add(articleRow(d, a, base));
        return out;
    }

    private List<Integer> collectionOf(Doctor d) {
        return collections.computeIfAbsent(d.id(), k -> new ArrayList<>());
    }

    /**
     * listArticle: one 1-based page of the library, newest first, of the category articleCategoryId (when > 0), else of
     * the category named categoryName (no such name, e.g. "全部" or "", = all categories), whose title or summary contains text.
     */
    public synchronized JsonArray articles(Doctor d, String base, int articleCategoryId, String categoryName, String text, int page, int pageSize) {
        int category = articleCategoryId;
        if (category <= 0)
            for (JsonElement e : articleCategories)
                if (str(e.getAsJsonObject(), "name").equals(categoryName)) category = e.getAsJsonObject().get("articleCategoryId").getAsInt();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : articlesNewestFirst())
            if ((category <= 0 || a.get("articleCategoryId").getAsInt() == category) && articleMatches(a, text)) rows.add(a);
        return articleRows(d, page(rows, page, pageSize), base);
    }

    /** listMyArticle: one 1-based page of the articles d collected, most recently collected first, whose title or summary contains text. */
    public synchronized JsonArray myArticles(Doctor d, String base, String text, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        List<Integer> ids = collectionOf(d);
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject a = findArticle(ids.get(i));
            if (a != null && articleMatches(a, text)) rows.add(a);
        }
        return articleRows(d, page(rows, page, pageSize), base);
    }

    /** listByLabel: every article carrying the label (exact match), newest first; unpaged. */
    public synchronized JsonArray articlesByLabel(Doctor d, String base, String label) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : articlesNewestFirst())
            for (JsonElement l : a.getAsJsonArray("labels"))
                if (!label.isEmpty() && l.getAsString().equals(label)) {
                    rows.add(a);
                    break;
                }
        return articleRows(d, rows, base);
    }

    /** Adds the article to d's collection (my articles) if not there yet; false if there is no such article. */
    public synchronized boolean collectArticle(Doctor d, int articleId) {
        if (findArticle(articleId) == null) return false;
        List<Integer> ids = collectionOf(d);
        if (!ids.contains(articleId)) ids.add(articleId);
        return true;
    }

    /** Removes the article from d's collection (a no-op if it was not collected); false if there is no such article. */
    public synchronized boolean uncollectArticle(Doctor d, int articleId) {
        if (findArticle(articleId) == null) return false;
        collectionOf(d).remove(Integer.valueOf(articleId));
        return true;
    }

    /** The ids of the articles d collected, most recently collected first. */
    public synchronized List<Integer> collectedArticleIds(Doctor d) {
        List<Integer> out = new ArrayList<>(collectionOf(d));
        java.util.Collections.reverse(out);
        return out;
    }

    /** Adds number to the article's share counter; returns the new count, or -1 if there is no such article. */
    public synchronized int addShareNum(int articleId, int number) {
        JsonObject a = findArticle(articleId);
        if (a == null) return -1;
        int n = a.get("shareNum").getAsInt() + number;
        a.addProperty("shareNum", n);
        return n;
    }

    // ---- questionnaires (UsrMobileVisitForm) ----

    /** Keys of UsrMobileVisitForm that replies carry. */
    private static final String[] FORM_KEYS = {"mobileVisitFormId", "title", "description", "privateForm", "visitType",
            "customContent", "userId", "mobileVisitAnswerId", "customType", "customResult", "hideNum", "form", "customScores"};

    /**
     * A form with only UsrMobileVisitForm's fields, read from f: texts (null kept as null), ints with the bean's defaults
     * (privateForm 1, visitType 1, customType/customResult/hideNum 0), form as MobileVisitDto questions
     * {question, type, required, other, answer, options [{label, value, scoring, otherContent, other}]} and customScores
     * [{startScore, endScore, content}]. mobileVisitFormId is left to the caller.
     */
    private static JsonObject normalizeForm(JsonObject f) {
        JsonObject o = new JsonObject();
        o.add("mobileVisitFormId", null);
        o.addProperty("title", str(f, "title"));
        o.addProperty("description", textOrNull(f, "description"));
        o.addProperty("privateForm", intOr(f, "privateForm", 1));
        o.addProperty("visitType", intOr(f, "visitType", 1));
        o.addProperty("customContent", textOrNull(f, "customContent"));
        o.addProperty("userId", textOrNull(f, "userId"));
        o.addProperty("mobileVisitAnswerId", textOrNull(f, "mobileVisitAnswerId"));
        o.addProperty("customType", intOr(f, "customType", 0));
        o.addProperty("customResult", intOr(f, "customResult", 0));
        o.addProperty("hideNum", intOr(f, "hideNum", 0));
        JsonArray questions = new JsonArray();
        if (f.has("form") && f.get("form").isJsonArray())
            for (JsonElement e : f.getAsJsonArray("form")) {
                if (!e.isJsonObject()) continue;
                JsonObject q = e.getAsJsonObject(), n = new JsonObject();
                n.addProperty("question", str(q, "question"));
                n.addProperty("type", intOr(q, "type", 1));
                n.addProperty("required", intOr(q, "required", 1));
                n.addProperty("other", textOrNull(q, "other"));
                n.addProperty("answer", textOrNull(q, "answer"));
                if (q.has("options") && q.get("options").isJsonArray()) {
                    JsonArray options = new JsonArray();
                    int i = 0;
                    for (JsonElement oe : q.getAsJsonArray("options")) {
                        if (!oe.isJsonObject()) continue;
                        JsonObject op = oe.getAsJsonObject(), no = new JsonObject();
                        no.addProperty("label", str(op, "label"));
                        no.addProperty("value", intOr(op, "value", i));
                        no.addProperty("scoring", intOrNull(op, "scoring"));
                        no.addProperty("otherContent", op.has("otherContent") && !op.get("otherContent").isJsonNull() ? op.get("otherContent").getAsString() : "");
                        no.addProperty("other", intOrNull(op, "other"));
                        options.add(no);
                        i++;
                    }
                    n.add("options", options);
                } else {
                    n.add("options", null);
                }
                questions.add(n);
            }
        o.add("form", questions);
        if (f.has("customScores") && f.get("customScores").isJsonArray()) {
            JsonArray scores = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("customScores")) {
                if (!e.isJsonObject()) continue;
                scores.add(pick(e.getAsJsonObject(), "startScore", "endScore", "content"));
            }
            o.add("customScores", scores);
        } else {
            o.add("customScores", null);
        }
        return o;
    }

    /** The stored form as the app's UsrMobileVisitForm (a copy without doctorId and createDate). */
    private static JsonObject formBean(JsonObject form) {
        return pick(form, FORM_KEYS);
    }

    private static boolean isLibraryForm(JsonObject form) {
        return form.get("doctorId").getAsInt() == 0;
    }

    private JsonObject findForm(String id) {
        for (JsonObject f : visitForms) if (str(f, "mobileVisitFormId").equals(id)) return f;
        return null;
    }

    /**
     * listVisitForm: privateForm 0 = the library forms (seed order); otherwise d's own forms (saved with privateForm 1
     * = created, 2 = copied from the library), newest first. Each with its questions.
     */
    public synchronized JsonArray visitForms(Doctor d, int privateForm) {
        JsonArray out = new JsonArray();
        if (privateForm == 0) {
            for (JsonObject f : visitForms) if (isLibraryForm(f)) out.add(formBean(f));
        } else {
            for (int i = visitForms.size() - 1; i >= 0; i--)
                if (visitForms.get(i).get("doctorId").getAsInt() == d.id()) out.add(formBean(visitForms.get(i)));
        }
        return out;
    }

    /** A library form or one of d's own forms, as UsrMobileVisitForm; null if there is none d may see. */
    public synchronized JsonObject visitForm(Doctor d, String mobileVisitFormId) {
        JsonObject f = findForm(mobileVisitFormId);
        if (f == null || !(isLibraryForm(f) || f.get("doctorId").getAsInt() == d.id())) return null;
        return formBean(f);
    }

    /**
     * saveOrUpdateForm: without mobileVisitFormId inserts a new form of d (new id; privateForm 2 stays 2, anything
     * else becomes 1); with one replaces title, description, questions ... of d's own form with that id (privateForm
     * kept unless the body says 1 or 2). Returns the saved form, or null if the id is not one of d's forms.
     */
    public synchronized JsonObject saveVisitForm(Doctor d, JsonObject body) {
        String id = str(body, "mobileVisitFormId");
        JsonObject form = normalizeForm(body);
        int privateForm = intOr(body, "privateForm", 1);
        long now = System.currentTimeMillis();
        if (id.isEmpty()) {
            form.addProperty("mobileVisitFormId", String.valueOf(nextFormId++));
            form.addProperty("privateForm", privateForm == 2 ? 2 : 1);
            form.addProperty("doctorId", d.id());
            form.addProperty("createDate", now);
            form.addProperty("updateDate", now);
            visitForms.add(form);
            return formBean(form);
        }
        JsonObject old = findForm(id);
        if (old == null || old.get("doctorId").getAsInt() != d.id()) return null;
        for (String k : FORM_KEYS) if (!k.equals("mobileVisitFormId") && !k.equals("privateForm")) old.add(k, form.get(k));
        if (privateForm == 1 || privateForm == 2) old.addProperty("privateForm", privateForm);
        old.addProperty("updateDate", now);
        return formBean(old);
    }

    /** Deletes d's own form; false if the id is not one of d's forms (library forms can't be deleted). */
    public synchronized boolean deleteVisitForm(Doctor d, String mobileVisitFormId) {
        JsonObject f = findForm(mobileVisitFormId);
        if (f == null || f.get("doctorId").getAsInt() != d.id()) return false;
        visitForms.remove(f);
        return true;
    }

    // ---- patients and patient groups ----

    /** d's doctor-patient relations in seed/insertion order. */
    private List<JsonObject> relationsOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : doctorPatients) if (r.get("doctorId").getAsInt() == d.id()) out.add(r);
        return out;
    }

    private List<JsonObject> groupsOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : patientGroups) if (g.get("doctorId").getAsInt() == d.id()) out.add(g);
        return out;
    }

    /** True if the user is one of d's patients. */
    public synchronized boolean isDoctorPatient(Doctor d, String userId) {
        for (JsonObject r : relationsOf(d)) if (str(r, "userId").equals(userId)) return true;
        return false;
    }

    /** The patient's stored data ({userId, userName, userSex, age, billId, ryUserId, patientHeadUrl}) as a copy, or null. */
    public synchronized JsonObject patient(String userId) {
        JsonObject p = patients.get(userId);
        return p == null ? null : p.deepCopy();
    }

    /** userIds of d's patients in none of d's groups. */
    private Set<String> ungroupedUserIds(Doctor d) {
        Set<String> grouped = new HashSet<>(), out = new LinkedHashSet<>();
        for (JsonObject g : groupsOf(d)) for (JsonElement u : g.getAsJsonArray("userIds")) grouped.add(u.getAsString());
        for (JsonObject r : relationsOf(d)) if (!grouped.contains(str(r, "userId"))) out.add(str(r, "userId"));
        return out;
    }

    /** Members of the group that are d's patients. */
    private int memberCount(Doctor d, JsonObject group) {
        int n = 0;
        for (JsonElement u : group.getAsJsonArray("userIds")) if (isDoctorPatient(d, u.getAsString())) n++;
        return n;
    }

    /** The relation as the app's PatientListSearchBean (all fields text). */
    private JsonObject patientRow(JsonObject rel) {
        JsonObject p = patients.get(str(rel, "userId"));
        if (p == null) p = new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("doctorId", str(rel, "doctorId"));
        // A patient without a consultation has no order state (the app reads it as a number).
        o.addProperty("ordState", textOrNull(rel, "ordState") == null || str(rel, "ordState").isEmpty() ? null : str(rel, "ordState"));
        o.addProperty("ryUserId", str(p, "ryUserId"));
        o.addProperty("inquiryOrdId", str(rel, "inquiryOrdId"));
        o.addProperty("ryGroupId", str(rel, "ryGroupId"));
        o.addProperty("brandId", str(rel, "brandId"));
        o.addProperty("doctorUsrRelId", str(rel, "doctorUsrRelId"));
        o.addProperty("userId", str(rel, "userId"));
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("userSex", str(p, "userSex"));
        o.addProperty("billId", str(p, "billId"));
        o.addProperty("age", str(p, "age"));
        o.addProperty("patientHeadUrl", str(p, "patientHeadUrl"));
        return o;
    }

    /**
     * inGroupSearch: a PageResult {resultData, iTotalRecords, dataList null} of d's patients (relation order). isAll 1,
     * an empty groupIdStr or one containing "-1" (the app's "全部" chip) = all patients; otherwise those in any of the
     * comma-separated group ids ("0" = in no group). text filters on userName or billId (phone) containing it.
     */
    public synchronized JsonObject searchPatients(Doctor d, String groupIdStr, String text, int isAll, int page, int pageSize) {
        Set<String> wanted = null;
        Set<String> groupIds = new HashSet<>();
        for (String g : groupIdStr.split(",")) if (!g.trim().isEmpty()) groupIds.add(g.trim());
        if (isAll != 1 && !groupIds.isEmpty() && !groupIds.contains("-1")) {
            wanted = new HashSet<>();
            for (JsonObject g : groupsOf(d))
                if (groupIds.contains(str(g, "usrGroupId"))) for (JsonElement u : g.getAsJsonArray("userIds")) wanted.add(u.getAsString());
            if (groupIds.contains("0")) wanted.addAll(ungroupedUserIds(d));
        }
        String t = text == null ? "" : text.trim();
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject r : relationsOf(d)) {
            String userId = str(r, "userId");
            if (wanted != null && !wanted.contains(userId)) continue;
            if (!seen.add(userId)) continue;
            JsonObject row = patientRow(r);
            if (!t.isEmpty() && !row.get("userName").getAsString().contains(t) && !row.get("billId").getAsString().contains(t)) continue;
            rows.add(row);
        }
        return pageResult(rows, page, pageSize);
    }

    /**
     * groupList: d's groups as PatientGroupBean {usrGroupId, groupName, doctorId, doctorName, count (text: members that
     * are d's patients), patientList null}, in creation order; with showNoGroup a last entry usrGroupId "0" "未分组"
     * counting d's patients in no group.
     */
    public synchronized JsonArray patientGroups(Doctor d, boolean showNoGroup) {
        JsonArray out = new JsonArray();
        for (JsonObject g : groupsOf(d)) out.add(groupBean(d, str(g, "usrGroupId"), str(g, "groupName"), memberCount(d, g)));
        if (showNoGroup) out.add(groupBean(d, "0", "未分组", ungroupedUserIds(d).size()));
        return out;
    }

    private static JsonObject groupBean(Doctor d, String id, String name, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("usrGroupId", id);
        o.addProperty("groupName", name);
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("doctorName", d.bean.get("name").getAsString());
        o.addProperty("count", String.valueOf(count));
        o.add("patientList", null);
        return o;
    }

    // ---- group-send records ----

    /**
     * saveRecord: stores a group-send record of d: objType (1 questionnaire, 2 article, 3 service, 4 message), objId
     * (form/article/... id or ""), content, the chosen patients' userIds; pushCount = number of patients, submitCount 0,
     * state 1, createDate = doneDate = now. Returns the new groupPushId.
     */
    public synchronized int saveGroupPush(Doctor d, int objType, String objId, String content, List<String> userIds) {
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("groupPushId", nextGroupPushId++);
        r.addProperty("doctorId", d.id());
        r.addProperty("doctorName", d.bean.get("name").getAsString());
        r.addProperty("objType", objType);
        r.addProperty("objId", objId);
        r.addProperty("content", content);
        r.addProperty("pushCount", userIds.size());
        r.addProperty("submitCount", 0);
        r.addProperty("state", 1);
        r.addProperty("createDate", now);
        r.addProperty("doneDate", now);
        JsonArray users = new JsonArray();
        for (String u : userIds) users.add(u);
        r.add("userIds", users);
        groupPushRecords.add(r);
        return r.get("groupPushId").getAsInt();
    }

    /** d's group-send records as stored (with objId and userIds), newest first. */
    public synchronized List<JsonObject> groupPushRecordsOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = groupPushRecords.size() - 1; i >= 0; i--)
            if (groupPushRecords.get(i).get("doctorId").getAsInt() == d.id()) out.add(groupPushRecords.get(i).deepCopy());
        return out;
    }

    /**
     * groupRecordList: a PageResult {resultData, iTotalRecords, dataList null} of d's records as GroupSendRecordList
     * {content, createDate, doctorId, doctorName, doneDate, groupPushId, objType, pushCount, state, submitCount}, newest first.
     */
    public synchronized JsonObject groupPushRecords(Doctor d, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : groupPushRecordsOf(d))
            rows.add(pick(r, "content", "createDate", "doctorId", "doctorName", "doneDate", "groupPushId", "objType", "pushCount", "state", "submitCount"));
        return pageResult(rows, page, pageSize);
    }

    /** A PageResult with the page also in dataList, which some of the app's screens read instead of resultData. */
    private static JsonObject pagedDataList(List<JsonObject> rows, int page, int pageSize) {
        JsonObject o = pageResult(rows, page, pageSize);
        o.add("dataList", o.get("resultData").deepCopy());
        return o;
    }

    /** The app's PageResult: resultData = the 1-based page of rows, iTotalRecords = all rows, dataList null. */
    private static JsonObject pageResult(List<JsonObject> rows, int page, int pageSize) {
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject r : page(rows, page, pageSize)) data.add(r);
        o.add("resultData", data);
        o.addProperty("iTotalRecords", rows.size());
        o.add("dataList", null);
        return o;
    }

    // ---- notices (MyNoticeBean) ----

    private JsonObject findNotice(Doctor d, String noticeId) {
        for (JsonObject n : notices) if (str(n, "noticeId").equals(noticeId) && n.get("doctorId").getAsInt() == d.id()) return n;
        return null;
    }

    /** d's notices as MyNoticeBean {noticeId (text), content, createDate (epoch ms), picUrls (comma-separated URLs)}, newest first. */
    public synchronized List<JsonObject> noticesOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--)
            if (notices.get(i).get("doctorId").getAsInt() == d.id()) out.add(pick(notices.get(i), "noticeId", "content", "createDate", "picUrls"));
        return out;
    }

    /** listNotice: a PageResult {resultData, iTotalRecords, dataList null} of d's notices, newest first. */
    public synchronized JsonObject notices(Doctor d, int page, int pageSize) {
        return pageResult(noticesOf(d), page, pageSize);
    }

    /**
     * saveOrUpdate: without noticeId inserts a notice of d; with one replaces content and pictures of d's notice (its
     * createDate and place in the list are kept). pictures are URLs (at most five). Returns the saved MyNoticeBean, or
     * null if noticeId is not one of d's notices.
     */
    public synchronized JsonObject saveNotice(Doctor d, String noticeId, String content, List<String> pictures) {
        long now = System.currentTimeMillis();
        JsonObject n;
        if (noticeId == null || noticeId.isEmpty()) {
            n = new JsonObject();
            n.addProperty("noticeId", String.valueOf(nextNoticeId++));
            n.addProperty("doctorId", d.id());
            n.addProperty("createDate", now);
            notices.add(n);
        } else {
            n = findNotice(d, noticeId);
            if (n == null) return null;
        }
        n.addProperty("content", content);
        n.addProperty("picUrls", String.join(",", pictures));
        n.addProperty("updateDate", now);
        return pick(n, "noticeId", "content", "createDate", "picUrls");
    }

    /** Deletes d's notice; false if noticeId is not one of d's notices. */
    public synchronized boolean deleteNotice(Doctor d, String noticeId) {
        JsonObject n = findNotice(d, noticeId);
        return n != null && notices.remove(n);
    }

    // ---- team members (assistant applications, DoctorHelperList) ----

    private JsonObject findAssistant(String assistantApplyId) {
        for (JsonObject a : assistants) if (str(a, "assistantApplyId").equals(assistantApplyId)) return a;
        return null;
    }

    /**
     * The stored application as the app's DoctorHelperList (all texts non-null, dates epoch ms with 0 = not yet):
     * leadName/leadPhone from the lead doctor, isAppDoctor "1" and assistantId = that doctor's id when the member's
     * phone is a doctor account here (else "0" and ""), applyType "1", state 1.
     */
    private JsonObject assistantBean(JsonObject a) {
        Doctor lead = findById(str(a, "leadId"));
        Doctor member = findByPhone(str(a, "phone"));
        JsonObject o = new JsonObject();
        o.addProperty("applyType", "1");
        o.addProperty("assistantApplyId", str(a, "assistantApplyId"));
        o.addProperty("assistantId", member == null ? "" : String.valueOf(member.id()));
        o.addProperty("createDate", a.get("createDate").getAsLong());
        o.addProperty("doneDate", a.get("doneDate").getAsLong());
        o.addProperty("enclosure", str(a, "enclosure"));
        o.addProperty("isAppDoctor", member == null ? "0" : "1");
        o.addProperty("lastRemark", str(a, "lastRemark"));
        o.addProperty("leadId", str(a, "leadId"));
        o.addProperty("leadName", lead == null ? "" : lead.bean.get("name").getAsString());
        o.addProperty("leadPhone", lead == null ? "" : lead.phone());
        o.addProperty("medicalInstitution", str(a, "medicalInstitution"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("operId", str(a, "operId"));
        o.addProperty("operatorName", str(a, "operatorName"));
        o.addProperty("phone", str(a, "phone"));
        o.addProperty("prescriptionAuth", intOr(a, "prescriptionAuth", 1));
        o.addProperty("state", 1);
        o.addProperty("status", intOr(a, "status", 1));
        o.addProperty("title", str(a, "title"));
        return o;
    }

    /** assistantList: the members of d's team (applications with leadId d) as DoctorHelperList, newest application first. */
    public synchronized JsonArray assistants(Doctor d) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : assistants) if (a.get("leadId").getAsInt() == d.id()) rows.add(a);
        rows.sort((x, y) -> Long.compare(y.get("createDate").getAsLong(), x.get("createDate").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject a : rows) out.add(assistantBean(a));
        return out;
    }

    /** One member of d's team as DoctorHelperList, or null. */
    public synchronized JsonObject assistant(Doctor d, String assistantApplyId) {
        JsonObject a = findAssistant(assistantApplyId);
        return a == null || a.get("leadId").getAsInt() != d.id() ? null : assistantBean(a);
    }

    /**
     * submit: without assistantApplyId adds a member to d's team, with one replaces that member's name, phone,
     * medicalInstitution, title and prescriptionAuth (1 no prescribing, 2 prescriptions need review, 3 free). Either
     * way the application goes (back) to review: status 1, lastRemark and doneDate cleared. Rejects a phone that is
     * d's own or already another member's of d's team, and an id that is not d's member. Returns the saved DoctorHelperList.
     */
    public synchronized JsonObject saveAssistant(Doctor d, String assistantApplyId, String name, String phone,
                                                 String medicalInstitution, String title, int prescriptionAuth) {
        JsonObject a = null;
        if (!assistantApplyId.isEmpty()) {
            a = findAssistant(assistantApplyId);
            if (a == null || a.get("leadId").getAsInt() != d.id()) throw new Rejected("成员不存在");
        }
        if (phone.equals(d.phone())) throw new Rejected("不能添加自己为团队成员");
        for (JsonObject o : assistants)
            if (o != a && o.get("leadId").getAsInt() == d.id() && str(o, "phone").equals(phone)) throw new Rejected("该手机号已是团队成员");
        long now = System.currentTimeMillis();
        if (a == null) {
            a = new JsonObject();
            a.addProperty("assistantApplyId", String.valueOf(nextAssistantId++));
            a.addProperty("leadId", d.id());
            a.addProperty("createDate", now);
            assistants.add(a);
        }
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("medicalInstitution", medicalInstitution);
        a.addProperty("title", title);
        a.addProperty("prescriptionAuth", prescriptionAuth);
        a.addProperty("status", 1);
        a.addProperty("lastRemark", "");
        a.addProperty("doneDate", 0L);
        return assistantBean(a);
    }

    /** delete: removes a member of d's team; only decided applications (status 2 rejected, 3 approved) can go, as in the app. */
    public synchronized void deleteAssistant(Doctor d, String assistantApplyId) {
        JsonObject a = findAssistant(assistantApplyId);
        if (a == null || a.get("leadId").getAsInt() != d.id()) throw new Rejected("成员不存在");
        int status = intOr(a, "status", 1);
        if (status != 2 && status != 3) throw new Rejected("该成员正在审核中，暂不能删除");
        assistants.remove(a);
    }

    /** The platform's review of an application (for tests): status 2 rejected or 3 approved with a remark; doneDate = now. False if there is none. */
    public synchronized boolean reviewAssistant(String assistantApplyId, int status, String remark) {
        JsonObject a = findAssistant(assistantApplyId);
        if (a == null) return false;
        a.addProperty("status", status);
        a.addProperty("lastRemark", remark == null ? "" : remark);
        a.addProperty("doneDate", System.currentTimeMillis());
        a.addProperty("operatorName", "平台审核");
        return true;
    }

    // ---- family-doctor settings and orders ----

    /** d's FamilyOrderSetInfo {doctorId (text), openFamilyDoctor (1 = receiving orders), familyDcotorNotify (1 = notify)}: saved, else the seed's default. */
    public synchronized JsonObject familyConfig(Doctor d) {
        JsonObject c = familyConfigs.containsKey(d.id()) ? familyConfigs.get(d.id()) : familyConfigs.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("openFamilyDoctor", intOr(c, "openFamilyDoctor", 0));
        o.addProperty("familyDcotorNotify", intOr(c, "familyDcotorNotify", 1));
        return o;
    }

    /** Saves the flags given (openFamilyDoctor, familyDcotorNotify; null = keep) for d; returns the saved FamilyOrderSetInfo. */
    public synchronized JsonObject saveFamilyConfig(Doctor d, Integer openFamilyDoctor, Integer familyDcotorNotify) {
        JsonObject c = familyConfig(d);
        if (openFamilyDoctor != null) c.addProperty("openFamilyDoctor", openFamilyDoctor);
        if (familyDcotorNotify != null) c.addProperty("familyDcotorNotify", familyDcotorNotify);
        familyConfigs.put(d.id(), pick(c, "openFamilyDoctor", "familyDcotorNotify"));
        return c.deepCopy();
    }

    private boolean receivesFamilyOrders(Doctor d) {
        return familyConfig(d).get("openFamilyDoctor").getAsInt() == 1;
    }

    private JsonObject findFamilyOrder(String orderDetailId) {
        for (JsonObject o : familyOrders) if (str(o, "orderDetailId").equals(orderDetailId)) return o;
        return null;
    }

    /** The stored order (seed fields + state 0 pending / 1 received / 2 ignored, handledDate) as a copy, or null. */
    public synchronized JsonObject familyOrder(String orderDetailId) {
        JsonObject o = findFamilyOrder(orderDetailId);
        return o == null ? null : o.deepCopy();
    }

    /** d's pending orders as FamilyOrderList {age, createTime, orderDetailId, orderDetailType, sex 男/女, userId, headUrl, userName}, newest first, whatever the switch. */
    public synchronized List<JsonObject> pendingFamilyOrdersOf(Doctor d) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : familyOrders) if (o.get("doctorId").getAsInt() == d.id() && intOr(o, "state", 0) == 0) rows.add(o);
        rows.sort((x, y) -> str(y, "createTime").compareTo(str(x, "createTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            JsonObject p = patients.containsKey(str(o, "userId")) ? patients.get(str(o, "userId")) : new JsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("age", str(p, "age"));
            r.addProperty("createTime", str(o, "createTime"));
            r.addProperty("orderDetailId", str(o, "orderDetailId"));
            r.addProperty("orderDetailType", str(o, "orderDetailType"));
            r.addProperty("sex", str(p, "userSex").equals("1") ? "男" : "女");
            r.addProperty("userId", str(o, "userId"));
            r.addProperty("headUrl", str(p, "patientHeadUrl"));
            r.addProperty("userName", str(p, "userName"));
            out.add(r);
        }
        return out;
    }

    /**
     * personInfo: a PageResult of d's pending orders with the page in both dataList (which the app reads) and resultData,
     * iTotalRecords = all pending; empty while d's receive switch (openFamilyDoctor) is off.
     */
    public synchronized JsonObject familyOrders(Doctor d, int page, int pageSize) {
        return pagedDataList(receivesFamilyOrders(d) ? pendingFamilyOrdersOf(d) : new ArrayList<>(), page, pageSize);
    }

    /** personNum: how many orders wait for d (0 while the receive switch is off). */
    public synchronized int pendingFamilyOrderCount(Doctor d) {
        return receivesFamilyOrders(d) ? pendingFamilyOrdersOf(d).size() : 0;
    }

    /** d's order that is still pending, else Rejected. */
    private JsonObject pendingOrderOf(Doctor d, String orderDetailId) {
        JsonObject o = findFamilyOrder(orderDetailId);
        if (o == null || o.get("doctorId").getAsInt() != d.id()) throw new Rejected("订单不存在");
        if (intOr(o, "state", 0) != 0) throw new Rejected("该订单已处理");
        return o;
    }

    /** ignore: d passes on the pending order; it leaves the pending list (state 2). */
    public synchronized void ignoreFamilyOrder(Doctor d, String orderDetailId) {
        JsonObject o = pendingOrderOf(d, orderDetailId);
        o.addProperty("state", 2);
        o.addProperty("handledDate", System.currentTimeMillis());
    }

    /**
     * receive: d takes the pending order (needs the receive switch on); it leaves the pending list (state 1). The
     * patient's group conversation (ryGroupId "group_<userId>", or "group_<userId>_<doctorId>" if another team already
     * uses that id; buyType 0/11/15 for order type 0/1/2, state 11 waiting to start for text, 12 waiting for the call
     * otherwise, paid) goes into d's own team, replacing one with the same id, and d's relation with the patient at the
     * order's brand gets that conversation (a new relation if there is none). Returns the conversation as the app's
     * CustomConversationList, with leadId d, mSelf "1" and prescriptionAuth "1".
     */
    public synchronized JsonObject receiveFamilyOrder(Doctor d, String orderDetailId) {
        JsonObject order = pendingOrderOf(d, orderDetailId);
        if (!receivesFamilyOrders(d)) throw new Rejected("请先开启接单");
        String userId = str(order, "userId"), brandId = str(order, "brandId");
        JsonObject p = patients.containsKey(userId) ? patients.get(userId) : new JsonObject();
        JsonObject own = null;
        for (JsonObject t : teamsOf(d)) if (t.get("leadId").getAsInt() == d.id()) own = t;
        String groupId = "group_" + userId;
        for (JsonElement e : teams) {
            JsonObject t = e.getAsJsonObject();
            if (t == own) continue;
            for (JsonElement c : t.getAsJsonArray("conversations"))
                if (str(c.getAsJsonObject(), "ryGroupId").equals(groupId)) groupId = "group_" + userId + "_" + d.id();
        }
        int type = intOr(order, "orderDetailType", 0);
        long now = System.currentTimeMillis();
        JsonObject brand = brand(brandId);
        JsonObject conv = new JsonObject();
        conv.addProperty("ryGroupId", groupId);
        conv.addProperty("userId", userId);
        conv.addProperty("patientName", str(p, "userName"));
        conv.addProperty("age", str(p, "age"));
        conv.addProperty("sex", str(p, "userSex"));
        conv.addProperty("brandId", brandId);
        conv.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        conv.addProperty("payOrderId", str(order, "payOrderId"));
        conv.addProperty("buyType", type == 1 ? 11 : type == 2 ? 15 : 0);
        conv.addProperty("state", type == 0 ? 11 : 12);
        conv.addProperty("payState", 1);
        conv.addProperty("createState", 0);
        conv.addProperty("ryUserId", str(p, "ryUserId"));
        conv.addProperty("orderTime", now);
        conv.addProperty("patientHeadUrl", str(p, "patientHeadUrl"));
        JsonArray convs = own.getAsJsonArray("conversations");
        for (int i = convs.size() - 1; i >= 0; i--)
            if (str(convs.get(i).getAsJsonObject(), "ryGroupId").equals(groupId)) convs.remove(i);
        convs.add(conv);
        JsonObject rel = null;
        int relId = 0;
        for (JsonObject r : doctorPatients) {
            relId = Math.max(relId, (int) parseLong(str(r, "doctorUsrRelId")));
            if (r.get("doctorId").getAsInt() == d.id() && str(r, "userId").equals(userId) && str(r, "brandId").equals(brandId)) rel = r;
        }
        if (rel == null) {
            rel = new JsonObject();
            rel.addProperty("doctorUsrRelId", String.valueOf(relId + 1));
            rel.addProperty("doctorId", d.id());
            rel.addProperty("userId", userId);
            rel.addProperty("brandId", brandId);
            doctorPatients.add(rel);
        }
        rel.addProperty("ryGroupId", groupId);
        rel.addProperty("inquiryOrdId", str(order, "payOrderId"));
        rel.addProperty("ordState", conv.get("state").getAsString());
        order.addProperty("state", 1);
        order.addProperty("handledDate", now);
        JsonObject out = conv.deepCopy();
        out.addProperty("leadId", String.valueOf(d.id()));
        out.addProperty("mSelf", "1");
        out.addProperty("prescriptionAuth", "1");
        out.addProperty("unreadMessageCount", "0");
        out.addProperty("lastestMessage", "");
        out.addProperty("sentTime", 0);
        out.addProperty("receivedTime", 0);
        out.addProperty("senderUserId", "");
        return out;
    }

    // ---- invitation QR codes and the doctor's brands ----

    /** The brands d works for (srcUser.bindingMechanism, comma-separated ids) as BrandBean {brandId, brandName}. */
    public synchronized JsonArray doctorBrands(Doctor d) {
        return brands(str(d.srcUser(), "bindingMechanism"));
    }

    /** The patient-invitation page URL of d at a brand: base + "qrcode/patient.html?doctorId=<id>&brandId=<brandId>". */
    public static String patientQrUrl(String base, Doctor d, String brandId) {
        return base + "qrcode/patient.html?doctorId=" + d.id() + "&brandId=" + brandId;
    }

    /** qrcode: one PatientQrCodeBean {brandName, doctorId (text), qrcodeUrl} per brand of d, in bindingMechanism order. */
    public synchronized JsonArray patientQrCodes(Doctor d, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : doctorBrands(d)) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("brandName", str(b, "brandName"));
            o.addProperty("doctorId", String.valueOf(d.id()));
            o.addProperty("qrcodeUrl", patientQrUrl(base, d, str(b, "brandId")));
            out.add(o);
        }
        return out;
    }

    /** True if the brand is one of d's brands. */
    public synchronized boolean worksFor(Doctor d, String brandId) {
        for (JsonElement e : doctorBrands(d)) if (str(e.getAsJsonObject(), "brandId").equals(brandId)) return true;
        return false;
    }

    // ---- service packages (ServicePackageListBean), their items and purchases ----

    private JsonObject findPackageItem(int servicePackageItemId) {
        for (JsonObject i : packageItems) if (i.get("servicePackageItemId").getAsInt() == servicePackageItemId) return i;
        return null;
    }

    private static boolean immutableItem(JsonObject item) {
        return item.has("immutable") && item.get("immutable").getAsBoolean();
    }

    /** A catalog item as the app's ServicePackageItem with the given count (text; also fullCount) and inUse. */
    private static JsonObject packageItemBean(JsonObject item, String count, boolean inUse) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.addProperty("fullCount", count);
        o.addProperty("fixed", intOr(item, "fixed", 0));
        o.addProperty("inUse", inUse);
        o.addProperty("itemDesc", str(item, "itemDesc"));
        o.addProperty("itemName", str(item, "itemName"));
        o.addProperty("itemType", str(item, "itemType"));
        o.addProperty("servicePackageItemId", item.get("servicePackageItemId").getAsInt());
        o.addProperty("unit", intOr(item, "unit", 1));
        o.addProperty("immutable", immutableItem(item));
        return o;
    }

    /** Items of a stored package or purchase ([{servicePackageItemId, count}]) as ServicePackageItem, inUse; immutable ones with their fixed count. */
    private JsonArray itemBeans(JsonArray stored) {
        JsonArray out = new JsonArray();
        for (JsonElement e : stored) {
            JsonObject s = e.getAsJsonObject(), item = findPackageItem(s.get("servicePackageItemId").getAsInt());
            if (item == null) continue;
            out.add(packageItemBean(item, immutableItem(item) ? str(item, "fullCount") : str(s, "count"), true));
        }
        return out;
    }

    /** availableItems: every item a package can contain, count "" (immutable: their fixed count), inUse only for fixed items. */
    public synchronized JsonArray packageItems() {
        JsonArray out = new JsonArray();
        for (JsonObject i : packageItems) out.add(packageItemBean(i, immutableItem(i) ? str(i, "fullCount") : "", intOr(i, "fixed", 0) == 1));
        return out;
    }

    private JsonObject findPackage(String servicePackageId) {
        for (JsonObject p : packages) if (str(p, "servicePackageId").equals(servicePackageId)) return p;
        return null;
    }

    /** Paid, not refunded (payState != 5) purchases of the package. */
    private int sales(int servicePackageId) {
        int n = 0;
        for (JsonObject o : packageOrders) if (o.get("servicePackageId").getAsInt() == servicePackageId && intOr(o, "payState", 0) != 5) n++;
        return n;
    }

    /**
     * The stored package as ServicePackageListBean: amount in the app's units, days text, itemCount = items, sales =
     * paid purchases, shareUrl = base + "servicePackages/<id>.html", brandName, doctorName; examineState 0 pending
     * (read-only in the app), 1 approved, 2 rejected; onsale 1 on sale, 0/2 not; checkState mirrors examineState.
     */
    private JsonObject packageBean(JsonObject p, String base) {
        int id = p.get("servicePackageId").getAsInt();
        Doctor doc = findById(str(p, "doctorId"));
        JsonObject brand = brand(str(p, "brandId"));
        JsonObject o = new JsonObject();
        o.addProperty("complimentaryState", 0);
        o.addProperty("complimentaryDays", "");
        o.addProperty("amount", p.get("amount").getAsLong());
        o.addProperty("itemCount", p.getAsJsonArray("items").size());
        o.addProperty("brandId", p.get("brandId").getAsInt());
        o.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        o.addProperty("days", str(p, "days"));
        o.addProperty("checkState", p.get("examineState").getAsInt());
        o.addProperty("createTime", p.get("createTime").getAsLong());
        o.addProperty("doctorId", p.get("doctorId").getAsInt());
        o.addProperty("doctorName", doc == null ? "" : doc.bean.get("name").getAsString());
        o.addProperty("shareUrl", base + "servicePackages/" + id + ".html");
        o.addProperty("examineState", p.get("examineState").getAsInt());
        o.addProperty("introduction", str(p, "introduction"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("sales", sales(id));
        o.addProperty("onsale", p.get("onsale").getAsInt());
        o.addProperty("servicePackageId", id);
        o.addProperty("state", 0);
        o.addProperty("updateTime", p.get("updateTime").getAsLong());
        o.add("items", itemBeans(p.getAsJsonArray("items")));
        return o;
    }

    /** d's packages as ServicePackageListBean, newest first. */
    public synchronized List<JsonObject> packagesOf(Doctor d, String base) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = packages.size() - 1; i >= 0; i--)
            if (packages.get(i).get("doctorId").getAsInt() == d.id()) out.add(packageBean(packages.get(i), base));
        return out;
    }

    /** packageList: a PageResult {resultData, iTotalRecords, dataList null} of d's packages, newest first. */
    public synchronized JsonObject packageList(Doctor d, String base, int page, int pageSize) {
        return pageResult(packagesOf(d, base), page, pageSize);
    }

    /** Names of d's packages that are not on sale (onsale != 1), for the list's notOnSaleService hint. */
    public synchronized JsonArray notOnSalePackageNames(Doctor d) {
        JsonArray out = new JsonArray();
        for (JsonObject p : packages) if (p.get("doctorId").getAsInt() == d.id() && p.get("onsale").getAsInt() != 1) out.add(str(p, "name"));
        return out;
    }

    /** Any stored package as ServicePackageListBean (for the share page), or null. */
    public synchronized JsonObject servicePackage(String servicePackageId, String base) {
        JsonObject p = findPackage(servicePackageId);
        return p == null ? null : packageBean(p, base);
    }

    /** packageDetail: d's package as ServicePackageListBean, or null if it is not one of d's. */
    public synchronized JsonObject packageDetail(Doctor d, String servicePackageId, String base) {
        JsonObject p = findPackage(servicePackageId);
        return p == null || p.get("doctorId").getAsInt() != d.id() ? null : packageBean(p, base);
    }

    /** Every catalog item for the edit screen, with the package's counts and inUse for those it contains (d's package, which must exist). */
    public synchronized JsonArray packageEditItems(Doctor d, String servicePackageId) {
        JsonObject p = findPackage(servicePackageId);
        Map<Integer, String> counts = new HashMap<>();
        for (JsonElement e : p.getAsJsonArray("items"))
            counts.put(e.getAsJsonObject().get("servicePackageItemId").getAsInt(), str(e.getAsJsonObject(), "count"));
        JsonArray out = new JsonArray();
        for (JsonObject i : packageItems) {
            int id = i.get("servicePackageItemId").getAsInt();
            String count = immutableItem(i) ? str(i, "fullCount") : counts.containsKey(id) ? counts.get(id) : "";
            out.add(packageItemBean(i, count, counts.containsKey(id)));
        }
        return out;
    }

    /**
     * saveOrUpdate.2: body {servicePackageId (absent = new), name, days (text, >= 1), amount (app units, may be a float;
     * > 0 and at most 200000 yuan), brandId (one of d's brands; kept on edit), introduction, items [ServicePackageItem]}.
     * Items with inUse false are left out; each needs a catalog id and, unless immutable, a whole count >= 1 (day items
     * at most days); at least one must be a non-fixed item; fixed items are always included. A new package starts
     * approved and on sale (examineState 1, onsale 1: the stand-in has no platform reviewer; see reviewPackage); a
     * package under review (examineState 0) can't be changed. Returns the saved ServicePackageListBean.
     */
    public synchronized JsonObject savePackage(Doctor d, JsonObject body, String base) {
        String id = str(body, "servicePackageId");
        JsonObject p = null;
        if (!id.isEmpty()) {
            p = findPackage(id);
            if (p == null || p.get("doctorId").getAsInt() != d.id()) throw new Rejected("服务包不存在");
            if (p.get("examineState").getAsInt() == 0) throw new Rejected("服务包审核中，暂不能修改");
        }
        String name = str(body, "name");
        if (name.isEmpty()) throw new Rejected("服务名称不能为空");
        int days;
        try {
            days = (int) Double.parseDouble(str(body, "days"));
        } catch (NumberFormatException e) {
            throw new Rejected("服务有效期不能为空");
        }
        if (days < 1) throw new Rejected("服务有效期不能为0");
        long amount;
        try {
            amount = Math.round(Double.parseDouble(str(body, "amount")));
        } catch (NumberFormatException e) {
            throw new Rejected("服务价格不能为空");
        }
        if (amount <= 0) throw new Rejected("服务价格不能为0");
        if (amount > 200000L * 10000) throw new Rejected("服务价格不能大于20万");
        String brandId = p != null ? str(p, "brandId") : str(body, "brandId");
        if (p == null && !worksFor(d, brandId)) throw new Rejected("请选择所属机构");
        JsonArray items = new JsonArray();
        Set<Integer> seen = new HashSet<>();
        if (body.has("items") && body.get("items").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("items")) {
                if (!e.isJsonObject()) continue;
                JsonObject in = e.getAsJsonObject();
                if (in.has("inUse") && !in.get("inUse").isJsonNull() && !in.get("inUse").getAsBoolean()) continue;
                Integer itemId = intOrNull(in, "servicePackageItemId");
                JsonObject item = itemId == null ? null : findPackageItem(itemId);
                if (item == null) throw new Rejected("服务项目不存在");
                if (!seen.add(itemId)) continue;
                JsonObject s = new JsonObject();
                s.addProperty("servicePackageItemId", itemId);
                if (!immutableItem(item)) {
                    String count = str(in, "count");
                    if (count.isEmpty()) throw new Rejected("请完善服务项目");
                    if (!count.matches("\\d+")) throw new Rejected(str(item, "itemName") + "的次数/天数必须为整数");
                    if (Long.parseLong(count) == 0) throw new Rejected("次数/天数不允许输入0");
                    if (intOr(item, "unit", 1) == 2 && Long.parseLong(count) > days) throw new Rejected(str(item, "itemName") + "的天数不能大于服务有效期");
                    s.addProperty("count", String.valueOf(Long.parseLong(count)));
                }
                items.add(s);
            }
        boolean chosen = false;
        for (JsonElement e : items) chosen |= intOr(findPackageItem(e.getAsJsonObject().get("servicePackageItemId").getAsInt()), "fixed", 0) != 1;
        if (!chosen) throw new Rejected("请选择服务项目");
        for (JsonObject i : packageItems)
            if (intOr(i, "fixed", 0) == 1 && seen.add(i.get("servicePackageItemId").getAsInt())) {
                JsonObject s = new JsonObject();
                s.addProperty("servicePackageItemId", i.get("servicePackageItemId").getAsInt());
                items.add(s);
            }
        long now = System.currentTimeMillis();
        if (p == null) {
            p = new JsonObject();
            p.addProperty("servicePackageId", nextPackageId++);
            p.addProperty("doctorId", d.id());
            p.addProperty("brandId", Integer.parseInt(brandId));
            p.addProperty("createTime", now);
            p.addProperty("examineState", 1);
            p.addProperty("onsale", 1);
            packages.add(p);
        }
        p.addProperty("name", name);
        p.addProperty("days", String.valueOf(days));
        p.addProperty("amount", amount);
        p.addProperty("introduction", str(body, "introduction"));
        p.add("items", items);
        p.addProperty("updateTime", now);
        return packageBean(p, base);
    }

    /** deletePackage: removes d's package (not while under review, examineState 0, as the app hides delete then); purchases keep their snapshot. */
    public synchronized void deletePackage(Doctor d, String servicePackageId) {
        JsonObject p = findPackage(servicePackageId);
        if (p == null || p.get("doctorId").getAsInt() != d.id()) throw new Rejected("服务包不存在");
        if (p.get("examineState").getAsInt() == 0) throw new Rejected("服务包审核中，暂不能删除");
        packages.remove(p);
    }

    /** The platform's review of a package (for tests): examineState 0 pending, 1 approved, 2 rejected; onsale 1 on sale, 0/2 off. False if there is none. */
    public synchronized boolean reviewPackage(String servicePackageId, int examineState, int onsale) {
        JsonObject p = findPackage(servicePackageId);
        if (p == null) return false;
        p.addProperty("examineState", examineState);
        p.addProperty("onsale", onsale);
        return true;
    }

    /** Dates of a purchase: null for 0 (none). */
    private static void addDate(JsonObject o, String key, long v) {
        if (v == 0) o.add(key, null);
        else o.addProperty(key, v);
    }

    /**
     * A purchase as OrdServicePackage: amounts in the app's units, createDate one minute before payDate, effectiveState 1
     * while paid and within days of payDate (0 otherwise), userSex 1 male / 0 female, doctor and brand names from the
     * store.
     */
    private JsonObject packageOrderBean(JsonObject o) {
        JsonObject p = patients.containsKey(str(o, "userId")) ? patients.get(str(o, "userId")) : new JsonObject();
        Doctor doc = findById(str(o, "doctorId"));
        JsonObject brand = brand(str(o, "brandId"));
        long pay = o.get("payDate").getAsLong(), refund = o.get("refundDate").getAsLong();
        int payState = intOr(o, "payState", 1);
        JsonObject r = new JsonObject();
        r.addProperty("amount", o.get("amount").getAsLong());
        r.addProperty("batchNo", str(o, "batchNo"));
        r.add("birthdayDate", null);
        r.addProperty("brandId", o.get("brandId").getAsInt());
        r.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        r.addProperty("buyType", 0);
        r.addProperty("createDate", pay - 60000);
        r.addProperty("days", str(o, "days"));
        r.addProperty("department", doc == null ? "" : str(doc.srcUser(), "department"));
        r.addProperty("doctorId", o.get("doctorId").getAsInt());
        r.addProperty("doctorName", doc == null ? "" : doc.bean.get("name").getAsString());
        r.addProperty("doctorPhone", doc == null ? "" : doc.phone());
        r.addProperty("effectiveState", payState != 5 && System.currentTimeMillis() < pay + parseLong(str(o, "days")) * 86400000L ? 1 : 0);
        r.addProperty("hospitalName", doc == null ? "" : str(doc.srcUser(), "medicalInstitution"));
        r.addProperty("introduction", str(o, "introduction"));
        r.addProperty("itemCount", String.valueOf(o.getAsJsonArray("items").size()));
        r.addProperty("name", str(o, "name"));
        r.add("operId", null);
        r.addProperty("payAmount", o.get("payAmount").getAsLong());
        r.addProperty("payDate", pay);
        r.addProperty("payHosId", o.get("brandId").getAsInt());
        r.addProperty("payState", payState);
        addDate(r, "refundDate", refund);
        r.addProperty("refundReason", str(o, "refundReason"));
        r.addProperty("remark", "");
        r.addProperty("servicePackageId", o.get("servicePackageId").getAsInt());
        r.addProperty("servicePackageOrdId", o.get("servicePackageOrdId").getAsInt());
        r.addProperty("state", 1);
        r.addProperty("updateDate", Math.max(pay, refund));
        r.addProperty("userId", (int) parseLong(str(o, "userId")));
        r.addProperty("userName", str(p, "userName"));
        r.addProperty("userPhone", str(p, "billId"));
        r.addProperty("userSex", intOr(p, "userSex", 0));
        return r;
    }

    /** d's package purchases as OrdServicePackage, newest payment first, whose package name, patient name or phone contains text. */
    public synchronized List<JsonObject> packageOrdersOf(Doctor d, String text) {
        String t = text == null ? "" : text.trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : packageOrders) {
            if (o.get("doctorId").getAsInt() != d.id()) continue;
            JsonObject r = packageOrderBean(o);
            if (!t.isEmpty() && !str(r, "name").contains(t) && !str(r, "userName").contains(t) && !str(r, "userPhone").contains(t)) continue;
            rows.add(r);
        }
        rows.sort((x, y) -> Long.compare(y.get("payDate").getAsLong(), x.get("payDate").getAsLong()));
        return rows;
    }

    /** packageOrdList: a PageResult {resultData, iTotalRecords, dataList null} of packageOrdersOf(d, text). */
    public synchronized JsonObject packageOrders(Doctor d, String text, int page, int pageSize) {
        return pageResult(packageOrdersOf(d, text), page, pageSize);
    }

    /**
     * packageOrd: d's purchase as ServicePackageDetailBean {accountId (the patient's userId), batchNo, amount (paid,
     * text), days, state (payState), brandId, name, items (ServicePackageItem with fullCount), payDate, createDate,
     * refundDate (0 = none), refundReason, servicePackageId, servicePackageOrdId, userName, userPhone, userSex, user}
     * where user is the patient as UserBean {age, billId, brandId, headUrl, userName, userSex (int)}; null if none of d's.
     */
    public synchronized JsonObject packageOrder(Doctor d, String servicePackageOrdId) {
        JsonObject o = null;
        for (JsonObject r : packageOrders)
            if (str(r, "servicePackageOrdId").equals(servicePackageOrdId) && r.get("doctorId").getAsInt() == d.id()) o = r;
        if (o == null) return null;
        JsonObject b = packageOrderBean(o);
        JsonObject p = patients.containsKey(str(o, "userId")) ? patients.get(str(o, "userId")) : new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("age", str(p, "age"));
        user.addProperty("billId", str(p, "billId"));
        user.addProperty("brandId", str(o, "brandId"));
        user.addProperty("headUrl", str(p, "patientHeadUrl"));
        user.addProperty("userName", str(p, "userName"));
        user.addProperty("userSex", intOr(p, "userSex", 0));
        JsonObject r = new JsonObject();
        r.addProperty("accountId", str(o, "userId"));
        r.addProperty("batchNo", str(o, "batchNo"));
        r.addProperty("amount", String.valueOf(o.get("payAmount").getAsLong()));
        r.addProperty("days", str(o, "days"));
        r.addProperty("state", b.get("payState").getAsInt());
        r.addProperty("brandId", str(o, "brandId"));
        r.addProperty("name", str(o, "name"));
        r.add("items", itemBeans(o.getAsJsonArray("items")));
        r.addProperty("payDate", b.get("payDate").getAsLong());
        r.addProperty("createDate", b.get("createDate").getAsLong());
        r.addProperty("refundDate", o.get("refundDate").getAsLong());
        r.addProperty("refundReason", str(o, "refundReason"));
        r.addProperty("servicePackageId", str(o, "servicePackageId"));
        r.addProperty("servicePackageOrdId", str(o, "servicePackageOrdId"));
        r.addProperty("userName", str(p, "userName"));
        r.addProperty("userPhone", str(p, "billId"));
        r.addProperty("userSex", intOr(p, "userSex", 0));
        r.add("user", user);
        return r;
    }

    // ---- account deletion ----

    /** True if an account-deletion application for the phone is pending. */
    public synchronized boolean logoutPending(String phone) {
        return logoutApplications.contains(phone);
    }

    /** Records a pending deletion application; false if one is already pending. */
    public synchronized boolean applyLogout(String phone) {
        return logoutApplications.add(phone);
    }

    // ---- helpers ----

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : null);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** The field as text, or null if absent or JSON null. */
    private static String textOrNull(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** The field as an int (numbers or numeric text such as "2" or "2.0"), or def if absent, null or not a number. */
    private static int intOr(JsonObject o, String key, int def) {
        Integer v = intOrNull(o, key);
        return v == null ? def : v;
    }

    private static Integer intOrNull(JsonObject o, String key) {
        String s = textOrNull(o, key);
        if (s == null) return null;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rows of a 1-based page (page < 1 counts as 1, pageSize < 1 as 10). */
    private static List<JsonObject> page(List<JsonObject> rows, int page, int pageSize) {
        int size = pageSize < 1 ? 10 : pageSize, from = (Math.max(page, 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    // ---- teams and their group conversations ----

    /** The teams the doctor leads or belongs to; a doctor without one leads an empty team of their own. */
    private List<JsonObject> teamsOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        boolean leads = false;
        for (JsonElement e : teams) {
            JsonObject t = e.getAsJsonObject();
            for (JsonElement m : t.getAsJsonArray("members"))
                if (m.getAsJsonObject().get("doctorId").getAsInt() == d.id()) {
                    out.add(t);
                    leads |= t.get("leadId").getAsInt() == d.id();
                }
        }
        if (!leads) {
            JsonObject own = new JsonObject();
            own.addProperty("leadId", d.id());
            own.addProperty("leadName", d.bean.get("name").getAsString());
            own.addProperty("leadHeadImgUrl", d.srcUser().get("headImgUrl").getAsString());
            JsonArray members = new JsonArray();
            JsonObject me = new JsonObject();
            me.addProperty("doctorId", d.id());
            me.addProperty("prescriptionAuth", 1);
            members.add(me);
            own.add("members", members);
            own.add("conversations", new JsonArray());
            teams.add(own);
            out.add(0, own);
        }
        return out;
    }

    /**
     * A team's conversations as the app's CustomConversationList rows, each overlaid with what the
     * app reported of its local copy (entries of {targetId, unreadMessageCount, lastestMessage, sentTime, ...});
     * newest message first.
     */
    private JsonArray conversationRows(JsonObject team, Map<String, JsonObject> local) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : team.getAsJsonArray("conversations")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject l = local.get(row.get("ryGroupId").getAsString());
            row.addProperty("unreadMessageCount", l == null ? "0" : l.get("unreadMessageCount").getAsString());
            row.addProperty("lastestMessage", l == null || !l.has("lastestMessage") ? "" : l.get("lastestMessage").getAsString());
            row.addProperty("sentTime", l == null ? 0 : parseLong(l.get("sentTime").getAsString()));
            row.addProperty("receivedTime", l == null ? 0 : parseLong(l.get("receivedTime").getAsString()));
            row.addProperty("senderUserId", l == null ? "" : l.get("senderUserId").getAsString());
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(b.get("sentTime").getAsLong(), a.get("sentTime").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r);
        return out;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** groupOrdList: each of the doctor's teams (CustomConversationNewsList) with its conversations. */
    public synchronized JsonArray teamList(Doctor d, Map<String, JsonObject> local) {
        JsonArray out = new JsonArray();
        for (JsonObject t : teamsOf(d)) {
            JsonObject o = new JsonObject();
            o.add("leadId", t.get("leadId"));
            o.add("leadName", t.get("leadName"));
            o.add("leadHeadImgUrl", t.get("leadHeadImgUrl"));
            int auth = 0;
            for (JsonElement m : t.getAsJsonArray("members"))
                if (m.getAsJsonObject().get("doctorId").getAsInt() == d.id()) auth = m.getAsJsonObject().get("prescriptionAuth").getAsInt();
            o.addProperty("prescriptionAuth", auth);
            o.addProperty("mySelf", t.get("leadId").getAsInt() == d.id() ? 1 : 0);
            o.add("ordConversationDtoList", conversationRows(t, local));
            out.add(o);
        }
        return out;
    }

    /** status: the conversations of the doctor's team led by leadId; null if the doctor is not in it. */
    public synchronized JsonArray teamConversations(Doctor d, String leadId, Map<String, JsonObject> local) {
        for (JsonObject t : teamsOf(d))
            if (t.get("leadId").getAsString().equals(leadId)) return conversationRows(t, local);
        return null;
    }

    /** updateState: sets the state of the patient's conversation in the lead's team; false if there is none. */
    public synchronized boolean updateConversationState(String leadId, String userId, String brandId, int state) {
        for (JsonElement e : teams) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("leadId").getAsString().equals(leadId)) continue;
            for (JsonElement c : t.getAsJsonArray("conversations")) {
                JsonObject row = c.getAsJsonObject();
                if (row.get("userId").getAsString().equals(userId) && (brandId.isEmpty() || row.get("brandId").getAsString().equals(brandId))) {
                    row.addProperty("state", state);
                    return true;
                }
            }
        }
        return false;
    }

    // ---- follow-up visits: templates and plans ----

    private JsonObject findVisitTemplate(String id) {
        for (JsonObject t : visitTemplates) if (str(t, "visitTemplateId").equals(id)) return t;
        return null;
    }

    /** The library template or d's own one with this id, else Rejected. */
    private JsonObject visibleTemplate(Doctor d, String id) {
        JsonObject t = findVisitTemplate(id);
        if (t == null || (t.get("doctorId").getAsInt() != 0 && t.get("doctorId").getAsInt() != d.id())) throw new Rejected("模板不存在");
        return t;
    }

    /** d's copy saved from the library template parentId, or null. */
    private JsonObject copyOf(Doctor d, String parentId) {
        for (JsonObject t : visitTemplates)
            if (t.get("doctorId").getAsInt() == d.id() && str(t, "parentTemplateId").equals(parentId)) return t;
        return null;
    }

    /** search: type 0 = d's templates (newest first), 1 = the library; a PageResult whose dataList holds VisitList rows. */
    public synchronized JsonObject visitTemplates(Doctor d, int type, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : visitTemplates) {
            int owner = t.get("doctorId").getAsInt();
            if (type == 0 ? owner != d.id() : owner != 0) continue;
            rows.add(type == 0 ? 0 : rows.size(), pick(t, "visitTemplateId", "visitTemplateName"));
        }
        return pagedDataList(rows, page, pageSize);
    }

    /** The template as the app's VisitJson text: its rows under templateJson. */
    private static String visitJson(JsonObject t) {
        JsonObject o = pick(t, "doctorId", "templateDateType", "visitTemplateId", "visitTemplateName", "visitTemplateType");
        for (String k : new String[]{"brandId", "createTime", "creater", "hospitalDepartId", "updateTime", "updater"}) o.addProperty(k, "");
        o.addProperty("state", "1");
        o.add("templateJson", t.getAsJsonArray("rows").deepCopy());
        return o.toString();
    }

    /**
     * detail: the template as VisitInfo. isRel 1 when it is d's own template or d saved a copy of it; privateTemplateId is
     * then the id of d's template, which removal deletes. articleUrl + "?id=" opens an article.
     */
    public synchronized JsonObject visitTemplate(Doctor d, String templateId, String base) {
        JsonObject t = visibleTemplate(d, templateId);
        JsonObject mine = t.get("doctorId").getAsInt() == d.id() ? t : copyOf(d, templateId);
        JsonObject o = pick(t, "templateDateType", "visitTemplateType", "visitTemplateName", "visitTemplateId", "parentTemplateId");
        o.addProperty("articleUrl", base + "articles/view");
        o.addProperty("privateTemplateId", mine == null ? "" : str(mine, "visitTemplateId"));
        o.addProperty("isRel", mine == null ? 0 : 1);
        o.addProperty("templateJson", visitJson(t));
        return o;
    }

    /** The rows (TemplateInfo) inside a VisitJson text, else Rejected. */
    private static JsonArray rowsOf(String templateJson) {
        try {
            JsonArray rows = new Gson().fromJson(templateJson, JsonObject.class).getAsJsonArray("templateJson");
            if (rows != null) return rows;
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Rejected("随访模板内容有误");
    }

    /**
     * saveOrUpdateVisitTemplate: adds a template to d's own (visitTemplateName, templateDateType, parentTemplateId,
     * templateJson); a second save from the same parent updates d's copy. Answers it as VisitInfo.
     */
    public synchronized JsonObject saveVisitTemplate(Doctor d, JsonObject f, String base) {
        JsonArray rows = rowsOf(str(f, "templateJson"));
        String parent = str(f, "parentTemplateId");
        JsonObject t = parent.isEmpty() ? null : copyOf(d, parent);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("visitTemplateId", String.valueOf(nextVisitTemplateId++));
            t.addProperty("doctorId", d.id());
            t.addProperty("visitTemplateType", "0");
            t.addProperty("parentTemplateId", parent);
            visitTemplates.add(t);
        }
        t.addProperty("visitTemplateName", str(f, "visitTemplateName"));
        t.addProperty("templateDateType", str(f, "templateDateType"));
        t.addProperty("hospitalDepartId", str(f, "hospitalDepartId"));
        t.add("rows", rows.deepCopy());
        return visitTemplate(d, str(t, "visitTemplateId"), base);
    }

    /** delete: removes d's own template; plans made from it keep their rows. */
    public synchronized void deleteVisitTemplate(Doctor d, String templateId) {
        JsonObject t = findVisitTemplate(templateId);
        if (t == null || t.get("doctorId").getAsInt() != d.id()) throw new Rejected("模板不存在");
        visitTemplates.remove(t);
    }

    /** Midnight of the day of ms (server time zone). */
    private static long dayOf(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The day a row is due: start plus sendDate units of dateType (d, w, m, y; others count days). */
    private static long workTime(long start, JsonObject row) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        int n = (int) parseLong(str(row, "sendDate"));
        String type = str(row, "dateType");
        int field = type.equals("w") ? Calendar.WEEK_OF_YEAR : type.equals("m") ? Calendar.MONTH : type.equals("y") ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
        if (n > 0) c.add(field, n);
        return c.getTimeInMillis();
    }

    /** Plan state: 20 stopped, 00 not started, 30 ended (every row's day has passed), else 10 in progress. */
    private static String taskState(JsonObject task) {
        if (task.get("stopped").getAsBoolean()) return "20";
        long today = dayOf(System.currentTimeMillis()), start = task.get("startTime").getAsLong();
        if (start > today) return "00";
        for (JsonElement e : task.getAsJsonArray("rows")) if (workTime(start, e.getAsJsonObject()) >= today) return "10";
        return "30";
    }

    private static boolean active(JsonObject task) {
        String s = taskState(task);
        return s.equals("00") || s.equals("10");
    }

    private List<JsonObject> tasksOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = visitTasks.size() - 1; i >= 0; i--)
            if (visitTasks.get(i).get("doctorId").getAsInt() == d.id()) out.add(visitTasks.get(i));
        return out;
    }

    private JsonObject taskOf(Doctor d, String visitTaskId) {
        for (JsonObject t : tasksOf(d)) if (str(t, "visitTaskId").equals(visitTaskId)) return t;
        throw new Rejected("随访计划不存在");
    }

    /**
     * addVisitTask: one plan per patient in userIds (each must be d's patient) from startTime ("yyyy-MM-dd"), with the
     * rows of templateJson (as edited on the screen) and the name of template visitTemplateId. Answers the new ids.
     */
    public synchronized List<String> addVisitTasks(Doctor d, JsonObject f) {
        long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(str(f, "startTime")).getTime();
        } catch (ParseException e) {
            throw new Rejected("请选择开始时间");
        }
        JsonArray users = f.has("userIds") && f.get("userIds").isJsonArray() ? f.getAsJsonArray("userIds") : new JsonArray();
        if (users.size() == 0) throw new Rejected("请选择患者");
        for (JsonElement u : users) if (!isDoctorPatient(d, u.getAsString())) throw new Rejected("该患者不是您的患者");
        JsonArray rows = rowsOf(str(f, "templateJson"));
        JsonObject template = findVisitTemplate(str(f, "visitTemplateId"));
        List<String> ids = new ArrayList<>();
        for (JsonElement u : users) {
            JsonObject rel = null;
            for (JsonObject r : relationsOf(d)) if (str(r, "userId").equals(u.getAsString())) rel = r;
            JsonObject t = new JsonObject();
            t.addProperty("visitTaskId", String.valueOf(nextVisitTaskId++));
            t.addProperty("doctorId", d.id());
            t.addProperty("userId", u.getAsString());
            t.addProperty("brandId", str(rel, "brandId"));
            t.addProperty("visitTemplateId", str(f, "visitTemplateId"));
            t.addProperty("visitTemplateName", template == null ? "" : str(template, "visitTemplateName"));
            t.addProperty("templateDateType", str(f, "templateDateType"));
            t.addProperty("startTime", start);
            t.addProperty("stopped", false);
            t.add("rows", rows.deepCopy());
            visitTasks.add(t);
            ids.add(str(t, "visitTaskId"));
        }
        return ids;
    }

    /** getTaskPatientNum: how many patients have a plan of d that is not started or in progress. */
    public synchronized int activeVisitPatients(Doctor d) {
        Set<String> users = new HashSet<>();
        for (JsonObject t : tasksOf(d)) if (active(t)) users.add(str(t, "userId"));
        return users.size();
    }

    /**
     * task (active) / search/history (not): d's plans grouped by template, newest group first, as VisitTaskInfo
     * {num, visitTemplateId, visitTemplateName, isExpand false, patientList []}; a PageResult whose dataList the app reads.
     */
    public synchronized JsonObject visitTaskGroups(Doctor d, boolean activePlans, int page, int pageSize) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject t : tasksOf(d)) {
            if (active(t) != activePlans) continue;
            JsonObject g = groups.get(str(t, "visitTemplateId"));
            if (g == null) {
                g = pick(t, "visitTemplateId", "visitTemplateName");
                g.addProperty("num", "0");
                g.addProperty("isExpand", false);
                g.add("patientList", new JsonArray());
                groups.put(str(t, "visitTemplateId"), g);
            }
            g.addProperty("num", String.valueOf(Integer.parseInt(str(g, "num")) + 1));
        }
        return pagedDataList(new ArrayList<>(groups.values()), page, pageSize);
    }

    /** A plan as the app's VisitTaskPatientInfo / PatientVisitInfo fields. */
    private JsonObject taskRow(JsonObject t) {
        JsonObject p = patients.containsKey(str(t, "userId")) ? patients.get(str(t, "userId")) : new JsonObject();
        JsonObject o = pick(t, "visitTaskId", "userId", "visitTemplateId", "visitTemplateName");
        o.addProperty("taskState", taskState(t));
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("userSex", str(p, "userSex"));
        o.addProperty("headUrl", str(p, "patientHeadUrl"));
        return o;
    }

    /** personInfo: the patients of d's plans from one template, state 1 = active plans, else the others; in dataList. */
    public synchronized JsonObject visitTaskPatients(Doctor d, String visitTemplateId, int state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasksOf(d)) {
            if (!str(t, "visitTemplateId").equals(visitTemplateId) || active(t) != (state == 1)) continue;
            JsonObject o = taskRow(t);
            o.addProperty("startTime", new SimpleDateFormat("yyyy-MM-dd").format(t.get("startTime").getAsLong()));
            rows.add(o);
        }
        return pagedDataList(rows, 1, Math.max(rows.size(), 1));
    }

    /** task/history: one patient's plans with d, newest first, as PatientVisitInfo in dataList. */
    public synchronized JsonObject patientVisitTasks(Doctor d, String userId, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasksOf(d)) {
            if (!str(t, "userId").equals(userId)) continue;
            JsonObject o = taskRow(t);
            o.addProperty("startTime", t.get("startTime").getAsLong());
            rows.add(o);
        }
        return pagedDataList(rows, page, pageSize);
    }

    /**
     * task/info: the plan as VisitPlanDetailInfo. Each row's detailState: 4 its day has passed, 1 due today, 0 later;
     * rows not yet past are 2 (void) while the plan is stopped.
     */
    public synchronized JsonObject visitPlan(Doctor d, String visitTaskId, String base) {
        JsonObject t = taskOf(d, visitTaskId);
        JsonObject p = patients.containsKey(str(t, "userId")) ? patients.get(str(t, "userId")) : new JsonObject();
        JsonObject brand = brand(str(t, "brandId"));
        JsonObject o = pick(t, "brandId", "userId", "visitTaskId", "visitTemplateId", "visitTemplateName", "startTime");
        o.addProperty("billId", str(p, "billId"));
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("doctorName", d.bean.get("name").getAsString());
        o.addProperty("enable", t.get("stopped").getAsBoolean() ? 0 : 1);
        o.addProperty("taskSource", "1");
        o.addProperty("taskState", taskState(t));
        o.addProperty("articleUrl", base + "articles/view");
        o.addProperty("answerFormUrl", base + "visit/answer/");
        long start = t.get("startTime").getAsLong(), today = dayOf(System.currentTimeMillis());
        JsonArray details = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("rows")) {
            JsonObject row = e.getAsJsonObject();
            long work = workTime(start, row);
            JsonObject r = pick(row, "dateType", "sendDate", "taskReminder");
            r.add("article", row.has("article") ? row.get("article").deepCopy() : new JsonArray());
            JsonArray forms = new JsonArray();
            if (row.has("visitForm") && row.get("visitForm").isJsonArray())
                for (JsonElement fe : row.getAsJsonArray("visitForm")) {
                    JsonObject form = pick(fe.getAsJsonObject(), "visitFormId", "title");
                    form.addProperty("visitAnswerId", "");
                    forms.add(form);
                }
            r.add("visitForm", forms);
            r.addProperty("detailState", work < today ? "4" : t.get("stopped").getAsBoolean() ? "2" : work == today ? "1" : "0");
            r.addProperty("templateDateType", str(t, "templateDateType"));
            r.addProperty("taskState", taskState(t));
            r.addProperty("startTime", start);
            r.addProperty("workTime", work);
            details.add(r);
        }
        o.add("mobileVisitDetailList", details);
        return o;
    }

    /** enable: stops an active plan or starts a stopped one again; an ended plan can't change. */
    public synchronized void toggleVisitTask(Doctor d, String visitTaskId) {
        JsonObject t = taskOf(d, visitTaskId);
        if (taskState(t).equals("30")) throw new Rejected("随访计划已结束");
        t.addProperty("stopped", !t.get("stopped").getAsBoolean());
    }

    /** The plans of d as stored (test hook). */
    public synchronized List<JsonObject> visitTasksOf(Doctor d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tasksOf(d)) {
            JsonObject o = t.deepCopy();
            o.addProperty("taskState", taskState(t));
            out.add(o);
        }
        return out;
    }

    // ---- the patient list, group membership, historical cases ----

    /**
     * newSelectUserList: a PageResult (resultData) of d's patients as PatientListBean, relation order; brandId (if
     * given) keeps that brand's, checkStr keeps names or phone numbers containing it.
     */
    public synchronized JsonObject patientList(Doctor d, String brandId, String checkStr, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rel : relationsOf(d)) {
            if (!brandId.isEmpty() && !str(rel, "brandId").equals(brandId)) continue;
            JsonObject p = patientRow(rel);
            if (!checkStr.isEmpty() && !str(p, "userName").contains(checkStr) && !str(p, "billId").contains(checkStr)) continue;
            JsonObject brand = brand(str(rel, "brandId"));
            JsonObject o = pick(p, "age", "billId", "brandId", "userId", "userName", "ryUserId", "ryGroupId", "inquiryOrdId", "ordState", "userSex");
            o.addProperty("nickName", str(p, "userName"));
            o.addProperty("phone", str(p, "billId"));
            o.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
            o.addProperty("headImageUrl", str(p, "patientHeadUrl"));
            o.addProperty("headUrl", str(p, "patientHeadUrl"));
            o.addProperty("createState", str(rel, "inquiryOrdId").isEmpty() ? 0 : 1);
            rows.add(o);
        }
        return pageResult(rows, page, pageSize);
    }

    private JsonObject groupOf(Doctor d, String groupId) {
        for (JsonObject g : groupsOf(d)) if (str(g, "usrGroupId").equals(groupId)) return g;
        throw new Rejected("分组不存在");
    }

    /** memberList: the members of d's group (PatientListSearchBean); "0" = d's patients in no group. */
    public synchronized JsonArray groupMembers(Doctor d, String groupId) {
        Set<String> ids = new HashSet<>();
        if (groupId.equals("0")) ids.addAll(ungroupedUserIds(d));
        else for (JsonElement u : groupOf(d, groupId).getAsJsonArray("userIds")) ids.add(u.getAsString());
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject rel : relationsOf(d)) if (ids.contains(str(rel, "userId")) && seen.add(str(rel, "userId"))) out.add(patientRow(rel));
        return out;
    }

    /** saveOrUpdate: a new group of d, or a new name for one (usrGroupId given); answers it as PatientGroupBean. */
    public synchronized JsonObject saveGroup(Doctor d, String usrGroupId, String groupName) {
        if (groupName.trim().isEmpty()) throw new Rejected("请填写分组名称");
        JsonObject g;
        if (usrGroupId.isEmpty()) {
            g = new JsonObject();
            g.addProperty("usrGroupId", String.valueOf(nextGroupId++));
            g.addProperty("doctorId", d.id());
            g.add("userIds", new JsonArray());
            patientGroups.add(g);
        } else g = groupOf(d, usrGroupId);
        g.addProperty("groupName", groupName.trim());
        return groupBean(d, str(g, "usrGroupId"), str(g, "groupName"), memberCount(d, g));
    }

    public synchronized void deleteGroup(Doctor d, String groupId) {
        patientGroups.remove(groupOf(d, groupId));
    }

    /** addMembers: the group's members become exactly the given patients of d. */
    public synchronized void setGroupMembers(Doctor d, String groupId, List<String> userIds) {
        JsonObject g = groupOf(d, groupId);
        JsonArray members = new JsonArray();
        for (String u : new LinkedHashSet<>(userIds)) if (isDoctorPatient(d, u)) members.add(u);
        g.add("userIds", members);
    }

    /** userGroupList: d's groups the patient is in. */
    public synchronized JsonArray userGroups(Doctor d, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject g : groupsOf(d))
            if (g.getAsJsonArray("userIds").contains(new com.google.gson.JsonPrimitive(userId)))
                out.add(groupBean(d, str(g, "usrGroupId"), str(g, "groupName"), memberCount(d, g)));
        return out;
    }

    /** userAddGroups: the patient ends up in exactly the listed groups of d; answers how many. */
    public synchronized int setUserGroups(Doctor d, String userId, String groupIdStr) {
        if (!isDoctorPatient(d, userId)) throw new Rejected("该患者不是您的患者");
        Set<String> wanted = new HashSet<>();
        for (String id : groupIdStr.split(",")) if (!id.trim().isEmpty()) wanted.add(groupOf(d, id.trim()).get("usrGroupId").getAsString());
        com.google.gson.JsonPrimitive u = new com.google.gson.JsonPrimitive(userId);
        for (JsonObject g : groupsOf(d)) {
            JsonArray ids = g.getAsJsonArray("userIds");
            ids.remove(u);
            if (wanted.contains(str(g, "usrGroupId"))) ids.add(u);
        }
        return wanted.size();
    }

    /** usrDetail: the patient as PatientDetailBean, with the brand of d's relation to them and the description given with order ordPayId. */
    public synchronized JsonObject patientDetail(Doctor d, String ordPayId, String userId) {
        JsonObject rel = null;
        for (JsonObject r : relationsOf(d)) if (str(r, "userId").equals(userId) && rel == null) rel = r;
        if (rel == null) throw new Rejected("该患者不是您的患者");
        JsonObject p = patients.get(userId);
        JsonObject brand = brand(str(rel, "brandId"));
        JsonObject o = pick(p, "age", "billId", "userName");
        o.addProperty("userId", (int) parseLong(userId));
        o.addProperty("userSex", (int) parseLong(str(p, "userSex")));
        o.addProperty("ryHeadUrl", str(p, "patientHeadUrl"));
        o.addProperty("doctorId", d.id());
        o.addProperty("ordPayId", (int) parseLong(ordPayId));
        o.addProperty("brandId", str(rel, "brandId"));
        o.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        for (String k : new String[]{"birthdayDate", "description", "enclosure", "patientDetailId", "supplementData", "userSource", "supplementInfo"}) o.addProperty(k, "");
        o.addProperty("description", orderDescription(ordPayId));
        return o;
    }

    /** The patient's online cases in the brand (any brand when empty), newest first, as HistoricalCasesBean; d's patients only. */
    public synchronized JsonArray onlineCases(Doctor d, String brandId, String userId) {
        if (!isDoctorPatient(d, userId)) throw new Rejected("该患者不是您的患者");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cases) {
            if (!str(c, "userId").equals(userId) || (!brandId.isEmpty() && !str(c, "brandId").equals(brandId))) continue;
            JsonObject brand = brand(str(c, "brandId"));
            JsonObject o = pick(c, "brandId", "buyType", "doctorId", "inquiryOrdId", "treatmentAdvice", "description", "userId");
            o.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
            o.addProperty("hospitalName", brand == null ? "" : str(brand, "brandName"));
            o.addProperty("inquiryOrdCreateDate", c.get("createDate").getAsLong());
            o.addProperty("userName", str(patients.get(userId), "userName"));
            o.add("preDiagnosis2", diagnoses(c));
            o.addProperty("preDiagnosis", String.join(",", names(c)));
            rows.add(0, o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r);
        return out;
    }

    private static List<String> names(JsonObject c) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("diagnoses")) out.add(e.getAsString());
        return out;
    }

    private static JsonArray diagnoses(JsonObject c) {
        JsonArray out = new JsonArray();
        for (String n : names(c)) {
            JsonObject o = new JsonObject();
            o.addProperty("diseaseName", n);
            out.add(o);
        }
        return out;
    }

    /** historyMedicals: the patient's offline visits in the brand, newest first; detailUrl is a page on this server. */
    public synchronized JsonArray offlineVisits(Doctor d, String base, String brandId, String userId) {
        if (!isDoctorPatient(d, userId)) throw new Rejected("该患者不是您的患者");
        JsonArray out = new JsonArray();
        for (JsonObject m : medicals) {
            if (!str(m, "userId").equals(userId) || (!brandId.isEmpty() && !str(m, "brandId").equals(brandId))) continue;
            JsonObject o = pick(m, "diagnosis", "doctorName", "createDate");
            o.addProperty("detailUrl", base + "medicals/" + str(m, "medicalId") + ".html?id=" + str(m, "medicalId"));
            out.add(o);
        }
        return out;
    }

    /** The offline visit with this id, or null. */
    public synchronized JsonObject offlineVisit(String medicalId) {
        for (JsonObject m : medicals) if (str(m, "medicalId").equals(medicalId)) return m.deepCopy();
        return null;
    }

    private static JsonArray feeRows(JsonObject c, String key, String listKey) {
        JsonArray out = new JsonArray();
        if (c.getAsJsonArray(key).size() > 0) {
            JsonObject group = new JsonObject();
            group.add(listKey, c.getAsJsonArray(key).deepCopy());
            out.add(group);
        }
        return out;
    }

    /** historyDetail: one online case as DoctorAdviseDetailBean: diagnosis and the five advice sections (empty ones empty). */
    public synchronized JsonObject caseDetail(Doctor d, String inquiryOrdId) {
        JsonObject c = null;
        for (JsonObject x : cases) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) c = x;
        if (c == null || !isDoctorPatient(d, str(c, "userId"))) throw new Rejected("病历不存在");
        JsonObject p = patients.get(str(c, "userId"));
        JsonObject diag = pick(c, "buyType", "brandId", "doctorName", "inquiryOrdId", "treatmentAdvice", "userId", "description", "enclosure");
        diag.addProperty("doctorId", str(c, "doctorId"));
        diag.addProperty("inquiryOrdCreateDate", c.get("createDate").getAsLong());
        diag.addProperty("userName", str(p, "userName"));
        diag.addProperty("userSex", str(p, "userSex"));
        diag.addProperty("age", str(p, "age"));
        diag.add("preDiagnosis2", diagnoses(c));
        JsonObject o = new JsonObject();
        o.add("ordMobileDiagnosisDto", diag);
        o.add("usrUserReqDto", pick(p, "userName", "userSex", "age", "billId"));
        JsonObject wm = new JsonObject(), tcm = new JsonObject(), project = new JsonObject(), check = new JsonObject(), inspect = new JsonObject();
        wm.add("ordWmFeeResDtoList", feeRows(c, "wm", "wmList"));
        JsonArray tcmRows = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("tcm")) {
            JsonObject t = e.getAsJsonObject(), row = new JsonObject();
            row.add("ordMobilePrescription", pick(t, "remark", "usageType", "amount", "frequency", "dayNum"));
            row.add("tcmList", t.getAsJsonArray("herbs").deepCopy());
            tcmRows.add(row);
        }
        tcm.add("ordTcmFeeResDtoList", tcmRows);
        project.add("ordProjectFeeResDtoList", feeRows(c, "project", "projectList"));
        check.add("ordCheckFeeResDtoList", feeRows(c, "check", "checkList"));
        inspect.add("inspectList", feeRows(c, "inspect", "inspectList"));
        o.add("ordWmResDto", wm);
        o.add("ordTcmResDto", tcm);
        o.add("ordProjectResDto", project);
        o.add("ordCheckResDto", check);
        o.add("ordInspectResDto", inspect);
        return o;
    }

    // ---- prescribing: catalog, walk-in patients, diagnoses, pre-cards (submitted advice), prescription templates ----

    /** Catalog kinds {kind, seed key, id field, name field}: wm Western/patent drugs, tcm herbs, check lab tests (检验), inspect examinations (检查), project treatments (治疗). */
    private static final String[][] CATALOGS = {
            {"wm", "westernDrugs", "prodId", "genericName"}, {"tcm", "herbs", "prodId", "genericName"},
            {"check", "labTests", "checkAdviceId", "checkAdviceName"}, {"inspect", "examinations", "inspectAdviceId", "inspectAdviceName"},
            {"project", "treatments", "projectId", "projectName"}};
    /** Per kind: {kind, item list of the app's OrdMobilePrescription, group list key of DoctorAdviseDetailBean, prescriptionType (1 中药, 2 西药, 3 项目)}. */
    private static final String[][] RX_LISTS = {
            {"wm", "ordMobileWmFeeDetailDtoList", "wmList", "2"}, {"tcm", "ordMobileTcmFeeDetailDtoList", "tcmList", "1"},
            {"check", "ordMobileAdviceFeeDetailDtoList", "checkList", "3"}, {"project", "ordMobileProjectFeeDetailDtoList", "projectList", "3"},
            {"inspect", "ordMobileInspectFeeDetailDtoList", "inspectList", "3"}};

    private static String[] catalogDef(String kind) {
        for (String[] c : CATALOGS) if (c[0].equals(kind)) return c;
        throw new IllegalArgumentException(kind);
    }

    private static String[] rxDef(String kind) {
        for (String[] c : RX_LISTS) if (c[0].equals(kind)) return c;
        throw new IllegalArgumentException(kind);
    }

    /** App input as trimmed text: "" if absent, null or not a plain value. */
    private static String text(JsonObject o, String key) {
        String v = textOrNull(o, key);
        return v == null ? "" : v.trim();
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject objectOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    /** A whole number >= 1 from the field; else Rejected(message) when strict, 0 otherwise. */
    private static int positive(JsonObject o, String key, boolean strict, String message) {
        Integer v = intOrNull(o, key);
        if (v != null && v >= 1 && Double.parseDouble(textOrNull(o, key).trim()) == v) return v;
        if (strict) throw new Rejected(message);
        return 0;
    }

    private JsonObject catalogItem(String kind, String id) {
        String key = catalogDef(kind)[2];
        for (JsonObject o : catalog.get(kind)) if (str(o, key).equals(id)) return o;
        return null;
    }

    private static boolean availableAt(JsonObject item, String hospitalId) {
        for (JsonElement h : item.getAsJsonArray("hospitalIds")) if (h.getAsString().equals(hospitalId)) return true;
        return false;
    }

    private JsonObject sourceHospital(String prodSourceHosId) {
        for (JsonObject h : sourceHospitals) if (str(h, "prodSourceHosId").equals(prodSourceHosId)) return h;
        return null;
    }

    private int useCount(Doctor d, String objectId) {
        Integer n = useCounts.get(d.id() + ":" + objectId);
        return n == null ? 0 : n;
    }

    /** getParameter: the source hospitals (ParameterBean) of the brand (empty = all of d's brands) that serve subjectType (1 检验 2 检查 3 治疗 4 西药 5 中药; 0 = any). */
    public synchronized JsonArray sourceHospitalParameters(Doctor d, String brandId, int subjectType) {
        JsonArray out = new JsonArray();
        for (JsonObject h : sourceHospitals) {
            String brand = str(h, "brandId");
            if (brandId.isEmpty() ? !worksFor(d, brand) : !brand.equals(brandId)) continue;
            if (subjectType > 0 && !h.getAsJsonArray("subjectTypes").contains(new com.google.gson.JsonPrimitive(subjectType))) continue;
            JsonObject o = pick(h, "brandId", "prodSourceHosId", "prodSourceHosName", "prodSourceType");
            o.addProperty("brandId", brand);
            o.addProperty("parameterId", brand + "_" + str(h, "prodSourceHosId"));
            o.addProperty("remark", "");
            out.add(o);
        }
        return out;
    }

    /** Catalog rows of kind at hospitalId (any source hospital when empty) whose name fields contain text; d's most used first. */
    private List<JsonObject> searchCatalog(Doctor d, String kind, String hospitalId, String text, String... fields) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : catalog.get(kind)) {
            if (!hospitalId.isEmpty() && !availableAt(o, hospitalId)) continue;
            boolean hit = t.isEmpty();
            for (String f : fields) hit |= str(o, f).toLowerCase(Locale.ROOT).contains(t);
            if (hit) rows.add(o);
        }
        String key = catalogDef(kind)[2];
        rows.sort((a, b) -> useCount(d, str(b, key)) - useCount(d, str(a, key)));
        return rows;
    }

    /** The common fields of a search row: hospitalId/hosId (the asked one, else the item's first), its brandId, ljhyCode (= the id), state, allowDiscount. */
    private JsonObject searchRow(JsonObject item, String kind, String hospitalId, String... keys) {
        JsonObject o = pick(item, keys);
        String hos = hospitalId.isEmpty() ? item.getAsJsonArray("hospitalIds").get(0).getAsString() : hospitalId;
        JsonObject h = sourceHospital(hos);
        o.addProperty("hospitalId", hos);
        o.addProperty("hosId", hos);
        o.addProperty("brandId", h == null ? "" : str(h, "brandId"));
        o.addProperty("ljhyCode", str(item, catalogDef(kind)[2]));
        o.addProperty("state", "1");
        o.addProperty("allowDiscount", "0");
        o.addProperty("remark", "");
        return o;
    }

    /**
     * pmcProd: type 1 Western drugs as WesternMedicineList, 2 herbs as ChineseMedicineList (others: none), at
     * hospitalId, generic or trade name containing text. Prices in the app's units (yuan x 10000), as text.
     */
    public synchronized JsonArray searchProducts(Doctor d, int type, String hospitalId, String text) {
        JsonArray out = new JsonArray();
        if (type != 1 && type != 2) return out;
        String kind = type == 1 ? "wm" : "tcm";
        for (JsonObject c : searchCatalog(d, kind, hospitalId, text, "genericName", "prodName", "phoneticCode")) {
            JsonObject o = searchRow(c, kind, hospitalId, "prodId", "genericName", "prodName", "prodSpec", "manufacturer", "prodUnit",
                    "splitUnit", "isSplit", "formNum", "formUnit", "retailPrice", "splitPrice", "singleDose", "usageType", "frequency", "dosageForm");
            for (String k : new String[]{"retailPrice", "splitPrice", "formNum"}) o.addProperty(k, str(c, k));
            o.addProperty("prodType", type == 1 ? "1" : "2");
            o.addProperty("prodGenericName", str(c, "genericName"));
            o.addProperty("costPrice", str(c, "retailPrice"));
            if (type == 1) {
                o.addProperty("singleUnit", str(c, "singleUnit"));
                o.addProperty("doseUnit", str(c, "singleUnit"));
                o.addProperty("splitNum", str(c, "formNum"));
            } else {
                String unit = str(c, "isSplit").equals("1") ? str(c, "splitUnit") : str(c, "prodUnit");
                o.addProperty("doseUnit", unit);
                o.addProperty("unit", unit);
                o.addProperty("supplierName", str(c, "manufacturer"));
                o.addProperty("prodGenericNameSpecManufacturer", str(c, "genericName") + " " + str(c, "prodSpec") + " " + str(c, "manufacturer"));
            }
            out.add(o);
        }
        return out;
    }

    /** normalAdvices: lab tests (CheckoutSearchBean) at prodSourceHosId whose name contains text. */
    public synchronized JsonArray searchLabTests(Doctor d, String hospitalId, String text) {
        JsonArray out = new JsonArray();
        for (JsonObject c : searchCatalog(d, "check", hospitalId, text, "checkAdviceName", "phoneticCode"))
            out.add(searchRow(c, "check", hospitalId, "checkAdviceId", "checkAdviceName", "checkAdviceUnit", "retailPrice", "tubeColor"));
        for (JsonElement e : out) e.getAsJsonObject().addProperty("retailPrice", str(e.getAsJsonObject(), "retailPrice"));
        return out;
    }

    /** queryAdvice: examinations (InspectSearchBean, with their body parts {id, name}) at prodSourceHosId whose name contains text. */
    public synchronized JsonArray searchExaminations(Doctor d, String hospitalId, String text) {
        JsonArray out = new JsonArray();
        for (JsonObject c : searchCatalog(d, "inspect", hospitalId, text, "inspectAdviceName", "phoneticCode")) {
            JsonObject o = searchRow(c, "inspect", hospitalId, "inspectAdviceId", "inspectAdviceName", "categoryId", "unit", "parts");
            o.addProperty("retailPrice", str(c, "retailPrice"));
            o.addProperty("partNum", String.valueOf(c.getAsJsonArray("parts").size()));
            out.add(o);
        }
        return out;
    }

    /** search/1: treatment items (TreatProdSearchBean) at prodSourceHosId whose name contains text. */
    public synchronized JsonArray searchTreatments(Doctor d, String hospitalId, String text) {
        JsonArray out = new JsonArray();
        for (JsonObject c : searchCatalog(d, "project", hospitalId, text, "projectName", "phoneticCode")) {
            JsonObject o = searchRow(c, "project", hospitalId, "projectId", "projectName", "projectUnit", "duration", "classifyName");
            o.addProperty("retailPrice", str(c, "retailPrice"));
            out.add(o);
        }
        return out;
    }

    /** searchDisease: diseases (DiagnosisBean {diseaseId, diseaseName}) whose name or code contains text; none for empty text. */
    public synchronized JsonArray searchDiseases(String text) {
        JsonArray out = new JsonArray();
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return out;
        for (JsonObject o : diseases)
            if (str(o, "diseaseName").toLowerCase(Locale.ROOT).contains(t) || str(o, "diseaseId").toLowerCase(Locale.ROOT).contains(t))
                out.add(pick(o, "diseaseId", "diseaseName"));
        return out;
    }

    /** updateUseCount: one more use by d of each catalog item in the comma-separated ids (others are skipped); answers how many were counted. */
    public synchronized int addUseCounts(Doctor d, String objectIdStrs) {
        int n = 0;
        for (String id : objectIdStrs.split(",")) {
            boolean known = false;
            for (String[] c : CATALOGS) known |= !id.trim().isEmpty() && catalogItem(c[0], id.trim()) != null;
            if (!known) continue;
            useCounts.merge(d.id() + ":" + id.trim(), 1, Integer::sum);
            n++;
        }
        return n;
    }

    /** getPrescriptionAuth: PrescriptionAuthBean {brandId, doctorId, prescriptionAuth ("1" 西药, "2" 中药, comma list; "" at a brand d does not work for), state}. */
    public synchronized JsonObject prescriptionAuth(Doctor d, String brandId) {
        String auth = prescriptionAuths.containsKey(d.id()) ? prescriptionAuths.get(d.id()) : "";
        JsonObject o = new JsonObject();
        o.addProperty("brandId", brandId);
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("prescriptionAuth", brandId.isEmpty() || worksFor(d, brandId) ? auth : "");
        o.addProperty("state", "1");
        return o;
    }

    /** getDoctorOpenId: the doctor's signing certificate CertificateInfo {openId, clientId, phoneNum}; clientId is stable per doctor and openId derives from it as the BJCA stand-in's does. */
    public static JsonObject certificate(Doctor doc) {
        String clientId = "client_" + doc.id() + "_" + doc.phone().substring(Math.max(0, doc.phone().length() - 4));
        JsonObject o = new JsonObject();
        o.addProperty("openId", "openid_" + clientId);
        o.addProperty("clientId", clientId);
        o.addProperty("phoneNum", doc.phone());
        return o;
    }

    // walk-in patients

    /** The patient as the app's PatientData; year/month/day are the age's parts (seed patients: their age in years). */
    private JsonObject patientData(String userId, String brandId, String targetId) {
        JsonObject p = patients.containsKey(userId) ? patients.get(userId) : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("brandId", brandId);
        o.addProperty("userId", userId);
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("userSex", str(p, "userSex"));
        o.addProperty("age", str(p, "age"));
        o.addProperty("year", p.has("year") ? str(p, "year") : String.valueOf(intOr(p, "age", 0)));
        o.addProperty("month", p.has("month") ? str(p, "month") : "0");
        o.addProperty("day", p.has("day") ? str(p, "day") : "0");
        o.addProperty("billId", str(p, "billId"));
        o.addProperty("targetId", targetId);
        return o;
    }

    private String relationGroupId(Doctor d, String userId) {
        for (JsonObject r : relationsOf(d)) if (str(r, "userId").equals(userId) && !str(r, "ryGroupId").isEmpty()) return str(r, "ryGroupId");
        return "";
    }

    /** selectUsrUser: a PageResult of the patients of the brand (any doctor's relation there; d must work there) as PatientData, name or phone containing text. */
    public synchronized JsonObject searchBrandPatients(Doctor d, String brandId, String text, int page, int pageSize) {
        if (brand(brandId) == null) throw new Rejected("机构不存在");
        if (!worksFor(d, brandId)) throw new Rejected("您不在该机构执业");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject r : doctorPatients) if (str(r, "brandId").equals(brandId)) ids.add(str(r, "userId"));
        String t = text == null ? "" : text.trim();
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = patients.get(id);
            if (p == null || !t.isEmpty() && !str(p, "userName").contains(t) && !str(p, "billId").contains(t)) continue;
            rows.add(patientData(id, brandId, relationGroupId(d, id)));
        }
        return pageResult(rows, page, pageSize);
    }

    /**
     * insertUsrUser: body PatientData {brandId (one of d's), userId (an existing patient: sex and age are updated), else
     * userName, billId (11 digits; an existing patient with that phone is reused when the name matches), userSex, year,
     * month, day (the age's parts)}. The patient becomes d's patient at the brand. Answers the PatientData.
     */
    public synchronized JsonObject saveWalkInPatient(Doctor d, JsonObject b) {
        String brandId = text(b, "brandId"), userId = text(b, "userId");
        if (!worksFor(d, brandId)) throw new Rejected("请选择所属机构");
        int year = Math.max(0, intOr(b, "year", 0)), month = Math.max(0, intOr(b, "month", 0)), day = Math.max(0, intOr(b, "day", 0));
        if (year + month + day == 0) throw new Rejected("请填写患者年龄");
        if (year > 150 || month > 11 || day > 31) throw new Rejected("年龄填写有误");
        String sex = text(b, "userSex").equals("1") ? "1" : "0";
        JsonObject p;
        if (!userId.isEmpty()) {
            p = patients.get(userId);
            if (p == null) throw new Rejected("患者不存在");
        } else {
            String name = text(b, "userName"), phone = text(b, "billId");
            if (name.isEmpty()) throw new Rejected("请填写患者姓名");
            if (!phone.matches("1\\d{10}")) throw new Rejected("请填写11位手机号");
            p = null;
            for (JsonObject x : patients.values()) if (str(x, "billId").equals(phone)) p = x;
            if (p != null && !str(p, "userName").equals(name)) throw new Rejected("该手机号已被其他患者使用");
            if (p == null) {
                long id = 20000;
                for (String k : patients.keySet()) id = Math.max(id, parseLong(k));
                userId = String.valueOf(id + 1);
                p = new JsonObject();
                p.addProperty("userId", userId);
                p.addProperty("userName", name);
                p.addProperty("billId", phone);
                p.addProperty("ryUserId", "user_" + userId);
                p.addProperty("patientHeadUrl", "");
                patients.put(userId, p);
            }
            userId = str(p, "userId");
        }
        p.addProperty("userSex", sex);
        p.addProperty("year", String.valueOf(year));
        p.addProperty("month", String.valueOf(month));
        p.addProperty("day", String.valueOf(day));
        p.addProperty("age", year > 0 ? String.valueOf(year) : month > 0 ? month + "个月" : day + "天");
        boolean related = false;
        int relId = 0;
        for (JsonObject r : doctorPatients) {
            relId = Math.max(relId, (int) parseLong(str(r, "doctorUsrRelId")));
            related |= r.get("doctorId").getAsInt() == d.id() && str(r, "userId").equals(userId) && str(r, "brandId").equals(brandId);
        }
        if (!related) {
            JsonObject rel = new JsonObject();
            rel.addProperty("doctorUsrRelId", String.valueOf(relId + 1));
            rel.addProperty("doctorId", d.id());
            rel.addProperty("userId", userId);
            rel.addProperty("brandId", brandId);
            rel.addProperty("ryGroupId", "");
            rel.addProperty("inquiryOrdId", "");
            rel.addProperty("ordState", "");
            doctorPatients.add(rel);
        }
        return patientData(userId, brandId, relationGroupId(d, userId));
    }

    // diagnoses and inquiry orders

    /** The inquiry order's {userId, brandId}, from quick diagnoses, doctor-patient relations, team conversations and online cases; null if unknown. */
    private JsonObject inquiryOrder(String inquiryOrdId) {
        if (inquiryOrdId == null || inquiryOrdId.isEmpty()) return null;
        for (JsonObject x : diagnosisRecords) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) return pick(x, "userId", "brandId");
        for (JsonObject x : doctorPatients) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) return pick(x, "userId", "brandId");
        for (JsonElement t : teams)
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("conversations"))
                if (str(c.getAsJsonObject(), "payOrderId").equals(inquiryOrdId)) return pick(c.getAsJsonObject(), "userId", "brandId");
        for (JsonObject x : cases) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) return pick(x, "userId", "brandId");
        for (JsonObject x : repeatApplies) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) return pick(x, "userId", "brandId");
        return null;
    }

    /** The diagnoses of holder.preDiagnosis2 as [{diseaseId (null = free text), diseaseName}]; a disease id must be a known one. */
    private JsonArray diseaseList(JsonObject holder) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arrayOf(holder, "preDiagnosis2")) {
            if (!e.isJsonObject()) continue;
            String id = text(e.getAsJsonObject(), "diseaseId"), name = text(e.getAsJsonObject(), "diseaseName");
            JsonObject known = null;
            for (JsonObject x : diseases) if (!id.isEmpty() && str(x, "diseaseId").equals(id)) known = x;
            if (!id.isEmpty() && known == null) throw new Rejected("诊断不存在");
            if (known != null) name = str(known, "diseaseName");
            if (name.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("diseaseId", id.isEmpty() ? null : id);
            o.addProperty("diseaseName", name);
            out.add(o);
        }
        return out;
    }

    /** Stores d's diagnosis of the inquiry order (replacing an earlier one; a new one gets a diagnoseId and createState). */
    private JsonObject saveDiagnosis(Doctor d, String inquiryOrdId, String userId, String brandId, JsonArray diagnosed, String advice, int createState) {
        JsonObject rec = null;
        for (JsonObject x : diagnosisRecords) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) rec = x;
        long now = System.currentTimeMillis();
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("diagnoseId", String.valueOf(nextDiagnoseId++));
            rec.addProperty("inquiryOrdId", inquiryOrdId);
            rec.addProperty("createState", createState);
            rec.addProperty("createDate", now);
            diagnosisRecords.add(rec);
        }
        rec.addProperty("doctorId", d.id());
        rec.addProperty("userId", userId);
        rec.addProperty("brandId", brandId);
        rec.add("preDiagnosis2", diagnosed.deepCopy());
        rec.addProperty("treatmentAdvice", advice);
        rec.addProperty("updateDate", now);
        return rec;
    }

    /** A stored diagnosis as the app's DiagnosisSubmitBean, with the patient (usrUserReqDto, userName, userSex, age). */
    private JsonObject diagnosisBean(JsonObject rec) {
        String userId = str(rec, "userId");
        JsonObject p = patients.containsKey(userId) ? patients.get(userId) : new JsonObject();
        Doctor doc = findById(str(rec, "doctorId"));
        List<String> names = new ArrayList<>();
        for (JsonElement e : rec.getAsJsonArray("preDiagnosis2")) names.add(str(e.getAsJsonObject(), "diseaseName"));
        JsonObject o = new JsonObject();
        o.addProperty("diagnosisType", 0);
        o.addProperty("createState", intOr(rec, "createState", 0));
        o.addProperty("brandId", str(rec, "brandId"));
        o.addProperty("diagnoseId", str(rec, "diagnoseId"));
        o.addProperty("inquiryOrdCreateDate", rec.get("createDate").getAsLong());
        o.addProperty("medicalCreateDate", rec.has("updateDate") ? rec.get("updateDate").getAsLong() : rec.get("createDate").getAsLong());
        o.addProperty("doctorId", str(rec, "doctorId"));
        o.addProperty("doctorName", doc == null ? "" : doc.bean.get("name").getAsString());
        o.addProperty("leadId", str(rec, "doctorId"));
        o.addProperty("inquiryOrdId", str(rec, "inquiryOrdId"));
        o.addProperty("preDiagnosis", String.join(",", names));
        o.add("preDiagnosis2", rec.getAsJsonArray("preDiagnosis2").deepCopy());
        o.addProperty("treatmentAdvice", str(rec, "treatmentAdvice"));
        o.addProperty("description", str(rec, "description"));
        o.addProperty("userId", userId);
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("userSex", str(p, "userSex"));
        o.addProperty("age", str(p, "age"));
        o.add("usrUserReqDto", patientData(userId, str(rec, "brandId"), ""));
        return o;
    }

    /**
     * getHistoryDiagnose: the diagnosis of an inquiry order of one of d's patients as DiagnosisSubmitBean: the one
     * stored (quick diagnosis or submitted advice), else that of the online case, else null (none yet).
     */
    public synchronized JsonObject inquiryDiagnosis(Doctor d, String inquiryOrdId) {
        JsonObject inquiry = inquiryOrder(inquiryOrdId);
        if (inquiry == null) throw new Rejected("问诊单不存在");
        if (!isDoctorPatient(d, str(inquiry, "userId"))) throw new Rejected("该患者不是您的患者");
        for (JsonObject x : diagnosisRecords) if (str(x, "inquiryOrdId").equals(inquiryOrdId)) return diagnosisBean(x);
        for (JsonObject c : cases)
            if (str(c, "inquiryOrdId").equals(inquiryOrdId)) {
                JsonObject rec = pick(c, "inquiryOrdId", "userId", "brandId", "doctorId", "treatmentAdvice", "description", "createDate");
                rec.addProperty("diagnoseId", "c" + inquiryOrdId);
                rec.add("preDiagnosis2", diagnoses(c));
                return diagnosisBean(rec);
            }
        return null;
    }

    /**
     * saveOrUpdateQuick: body {diagnoseId (d's diagnosis to change) or inquiryOrdId (a known one of the patient),
     * neither = a new quick-prescription inquiry order (createState 4); userId (d's patient), brandId (one of d's),
     * preDiagnosis2 (not empty), treatmentAdvice}. Answers the DiagnosisSubmitBean.
     */
    public synchronized JsonObject saveQuickDiagnosis(Doctor d, JsonObject b) {
        String userId = text(b, "userId"), brandId = text(b, "brandId"), diagnoseId = text(b, "diagnoseId");
        String inquiryOrdId = text(b, "inquiryOrdId");
        if (!worksFor(d, brandId)) throw new Rejected("请选择所属机构");
        if (!isDoctorPatient(d, userId)) throw new Rejected("该患者不是您的患者");
        JsonArray diagnosed = diseaseList(b);
        if (diagnosed.size() == 0) throw new Rejected("请填写诊断");
        if (!diagnoseId.isEmpty()) {
            JsonObject rec = null;
            for (JsonObject x : diagnosisRecords) if (str(x, "diagnoseId").equals(diagnoseId)) rec = x;
            if (rec == null || rec.get("doctorId").getAsInt() != d.id() || !str(rec, "userId").equals(userId)) throw new Rejected("诊断不存在");
            inquiryOrdId = str(rec, "inquiryOrdId");
        } else if (!inquiryOrdId.isEmpty()) {
            JsonObject inquiry = inquiryOrder(inquiryOrdId);
            if (inquiry == null || !str(inquiry, "userId").equals(userId)) throw new Rejected("问诊单不存在");
        } else {
            inquiryOrdId = String.valueOf(nextInquiryOrdId++);
        }
        return diagnosisBean(saveDiagnosis(d, inquiryOrdId, userId, brandId, diagnosed, text(b, "treatmentAdvice"), 4));
    }

    /** selectProdSourceHospital: the inquiry order's drug source (ProdSourceHospital): the one its last pre-card used, else its brand's first source hospital. */
    public synchronized JsonObject inquirySourceHospital(Doctor d, String inquiryOrdId) {
        JsonObject inquiry = inquiryOrder(inquiryOrdId);
        if (inquiry == null) throw new Rejected("问诊单不存在");
        if (!isDoctorPatient(d, str(inquiry, "userId"))) throw new Rejected("该患者不是您的患者");
        JsonObject h = null;
        for (JsonObject c : preCards)
            if (str(c, "inquiryOrdId").equals(inquiryOrdId))
                for (JsonElement g : c.getAsJsonArray("groups"))
                    if (sourceHospital(str(g.getAsJsonObject(), "prodSourceHosId")) != null) h = sourceHospital(str(g.getAsJsonObject(), "prodSourceHosId"));
        for (JsonObject x : sourceHospitals) if (h == null && str(x, "brandId").equals(str(inquiry, "brandId"))) h = x;
        if (h == null) throw new Rejected("该机构未配置药品来源");
        return sourceHospitalBean(h);
    }

    private static JsonObject sourceHospitalBean(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("hospitalName", h == null ? "" : str(h, "prodSourceHosName"));
        o.addProperty("brandId", h == null ? "" : str(h, "brandId"));
        o.addProperty("prodSourceType", h == null ? "1" : str(h, "prodSourceType"));
        o.addProperty("hospitalId", h == null ? "" : str(h, "prodSourceHosId"));
        o.addProperty("fromType", 0);
        return o;
    }

    // prices, pre-cards

    /**
     * One advice item of kind as stored (OrdMobileWmFeeDetailDto / OrdMobileTcmFeeDetailDto fields): the catalog
     * item's names, units and prices with what the doctor chose (amount, unit, dose, usage, parts, remark), and
     * totalPrice from the catalog prices: wm price of the unit x amount, tcm price of the dose unit x singleDose,
     * others retailPrice x amount. strict refuses a missing amount or dose (else they count 0); unknown items are refused.
     */
    private JsonObject rxItem(String kind, JsonObject in, boolean strict) {
        boolean drug = kind.equals("wm") || kind.equals("tcm");
        String id = drug && !text(in, "prodId").isEmpty() ? text(in, "prodId") : text(in, "itemId");
        JsonObject c = catalogItem(kind, id);
        if (c == null) throw new Rejected(drug ? "药品不存在" : "项目不存在");
        JsonObject o = new JsonObject();
        o.addProperty("feeDetailOrdId", text(in, "feeDetailOrdId"));
        o.addProperty("itemId", id);
        o.addProperty("ljhyCode", id);
        o.addProperty("allowDiscount", "0");
        o.addProperty("retailPrice", str(c, "retailPrice"));
        o.addProperty("remark", text(in, "remark"));
        o.addProperty("operType", 2);
        long retail = parseLong(str(c, "retailPrice")), price;
        if (drug) {
            for (String k : new String[]{"prodId", "genericName", "prodName", "prodSpec", "prodUnit", "splitUnit", "isSplit", "splitPrice"})
                o.addProperty(k, str(c, k));
            o.addProperty("prodType", kind.equals("wm") ? "1" : "2");
            o.addProperty("itemType", kind.equals("wm") ? "1" : "2");
            o.addProperty("feeName", str(c, "genericName") + (str(c, "prodName").isEmpty() ? "" : " (" + str(c, "prodName") + ")") + " " + str(c, "prodSpec"));
            o.addProperty("isBig", "0");
        } else {
            o.addProperty("feeName", str(c, catalogDef(kind)[3]));
        }
        long split = parseLong(str(c, "splitPrice"));
        boolean splits = str(c, "isSplit").equals("1");
        if (kind.equals("wm")) {
            String unit = splits && text(in, "unit").equals(str(c, "splitUnit")) ? str(c, "splitUnit") : str(c, "prodUnit");
            int amount = positive(in, "amount", strict, "请填写" + str(c, "genericName") + "的数量");
            o.addProperty("unit", unit);
            o.addProperty("amount", amount == 0 ? text(in, "amount") : String.valueOf(amount));
            o.addProperty("formNum", str(c, "formNum"));
            o.addProperty("formUnit", str(c, "formUnit"));
            o.addProperty("usageType", text(in, "usageType").isEmpty() ? str(c, "usageType") : text(in, "usageType"));
            o.addProperty("frequency", text(in, "frequency").isEmpty() ? str(c, "frequency") : text(in, "frequency"));
            o.addProperty("singleDose", text(in, "singleDose"));
            o.addProperty("doseUnit", text(in, "doseUnit").isEmpty() ? str(c, "singleUnit") : text(in, "doseUnit"));
            o.addProperty("dayNum", text(in, "dayNum"));
            price = (unit.equals(str(c, "prodUnit")) ? retail : split) * amount;
        } else if (kind.equals("tcm")) {
            String unit = text(in, "doseUnit").equals(str(c, "prodUnit")) || !splits ? str(c, "prodUnit") : str(c, "splitUnit");
            double dose = 0;
            try {
                dose = Double.parseDouble(text(in, "singleDose"));
            } catch (NumberFormatException e) {
                // stays 0
            }
            if (!(dose > 0) || dose > 10000) {
                if (strict) throw new Rejected("请填写" + str(c, "genericName") + "的剂量");
                dose = 0;
            }
            o.addProperty("singleDose", text(in, "singleDose"));
            o.addProperty("doseUnit", unit);
            o.addProperty("unit", unit);
            o.addProperty("amount", text(in, "amount"));
            price = (long) ((unit.equals(str(c, "splitUnit")) ? split : retail) * dose);
        } else {
            int amount = positive(in, "amount", strict, "请填写" + str(c, catalogDef(kind)[3]) + "的数量");
            o.addProperty("amount", amount == 0 ? text(in, "amount") : String.valueOf(amount));
            o.addProperty("unit", str(c, kind.equals("check") ? "checkAdviceUnit" : kind.equals("inspect") ? "unit" : "projectUnit"));
            price = retail * amount;
        }
        if (kind.equals("inspect")) {
            JsonArray chosen = new JsonArray();
            List<String> names = new ArrayList<>();
            for (JsonElement e : arrayOf(in, "ordInspectAdviceParts")) {
                String partId = e.isJsonObject() ? text(e.getAsJsonObject(), "id") : "";
                JsonObject part = null;
                for (JsonElement pe : c.getAsJsonArray("parts")) if (str(pe.getAsJsonObject(), "id").equals(partId)) part = pe.getAsJsonObject();
                if (part == null) throw new Rejected("检查部位不存在");
                if (names.contains(str(part, "name"))) continue;
                chosen.add(part.deepCopy());
                names.add(str(part, "name"));
            }
            if (strict && chosen.size() == 0 && c.getAsJsonArray("parts").size() > 0) throw new Rejected("请选择" + str(c, "inspectAdviceName") + "的部位");
            o.add("ordInspectAdviceParts", chosen);
            o.add("selectOrdInspectAdviceParts", c.getAsJsonArray("parts").deepCopy());
            o.addProperty("partNames", String.join(",", names));
        }
        o.addProperty("totalPrice", price);
        return o;
    }

    /**
     * The prescriptions of a request's ordMobilePrescriptionDtoList as stored groups {kind, prescriptionOrdId,
     * prodSourceHosId, prodSourceType, (tcm: amount 帖数, dayNum, usageType, frequency, remark, decoctionFlag, decoctionFee,
     * serviceFee), items, totalFee (a tcm group's adds its decoction and service fees)}; items marked deleted (operType 3)
     * are left out and groups left empty are dropped.
     */
    private List<JsonObject> rxGroups(JsonObject body, boolean strict) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arrayOf(body, "ordMobilePrescriptionDtoList")) {
            if (!e.isJsonObject()) continue;
            JsonObject p = e.getAsJsonObject();
            for (String[] l : RX_LISTS) {
                JsonArray items = new JsonArray();
                for (JsonElement ie : arrayOf(p, l[1]))
                    if (ie.isJsonObject() && intOr(ie.getAsJsonObject(), "operType", 1) != 3) items.add(rxItem(l[0], ie.getAsJsonObject(), strict));
                if (items.size() == 0) continue;
                JsonObject g = new JsonObject();
                g.addProperty("kind", l[0]);
                g.addProperty("prescriptionOrdId", text(p, "prescriptionOrdId"));
                g.addProperty("prodSourceHosId", text(p, "prodSourceHosId"));
                g.addProperty("prodSourceType", text(p, "prodSourceType").isEmpty() ? "1" : text(p, "prodSourceType"));
                long total = 0;
                for (JsonElement ie : items) total += ie.getAsJsonObject().get("totalPrice").getAsLong();
                if (l[0].equals("tcm")) {
                    int amount = positive(p, "amount", strict, "帖数不能为空");
                    int days = positive(p, "dayNum", strict, "天数不能为空");
                    g.addProperty("amount", String.valueOf(amount));
                    g.addProperty("dayNum", String.valueOf(days));
                    for (String k : new String[]{"usageType", "frequency", "remark"}) g.addProperty(k, text(p, k));
                    g.addProperty("decoctionFlag", text(p, "decoctionFlag").equals("1") ? "1" : "0");
                    total *= amount;
                    long decoction = parseLong(text(p, "decoctionFee")), service = parseLong(text(p, "serviceFee"));
                    g.addProperty("decoctionFee", String.valueOf(decoction));
                    g.addProperty("serviceFee", String.valueOf(service));
                    total += decoction + service;
                }
                g.add("items", items);
                g.addProperty("totalFee", total);
                out.add(g);
            }
        }
        return out;
    }

    /**
     * calcPrice: PriceBean {medicalFee, freightFee ("0": no delivery fee here), totalPrice} of the request's prescriptions,
     * from the catalog prices plus the herbal prescriptions' decoction and service fees (app units, text).
     */
    public synchronized JsonObject calcPrice(JsonObject body) {
        long total = 0, medical = 0;
        for (JsonObject g : rxGroups(body, false)) {
            total += g.get("totalFee").getAsLong();
            medical += medicalFee(g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("medicalFee", String.valueOf(medical));
        o.addProperty("freightFee", "0");
        o.addProperty("totalPrice", String.valueOf(total));
        return o;
    }

    /** A stored group's price of its drugs, herbs or items: its totalFee less its decoction and service fees. */
    private static long medicalFee(JsonObject g) {
        return g.get("totalFee").getAsLong() - parseLong(str(g, "decoctionFee")) - parseLong(str(g, "serviceFee"));
    }

    private JsonObject findPreCard(String preCardOrdId) {
        for (JsonObject c : preCards) if (str(c, "preCardOrdId").equals(preCardOrdId)) return c;
        return null;
    }

    private JsonObject cardOfPrescription(String prescriptionOrdId) {
        for (JsonObject c : preCards)
            for (JsonElement g : c.getAsJsonArray("groups"))
                if (str(g.getAsJsonObject(), "prescriptionOrdId").equals(prescriptionOrdId)) return c;
        return null;
    }

    /** d wrote the pre-card or is the lead doctor who reviews it. */
    private static boolean mayView(Doctor d, JsonObject card) {
        return card.get("doctorId").getAsInt() == d.id() || str(card, "leadId").equals(String.valueOf(d.id()));
    }

    /** d itself for an empty leadId or d's own id, else the lead of a team d belongs to; else Rejected. */
    private Doctor leadOf(Doctor d, String leadId) {
        if (leadId.isEmpty() || leadId.equals(String.valueOf(d.id()))) return d;
        for (JsonObject t : teamsOf(d)) if (str(t, "leadId").equals(leadId) && findById(leadId) != null) return findById(leadId);
        throw new Rejected("您不在该团队中");
    }

    /**
     * Replaces the card's prescriptions with groups: a group's prescriptionOrdId must be one of the card's (else a new
     * one is given); items keep a feeDetailOrdId they had in that prescription, others get new ones; each item gets
     * the card's ids and its prescription's. Sets the card's totalPrice.
     */
    private void applyGroups(JsonObject card, List<JsonObject> groups) {
        Map<String, JsonObject> old = new HashMap<>();
        for (JsonElement g : card.getAsJsonArray("groups")) old.put(str(g.getAsJsonObject(), "prescriptionOrdId"), g.getAsJsonObject());
        long now = System.currentTimeMillis(), total = 0;
        JsonArray out = new JsonArray();
        for (JsonObject g : groups) {
            String pid = str(g, "prescriptionOrdId");
            JsonObject prev = old.get(pid);
            if (!pid.isEmpty() && prev == null) throw new Rejected("处方不存在");
            if (prev == null) pid = String.valueOf(nextPrescriptionOrdId++);
            String hos = str(g, "prodSourceHosId");
            if (!hos.isEmpty() && sourceHospital(hos) == null) throw new Rejected("药品来源机构不存在");
            Set<String> fees = new HashSet<>();
            if (prev != null) for (JsonElement i : prev.getAsJsonArray("items")) fees.add(str(i.getAsJsonObject(), "feeDetailOrdId"));
            g.addProperty("prescriptionOrdId", pid);
            g.addProperty("createDate", prev == null ? now : prev.get("createDate").getAsLong());
            for (JsonElement ie : g.getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject();
                if (!fees.remove(str(i, "feeDetailOrdId"))) i.addProperty("feeDetailOrdId", String.valueOf(nextFeeDetailId++));
                i.addProperty("prescriptionOrdId", pid);
                i.addProperty("prescriptionType", rxDef(str(g, "kind"))[3]);
                i.addProperty("inquiryOrdId", str(card, "inquiryOrdId"));
                i.addProperty("userId", str(card, "userId"));
                i.addProperty("brandId", str(card, "brandId"));
                i.addProperty("prodSourceHosId", hos);
                i.addProperty("hospitalId", hos);
            }
            total += g.get("totalFee").getAsLong();
            out.add(g);
        }
        card.add("groups", out);
        card.addProperty("totalPrice", total);
    }

    /** The pre-card as the app's OrdMobilePreCardDto. */
    private static JsonObject preCardDto(JsonObject card) {
        List<String> ids = new ArrayList<>();
        for (JsonElement g : card.getAsJsonArray("groups")) ids.add(str(g.getAsJsonObject(), "prescriptionOrdId"));
        JsonObject o = new JsonObject();
        o.addProperty("type", "0");
        o.addProperty("preCardOrdId", str(card, "preCardOrdId"));
        o.addProperty("inquiryOrdId", str(card, "inquiryOrdId"));
        o.addProperty("brandId", str(card, "brandId"));
        o.addProperty("prescriptionOrdIdStr", String.join(",", ids));
        o.addProperty("preType", intOr(card, "prescriptionType", 0));
        o.addProperty("leadId", str(card, "leadId"));
        o.addProperty("needAuth", str(card, "needAuth"));
        o.addProperty("totalPrice", String.valueOf(card.get("totalPrice").getAsLong()));
        return o;
    }

    /**
     * saveOrUpdatePrescription: d's advice (DoctorAdviseActivity's body: inquiryOrdId, userId, brandId, leadId,
     * createState, prescriptionType, needAuth, ordMobileDiagnosisDto, ordMobilePrescriptionDtoList) stored as a pre-card.
     * Prescriptions carrying prescriptionOrdIds of one of d's pre-cards update that card, else a new card is made. The
     * inquiry order must be the patient's, the patient d's (or the lead's), the diagnosis not empty; prices come from
     * the catalog. needAuth 1 (a team member's advice) waits for the lead's review (processState 0), else processState 2.
     * Every save goes (back) to the pharmacist's audit (auditState 0; see reviewPreCard). Answers the OrdMobilePreCardDto.
     */
    public synchronized JsonObject savePreCard(Doctor d, JsonObject b) {
        String inquiryOrdId = text(b, "inquiryOrdId"), userId = text(b, "userId");
        JsonObject inquiry = inquiryOrder(inquiryOrdId);
        if (inquiry == null || !str(inquiry, "userId").equals(userId)) throw new Rejected("问诊单不存在");
        Doctor lead = leadOf(d, text(b, "leadId"));
        if (!isDoctorPatient(d, userId) && !isDoctorPatient(lead, userId)) throw new Rejected("该患者不是您的患者");
        JsonArray diagnosed = diseaseList(objectOf(b, "ordMobileDiagnosisDto"));
        if (diagnosed.size() == 0) throw new Rejected("诊断不能为空");
        List<JsonObject> groups = rxGroups(b, true);
        if (groups.isEmpty()) throw new Rejected("处方不能为空");
        JsonObject card = null;
        for (JsonObject g : groups) {
            String pid = str(g, "prescriptionOrdId");
            if (pid.isEmpty()) continue;
            JsonObject c = cardOfPrescription(pid);
            if (c == null || c.get("doctorId").getAsInt() != d.id() || card != null && c != card) throw new Rejected("处方不存在");
            if (str(c, "ordState").equals("6")) throw new Rejected("处方已作废");
            card = c;
        }
        String brandId = text(b, "brandId").isEmpty() ? str(inquiry, "brandId") : text(b, "brandId");
        long now = System.currentTimeMillis();
        if (card == null) {
            card = new JsonObject();
            card.addProperty("preCardOrdId", String.valueOf(nextPreCardId++));
            card.addProperty("doctorId", d.id());
            card.addProperty("createDate", now);
            card.add("groups", new JsonArray());
            preCards.add(card);
        }
        int needAuth = lead != d && intOr(b, "needAuth", 0) == 1 ? 1 : 0;
        card.addProperty("leadId", String.valueOf(lead.id()));
        card.addProperty("inquiryOrdId", inquiryOrdId);
        card.addProperty("userId", userId);
        card.addProperty("brandId", brandId);
        card.addProperty("createState", intOr(b, "createState", 0));
        card.addProperty("prescriptionType", intOr(b, "prescriptionType", 0));
        card.addProperty("needAuth", String.valueOf(needAuth));
        card.addProperty("processState", needAuth == 1 ? 0 : 2);
        card.addProperty("auditState", 0);
        card.addProperty("downReason", "");
        card.addProperty("ordState", "1");
        card.addProperty("doneDate", now);
        applyGroups(card, groups);
        saveDiagnosis(d, inquiryOrdId, userId, brandId, diagnosed, text(objectOf(b, "ordMobileDiagnosisDto"), "treatmentAdvice"), intOr(b, "createState", 0));
        return preCardDto(card);
    }

    /**
     * examPreCard: the lead's review of a team member's pre-card waiting for it (processState 0): processState 1
     * sends it back, 2 approves it, with changFlag 1 replacing its prescriptions by the body's (as savePreCard reads
     * them). Answers the OrdMobilePreCardDto.
     */
    public synchronized JsonObject examinePreCard(Doctor d, JsonObject b) {
        JsonObject card = findPreCard(text(b, "preCardOrdId"));
        if (card == null || !mayView(d, card)) throw new Rejected("处方不存在");
        if (intOr(card, "processState", 2) != 0) throw new Rejected("该处方已处理");
        int state = intOr(b, "processState", 0);
        if (state != 1 && state != 2) throw new Rejected("处理状态错误");
        if (state == 2 && intOr(b, "changFlag", 0) == 1) {
            JsonArray diagnosed = diseaseList(objectOf(b, "ordMobileDiagnosisDto"));
            if (diagnosed.size() == 0) throw new Rejected("诊断不能为空");
            List<JsonObject> groups = rxGroups(b, true);
            if (groups.isEmpty()) throw new Rejected("处方不能为空");
            applyGroups(card, groups);
            saveDiagnosis(findById(str(card, "doctorId")), str(card, "inquiryOrdId"), str(card, "userId"), str(card, "brandId"), diagnosed,
                    text(objectOf(b, "ordMobileDiagnosisDto"), "treatmentAdvice"), intOr(card, "createState", 0));
        }
        card.addProperty("processState", state);
        card.addProperty("doneDate", System.currentTimeMillis());
        return preCardDto(card);
    }

    /** The pharmacist's audit of a pre-card (for tests): auditState 1 passed, 2 rejected with reason. False if there is none. */
    public synchronized boolean reviewPreCard(String preCardOrdId, int auditState, String reason) {
        JsonObject card = findPreCard(preCardOrdId);
        if (card == null) return false;
        card.addProperty("auditState", auditState);
        card.addProperty("downReason", reason == null ? "" : reason);
        return true;
    }

    /** The pre-card as stored (groups with items, states, totalPrice), a copy for tests; null if none. */
    public synchronized JsonObject preCard(String preCardOrdId) {
        JsonObject card = findPreCard(preCardOrdId);
        return card == null ? null : card.deepCopy();
    }

    /** A stored prescription as the group bean of its kind (OrdMobileWmDto, OrdMobileTcmDto, OrdCheckResDto, OrdProjectResDto, OrdInspectResDto). */
    private JsonObject rxGroupBean(JsonObject card, JsonObject g) {
        String kind = str(g, "kind"), listKey = rxDef(kind)[2];
        JsonObject h = sourceHospital(str(g, "prodSourceHosId"));
        JsonObject o = new JsonObject();
        o.addProperty("type", "0"); // an ordinary prescription: the app reads 2 and 3 as 协定方/配方, which it does not edit
        o.addProperty("totalFee", String.valueOf(g.get("totalFee").getAsLong()));
        o.addProperty("prescriptionOrdId", str(g, "prescriptionOrdId"));
        o.addProperty("createDate", g.get("createDate").getAsLong());
        o.addProperty("prodSourceHosId", str(g, "prodSourceHosId"));
        o.addProperty("prodSourceHosName", h == null ? "" : str(h, "prodSourceHosName"));
        if (kind.equals("tcm")) {
            JsonObject p = pick(g, "amount", "dayNum", "usageType", "frequency", "remark", "decoctionFlag", "prescriptionOrdId", "prodSourceHosId", "prodSourceType");
            p.addProperty("brandId", str(card, "brandId"));
            p.addProperty("inquiryOrdId", str(card, "inquiryOrdId"));
            p.addProperty("userId", str(card, "userId"));
            p.addProperty("leadId", str(card, "leadId"));
            p.addProperty("preCardOrdId", str(card, "preCardOrdId"));
            p.addProperty("prescriptionType", "1");
            p.addProperty("decoctionFee", String.valueOf(parseLong(str(g, "decoctionFee"))));
            p.addProperty("serviceFee", String.valueOf(parseLong(str(g, "serviceFee"))));
            p.addProperty("medicalFee", String.valueOf(medicalFee(g)));
            p.addProperty("totalFee", String.valueOf(g.get("totalFee").getAsLong()));
            p.addProperty("state", "1");
            o.add("ordMobilePrescription", p);
        }
        o.add(listKey, g.getAsJsonArray("items").deepCopy());
        o.add("delete" + Character.toUpperCase(listKey.charAt(0)) + listKey.substring(1), new JsonArray());
        return o;
    }

    /** DoctorAdviseDetailBean's five advice sections from {card, group} pairs (each list present, empty when none). */
    private void addSections(JsonObject o, List<JsonObject[]> pairs) {
        String[][] sections = {{"wm", "ordWmResDto", "ordWmFeeResDtoList"}, {"tcm", "ordTcmResDto", "ordTcmFeeResDtoList"},
                {"check", "ordCheckResDto", "ordCheckFeeResDtoList"}, {"project", "ordProjectResDto", "ordProjectFeeResDtoList"},
                {"inspect", "ordInspectResDto", "inspectList"}};
        for (String[] s : sections) {
            JsonArray rows = new JsonArray();
            for (JsonObject[] p : pairs) if (str(p[1], "kind").equals(s[0])) rows.add(rxGroupBean(p[0], p[1]));
            JsonObject section = new JsonObject();
            section.add(s[2], rows);
            o.add(s[1], section);
        }
    }

    /** The card's groups paired with it. */
    private static List<JsonObject[]> pairsOf(JsonObject card) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject g : rxGroupsOf(card)) out.add(new JsonObject[]{card, g});
        return out;
    }

    private static List<JsonObject> rxGroupsOf(JsonObject card) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : card.getAsJsonArray("groups")) out.add(g.getAsJsonObject());
        return out;
    }

    /**
     * preCardPage: a pre-card d wrote or reviews (by preCardOrdId; empty or "0" = the newest one of inquiryOrdId) as
     * DoctorAdviseDetailBean: diagnosis, the five sections, patient, ordMobilePreCard {ordState "6" = voided,
     * processState}, auditState (0 药师审核中, 1 passed, 2 rejected with downReason), totalPrice; isCloseInquiryOrd
     * "1" (void / prescribe again offered) for the card's own doctor.
     */
    public synchronized JsonObject preCardDetail(Doctor d, String preCardOrdId, String inquiryOrdId) {
        JsonObject card = null;
        if (preCardOrdId.isEmpty() || preCardOrdId.equals("0")) {
            for (JsonObject c : preCards) if (str(c, "inquiryOrdId").equals(inquiryOrdId) && mayView(d, c)) card = c;
        } else {
            card = findPreCard(preCardOrdId);
        }
        if (card == null || !mayView(d, card)) throw new Rejected("处方不存在");
        String userId = str(card, "userId");
        Doctor doc = findById(str(card, "doctorId"));
        JsonObject diag = null;
        for (JsonObject x : diagnosisRecords) if (str(x, "inquiryOrdId").equals(str(card, "inquiryOrdId"))) diag = x;
        JsonObject p = patients.containsKey(userId) ? patients.get(userId) : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("isCloseInquiryOrd", card.get("doctorId").getAsInt() == d.id() ? "1" : "0");
        o.addProperty("preCardOrdId", str(card, "preCardOrdId"));
        o.addProperty("createState", str(card, "createState"));
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("secAddress", "");
        o.addProperty("auditState", intOr(card, "auditState", 0));
        o.addProperty("downReason", str(card, "downReason"));
        o.add("doctorStamp", null);
        o.add("pharmacistStamp", null);
        if (diag != null) {
            JsonObject bean = diagnosisBean(diag);
            bean.addProperty("leadId", str(card, "leadId"));
            bean.addProperty("mSelf", str(card, "leadId").equals(str(card, "doctorId")) ? "1" : "0");
            bean.addProperty("ordState", str(card, "ordState"));
            o.add("ordMobileDiagnosisDto", bean);
        }
        addSections(o, pairsOf(card));
        JsonObject detail = new JsonObject();
        for (String k : new String[]{"patientDetailId", "description", "enclosure", "supplementData"}) detail.addProperty(k, "");
        detail.addProperty("userId", userId);
        detail.addProperty("doctorId", str(card, "doctorId"));
        detail.addProperty("ordPayId", str(card, "inquiryOrdId"));
        detail.addProperty("buyType", "0");
        detail.addProperty("createDate", card.get("createDate").getAsLong());
        detail.addProperty("inquiryOrdCreateDate", diag == null ? card.get("createDate").getAsLong() : diag.get("createDate").getAsLong());
        o.add("usrPatientDetail", detail);
        JsonObject pre = pick(card, "preCardOrdId", "inquiryOrdId", "ordState", "createDate", "doneDate", "processState", "brandId");
        pre.addProperty("doctorId", str(card, "doctorId"));
        pre.addProperty("createState", str(card, "createState"));
        pre.addProperty("payType", "");
        pre.addProperty("state", "1");
        o.add("ordMobilePreCard", pre);
        JsonObject inquiry = new JsonObject();
        inquiry.addProperty("inquiryOrdId", str(card, "inquiryOrdId"));
        inquiry.addProperty("buyType", "0");
        inquiry.addProperty("doctorId", str(card, "doctorId"));
        inquiry.addProperty("doctorName", doc == null ? "" : doc.bean.get("name").getAsString());
        o.add("ordInquiryResDto", inquiry);
        JsonObject h = null;
        for (JsonObject g : rxGroupsOf(card)) if (h == null) h = sourceHospital(str(g, "prodSourceHosId"));
        o.add("prodSourceHospital", sourceHospitalBean(h));
        JsonObject conversation = consultationOf(d, str(card, "inquiryOrdId"));
        o.add("usrUserReqDto", patientData(userId, str(card, "brandId"), conversation == null ? "" : str(conversation, "ryGroupId")));
        o.addProperty("totalPrice", String.valueOf(card.get("totalPrice").getAsLong()));
        return o;
    }

    /** preCardSelect: 10 when the pre-card holds only Western-drug prescriptions (the prescription sheet), else its prescriptionType. */
    public synchronized int preCardKind(Doctor d, String preCardOrdId) {
        JsonObject card = findPreCard(preCardOrdId);
        if (card == null || !mayView(d, card)) throw new Rejected("处方不存在");
        for (JsonObject g : rxGroupsOf(card)) if (!str(g, "kind").equals("wm")) return intOr(card, "prescriptionType", 0);
        return 10;
    }

    /** cancelPreCard: d voids its own pre-card (ordState "6"). */
    public synchronized void cancelPreCard(Doctor d, String preCardOrdId) {
        JsonObject card = findPreCard(preCardOrdId);
        if (card == null || card.get("doctorId").getAsInt() != d.id()) throw new Rejected("处方不存在");
        if (str(card, "ordState").equals("6")) throw new Rejected("处方已作废");
        card.addProperty("ordState", "6");
        card.addProperty("doneDate", System.currentTimeMillis());
    }

    /**
     * waitAuditPreCardList: the team members' pre-cards waiting for d's review (type 0: processState 0) or already
     * handled (else: processState 1 sent back, 2 approved, 3 = voided), newest first, as AdviseExamineBean.
     */
    public synchronized List<JsonObject> waitAuditPreCards(Doctor d, int type, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (int n = preCards.size() - 1; n >= 0; n--) {
            JsonObject c = preCards.get(n);
            if (!str(c, "needAuth").equals("1") || !str(c, "leadId").equals(String.valueOf(d.id()))) continue;
            int state = str(c, "ordState").equals("6") ? 3 : intOr(c, "processState", 0);
            if ((type == 0) != (state == 0)) continue;
            Doctor writer = findById(str(c, "doctorId"));
            JsonObject p = patients.containsKey(str(c, "userId")) ? patients.get(str(c, "userId")) : new JsonObject();
            JsonObject o = pick(c, "preCardOrdId", "doctorId", "brandId", "inquiryOrdId", "userId");
            o.addProperty("doctorName", d.bean.get("name").getAsString());
            o.addProperty("doctorType", 1);
            o.addProperty("preDoctorName", writer == null ? "" : writer.bean.get("name").getAsString());
            o.addProperty("userName", str(p, "userName"));
            o.addProperty("userHeadImgUrl", str(p, "patientHeadUrl"));
            o.addProperty("userPhone", str(p, "billId"));
            o.addProperty("ryGroupId", relationGroupId(d, str(c, "userId")));
            o.addProperty("prodSourceType", rxGroupsOf(c).isEmpty() ? "1" : str(rxGroupsOf(c).get(0), "prodSourceType"));
            o.addProperty("processState", state);
            o.addProperty("auditCloseDate", c.get("createDate").getAsLong() + 24 * 3600_000L);
            o.addProperty("auditDate", c.get("doneDate").getAsLong());
            rows.add(o);
        }
        return page(rows, page, pageSize);
    }

    /** preCardList: a PageResult of d's own pre-cards, newest first, each as preCardPage gives it. */
    public synchronized JsonObject preCardHistory(Doctor d, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (int n = preCards.size() - 1; n >= 0; n--)
            if (preCards.get(n).get("doctorId").getAsInt() == d.id()) rows.add(preCardDetail(d, str(preCards.get(n), "preCardOrdId"), ""));
        return pageResult(rows, page, pageSize);
    }

    /** dataSignatureRecipe: the signing request (AdviseSignBean {uniqueId, doctorQualificationCard}) of d's pre-card, or of one d approved as lead; openId must be d's certificate's. */
    public synchronized JsonObject signRequest(Doctor d, String inquiryOrdId, String preCardOrdId, String openId) {
        JsonObject card = findPreCard(preCardOrdId);
        boolean approver = card != null && str(card, "needAuth").equals("1") && str(card, "leadId").equals(String.valueOf(d.id())) && intOr(card, "processState", 0) == 2;
        if (card == null || card.get("doctorId").getAsInt() != d.id() && !approver || !inquiryOrdId.isEmpty() && !inquiryOrdId.equals(str(card, "inquiryOrdId")))
            throw new Rejected("处方不存在");
        if (str(card, "ordState").equals("6")) throw new Rejected("处方已作废");
        if (!certificate(d).get("openId").getAsString().equals(openId)) throw new Rejected("签名证书与当前医生不符");
        String uniqueId = "RX" + preCardOrdId + "-" + d.id();
        card.addProperty("signUniqueId", uniqueId);
        JsonObject o = new JsonObject();
        o.addProperty("uniqueId", uniqueId);
        o.addProperty("doctorQualificationCard", str(d.srcUser(), "firstDoctorCertificateImgUrl"));
        return o;
    }

    /** updateSureState: records the handled mark (type 1 updated, 2 deleted) of the patient in the team of leadId (d's own or one d belongs to). */
    public synchronized void setSureState(Doctor d, String leadId, String brandId, String userId, int type) {
        leadOf(d, leadId);
        if (type != 1 && type != 2) throw new Rejected("状态错误");
        sureStates.put((leadId.isEmpty() ? String.valueOf(d.id()) : leadId) + ":" + brandId + ":" + userId, type);
    }

    /** The handled mark set by updateSureState for the team, brand and patient, or null. */
    public synchronized Integer sureState(String leadId, String brandId, String userId) {
        return sureStates.get(leadId + ":" + brandId + ":" + userId);
    }

    /** selectOrdMobileFeeDetail: a prescription d may view as TreatmentDetailBean: its items, one ordMobileInspect row per chosen body part, each examination's parts (pmcInspectAdvices), prescriptionOrd. */
    public synchronized JsonObject prescriptionFeeDetail(Doctor d, String prescriptionOrdId) {
        JsonObject card = cardOfPrescription(prescriptionOrdId);
        if (card == null || !mayView(d, card)) throw new Rejected("处方不存在");
        JsonObject g = null;
        for (JsonObject x : rxGroupsOf(card)) if (str(x, "prescriptionOrdId").equals(prescriptionOrdId)) g = x;
        JsonArray inspects = new JsonArray(), advices = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement ie : g.getAsJsonArray("items")) {
            JsonObject i = ie.getAsJsonObject();
            if (!str(g, "kind").equals("inspect")) continue;
            for (JsonElement pe : i.getAsJsonArray("ordInspectAdviceParts")) {
                JsonObject r = pick(i, "feeDetailOrdId", "inquiryOrdId", "userId", "brandId", "hospitalId");
                r.addProperty("inspectAdviceId", str(i, "itemId"));
                r.addProperty("inspectAdviceName", str(i, "feeName"));
                r.addProperty("partId", str(pe.getAsJsonObject(), "id"));
                r.addProperty("partName", str(pe.getAsJsonObject(), "name"));
                r.addProperty("adviceType", "1");
                r.addProperty("state", "1");
                inspects.add(r);
            }
            if (seen.add(str(i, "itemId"))) {
                JsonObject a = new JsonObject();
                a.addProperty("inspectAdviceId", str(i, "itemId"));
                a.add("parts", i.getAsJsonArray("selectOrdInspectAdviceParts").deepCopy());
                advices.add(a);
            }
        }
        JsonObject ord = pick(g, "prescriptionOrdId", "prodSourceHosId", "amount", "dayNum", "frequency", "usageType", "remark");
        for (String k : new String[]{"amount", "dayNum", "frequency", "usageType", "remark"}) if (ord.get(k).isJsonNull()) ord.addProperty(k, "");
        ord.addProperty("hospitalId", str(g, "prodSourceHosId"));
        ord.addProperty("inquiryOrdId", str(card, "inquiryOrdId"));
        ord.addProperty("userId", str(card, "userId"));
        ord.addProperty("brandId", str(card, "brandId"));
        ord.addProperty("prescriptionType", rxDef(str(g, "kind"))[3]);
        ord.addProperty("createDate", String.valueOf(g.get("createDate").getAsLong()));
        ord.addProperty("state", str(card, "ordState"));
        JsonObject o = new JsonObject();
        o.add("ordMobileFeeDetail", g.getAsJsonArray("items").deepCopy());
        o.add("ordMobileInspect", inspects);
        o.add("pmcInspectAdvices", advices);
        o.add("prescriptionOrd", ord);
        return o;
    }

    /**
     * historyPrescriptions: d's earlier prescriptions for its patient, newest first, as DoctorAdviseDetailBean
     * (userName and the sections): type 4 Western, 5 herbal (else both), of the brand and source hospital when given;
     * voided pre-cards left out.
     */
    public synchronized JsonObject historyPrescriptions(Doctor d, String userId, String type, String prodSourceHosId, String brandId) {
        if (!isDoctorPatient(d, userId)) throw new Rejected("该患者不是您的患者");
        String kind = type.equals("4") ? "wm" : type.equals("5") ? "tcm" : "";
        JsonObject o = new JsonObject();
        o.addProperty("userName", str(patients.get(userId), "userName"));
        List<JsonObject[]> pairs = new ArrayList<>();
        for (int n = preCards.size() - 1; n >= 0; n--) {
            JsonObject c = preCards.get(n);
            if (c.get("doctorId").getAsInt() != d.id() || !str(c, "userId").equals(userId) || str(c, "ordState").equals("6")) continue;
            if (!brandId.isEmpty() && !str(c, "brandId").equals(brandId)) continue;
            for (JsonObject g : rxGroupsOf(c)) {
                if (!kind.isEmpty() && !str(g, "kind").equals(kind) || !str(g, "kind").equals("wm") && !str(g, "kind").equals("tcm")) continue;
                if (!prodSourceHosId.isEmpty() && !str(g, "prodSourceHosId").equals(prodSourceHosId)) continue;
                pairs.add(new JsonObject[]{c, g});
            }
        }
        addSections(o, pairs);
        return o;
    }

    // prescription templates

    /**
     * The products of a template's jsonProds (TemplateSubmitBean rows; prodNum = amount, prodUnit = the billing unit)
     * as stored rows; all must be Western drugs or all herbs (the kind is taken from them). Returns {kind, items}.
     */
    private JsonObject templateProducts(String jsonProds) {
        JsonArray rows;
        try {
            rows = new Gson().fromJson(jsonProds, JsonArray.class);
        } catch (RuntimeException e) {
            throw new Rejected("模板药品有误");
        }
        if (rows == null || rows.size() == 0) throw new Rejected("请添加药品");
        String kind = null;
        JsonArray items = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = text(in, "prodId"), k = catalogItem("wm", id) != null ? "wm" : catalogItem("tcm", id) != null ? "tcm" : null;
            if (k == null) throw new Rejected("药品不存在");
            if (kind != null && !kind.equals(k)) throw new Rejected("西/成药与中草药不能放在同一模板");
            kind = k;
            JsonObject c = catalogItem(k, id);
            positive(in, "prodNum", true, "请填写" + str(c, "genericName") + "的数量");
            if (k.equals("tcm")) {
                double dose = 0;
                try {
                    dose = Double.parseDouble(text(in, "singleDose"));
                } catch (NumberFormatException ex) {
                    // refused below
                }
                if (!(dose > 0)) throw new Rejected("请填写" + str(c, "genericName") + "的剂量");
            }
            JsonObject o = new JsonObject();
            for (String f : new String[]{"prodId", "singleDose", "doseUnit", "usageType", "frequency", "dayNum", "prodNum", "prodUnit", "remark"})
                o.addProperty(f, text(in, f));
            // Absent units: a drug's dose unit and package unit, a herb's (split) dose unit for both.
            String herbUnit = str(c, "isSplit").equals("1") ? str(c, "splitUnit") : str(c, "prodUnit");
            if (str(o, "doseUnit").isEmpty()) o.addProperty("doseUnit", k.equals("wm") ? str(c, "singleUnit") : herbUnit);
            if (str(o, "prodUnit").isEmpty()) o.addProperty("prodUnit", k.equals("wm") ? str(c, "prodUnit") : str(o, "doseUnit"));
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("kind", kind);
        out.add("items", items);
        return out;
    }

    /**
     * create/prescription (templateId empty) and update/prodTemplate: d's prescription template {templateName (not
     * empty), templateDesc, remark, jsonProds}; a new one also takes prodSourceHosId (a known source hospital, or ""),
     * prodSourceType and leadId. Answers the TemplateListBean.
     */
    public synchronized JsonObject saveRxTemplate(Doctor d, String templateId, String leadId, String name, String desc,
                                                  String prodSourceHosId, String prodSourceType, String jsonProds, String remark) {
        JsonObject t = null;
        if (!templateId.isEmpty()) {
            t = findRxTemplate(d, templateId);
        } else if (!prodSourceHosId.isEmpty() && sourceHospital(prodSourceHosId) == null) {
            throw new Rejected("药品来源机构不存在");
        }
        if (name.trim().isEmpty()) throw new Rejected("请输入模板名称");
        JsonObject prods = templateProducts(jsonProds);
        if (t != null && !str(t, "kind").equals(str(prods, "kind"))) throw new Rejected("模板类型不能修改");
        long now = System.currentTimeMillis();
        if (t == null) {
            JsonObject h = sourceHospital(prodSourceHosId);
            t = new JsonObject();
            t.addProperty("templateId", String.valueOf(nextRxTemplateId++));
            t.addProperty("doctorId", d.id());
            t.addProperty("leadId", leadId);
            t.addProperty("hospitalId", prodSourceHosId);
            t.addProperty("brandId", h == null ? "" : str(h, "brandId"));
            t.addProperty("prodSourceType", prodSourceType.isEmpty() ? "1" : prodSourceType);
            t.addProperty("createDate", now);
            t.addProperty("useCount", 0);
            rxTemplates.add(t);
        }
        t.addProperty("kind", str(prods, "kind"));
        t.addProperty("templateName", name.trim());
        t.addProperty("templateDesc", desc);
        t.addProperty("remark", remark);
        t.add("items", prods.getAsJsonArray("items"));
        t.addProperty("updateDate", now);
        return rxTemplateBean(t);
    }

    private JsonObject findRxTemplate(Doctor d, String templateId) {
        for (JsonObject t : rxTemplates) if (str(t, "templateId").equals(templateId) && t.get("doctorId").getAsInt() == d.id()) return t;
        throw new Rejected("模板不存在");
    }

    /** A stored template as TemplateListBean (templateType "2" Western, "3" herbal, as the template list asks) with its products as OrdMobileTemplateProdDetailDto. */
    private JsonObject rxTemplateBean(JsonObject t) {
        String kind = str(t, "kind");
        JsonObject h = sourceHospital(str(t, "hospitalId"));
        JsonObject o = pick(t, "brandId", "createDate", "templateId", "templateName", "templateDesc", "remark");
        o.addProperty("doctorId", str(t, "doctorId"));
        o.addProperty("templateType", kind.equals("wm") ? "2" : "3");
        o.addProperty("sourceType", "DOCTOR");
        o.addProperty("hospitalId", str(t, "hospitalId"));
        o.addProperty("prodSourceHosId", str(t, "hospitalId"));
        o.addProperty("sourceHosName", h == null ? "" : str(h, "prodSourceHosName"));
        o.addProperty("hospitalName", h == null ? "" : str(h, "prodSourceHosName"));
        JsonArray prods = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("items")) {
            JsonObject s = e.getAsJsonObject(), c = catalogItem(kind, str(s, "prodId"));
            if (c == null) continue;
            JsonObject p = pick(s, "dayNum", "doseUnit", "frequency", "prodId", "singleDose", "usageType", "remark");
            for (String k : new String[]{"genericName", "isSplit", "prodName", "prodSpec", "prodUnit", "splitPrice", "splitUnit"}) p.addProperty(k, str(c, k));
            p.addProperty("amount", str(s, "prodNum"));
            p.addProperty("unit", str(s, "prodUnit"));
            p.addProperty("ljhyCode", str(c, "prodId"));
            p.addProperty("prodPrice", str(c, "retailPrice"));
            p.addProperty("prodType", kind.equals("wm") ? "1" : "2");
            p.addProperty("supplier", str(c, "manufacturer"));
            prods.add(p);
        }
        o.add("ordMobileTemplateProdDetailDtoList", prods);
        return o;
    }

    /** pmcTemplate/history: d's templates of templateType ("2" Western, "3" herbal; others: none) whose name contains text, of the source hospital when given (templates without one always); most used, then newest first. */
    public synchronized JsonArray rxTemplates(Doctor d, String templateType, String text, String prodSourceHosId) {
        String kind = templateType.equals("2") ? "wm" : templateType.equals("3") ? "tcm" : "";
        List<JsonObject> rows = new ArrayList<>();
        for (int n = rxTemplates.size() - 1; n >= 0; n--) {
            JsonObject t = rxTemplates.get(n);
            if (t.get("doctorId").getAsInt() != d.id() || !str(t, "kind").equals(kind)) continue;
            if (!text.trim().isEmpty() && !str(t, "templateName").contains(text.trim())) continue;
            if (!prodSourceHosId.isEmpty() && !str(t, "hospitalId").isEmpty() && !str(t, "hospitalId").equals(prodSourceHosId)) continue;
            rows.add(t);
        }
        rows.sort((a, b) -> b.get("useCount").getAsInt() - a.get("useCount").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) out.add(rxTemplateBean(t));
        return out;
    }

    /** delMobileTemplate: removes d's template. */
    public synchronized void deleteRxTemplate(Doctor d, String templateId) {
        rxTemplates.remove(findRxTemplate(d, templateId));
    }

    /** updateTemplateUseCount: one more use of each of d's templates in the JSON array of ids (other ids are skipped); answers how many were counted. */
    public synchronized int addTemplateUses(Doctor d, String idsJson) {
        JsonArray ids;
        try {
            ids = new Gson().fromJson(idsJson, JsonArray.class);
        } catch (RuntimeException e) {
            throw new Rejected("模板参数有误");
        }
        int n = 0;
        if (ids != null)
            for (JsonElement e : ids)
                for (JsonObject t : rxTemplates)
                    if (e.isJsonPrimitive() && str(t, "templateId").equals(e.getAsString()) && t.get("doctorId").getAsInt() == d.id()) {
                        t.addProperty("useCount", t.get("useCount").getAsInt() + 1);
                        n++;
                    }
        return n;
    }

    // ---- consultations of a team (我的问诊): counts, lists by state, refunds ----

    /**
     * Seed "consultations": more orders of the teams, each {leadId, ryGroupId, userId, brandId, payOrderId, buyType, state,
     * payState, createState, orderTime, description}, added to the lead's team as conversations with the patient's
     * name, age, sex, RongCloud id and head from "patients" and the brand's name.
     */
    private void addConsultations(JsonArray rows) {
        for (JsonElement e : rows) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String leadId = str(c, "leadId");
            c.remove("leadId");
            JsonObject p = patients.containsKey(str(c, "userId")) ? patients.get(str(c, "userId")) : new JsonObject();
            JsonObject brand = brand(str(c, "brandId"));
            c.addProperty("patientName", str(p, "userName"));
            c.addProperty("age", str(p, "age"));
            c.addProperty("sex", str(p, "userSex"));
            c.addProperty("ryUserId", str(p, "ryUserId"));
            c.addProperty("patientHeadUrl", str(p, "patientHeadUrl"));
            c.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
            for (JsonElement t : teams)
                if (str(t.getAsJsonObject(), "leadId").equals(leadId)) t.getAsJsonObject().getAsJsonArray("conversations").add(c);
        }
    }

    /** Waiting (11, 12) or in progress (13), and not refunded. */
    private static boolean ongoing(JsonObject c) {
        int state = intOr(c, "state", 0);
        return state >= 11 && state <= 13 && intOr(c, "payState", 0) != 5;
    }

    /** myGroupOrdCount: d's teams as MyAskListDiagnosisBean; count = its ongoing consultations, prescriptionAuth = d's in it, mySelf 1 for d's own. */
    public synchronized JsonArray consultationTeams(Doctor d) {
        JsonArray out = new JsonArray();
        for (JsonObject t : teamsOf(d)) {
            JsonObject o = pick(t, "leadName", "leadHeadImgUrl");
            o.addProperty("leadId", str(t, "leadId"));
            int count = 0;
            for (JsonElement c : t.getAsJsonArray("conversations")) if (ongoing(c.getAsJsonObject())) count++;
            o.addProperty("count", count);
            for (JsonElement m : t.getAsJsonArray("members"))
                if (m.getAsJsonObject().get("doctorId").getAsInt() == d.id()) o.addProperty("prescriptionAuth", str(m.getAsJsonObject(), "prescriptionAuth"));
            o.addProperty("mySelf", t.get("leadId").getAsInt() == d.id() ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    /**
     * myOrdList: a page of the consultations (MyAskDiagnosisBean) of d's team led by leadId ("" = d's own), newest
     * first; ordState "" or "0" gives all, "11" the waiting ones (11 and 12), any other that state. Rejected if d is not in the team.
     */
    public synchronized JsonArray consultations(Doctor d, String leadId, String ordState, int page, int pageSize) {
        JsonObject team = null;
        for (JsonObject t : teamsOf(d)) if (leadId.isEmpty() ? t.get("leadId").getAsInt() == d.id() : str(t, "leadId").equals(leadId)) team = t;
        if (team == null) throw new Rejected("您不在该团队中");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : team.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            String state = str(c, "state");
            if (ordState.isEmpty() || ordState.equals("0") || state.equals(ordState) || (ordState.equals("11") && state.equals("12"))) rows.add(c);
        }
        rows.sort((a, b) -> Long.compare(b.get("orderTime").getAsLong(), a.get("orderTime").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject c : page(rows, page, pageSize)) {
            JsonObject o = pick(c, "brandId", "buyType", "payState", "ryUserId", "ryGroupId", "userId", "patientHeadUrl", "refundReason");
            o.addProperty("inquiryOrdId", str(c, "payOrderId"));
            o.addProperty("ordState", intOr(c, "state", 0));
            o.addProperty("createState", str(c, "createState"));
            o.addProperty("createDate", c.get("orderTime").getAsLong());
            o.addProperty("description", str(c, "description"));
            o.addProperty("doctorId", str(team, "leadId"));
            o.addProperty("doctorName", str(team, "leadName"));
            o.addProperty("userName", str(c, "patientName"));
            o.addProperty("userAge", str(c, "age"));
            o.addProperty("userSex", intOr(c, "sex", 1));
            out.add(o);
        }
        return out;
    }

    /** refundOrdInquiry: the consultation with payOrderId inquiryOrdId in one of d's teams becomes refunded (payState 5) with the reason. */
    public synchronized void refundConsultation(Doctor d, String inquiryOrdId, String reason) {
        for (JsonObject t : teamsOf(d))
            for (JsonElement e : t.getAsJsonArray("conversations")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "payOrderId").equals(inquiryOrdId)) continue;
                if (intOr(c, "payState", 0) == 5) throw new Rejected("该订单已退款");
                c.addProperty("payState", 5);
                c.addProperty("refundReason", reason);
                return;
            }
        throw new Rejected("订单不存在");
    }

    // ---- repeat prescriptions (复诊续方): patients' requests to have an earlier prescription renewed ----

    private final List<JsonObject> repeatApplies = new ArrayList<>(); // seed rows {repeatApplyOrdId, doctorId, userId, brandId, ryGroupId, ordState (0 pending, 1 done, 2 expired), payState, lastInquiryOrdId, ..., inquiryOrdId once opened}

    private JsonObject repeatApplyOf(Doctor d, String repeatApplyOrdId) {
        for (JsonObject x : repeatApplies)
            if (str(x, "repeatApplyOrdId").equals(repeatApplyOrdId) && x.get("doctorId").getAsInt() == d.id()) return x;
        throw new Rejected("复诊申请不存在");
    }

    /** A request as the app's RepeatPrescriptionList: the row with the patient's fields, lastProdNames as a JSON string and the photos (seed files, on this server) as one comma-separated string. */
    private JsonObject repeatApplyBean(JsonObject x, String base) {
        JsonObject p = patients.containsKey(str(x, "userId")) ? patients.get(str(x, "userId")) : new JsonObject();
        JsonObject o = x.deepCopy();
        o.remove("lastProdPicUrls");
        o.addProperty("doctorId", str(x, "doctorId"));
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("userSex", str(p, "userSex"));
        o.addProperty("userAge", str(p, "age"));
        o.addProperty("billId", str(p, "billId"));
        o.addProperty("ryUserId", str(p, "ryUserId"));
        o.addProperty("headImgUrl", str(p, "patientHeadUrl"));
        JsonObject h = sourceHospital(str(x, "payHosId"));
        o.addProperty("payHospitalName", h == null ? "" : str(h, "prodSourceHosName"));
        o.addProperty("lastProdNames", arrayOf(x, "lastProdNames").toString());
        List<String> pics = new ArrayList<>();
        for (JsonElement e : arrayOf(x, "lastProdPicUrls")) pics.add(base + e.getAsString());
        o.addProperty("lastProdPicUrls", String.join(",", pics));
        o.addProperty("prescriptionState", intOr(x, "ordState", 0) == 2 ? 0 : 1);
        o.addProperty("invalidState", intOr(x, "ordState", 0) == 2 ? 1 : 0);
        o.addProperty("inquiryOrdId", str(x, "inquiryOrdId"));
        return o;
    }

    /** repeatPrescriptionList: a PageResult of d's requests in ordState (0 pending, 1 done, 2 expired), newest first. */
    public synchronized JsonObject repeatApplies(Doctor d, String base, int ordState, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : repeatApplies)
            if (x.get("doctorId").getAsInt() == d.id() && intOr(x, "ordState", 0) == ordState) rows.add(repeatApplyBean(x, base));
        rows.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        return pageResult(rows, page, pageSize);
    }

    /** repeatPrescriptionDetail: one of d's requests, with pageDto = the previous prescription (the online case lastInquiryOrdId as DoctorAdviseDetailBean; null when none). */
    public synchronized JsonObject repeatApplyDetail(Doctor d, String base, String repeatApplyOrdId) {
        JsonObject x = repeatApplyOf(d, repeatApplyOrdId), o = repeatApplyBean(x, base);
        o.add("pageDto", str(x, "lastInquiryOrdId").isEmpty() ? null : caseDetail(d, str(x, "lastInquiryOrdId")));
        return o;
    }

    /**
     * createOrdInquiry: opens the inquiry order of d's request (userId must be the request's; not an expired one): a new
     * inquiryOrdId the first time, the same one afterwards. The patient's group conversation is the request's ryGroupId;
     * when none of d's teams has it yet, it is made in d's own team on this inquiry, in progress (state 13), and d's
     * relations with the patient at the request's brand that have no conversation get it. Answers the OrdInquiryBean.
     */
    public synchronized JsonObject openRepeatInquiry(Doctor d, String repeatApplyOrdId, String userId) {
        JsonObject x = repeatApplyOf(d, repeatApplyOrdId);
        if (!str(x, "userId").equals(userId)) throw new Rejected("复诊申请不存在");
        if (intOr(x, "ordState", 0) == 2) throw new Rejected("该申请已失效");
        if (str(x, "inquiryOrdId").isEmpty()) x.addProperty("inquiryOrdId", String.valueOf(nextInquiryOrdId++));
        String inquiryOrdId = str(x, "inquiryOrdId"), groupId = str(x, "ryGroupId"), brandId = str(x, "brandId");
        JsonObject p = patients.getOrDefault(userId, new JsonObject()), conv = null, own = null;
        for (JsonObject t : teamsOf(d)) {
            if (t.get("leadId").getAsInt() == d.id()) own = t;
            for (JsonElement c : t.getAsJsonArray("conversations"))
                if (str(c.getAsJsonObject(), "ryGroupId").equals(groupId)) conv = c.getAsJsonObject();
        }
        if (conv == null) {
            conv = new JsonObject();
            conv.addProperty("ryGroupId", groupId);
            conv.addProperty("userId", userId);
            conv.addProperty("patientName", str(p, "userName"));
            conv.addProperty("age", str(p, "age"));
            conv.addProperty("sex", str(p, "userSex"));
            conv.addProperty("brandId", brandId);
            JsonObject brand = brand(brandId);
            conv.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
            conv.addProperty("buyType", 0);
            conv.addProperty("payState", 1);
            conv.addProperty("createState", 0);
            conv.addProperty("ryUserId", str(p, "ryUserId"));
            conv.addProperty("patientHeadUrl", str(p, "patientHeadUrl"));
            conv.addProperty("payOrderId", inquiryOrdId);
            conv.addProperty("state", 13);
            conv.addProperty("orderTime", System.currentTimeMillis());
            own.getAsJsonArray("conversations").add(conv);
            for (JsonObject r : relationsOf(d))
                if (str(r, "userId").equals(userId) && str(r, "brandId").equals(brandId) && str(r, "ryGroupId").isEmpty()) {
                    r.addProperty("ryGroupId", groupId);
                    r.addProperty("inquiryOrdId", inquiryOrdId);
                    r.addProperty("ordState", "13");
                }
        }
        JsonObject o = pick(x, "brandId", "userId", "payHosId", "inquiryOrdId");
        o.addProperty("doctorId", String.valueOf(d.id()));
        o.addProperty("doctorName", d.bean.get("name").getAsString());
        o.addProperty("userName", str(p, "userName"));
        o.addProperty("buyType", 0);
        o.addProperty("ordState", 13);
        o.addProperty("payState", str(x, "payState"));
        o.addProperty("ordAmount", str(x, "price"));
        return o;
    }

    // ---- instant messaging ----

    /**
     * For tests and runs: a new in-progress (state 13) group conversation "group_<userId>_<d's id>" of patient userId at
     * brandId in d's own team, as a patient's paid text consultation makes it. Answers its ryGroupId.
     */
    public synchronized String addTeamConversation(Doctor d, String userId, String brandId) {
        JsonObject own = null;
        for (JsonObject t : teamsOf(d)) if (t.get("leadId").getAsInt() == d.id()) own = t;
        JsonObject p = patients.getOrDefault(userId, new JsonObject()), brand = brand(brandId), c = new JsonObject();
        String groupId = "group_" + userId + "_" + d.id();
        c.addProperty("ryGroupId", groupId);
        c.addProperty("userId", userId);
        for (String k : new String[]{"userName:patientName", "age:age", "userSex:sex", "ryUserId:ryUserId", "patientHeadUrl:patientHeadUrl"})
            c.addProperty(k.split(":")[1], str(p, k.split(":")[0]));
        c.addProperty("brandId", brandId);
        c.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        c.addProperty("payOrderId", String.valueOf(nextInquiryOrdId++));
        c.addProperty("buyType", 0);
        c.addProperty("state", 13);
        c.addProperty("payState", 1);
        c.addProperty("createState", 0);
        c.addProperty("orderTime", System.currentTimeMillis());
        own.getAsJsonArray("conversations").add(c);
        return groupId;
    }

    // ---- the conversation screen: what the chat reports to the server about a consultation, questionnaires sent to patients ----

    private final List<JsonObject> patientNotices = new ArrayList<>();   // {kind, doctorId, userId, brandId, inquiryOrdId, ... , createDate}
    private final List<JsonObject> visitAnswers = new ArrayList<>();     // a form sent to a patient: the form + mobileVisitAnswerId, doctorId, userId, createDate
    private int nextAnswerId = 1;

    /** The team conversation whose payOrderId is inquiryOrdId in one of d's teams, or null. */
    private JsonObject consultationOf(Doctor d, String inquiryOrdId) {
        for (JsonObject t : teamsOf(d))
            for (JsonElement e : t.getAsJsonArray("conversations"))
                if (!inquiryOrdId.isEmpty() && str(e.getAsJsonObject(), "payOrderId").equals(inquiryOrdId)) return e.getAsJsonObject();
        return null;
    }

    /** The description the patient gave with the inquiry order (a consultation of any team), "" if none. */
    private String orderDescription(String inquiryOrdId) {
        for (JsonElement t : teams)
            for (JsonElement e : t.getAsJsonObject().getAsJsonArray("conversations"))
                if (!inquiryOrdId.isEmpty() && str(e.getAsJsonObject(), "payOrderId").equals(inquiryOrdId)) return str(e.getAsJsonObject(), "description");
        return "";
    }

    /** Records what is sent to the patient of d's consultation inquiryOrdId (userId must be its patient); Rejected if there is no such consultation. */
    private JsonObject notice(Doctor d, String kind, String inquiryOrdId, String userId) {
        JsonObject c = consultationOf(d, inquiryOrdId);
        if (c == null || !str(c, "userId").equals(userId)) throw new Rejected("问诊单不存在");
        JsonObject n = new JsonObject();
        n.addProperty("kind", kind);
        n.addProperty("doctorId", d.id());
        n.addProperty("userId", userId);
        n.addProperty("brandId", str(c, "brandId"));
        n.addProperty("inquiryOrdId", inquiryOrdId);
        n.addProperty("createDate", System.currentTimeMillis());
        patientNotices.add(n);
        return n;
    }

    /** medicalAdviceMessage: the patient is told of a chat message (type: the app's message code 1-12, 9 a video call invitation; message: a text's words). */
    public synchronized void chatMessageNotice(Doctor d, String inquiryOrdId, String userId, int type, String message) {
        if (type < 1 || type > 12) throw new Rejected("消息类型错误");
        JsonObject n = notice(d, "message", inquiryOrdId, userId);
        n.addProperty("type", type);
        n.addProperty("message", message);
    }

    /** bindPhone: a virtual number joins d and the patient of the consultation for a call; answers the number d dials. */
    public synchronized String bindCallNumber(Doctor d, String inquiryOrdId, String userId) {
        notice(d, "call", inquiryOrdId, userId);
        return "021-00000000";
    }

    /**
     * saveOrUpdateAnswer: the form (a UsrMobileVisitForm d may see, by mobileVisitFormId) is sent to d's patient userId to
     * fill in: a new answer sheet (the form's copy with a new mobileVisitAnswerId and userId), answered as UsrMobileVisitForm.
     */
    public synchronized JsonObject sendVisitForm(Doctor d, JsonObject body) {
        JsonObject form = visitForm(d, str(body, "mobileVisitFormId"));
        if (form == null) throw new Rejected("问诊单不存在");
        if (!isDoctorPatient(d, str(body, "userId"))) throw new Rejected("该患者不是您的患者");
        form.addProperty("mobileVisitAnswerId", String.valueOf(nextAnswerId++));
        form.addProperty("userId", str(body, "userId"));
        JsonObject stored = form.deepCopy();
        stored.addProperty("doctorId", d.id());
        stored.addProperty("createDate", System.currentTimeMillis());
        visitAnswers.add(stored);
        return form;
    }

    /** usr/sendWechatMessage: the patient gets a WeChat notice of the answer sheet sent in consultation inquiryOrdId. */
    public synchronized void visitFormNotice(Doctor d, String userId, String inquiryOrdId, String mobileVisitAnswerId) {
        JsonObject answer = null;
        for (JsonObject a : visitAnswers)
            if (str(a, "mobileVisitAnswerId").equals(mobileVisitAnswerId) && a.get("doctorId").getAsInt() == d.id() && str(a, "userId").equals(userId)) answer = a;
        if (answer == null) throw new Rejected("问诊单不存在");
        JsonObject n = notice(d, "inquiry", inquiryOrdId, userId);
        n.addProperty("mobileVisitAnswerId", mobileVisitAnswerId);
        n.addProperty("title", str(answer, "title"));
    }

    /** article/sendWechatMessage: the patient gets a WeChat notice of the article sent in consultation inquiryOrdId. */
    public synchronized void articleNotice(Doctor d, String userId, String inquiryOrdId, int articleId) {
        JsonObject a = findArticle(articleId);
        if (a == null) throw new Rejected("文章不存在");
        JsonObject n = notice(d, "article", inquiryOrdId, userId);
        n.addProperty("articleId", articleId);
        n.addProperty("title", str(a, "title"));
    }

    /** What was sent to the patient (copies, oldest first): kind message, call, inquiry or article. */
    public synchronized List<JsonObject> patientNotices(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : patientNotices) if (str(n, "userId").equals(userId)) out.add(n.deepCopy());
        return out;
    }

    /** userAuditPreCardCount: how many of the patient's pre-cards wait for d's review, and the earliest review deadline (0 when none). */
    public synchronized long[] pendingAuditOfPatient(Doctor d, String userId) {
        long count = 0, closeDate = 0;
        for (JsonObject c : waitAuditPreCards(d, 0, 1, Integer.MAX_VALUE)) {
            if (!str(c, "userId").equals(userId)) continue;
            count++;
            long close = c.get("auditCloseDate").getAsLong();
            if (closeDate == 0 || close < closeDate) closeDate = close;
        }
        return new long[]{count, closeDate};
    }

    /** getSureState: the handled mark (updateSureState) of the patient at the brand in a team of d, 0 if none. */
    public synchronized int sureStateOf(Doctor d, String brandId, String userId) {
        for (JsonObject t : teamsOf(d)) {
            Integer s = sureState(str(t, "leadId"), brandId, userId);
            if (s != null) return s;
        }
        return 0;
    }

    /** nowOrdInquiry: the patient's current consultation in the team of leadId (d's or one d is in) as OrderStateBean {inquiryOrdId, ordState}. */
    public synchronized JsonObject currentConsultation(Doctor d, String brandId, String userId, String leadId) {
        for (JsonObject t : teamsOf(d)) {
            if (!str(t, "leadId").equals(leadId)) continue;
            JsonObject now = null;
            for (JsonElement e : t.getAsJsonArray("conversations")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "userId").equals(userId) && (brandId.isEmpty() || str(c, "brandId").equals(brandId))
                        && (now == null || c.get("orderTime").getAsLong() > now.get("orderTime").getAsLong())) now = c;
            }
            if (now == null) break;
            JsonObject o = new JsonObject();
            o.addProperty("inquiryOrdId", (int) parseLong(str(now, "payOrderId")));
            o.addProperty("ordState", intOr(now, "state", 0));
            return o;
        }
        throw new Rejected("问诊单不存在");
    }

    /**
     * A patient's new paid consultation with d (for tests: patients buy on their side, which this stand-in has not):
     * a new order in d's own team (group "group_<payOrderId>") of the seeded patient userId at brandId, with the given
     * buyType (0 text, 11 phone, 15 video), state (11 waiting ... 15), payState (5 refunded), createState (5 renewal,
     * 7 not refundable) and description; d's relation with the patient gets it. Answers the row (a copy).
     */
    public synchronized JsonObject newConsultation(Doctor d, String userId, String brandId, int buyType, int state, int payState,
                                                   int createState, String description) {
        JsonObject p = patients.get(userId);
        if (p == null) throw new Rejected("患者不存在");
        JsonObject own = null;
        for (JsonObject t : teamsOf(d)) if (t.get("leadId").getAsInt() == d.id()) own = t;
        String payOrderId = String.valueOf(nextInquiryOrdId++);
        JsonObject brand = brand(brandId);
        JsonObject c = new JsonObject();
        c.addProperty("ryGroupId", "group_" + payOrderId);
        c.addProperty("userId", userId);
        c.addProperty("patientName", str(p, "userName"));
        c.addProperty("age", str(p, "age"));
        c.addProperty("sex", str(p, "userSex"));
        c.addProperty("brandId", brandId);
        c.addProperty("brandName", brand == null ? "" : str(brand, "brandName"));
        c.addProperty("payOrderId", payOrderId);
        c.addProperty("buyType", buyType);
        c.addProperty("state", state);
        c.addProperty("payState", payState);
        c.addProperty("createState", createState);
        c.addProperty("ryUserId", str(p, "ryUserId"));
        c.addProperty("orderTime", System.currentTimeMillis());
        c.addProperty("patientHeadUrl", str(p, "patientHeadUrl"));
        c.addProperty("description", description);
        own.getAsJsonArray("conversations").add(c);
        JsonObject rel = new JsonObject();
        rel.addProperty("doctorUsrRelId", "r" + payOrderId);
        rel.addProperty("doctorId", d.id());
        rel.addProperty("userId", userId);
        rel.addProperty("brandId", brandId);
        rel.addProperty("ryGroupId", "group_" + payOrderId);
        rel.addProperty("inquiryOrdId", payOrderId);
        rel.addProperty("ordState", String.valueOf(state));
        doctorPatients.add(rel);
        return c.deepCopy();
    }

    /** The prescribing rights of d (for tests): "1" Western, "2" herbal, comma list; "" none. */
    public synchronized void setPrescriptionAuth(Doctor d, String auth) {
        prescriptionAuths.put(d.id(), auth);
    }
}
