// Stand-in for the app's backend server, which can't be had: a small in-process HTTP server on loopback answering the endpoints the app's jobs call, from an in-memory store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies use the app's envelope {"code","msg","success","data"}: "00" success, "20" success with a
 * message, "01" forced logout (no or unknown ljhyToken), "02" error whose msg the app shows.
 * Routes are "METHOD path" keys; a key ending in "/*" matches any path below it (Req.rest holds the
 * remainder). To add an endpoint, add one route(...) line in registerRoutes() and a handler method.
 */
public class BackendServer {

    /**
     * One parsed request: query, form and multipart text fields in params, multipart files in files, a JSON body in
     * json, the session token, and base (this server's URL as the client addressed it). A handler may set rawReply
     * (with rawType) to answer bytes instead of JSON, and status for a non-200 reply.
     */
    public static final class Req {
        public String method, path, rest = "", token = "", base = "";
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Store.FileData> files = new HashMap<>();
        public JsonElement json = JsonNull.INSTANCE;
        public byte[] rawReply;
        public String rawType;
        public int status = 200;

        /**
         * Query, form and multipart values win over a JSON body field of the same name; a missing
         * or JSON-null field gives "", and the result is always trimmed.
         */
        public String param(String name) {
            String v = params.get(name);
            if (v == null && json.isJsonObject() && json.getAsJsonObject().has(name)
                    && !json.getAsJsonObject().get(name).isJsonNull())
                v = json.getAsJsonObject().get(name).getAsString();
            return v == null ? "" : v.trim();
        }
    }

    public interface Handler {
        JsonObject handle(Req req);
    }

    /** Customer-service number the app offers to call (MineFragment's). */
    private static final String SERVICE_PHONE = "4000000000";

