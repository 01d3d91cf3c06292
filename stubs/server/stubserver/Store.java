// In-memory data of the stand-in backend: doctors, SMS codes, session tokens, dictionary data, app versions, brands, banks, income, wallets, bank cards, uploads, service settings, articles and collections, questionnaires, patients and their groups, and group-send records, seeded from the classpath resource /seed.json.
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
        o.addProperty("ordState", str(rel, "ordState"));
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
}