    /**
     * serializeNulls keeps "data": null in every envelope, and without HTML escaping a URL such as
     * "invite.html?inviterId=7" keeps its "=" literal.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer(Store store) {
        this.store = store;
        registerRoutes();
    }

    private void registerRoutes() {
        route("POST", "mobile/doctor/verificationCodeNew.json", this::sendSmsCode);
        route("POST", "mobile/doctor/login.json", this::loginByCode);
        route("POST", "mobile/doctor/passLogin.json", this::loginByPassword);
        route("POST", "mobile/doctor/register.json", this::register);
        route("POST", "mobile/doctor/forgetPass.json", this::forgetPass);
        route("GET", "mobile/doctor/getHeaderInformation.json", authed(this::headerInformation));
        route("GET", "mobile/doctor/getRejectReason.json", authed(this::rejectReason));
        route("GET", "clinic/base/staticData/query/*", r -> ok(store.staticData(r.rest)));
        route("POST", "mobile/sec/version/selectVersion.json", r -> {
            JsonObject v = store.latestVersion(r.param("system"));
            // A relative versionUrl is a file this server serves.
            if (v != null && !v.get("versionUrl").getAsString().isEmpty() && !v.get("versionUrl").getAsString().contains("://"))
                v.addProperty("versionUrl", r.base + v.get("versionUrl").getAsString());
            return ok(v);
        });
        route("POST", "mobile/doctor/improveInformation.json", authed(this::improveInformation));
        route("POST", "mobile/doctor/submitAudit.json", authed(this::submitAudit));
        route("POST", "com/doctor/imgUpload.json", authed((r, d) -> upload(r, "imgFile")));
        route("POST", "com/doctor/ossUpload.json", authed((r, d) -> upload(r, "file")));
        route("GET", "files/*", this::file);
        route("GET", "mobile/doctor/getRecommendUrl.json", authed((r, d) -> ok(r.base + "invite.html?inviterId=" + d.id())));
        route("POST", "mobile/doctor/checkVerification.json", authed(this::checkVerification));
        route("POST", "mobile/doctor/selectByBrandIds.json", authed((r, d) -> ok(store.brands(r.param("brandIds")))));
        route("POST", "mobile/sec/wallete/walletDetail.json", authed(this::walletDetail));
        route("POST", "mobile/ord/income/listDoctorIncome", authed(this::listDoctorIncome));
        route("POST", "mobile/ord/income/monthIncomeDetail", authed(this::monthIncomeDetail));
        route("POST", "mobile/sec/bank/selectCard.json", authed((r, d) -> ok(store.bankCardInfo(d))));
        route("POST", "mobile/pmc/bank/checkCarbin.json", authed(this::checkCarbin));
        route("POST", "mobile/sec/bank/saveOrUpdate.json", authed(this::bindBankCard));
        route("POST", "mobile/sec/bank/unBind.json", authed(this::unBindCard));
        route("POST", "mobile/pmc/bank/listAll.json", authed((r, d) -> ok(store.bankList())));
        route("POST", "mobile/sec/withdrawal/commitRecord.json", authed(this::commitRecord));
        route("POST", "mobile/sec/withdrawal/listRecord.json", authed(this::listRecord));
        route("GET", "mobile/doctor/selectParameter.json", authed(this::selectParameter));
        route("POST", "mobile/doctor/saveOrUpdate.json", authed(this::saveParameter));
        route("POST", "mobile/doctor/getDoctorOpenId.json", authed(this::doctorOpenId));
        route("POST", "mobile/doctor/logOutAccountState.json", authed((r, d) -> ok(store.logoutPending(r.param("phone")))));
        route("POST", "mobile/doctor/logOutAccountApply.json", authed(this::logOutAccountApply));
        route("POST", "mobile/doctor/ord/groupOrdList.json", authed((r, d) -> ok(store.teamList(d, localConversations(r)))));
        route("POST", "mobile/doctor/ord/groupDetailOrdList.json", authed(this::teamConversations));
        route("POST", "mobile/doctor/ord/updateState.json", authed(this::updateState));
        route("GET", "mobile/bs/category/listCategory.json", authed((r, d) -> ok(store.articleCategories())));
        route("POST", "mobile/bs/article/listArticle.json", authed(this::listArticle));
        route("POST", "mobile/bs/article/listMyArticle.json", authed(this::listMyArticle));
        route("GET", "mobile/bs/article/listByLabel.json", authed((r, d) -> ok(store.articlesByLabel(d, r.base, r.param("label")))));
        route("POST", "mobile/bs/collectArticle.json", authed(this::collectArticle));
        route("POST", "mobile/bs/deleteArticle.json", authed(this::deleteArticle));
        route("POST", "mobile/bs/article/updateShareNum.json", authed(this::updateShareNum));
        route("GET", "articles/*", this::articlePage);
        route("GET", "mobile/doctor/usr/listVisitForm.json", authed(this::listVisitForm));
        route("GET", "mobile/doctor/usr/mobileVisitFormDetail.json", authed(this::visitFormDetail));
        route("POST", "mobile/doctor/usr/saveOrUpdateForm.json", authed(this::saveVisitForm));
        route("GET", "mobile/doctor/usr/delete.json", authed(this::deleteVisitForm));
        route("GET", "mobile/usr/groupMember/inGroupSearch.json", authed(this::inGroupSearch));
        route("GET", "mobile/usr/group/groupList.json", authed((r, d) -> ok(store.patientGroups(d, intParam(r, "showNoGroup", 0) == 1))));
        route("POST", "mobile/sec/groupPushRecord/saveRecord.json", authed(this::saveGroupPushRecord));
        route("GET", "mobile/sec/groupPushRecord/groupRecordList.json", authed((r, d) ->
                ok(store.groupPushRecords(d, intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("GET", "mobile/sec/notice/listNotice.json", authed(this::listNotice));
        route("POST", "mobile/sec/notice/saveOrUpdate.json", authed(this::saveNotice));
        route("GET", "mobile/sec/notice/delete.json", authed(this::deleteNotice));
        route("GET", "mobile/sec/assistant/assistantList.json", authed((r, d) -> ok(store.assistants(d))));
        route("POST", "mobile/sec/assistant/submit.json", authed(this::submitAssistant));
        route("GET", "mobile/sec/assistant/delete.json", authed(this::deleteAssistant));
        route("GET", "admin/appDoctorConfig/base", authed(this::getDoctorConfig));
        route("POST", "admin/appDoctorConfig/base", authed(this::setDoctorConfig));
        route("GET", "mobile/ord/familyDoctorDetail/personInfo", authed(this::familyOrders));
        route("GET", "mobile/ord/familyDoctorDetail/personNum", authed((r, d) -> ok(store.pendingFamilyOrderCount(d))));
        route("GET", "mobile/ord/familyDoctorDetail/receive", authed(this::receiveOrder));
        route("GET", "mobile/ord/familyDoctorDetail/ignore", authed(this::loseOrder));
        route("GET", "mobile/doctor/qrcode.json", authed((r, d) -> ok(store.patientQrCodes(d, r.base))));
        route("GET", "qrcode/patient.html", this::patientInvitePage);
        route("POST", "mobile/visit/template/search", authed((r, d) -> ok(store.visitTemplates(d, intParam(r, "visitTemplateType", 0),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)))));
        // attempt turns a Store.Rejected thrown by the store call into an "02" reply with its
        // message; a null result gives "00" with null data.
        route("GET", "mobile/visit/template/detail", authed((r, d) -> attempt("成功", () -> store.visitTemplate(d, r.param("templateId"), r.base))));
        route("POST", "mobile/visit/template/saveOrUpdateVisitTemplate.json", authed((r, d) -> attempt("保存成功", () -> store.saveVisitTemplate(d, body(r), r.base))));
        route("GET", "mobile/visit/template/delete", authed((r, d) -> attempt("删除成功", () -> {
            store.deleteVisitTemplate(d, r.param("templateId"));
            return null;
        })));
        route("GET", "mobile/visit/template/search/history", authed((r, d) -> ok(store.visitTaskGroups(d, false, intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)))));
        route("GET", "mobile/visit/task/patientNum", authed((r, d) -> ok(store.activeVisitPatients(d))));
        route("POST", "mobile/visit/task", authed((r, d) -> attempt("发送成功", () -> store.addVisitTasks(d, body(r)))));
        route("GET", "mobile/visit/task", authed((r, d) -> ok(store.visitTaskGroups(d, true, intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)))));
        route("GET", "mobile/visit/task/personInfo", authed((r, d) -> ok(store.visitTaskPatients(d, r.param("visitTemplateId"), intParam(r, "state", 1)))));
        route("GET", "mobile/visit/task/history", authed((r, d) -> ok(store.patientVisitTasks(d, r.param("userId"), intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)))));
        route("GET", "mobile/visit/task/info", authed((r, d) -> attempt("成功", () -> store.visitPlan(d, r.param("visitTaskId"), r.base))));
        // This key keeps its trailing slash and parse never strips one, so only a request path
        // ending in "/" matches it.
        route("GET", "mobile/visit/task/enable/", authed((r, d) -> attempt("操作成功", () -> {
            store.toggleVisitTask(d, r.param("visitTaskId"));
            return null;
        })));
        route("GET", "visit/answer/*", this::visitAnswerPage);
        route("GET", "mobile/doctor/usr/newSelectUserList.json", authed((r, d) -> ok(store.patientList(d, r.param("brandId"), r.param("checkStr"),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("GET", "mobile/usr/groupMember/memberList.json", authed((r, d) -> attempt("成功", () -> store.groupMembers(d, r.param("groupId")))));
        route("POST", "mobile/usr/group/saveOrUpdate.json", authed((r, d) -> attempt("保存成功", () -> store.saveGroup(d, r.param("usrGroupId"), r.param("groupName")))));
        route("GET", "mobile/usr/group/delete.json", authed((r, d) -> attempt("删除成功", () -> {
            store.deleteGroup(d, r.param("groupId"));
            return new com.google.gson.JsonArray();
        })));
        route("POST", "mobile/usr/groupMember/addMembers.json", authed(this::addMembers));
        route("GET", "mobile/usr/group/userGroupList.json", authed((r, d) -> ok(store.userGroups(d, r.param("userId")))));
        route("POST", "mobile/usr/groupMember/userAddGroups.json", authed((r, d) -> attempt("保存成功", () -> store.setUserGroups(d, r.param("userId"), r.param("groupIdStr")))));
        route("GET", "mobile/doctor/usr/usrDetail.json", authed((r, d) -> attempt("成功", () -> store.patientDetail(d, r.param("ordPayId"), r.param("userId")))));
        route("GET", "doctor/ord/diagnose/patientDetailHistory.json", authed(this::onlineCases));
        route("GET", "doctor/ord/diagnose/historyMedicals.json", authed((r, d) -> attempt("成功", () -> store.offlineVisits(d, r.base, r.param("brandId"), r.param("userId")))));
        route("POST", "doctor/ord/diagnose/historyDetail.json", authed((r, d) -> attempt("成功", () -> store.caseDetail(d, r.param("inquiryOrdId")))));
        route("GET", "medicals/*", this::medicalPage);
        route("GET", "mobile/doctor/parameter/getBrands.json", authed((r, d) -> ok(store.doctorBrands(d))));
        route("GET", "mobile/sec/servicePackage/packageList.json", authed(this::packageList));
        route("GET", "mobile/sec/servicePackage/availableItems", authed((r, d) -> ok(store.packageItems())));
        route("GET", "mobile/sec/servicePackage/packageDetail.json", authed(this::packageDetail));
        route("POST", "mobile/sec/servicePackage/saveOrUpdate.2.json", authed(this::savePackage));
        route("POST", "mobile/sec/servicePackage/deletePackage.json", authed(this::deletePackage));
        route("GET", "mobile/sec/servicePackage/packageOrdList.json", authed(this::packageOrdList));
        route("GET", "mobile/sec/servicePackage/packageOrd", authed(this::packageOrd));
        route("GET", "servicePackages/*", this::packagePage);
        route("GET", "mobile/doctor/parameter/getParameter.json", authed((r, d) -> ok(store.sourceHospitalParameters(d, r.param("brandId"), intParam(r, "subjectType", 0)))));
        route("GET", "mobile/bs/search/pmcProd.json", authed((r, d) -> ok(store.searchProducts(d, intParam(r, "type", 1), r.param("hospitalId"), r.param("genericName")))));
        route("GET", "doctor/ord/diagnose/searchDisease.json", authed((r, d) -> ok(store.searchDiseases(r.param("search")))));
        route("GET", "mobile/sec/checkAdvice/query/normalAdvices.json", authed((r, d) -> ok(store.searchLabTests(d, r.param("prodSourceHosId"), r.param("checkAdviceName")))));
        route("GET", "mobile/sec/checkAdvice/queryAdvice", authed((r, d) -> ok(store.searchExaminations(d, r.param("prodSourceHosId"), r.param("adviceName")))));
        route("GET", "mobile/sec/checkAdvice/search/1", authed((r, d) -> ok(store.searchTreatments(d, r.param("prodSourceHosId"), r.param("projectName")))));
        route("POST", "mobile/pmc/useNum/updateUseCount.json", authed((r, d) -> ok(store.addUseCounts(d, r.param("objectIdStrs")))));
        route("GET", "mobile/sec/checkAdvice/selectOrdMobileFeeDetail", authed((r, d) -> attempt("成功", () -> store.prescriptionFeeDetail(d, r.param("prescriptionOrdId")))));
        route("POST", "mobile/bs/prescription/calcPrice.json", authed((r, d) -> attempt("成功", () -> store.calcPrice(body(r)))));
        route("GET", "mobile/doctor/parameter/getPrescriptionAuth", authed((r, d) -> ok(store.prescriptionAuth(d, r.param("brandId")))));
        route("POST", "mobile/doctor/usr/selectUsrUser.json", authed((r, d) -> attempt("成功", () -> store.searchBrandPatients(d, r.param("brandId"),
                r.param("searchStr"), intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)))));
        route("POST", "mobile/doctor/usr/insertUsrUser.json", authed((r, d) -> attempt("保存成功", () -> store.saveWalkInPatient(d, body(r)))));
        route("POST", "doctor/ord/diagnose/getHistoryDiagnose.json", authed((r, d) -> attempt("成功", () -> store.inquiryDiagnosis(d, r.param("inquiryOrdId")))));
        route("POST", "doctor/ord/diagnose/saveOrUpdateQuick.json", authed((r, d) -> attempt("保存成功", () -> store.saveQuickDiagnosis(d, body(r)))));
        route("POST", "mobile/doctor/ord/selectProdSourceHospital.json", authed((r, d) -> attempt("成功", () -> store.inquirySourceHospital(d, r.param("inquiryOrdId")))));
        route("POST", "mobile/bs/prescription/saveOrUpdatePrescription.json", authed((r, d) -> attempt("提交成功", () -> store.savePreCard(d, body(r)))));
        route("POST", "mobile/ord/preCard/examPreCard.json", authed((r, d) -> attempt("操作成功", () -> store.examinePreCard(d, body(r)))));
        route("POST", "mobile/bs/prescription/updateSureState.json", authed((r, d) -> attempt("操作成功", () -> {
            store.setSureState(d, r.param("leadId"), r.param("brandId"), r.param("userId"), intParam(r, "type", 0));
            return null;
        })));
        route("POST", "mobile/doctor/dataSignatureRecipe.json", authed((r, d) -> attempt("成功", () -> store.signRequest(d, r.param("inquiryOrdId"),
                r.param("preCardOrdId"), r.param("openId")))));
        route("POST", "mobile/doctor/ord/preCardPage.json", authed((r, d) -> attempt("成功", () -> store.preCardDetail(d, r.param("preCardOrdId"), r.param("inquiryOrdId")))));
        // Counts every pending pre-card of type 0 by asking for a single page of Integer.MAX_VALUE
        // rows.
        route("POST", "mobile/ord/preCard/waitAuditPreCardCount.json", authed((r, d) -> ok(store.waitAuditPreCards(d, 0, 1, Integer.MAX_VALUE).size())));
        route("POST", "mobile/doctor/ord/preCardList.json", authed((r, d) -> ok(store.preCardHistory(d, intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("POST", "mobile/ord/preCard/waitAuditPreCardList.json", authed((r, d) -> ok(store.waitAuditPreCards(d, intParam(r, "type", 0), intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("POST", "mobile/doctor/ord/preCardSelect.json", authed((r, d) -> attempt("成功", () -> store.preCardKind(d, r.param("preCardOrdId")))));
        route("POST", "mobile/ord/preCard/cancelPreCard.json", authed((r, d) -> attempt("作废成功", () -> {
            store.cancelPreCard(d, r.param("preCardOrdId"));
            return null;
        })));
        route("GET", "mobile/bs/prescription/historyPrescriptions.json", authed((r, d) -> attempt("成功", () -> store.historyPrescriptions(d, r.param("userId"),
                r.param("type"), r.param("prodSourceHosId"), r.param("brandId")))));
        route("GET", "mobile/prod/pmcTemplate/history.json", authed((r, d) -> ok(store.rxTemplates(d, r.param("templateType"), r.param("templateName"),
                r.param("prodSourceHosId")))));
        route("POST", "mobile/prod/pmcTemplate/create/prescription.json", authed((r, d) -> attempt("保存成功", () -> store.saveRxTemplate(d, "",
                r.param("leadId"), r.param("templateName"), r.param("templateDesc"), r.param("prodSourceHosId"), r.param("prodSourceType"),
                r.param("jsonProds"), r.param("remark")))));
        route("POST", "mobile/prod/pmcTemplate/update/prodTemplate.json", authed(this::updateRxTemplate));
        route("POST", "mobile/prod/pmcTemplate/delMobileTemplate.json", authed((r, d) -> attempt("删除成功", () -> {
            store.deleteRxTemplate(d, r.param("templateId"));
            return null;
        })));
        route("POST", "mobile/prod/pmcTemplate/updateTemplateUseCount.json", authed((r, d) -> attempt("成功", () -> store.addTemplateUses(d, r.param("templateIdsJsonStr")))));
        // consultations (我的问诊) and refunds
        route("GET", "mobile/doctor/ord/myGroupOrdCount.json", authed((r, d) -> ok(store.consultationTeams(d))));
        route("GET", "mobile/doctor/ord/myAllOrdCount.json", authed((r, d) -> {
            int count = 0;
            for (JsonElement t : store.consultationTeams(d)) count += t.getAsJsonObject().get("count").getAsInt();
            return ok(count);
        }));
        route("GET", "mobile/doctor/ord/myOrdList.json", authed((r, d) -> attempt("成功", () -> store.consultations(d, r.param("leadId"), r.param("ordState"),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("POST", "mobile/doctor/ord/refundOrdInquiry.json", authed((r, d) -> r.param("refundReason").trim().isEmpty() ? error("请填写退款原因")
                : attempt("退款成功", () -> {
                    store.refundConsultation(d, r.param("inquiryOrdId"), r.param("refundReason").trim());
                    return null;
                })));
        // repeat prescriptions (复诊续方)
        route("GET", "mobile/ord/repeat/repeatPrescriptionList.json", authed((r, d) -> ok(store.repeatApplies(d, r.base, intParam(r, "ordState", 0),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)))));
        route("POST", "mobile/ord/repeat/repeatPrescriptionDetail.json", authed((r, d) -> attempt("成功", () -> store.repeatApplyDetail(d, r.base, r.param("repeatApplyOrdId")))));
        route("POST", "mobile/doctor/ord/createOrdInquiry.json", authed((r, d) -> attempt("成功", () -> store.openRepeatInquiry(d, r.param("repeatApplyOrdId"), r.param("userId")))));
        // the conversation screen: header, reports of what the chat sends, calls, questionnaires and articles sent to the patient
        route("POST", "mobile/ord/preCard/userAuditPreCardCount.json", authed((r, d) -> {
            // pending[0] becomes data, and pending[1] sits beside it in the envelope as
            // auditCloseDate.
            long[] pending = store.pendingAuditOfPatient(d, r.param("userId"));
            JsonObject o = ok((int) pending[0]);
            o.addProperty("auditCloseDate", pending[1]);
            return o;
        }));
        route("POST", "mobile/bs/prescription/getSureState.json", authed((r, d) -> ok(store.sureStateOf(d, r.param("brandId"), r.param("userId")))));
        route("GET", "mobile/doctor/ord/nowOrdInquiry.json", authed((r, d) -> attempt("成功", () -> store.currentConsultation(d, r.param("brandId"), r.param("userId"), r.param("leadId")))));
        route("POST", "mobile/doctor/ord/medicalAdviceMessage.json", authed((r, d) -> attempt("成功", () -> {
            store.chatMessageNotice(d, r.param("ordInquiryId"), r.param("userId"), intParam(r, "type", 0), r.param("message"));
            return null;
        })));
        route("POST", "mobile/doctor/bindPhone.json", authed((r, d) -> attempt("绑定成功", () -> store.bindCallNumber(d, r.param("ordPayId"), r.param("userId")))));
        route("POST", "mobile/doctor/usr/saveOrUpdateAnswer.json", authed((r, d) -> attempt("发送成功", () -> store.sendVisitForm(d, body(r)))));
        route("POST", "mobile/doctor/usr/sendWechatMessage.json", authed((r, d) -> attempt("成功", () -> {
            store.visitFormNotice(d, r.param("userId"), r.param("inquiryOrdId"), r.param("mobileVisitAnswerId"));
            return null;
        })));
        route("POST", "mobile/bs/article/sendWechatMessage.json", authed((r, d) -> attempt("成功", () -> {
            store.articleNotice(d, r.param("userId"), r.param("inquiryOrdId"), intParam(r, "articleId", 0));
            return null;
        })));
    }

    public void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on 127.0.0.1:port (0 = any free port) with the store seeded from /seed.json. */
    public static BackendServer start(int port) {
        // Binds the loopback address only; port 0 lets the system choose, and baseUrl then reports
        // the port actually bound.
        BackendServer s = new BackendServer(Store.fromSeedResource());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        // Daemon threads keep an open server from holding the JVM alive; the cached pool gives
        // concurrent exchanges their own threads.
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // stop(0) returns without waiting for open exchanges, and shutdownNow interrupts handlers
        // still running.
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** The last SMS code generated for the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            // Exact "METHOD path" lookup first; the wildcard keys are scanned only on a miss.
            String key = req.method + " " + req.path;
            Handler h = routes.get(key);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (h != null) break;
                String prefix = e.getKey().substring(0, e.getKey().length() - 1);
                if (e.getKey().endsWith("/*") && key.startsWith(prefix)) {
                    req.rest = key.substring(prefix.length());
                    h = e.getValue();
                }
            }
            // Unknown routes get a bare {"error": ...} body with status 404, not the app's
            // envelope.
            if (h == null) {
                JsonObject err = new JsonObject();
                err.addProperty("error", "no such endpoint: " + key);
                send(ex, 404, GSON.toJson(err));
                return;
            }
            JsonObject out = h.handle(req);
            // Handlers that set rawReply return null and their bytes go out as rawType; otherwise
            // the returned envelope is sent as JSON, both with req.status, 200 unless a handler
            // changed it.
            if (req.rawReply != null) send(ex, req.status, req.rawType, req.rawReply);
            else send(ex, req.status, GSON.toJson(out));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(reply("99", "服务器内部错误: " + e, null)));
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        // e.g. "//mobile//doctor/login.json" becomes "mobile/doctor/login.json"; the query string
        // is never part of the path.
        r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        // Query parameters go in first, so a form or multipart field of the same name parsed
        // afterwards overwrites them.
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        // A missing header becomes the string "null", so no branch matches and the body is
        // ignored; the original-case copy is kept because the boundary is case-sensitive.
        String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = rawType.toLowerCase();
        if (type.contains("application/json") && !body.trim().isEmpty()) r.json = GSON.fromJson(body, JsonElement.class);
        else if (type.contains("x-www-form-urlencoded")) parseForm(body, r.params);
        else if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            // e.g. 'multipart/form-data; boundary="XyZ"; x=1' yields XyZ: the index comes from the
            // lowercase copy, the text from the original, cut at ";" and unquoted.
            String boundary = rawType.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
            parseMultipart(raw, boundary, r);
        }
        // The app's interceptor appends ljhyToken, so a request may carry more than one value.
        List<String> tokens = ex.getRequestHeaders().get("ljhyToken");
        if (tokens != null) for (String t : tokens) if (t != null && !t.trim().isEmpty()) { r.token = t.trim(); break; }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        // e.g. "a=1&b&c=&&a=2" gives a="2", b="", c=""; empty pairs are skipped and URLDecoder
        // turns "+" into a space.
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        // The loop stops at the closing "--" marker, at a part with no later delimiter, or at a
        // header block that does not end before the next delimiter.
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The part's bytes run from after the blank line to two bytes before the next
            // delimiter; Math.max keeps an empty part from giving a negative range.
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // minus CRLF before delimiter
            String name = headerAttr(head, "name"), filename = headerAttr(head, "filename"), ctype = "application/octet-stream";
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            // A filename="" still counts as a file part; a part without a name is dropped, and a
            // repeated name keeps its last part.
            if (name != null && filename != null) r.files.put(name, new Store.FileData(filename, ctype, content));
            else if (name != null) r.params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    /** The quoted attribute (name="...") from a part's Content-Disposition header, or null. */
    private static String headerAttr(String head, String attr) {
        // The attribute must follow ";" or a space, so looking up name never matches inside
        // filename="..."; case is ignored.
        Matcher m = Pattern.compile("(?i)[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A zero length makes HttpServer use chunked encoding, which still ends correctly when the
        // stream closes with nothing written, so an empty stored file is served too.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- envelope helpers

    public static JsonObject reply(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        // Only "0", "00" and "20" count as success; "01", "02" and "99" give false.
        o.addProperty("success", code.equals("0") || code.equals("00") || code.equals("20"));
        // Other data goes through Gson: ok(5) gives "data": 5 and ok(url) a JSON string.
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject ok(Object data) {
        return reply("00", "成功", data);
    }

    public static JsonObject error(String msg) {
        return reply("02", msg, null);
    }

    /** Handlers that need the logged-in doctor; no or unknown token gives "01" (forced logout). */
    public interface AuthedHandler {
        JsonObject handle(Req req, Store.Doctor doctor);
    }

    private Handler authed(AuthedHandler h) {
        return r -> {
            // The token is looked up on every request; without a matching doctor the inner handler
            // never runs.
            Store.Doctor d = store.findByToken(r.token);
            return d == null ? reply("01", "登录已失效，请重新登录", null) : h.handle(r, d);
        };
    }

    /** The JSON body as an object (empty if the body was not a JSON object). */
    private static JsonObject body(Req r) {
        return r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
    }

    /** The param as an int, or def if absent or not a number (JSON numbers such as "2.0" included). */
    private static int intParam(Req r, String name, int def) {
        try {
            // Truncates toward zero and clamps: "2.0" and "2.9" give 2, "1e12" gives
            // Integer.MAX_VALUE; a blank param throws here and gives def.
            return (int) Double.parseDouble(r.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Empty string if all named params are present, else the error reply's message. */
    private static String missing(Req r, String... names) {
        // Names are checked in order and only the first blank one is reported; whitespace alone
        // counts as blank.
        for (String n : names) if (r.param(n).isEmpty()) return "缺少参数: " + n;
        return "";
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject sendSmsCode(Req r) {
        String phone = r.param("phone");
        // Exactly 11 digits, e.g. "13800000000"; spaces or a "+86" prefix fail.
        if (!phone.matches("\\d{11}")) return error("请输入正确的手机号");
        String code = store.issueSmsCode(phone);
        // The code only goes to standard output and to the store, where lastSmsCode can read it
        // back.
        System.out.println("SMS code for " + phone + ": " + code);
        // An unregistered phone still gets its code (to register with), under code "20".
        if (store.findByPhone(phone) == null) return reply("20", "该手机号未注册", null);
        return reply("00", "发送成功", null);
    }

    private JsonObject loginByCode(Req r) {
        String m = missing(r, "phone", "verificationCode");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        // Registration is checked before useSmsCode is called, so an unregistered phone never
        // reaches the code check.
        if (d == null) return error("该手机号未注册");
        if (!store.useSmsCode(r.param("phone"), r.param("verificationCode"))) return error("验证码错误");
        store.login(d, r.param("cid"));
        return reply("00", "登录成功", store.loginBean(d));
    }

    private JsonObject loginByPassword(Req r) {
        String m = missing(r, "phone", "pass");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        if (d == null) return error("该手机号未注册");
        if (d.password == null || !d.password.equals(r.param("pass"))) return error("密码错误");
        store.login(d, r.param("cid"));
        return reply("00", "登录成功", store.loginBean(d));
    }

    private JsonObject register(Req r) {
        String m = missing(r, "phone", "verificationCode", "name");
        if (!m.isEmpty()) return error(m);
        String phone = r.param("phone");
        if (store.findByPhone(phone) != null) return error("该手机号已注册");
        if (!store.useSmsCode(phone, r.param("verificationCode"))) return error("验证码错误");
        store.register(phone, r.param("name"), r.param("hospitalName"), r.param("departName"));
        return reply("00", "注册成功", null);
    }

    private JsonObject forgetPass(Req r) {
        String m = missing(r, "phone", "newPass", "verificationCode");
        if (!m.isEmpty()) return error(m);
        Store.Doctor d = store.findByPhone(r.param("phone"));
        if (d == null) return error("该手机号未注册");
        if (!store.useSmsCode(r.param("phone"), r.param("verificationCode"))) return error("验证码错误");
        store.setPassword(d, r.param("newPass"));
        return reply("00", "设置成功", null);
    }

    private JsonObject headerInformation(Req r, Store.Doctor d) {
        return ok(store.loginBean(d));
    }

    /** Certification data: the doctor with reason = the audit remark and resultCode = the audit status. */
    private JsonObject rejectReason(Req r, Store.Doctor d) {
        JsonObject bean = store.loginBean(d);
        JsonObject src = bean.getAsJsonObject("srcUser");
        bean.addProperty("reason", src.get("auditRemark").getAsString());
        bean.addProperty("resultCode", src.get("status").getAsString());
        return ok(bean);
    }

    /** Profile edit: saves the body's srcUser fields; answers the saved LoginBean. */
    private JsonObject improveInformation(Req r, Store.Doctor d) {
        store.updateProfile(d, body(r));
        return reply("00", "保存成功", store.loginBean(d));
    }

    /** Certification: saves the body's srcUser fields (certificate images, idCard, title ...) and puts the doctor in audit. */
    private JsonObject submitAudit(Req r, Store.Doctor d) {
        store.submitAudit(d, body(r));
        return reply("00", "提交成功，请等待审核", store.loginBean(d));
    }

    /** Keeps the multipart file part and answers its URL on this server (served by file()). */
    private JsonObject upload(Req r, String part) {
        Store.FileData f = r.files.get(part);
        if (f == null) return error("缺少文件: " + part);
        return ok(r.base + "files/" + store.saveFile(f));
    }

    /** GET files/<key>: the stored upload's bytes. */
    private JsonObject file(Req r) {
        Store.FileData f = store.file(r.rest);
        if (f == null) {
            r.status = 404;
            return error("文件不存在");
        }
        String type = URLConnection.guessContentTypeFromName(r.rest);
        r.rawType = type != null ? type : f.type.contains("*") ? "application/octet-stream" : f.type;
        r.rawReply = f.bytes;
        return null;
    }

    /** Checks the SMS code sent to the doctor's phone; answers a fresh access token that allows one card binding. */
    private JsonObject checkVerification(Req r, Store.Doctor d) {
        if (!store.useSmsCode(d.phone(), r.param("verificationCode"))) return error("验证码错误");
        return ok(store.issueAccessToken(d));
    }

    private JsonObject walletDetail(Req r, Store.Doctor d) {
        if (store.brand(r.param("brandId")) == null) return error("机构不存在");
        return ok(store.wallet(d, r.param("brandId")));
    }

    private JsonObject listDoctorIncome(Req r, Store.Doctor d) {
        return ok(store.incomeMonths(d, r.param("brandId")));
    }

    private JsonObject monthIncomeDetail(Req r, Store.Doctor d) {
        String m = missing(r, "brandId", "year", "month");
        if (!m.isEmpty()) return error(m);
        return ok(store.incomeDetails(d, r.param("brandId"), intParam(r, "year", 0), intParam(r, "month", 0),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    /** Bank name and logo code of a card number, by BIN prefix. */
    private JsonObject checkCarbin(Req r, Store.Doctor d) {
        // Spaces are stripped before the BIN lookup, so a card number typed in groups of four
        // still matches.
        JsonObject bank = store.bankByCardNo(r.param("cardNo").replace(" ", ""));
        if (bank == null) return error("卡号错误或暂不支持该银行");
        JsonObject o = new JsonObject();
        o.addProperty("bankName", bank.get("bankName").getAsString());
        o.addProperty("logoCode", bank.get("logoCode").getAsString());
        return ok(o);
    }

    /** Binds or replaces the card; needs the accessToken from checkVerification. An unsupported bank gives result "0". */
    private JsonObject bindBankCard(Req r, Store.Doctor d) {
        // The accessToken is checked before the fields, so an expired token is reported even when
        // fields are missing too.
        if (!store.validAccessToken(d, r.param("accessToken"))) return error("验证已失效，请重新获取验证码");
        String m = missing(r, "bankCardAccountName", "bankCardAccountId", "bankCardNo", "bankOutlets", "bankCardPhone");
        if (!m.isEmpty()) return error(m);
        JsonObject card = store.bindCard(d, body(r));
        JsonObject o = new JsonObject();
        o.addProperty("result", card != null ? "1" : "0");
        o.addProperty("message", card != null ? "绑定成功" : "该银行卡暂不支持绑定，如有疑问请联系客服：");
        o.addProperty("phone", card != null ? d.phone() : SERVICE_PHONE);
        return ok(o);
    }

    private JsonObject unBindCard(Req r, Store.Doctor d) {
        if (!store.unbindCard(d, r.param("doctorBankCardId"))) return error("银行卡不存在");
        return reply("00", "解绑成功", null);
    }

    /** Withdrawal request; amount is in the app's units (yuan x 10000) and may arrive as a float. */
    private JsonObject commitRecord(Req r, Store.Doctor d) {
        if (store.brand(r.param("brandId")) == null) return error("机构不存在");
        long amount;
        try {
            // Rounded to the nearest unit: "12345.6" gives 12346, and 100 yuan arrives as 1000000.
            amount = Math.round(Double.parseDouble(r.param("amount")));
        } catch (NumberFormatException e) {
            return error("请输入提现金额");
        }
        String err = store.withdraw(d, r.param("brandId"), amount, body(r));
        return err.isEmpty() ? reply("00", "提现成功", null) : error(err);
    }

    private JsonObject listRecord(Req r, Store.Doctor d) {
        return ok(store.withdrawalRecords(d, r.param("brandId"), intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    private JsonObject selectParameter(Req r, Store.Doctor d) {
        String m = missing(r, "brandId");
        return m.isEmpty() ? ok(store.serverSettings(d, r.param("brandId"))) : error(m);
    }

    /** Saves the whole ServerSetBean of the body's brandId; answers the saved bean. */
    private JsonObject saveParameter(Req r, Store.Doctor d) {
        String m = missing(r, "brandId");
        return m.isEmpty() ? reply("00", "设置成功", store.saveServerSettings(d, body(r))) : error(m);
    }

    /** Signing-certificate info of a doctor (CertificateInfo): clientId stable per doctor, openId derived from it as the BJCA stand-in derives it, and the phone. */
    private JsonObject doctorOpenId(Req r, Store.Doctor d) {
        Store.Doctor doc = store.findById(r.param("doctorId"));
        return doc == null ? error("医生不存在") : ok(Store.certificate(doc));
    }

    /** Account-deletion application: checks the SMS code of the phone; one pending application per phone. */
    private JsonObject logOutAccountApply(Req r, Store.Doctor d) {
        String m = missing(r, "phone", "verificationCode");
        if (!m.isEmpty()) return error(m);
        if (store.logoutPending(r.param("phone"))) return error("您的注销账号申请正在审核中");
        if (!store.useSmsCode(r.param("phone"), r.param("verificationCode"))) return error("验证码错误");
        store.applyLogout(r.param("phone"));
        return reply("00", "提交注销申请成功", null);
    }

    /** The app's local conversations from "jsonStr" (a JSON array of JSON strings), by targetId. */
    private static Map<String, JsonObject> localConversations(Req r) {
        Map<String, JsonObject> out = new HashMap<>();
        String json = r.param("jsonStr");
        if (json.isEmpty()) return out;
        // Each element must itself be a string holding a JSON object; elements without targetId
        // are skipped and a repeated targetId keeps the last.
        for (JsonElement e : GSON.fromJson(json, com.google.gson.JsonArray.class)) {
            JsonObject c = GSON.fromJson(e.getAsString(), JsonObject.class);
            if (c.has("targetId")) out.put(c.get("targetId").getAsString(), c);
        }
        return out;
    }

    private JsonObject teamConversations(Req r, Store.Doctor d) {
        com.google.gson.JsonArray rows = store.teamConversations(d, r.param("leadId"), localConversations(r));
        return rows == null ? error("您不在该团队中") : ok(rows);
    }

    private JsonObject updateState(Req r, Store.Doctor d) {
        String m = missing(r, "userId", "state", "leadId");
        if (!m.isEmpty()) return error(m);
        // Unlike intParam, Integer.parseInt rejects "1.0", which ends in serve's 500 reply.
        boolean found = store.updateConversationState(r.param("leadId"), r.param("userId"), r.param("brandId"), Integer.parseInt(r.param("state")));
        return found ? ok(null) : error("会话不存在");
    }

    // ---------------------------------------------------------------- articles

    /** Library articles: JSON body currentPage, pageSize, articleCategoryId (0/absent = by categoryName, else all), checkStr (title/summary search). */
    private JsonObject listArticle(Req r, Store.Doctor d) {
        return ok(store.articles(d, r.base, intParam(r, "articleCategoryId", 0), r.param("categoryName"), r.param("checkStr"),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    /** The doctor's collected articles: JSON body currentPage, pageSize and the search text as checkStr (search screen) or title (my-articles tab). */
    private JsonObject listMyArticle(Req r, Store.Doctor d) {
        String text = r.param("checkStr").isEmpty() ? r.param("title") : r.param("checkStr");
        return ok(store.myArticles(d, r.base, text, intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    /** Puts the article into the doctor's collection (my articles); collecting it again keeps it collected. */
    private JsonObject collectArticle(Req r, Store.Doctor d) {
        String m = missing(r, "articleId");
        if (!m.isEmpty()) return error(m);
        return store.collectArticle(d, intParam(r, "articleId", -1)) ? reply("00", "收藏成功", null) : error("文章不存在");
    }

    /** Takes the article out of the doctor's collection (my articles). */
    private JsonObject deleteArticle(Req r, Store.Doctor d) {
        String m = missing(r, "articleId");
        if (!m.isEmpty()) return error(m);
        return store.uncollectArticle(d, intParam(r, "articleId", -1)) ? reply("00", "取消收藏成功", null) : error("文章不存在");
    }

    /** Adds number (default 1) to the article's share counter; answers the new count. */
    private JsonObject updateShareNum(Req r, Store.Doctor d) {
        String m = missing(r, "articleId");
        if (!m.isEmpty()) return error(m);
        int number = intParam(r, "number", 1);
        if (number < 1) return error("分享次数错误");
        int n = store.addShareNum(intParam(r, "articleId", -1), number);
        return n < 0 ? error("文章不存在") : ok(n);
    }

    /** GET articles/<id>.html (or ?id=<id>): the article as a plain HTML page, title and summary as paragraphs. */
    private JsonObject articlePage(Req r) {
        // Accepts "12.html", "12.htm" or "12"; anything else falls back to ?id=, and a non-numeric
        // id gives the 404 page.
        String id = r.rest.replaceFirst("\\.html?$", "");
        if (!id.matches("\\d+")) id = r.param("id");
        JsonObject a = id.matches("\\d+") ? store.article(Integer.parseInt(id)) : null;
        String html;
        if (a == null) {
            r.status = 404;
            html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>文章不存在</title></head><body><p>文章不存在</p></body></html>";
        } else {
            String title = html(a.get("title").getAsString());
            html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body>"
                    + "<p class=\"title\"><b>" + title + "</b></p>"
                    + "<p class=\"source\">文章来源: " + html(a.get("source").getAsString()) + "</p>"
                    + "<p class=\"summary\">" + html(a.get("summary").getAsString()) + "</p>"
                    + "</body></html>";
        }
        r.rawType = "text/html; charset=UTF-8";
        r.rawReply = html.getBytes(StandardCharsets.UTF_8);
        return null;
    }

    /** addMembers: groupId and userListJsonStr (the members as JSON rows with userId; absent = none). */
    private JsonObject addMembers(Req r, Store.Doctor d) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (!r.param("userListJsonStr").isEmpty())
            for (JsonElement e : GSON.fromJson(r.param("userListJsonStr"), com.google.gson.JsonArray.class))
                ids.add(e.getAsJsonObject().get("userId").getAsString());
        return attempt("保存成功", () -> {
            store.setGroupMembers(d, r.param("groupId"), ids);
            return null;
        });
    }

    /** patientDetailHistory: the online cases; the app takes code "99" as none. */
    private JsonObject onlineCases(Req r, Store.Doctor d) {
        JsonObject out = attempt("成功", () -> store.onlineCases(d, r.param("brandId"), r.param("userId")));
        // Only a successful reply with an empty array turns into "99"; a rejection keeps its "02"
        // reply, since its data is null.
        return out.get("data").isJsonArray() && out.getAsJsonArray("data").size() == 0 ? reply("99", "暂无病历", null) : out;
    }

    /** An offline visit's record as a plain page. */
    private JsonObject medicalPage(Req r) {
        JsonObject m = store.offlineVisit(r.param("id"));
        String body = m == null ? "<p>病历不存在</p>" : "<p><b>" + html(m.get("diagnosis").getAsString()) + "</b></p><p>医生：" + html(m.get("doctorName").getAsString()) + "</p>";
        if (m == null) r.status = 404;
        r.rawType = "text/html; charset=UTF-8";
        r.rawReply = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>病历详情</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return null;
    }

    /** A questionnaire answer of a follow-up plan: patients answer on their own side, which this stand-in has not, so none exists. */
    private JsonObject visitAnswerPage(Req r) {
        r.rawType = "text/html; charset=UTF-8";
        r.rawReply = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>问卷详情</title></head>"
                + "<body><p>患者尚未提交答卷</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return null;
    }

    private static String html(String s) {
        // "&" goes first so the entities added after it are not escaped again: "a<b&c" gives
        // "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- questionnaires

    /** privateForm 1 = the doctor's own forms, 0 = the library (InquiryFragment: tab 0 asks 1, tab 1 asks 0). */
    private JsonObject listVisitForm(Req r, Store.Doctor d) {
        String m = missing(r, "privateForm");
        return m.isEmpty() ? ok(store.visitForms(d, intParam(r, "privateForm", 1))) : error(m);
    }

    private JsonObject visitFormDetail(Req r, Store.Doctor d) {
        String m = missing(r, "mobileVisitFormId");
        if (!m.isEmpty()) return error(m);
        JsonObject form = store.visitForm(d, r.param("mobileVisitFormId"));
        return form == null ? error("问诊单不存在") : ok(form);
    }

    /**
     * JSON body = a UsrMobileVisitForm: no mobileVisitFormId creates one of the doctor's forms (the app copies a library
     * form this way, privateForm 2), one updates that form of the doctor. Needs a title, question texts and, for
     * choice questions (type 1, 2), two labelled options. Answers the saved form.
     */
    private JsonObject saveVisitForm(Req r, Store.Doctor d) {
        JsonObject f = body(r);
        if (r.param("title").isEmpty()) return error("标题不能为空");
        if (f.has("form") && f.get("form").isJsonArray())
            for (JsonElement e : f.getAsJsonArray("form")) {
                JsonObject q = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                if (!q.has("question") || q.get("question").isJsonNull() || q.get("question").getAsString().trim().isEmpty())
                    return error("题目不能为空");
                // A question without type is checked as type 1, other types skip the option check;
                // type 2 with labels "A" and " " counts one labelled option and fails.
                int type = q.has("type") && !q.get("type").isJsonNull() ? q.get("type").getAsInt() : 1;
                if (type != 1 && type != 2) continue;
                int labelled = 0;
                if (q.has("options") && q.get("options").isJsonArray())
                    for (JsonElement o : q.getAsJsonArray("options"))
                        if (o.isJsonObject() && o.getAsJsonObject().has("label") && !o.getAsJsonObject().get("label").isJsonNull()
                                && !o.getAsJsonObject().get("label").getAsString().trim().isEmpty()) labelled++;
                if (labelled < 2) return error("至少添加两个内容不能为空的选项");
            }
        JsonObject saved = store.saveVisitForm(d, f);
        return saved == null ? error("问诊单不存在") : reply("00", "保存成功", saved);
    }

    private JsonObject deleteVisitForm(Req r, Store.Doctor d) {
        String m = missing(r, "mobileVisitFormId");
        if (!m.isEmpty()) return error(m);
        return store.deleteVisitForm(d, r.param("mobileVisitFormId")) ? reply("00", "删除成功", null) : error("问诊单不存在");
    }

    // ---------------------------------------------------------------- patients and group sending

    /** The doctor's patients: groupIdStr (comma-separated usrGroupIds), checkStr (name/phone), isAll (1 = every group), currentPage, pageSize. */
    private JsonObject inGroupSearch(Req r, Store.Doctor d) {
        return ok(store.searchPatients(d, r.param("groupIdStr"), r.param("checkStr"), intParam(r, "isAll", 1),
                intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    /**
     * JSON body: objType (1 问诊表单, 2 科普文章, 3 特色服务, 4 群发消息), objId (the form/article id; needed for 1 and 2),
     * content (title or message text), pushCount (the app's selected-count text; the stored count is the number of
     * patients), userInfo (a JSON string, or array, of PatientListSearchBean; each userId must be the doctor's
     * patient). Answers the new groupPushId.
     */
    private JsonObject saveGroupPushRecord(Req r, Store.Doctor d) {
        JsonObject b = body(r);
        int objType = intParam(r, "objType", 0);
        if (objType < 1 || objType > 4) return error("发送类型错误");
        String content = r.param("content"), objId = r.param("objId");
        if (content.isEmpty()) return error("请输入消息内容");
        if ((objType == 1 || objType == 2) && objId.isEmpty()) return error("缺少参数: objId");
        if (objType == 1 && store.visitForm(d, objId) == null) return error("问诊单不存在");
        if (objType == 2 && (!objId.matches("\\d+") || store.article(Integer.parseInt(objId)) == null)) return error("文章不存在");
        JsonElement info = b.get("userInfo");
        try {
            // A userInfo sent as a string is parsed first, so both the JSON text of an array and
            // the array itself are accepted.
            if (info != null && info.isJsonPrimitive()) info = GSON.fromJson(info.getAsString(), JsonElement.class);
        } catch (com.google.gson.JsonParseException e) {
            return error("患者信息格式错误");
        }
        List<String> userIds = new java.util.ArrayList<>();
        // Entries without userId are skipped, repeats collapse in first-seen order, and any userId
        // that is not the doctor's rejects the whole request: [{"userId":"5"},{},{"userId":"5"}]
        // gives ["5"].
        if (info != null && info.isJsonArray())
            for (JsonElement e : info.getAsJsonArray()) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("userId") || e.getAsJsonObject().get("userId").isJsonNull()) continue;
                String userId = e.getAsJsonObject().get("userId").getAsString();
                if (!store.isDoctorPatient(d, userId)) return error("患者不存在: " + userId);
                if (!userIds.contains(userId)) userIds.add(userId);
            }
        if (userIds.isEmpty()) return error("请选择患者");
        return reply("00", "发送成功", store.saveGroupPush(d, objType, objId, content, userIds));
    }

    /** Runs a store action and answers its result under msg; a Store.Rejected becomes an error reply with its message. */
    private static JsonObject attempt(String msg, java.util.function.Supplier<Object> action) {
        try {
            return reply("00", msg, action.get());
        } catch (Store.Rejected e) {
            return error(e.getMessage());
        }
    }

    // ---------------------------------------------------------------- notices

    /** The doctor's notices: currentPage, pageSize; a PageResult whose resultData the app reads. */
    private JsonObject listNotice(Req r, Store.Doctor d) {
        return ok(store.notices(d, intParam(r, "currentPage", 1), intParam(r, "pageSize", 10)));
    }

    /**
     * JSON body {noticeId (absent = new notice), content, picUrls (comma-separated picture URLs, at most five)}.
     * Answers the saved MyNoticeBean.
     */
    private JsonObject saveNotice(Req r, Store.Doctor d) {
        String content = r.param("content");
        if (content.isEmpty()) return error("请输入公告内容");
        List<String> pictures = new java.util.ArrayList<>();
        for (String u : r.param("picUrls").split(",")) if (!u.trim().isEmpty()) pictures.add(u.trim());
        if (pictures.size() > 5) return error("最多选择五张图片");
        JsonObject saved = store.saveNotice(d, r.param("noticeId"), content, pictures);
        return saved == null ? error("公告不存在") : reply("00", "发布成功", saved);
    }

    private JsonObject deleteNotice(Req r, Store.Doctor d) {
        String m = missing(r, "noticeId");
        if (!m.isEmpty()) return error(m);
        return store.deleteNotice(d, r.param("noticeId")) ? reply("00", "删除成功", null) : error("公告不存在");
    }

    // ---------------------------------------------------------------- team members

    /**
     * Form fields: assistantApplyId (only when editing), name, phone (11 digits), medicalInstitution and title (may be
     * empty), prescriptionAuth (1 no prescribing, 2 prescriptions need review, 3 free). The application goes to review
     * (status 1). Answers the saved DoctorHelperList.
     */
    private JsonObject submitAssistant(Req r, Store.Doctor d) {
        String m = missing(r, "name", "phone");
        if (!m.isEmpty()) return error(m);
        // Stricter than sendSmsCode: the number must also start with 1.
        if (!r.param("phone").matches("1\\d{10}")) return error("请输入正确的手机号");
        int auth = intParam(r, "prescriptionAuth", 0);
        if (auth < 1 || auth > 3) return error("请选择开方权限");
        return attempt("提交成功", () -> store.saveAssistant(d, r.param("assistantApplyId"), r.param("name"), r.param("phone"),
                r.param("medicalInstitution"), r.param("title"), auth));
    }

    private JsonObject deleteAssistant(Req r, Store.Doctor d) {
        String m = missing(r, "assistantApplyId");
        if (!m.isEmpty()) return error(m);
        return attempt("删除成功", () -> {
            store.deleteAssistant(d, r.param("assistantApplyId"));
            return null;
        });
    }

    // ---------------------------------------------------------------- family doctor

    /** The doctorId param, when given (the app may send "null"), must be the logged-in doctor's; "" if it fits, else the error message. */
    private static String otherDoctor(Req r, Store.Doctor d) {
        String id = r.param("doctorId");
        return id.isEmpty() || id.equals("null") || id.equals(String.valueOf(d.id())) ? "" : "无权操作其他医生的设置";
    }

    private JsonObject getDoctorConfig(Req r, Store.Doctor d) {
        String m = otherDoctor(r, d);
        return m.isEmpty() ? ok(store.familyConfig(d)) : error(m);
    }

    /** JSON body = FamilyOrderSetInfo {doctorId, openFamilyDoctor (0/1, the receive switch), familyDcotorNotify (0/1)}; absent flags are kept. Answers the saved one. */
    private JsonObject setDoctorConfig(Req r, Store.Doctor d) {
        String m = otherDoctor(r, d);
        if (!m.isEmpty()) return error(m);
        Integer open = null, notify = null;
        // An absent flag stays null and is kept by the store; a present non-number becomes -1 and
        // fails the range check.
        if (!r.param("openFamilyDoctor").isEmpty()) open = intParam(r, "openFamilyDoctor", -1);
        if (!r.param("familyDcotorNotify").isEmpty()) notify = intParam(r, "familyDcotorNotify", -1);
        // && binds tighter than ||, so this reads (open given and not 0 or 1) or (notify given and
        // not 0 or 1); open "2" fails.
        if (open != null && open != 0 && open != 1 || notify != null && notify != 0 && notify != 1) return error("设置参数错误");
        return reply("00", "设置成功", store.saveFamilyConfig(d, open, notify));
    }

    /** Pending family-doctor orders: currentPage, pageSize; a PageResult whose dataList the app reads (empty while receiving is off). */
    private JsonObject familyOrders(Req r, Store.Doctor d) {
        return ok(store.familyOrders(d, intParam(r, "currentPage", 1), intParam(r, "pageSize", 20)));
    }

    /** orderDetailId: takes the order; answers the patient's group conversation (CustomConversationList). */
    private JsonObject receiveOrder(Req r, Store.Doctor d) {
        String m = missing(r, "orderDetailId");
        if (!m.isEmpty()) return error(m);
        return attempt("接单成功", () -> store.receiveFamilyOrder(d, r.param("orderDetailId")));
    }

    /** orderDetailId: passes on the order. */
    private JsonObject loseOrder(Req r, Store.Doctor d) {
        String m = missing(r, "orderDetailId");
        if (!m.isEmpty()) return error(m);
        return attempt("已忽略", () -> {
            store.ignoreFamilyOrder(d, r.param("orderDetailId"));
            return null;
        });
    }

    // ---------------------------------------------------------------- patient invitation

    /** GET qrcode/patient.html?doctorId=&brandId=: the page a patient's scan of the invitation QR code opens; 404 unless the brand is one of the doctor's. */
    private JsonObject patientInvitePage(Req r) {
        Store.Doctor doc = store.findById(r.param("doctorId"));
        JsonObject brand = store.brand(r.param("brandId"));
        String body;
        // An unknown doctor, an unknown brand or a brand the doctor does not work for all give the
        // same 404 page.
        if (doc == null || brand == null || !store.worksFor(doc, r.param("brandId"))) {
            r.status = 404;
            body = "<p>二维码已失效</p>";
        } else {
            body = "<p class=\"doctor\"><b>" + html(doc.bean.get("name").getAsString()) + "</b> "
                    + html(doc.srcUser().get("department").getAsString()) + "</p>"
                    + "<p class=\"brand\">" + html(brand.get("brandName").getAsString()) + "</p>"
                    + "<p>邀请您关注，在家随时问诊</p>";
        }
        return htmlPage(r, "邀请患者", body);
    }

    /** A plain HTML page as the raw reply. */
    private static JsonObject htmlPage(Req r, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        r.rawType = "text/html; charset=UTF-8";
        r.rawReply = page.getBytes(StandardCharsets.UTF_8);
        return null;
    }

    // ---------------------------------------------------------------- service packages

    /** The doctor's packages: startPage, pageSize; data = the page, with notOnSaleService (names not on sale) and iTotalRecords beside it. */
    private JsonObject packageList(Req r, Store.Doctor d) {
        JsonObject page = store.packageList(d, r.base, intParam(r, "startPage", 1), intParam(r, "pageSize", 10));
        // data holds only the page's rows; notOnSaleService and iTotalRecords are siblings of data
        // in the envelope.
        JsonObject o = ok(page.get("resultData"));
        o.add("notOnSaleService", store.notOnSalePackageNames(d));
        o.add("iTotalRecords", page.get("iTotalRecords"));
        return o;
    }

    /** servicePackageId: data = the package (ServicePackageListBean); items beside it = every item, with the package's counts and inUse (the app edits these). */
    private JsonObject packageDetail(Req r, Store.Doctor d) {
        String m = missing(r, "servicePackageId");
        if (!m.isEmpty()) return error(m);
        JsonObject p = store.packageDetail(d, r.param("servicePackageId"), r.base);
        if (p == null) return error("服务包不存在");
        JsonObject o = ok(p);
        o.add("items", store.packageEditItems(d, r.param("servicePackageId")));
        return o;
    }

    /** JSON body: see Store.savePackage. Answers the saved ServicePackageListBean. */
    private JsonObject savePackage(Req r, Store.Doctor d) {
        return attempt("设置成功", () -> store.savePackage(d, body(r), r.base));
    }

    private JsonObject deletePackage(Req r, Store.Doctor d) {
        String m = missing(r, "servicePackageId");
        if (!m.isEmpty()) return error(m);
        return attempt("删除成功", () -> {
            store.deletePackage(d, r.param("servicePackageId"));
            return null;
        });
    }

    /** Purchases of the doctor's packages: checkStr (package name, patient name or phone), startPage, pageSize; data = the page, iTotalRecords beside it. */
    private JsonObject packageOrdList(Req r, Store.Doctor d) {
        JsonObject page = store.packageOrders(d, r.param("checkStr"), intParam(r, "startPage", 1), intParam(r, "pageSize", 10));
        JsonObject o = ok(page.get("resultData"));
        o.add("iTotalRecords", page.get("iTotalRecords"));
        return o;
    }

    /** servicePackageOrdId: data = the purchase (ServicePackageDetailBean); user beside it = the patient (UserBean), which the app reads there. */
    private JsonObject packageOrd(Req r, Store.Doctor d) {
        String m = missing(r, "servicePackageOrdId");
        if (!m.isEmpty()) return error(m);
        JsonObject ord = store.packageOrder(d, r.param("servicePackageOrdId"));
        if (ord == null) return error("购买记录不存在");
        JsonObject o = ok(ord);
        // A copy, so the top-level user and data.user are separate trees.
        o.add("user", ord.get("user").deepCopy());
        return o;
    }

    /** GET servicePackages/<id>.html: the package's share page (name, price, items, introduction). */
    private JsonObject packagePage(Req r) {
        String id = r.rest.replaceFirst("\\.html?$", "");
        JsonObject p = id.matches("\\d+") ? store.servicePackage(id, r.base) : null;
        if (p == null) {
            r.status = 404;
            return htmlPage(r, "服务包不存在", "<p>服务包不存在</p>");
        }
        StringBuilder items = new StringBuilder("<ul class=\"items\">");
        for (JsonElement e : p.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            int unit = i.get("unit").getAsInt();
            items.append("<li>").append(html(i.get("itemName").getAsString())).append(' ')
                    .append(html(i.get("fullCount").getAsString())).append(unit == 1 ? "次" : unit == 2 ? "天" : "").append("</li>");
        }
        items.append("</ul>");
        // amount is in ten-thousandths of a yuan: 1234567 moves four places to 123.4567 and rounds
        // half up to "123.46".
        String price = new java.math.BigDecimal(p.get("amount").getAsLong()).movePointLeft(4).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        return htmlPage(r, p.get("name").getAsString(), "<p class=\"title\"><b>" + html(p.get("name").getAsString()) + "</b></p>"
                + "<p class=\"doctor\">" + html(p.get("doctorName").getAsString()) + " · " + html(p.get("brandName").getAsString()) + "</p>"
                + "<p class=\"price\">¥" + price + " 服务有效期：" + html(p.get("days").getAsString()) + "天</p>"
                + items + "<p class=\"introduction\">" + html(p.get("introduction").getAsString()) + "</p>");
    }

    // ---------------------------------------------------------------- prescribing

    /** update/prodTemplate: templateId (one of d's) with templateName, templateDesc, jsonProds and remark; answers the TemplateListBean. */
    private JsonObject updateRxTemplate(Req r, Store.Doctor d) {
        String m = missing(r, "templateId");
        if (!m.isEmpty()) return error(m);
        // The same store call as the create route, but with templateId set and leadId,
        // prodSourceHosId and prodSourceType empty.
        return attempt("保存成功", () -> store.saveRxTemplate(d, r.param("templateId"), "", r.param("templateName"), r.param("templateDesc"),
                "", "", r.param("jsonProds"), r.param("remark")));
    }
}
