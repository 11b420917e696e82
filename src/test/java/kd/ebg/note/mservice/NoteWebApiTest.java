/*
 * Drives the six web API plug-ins end to end through doCustomService. The params are built as a
 * host would send them: the header JSON is Base64-encoded into data, signed with the SHA-256 of
 * that Base64 text, and stamped with customerID, bizType and timestamp. The one saved account
 * names a bank login that is never saved, so a request that passes the front checks is expected to
 * stop at a 3000 pre-check. The other tests cover refusals before that point and how a dispatched
 * service's own exception is mapped.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.NoteServiceStarter;
import kd.ebg.note.mservice.boot.services.NoteBizService;
import kd.ebg.note.mservice.facade.config.FacadeProperties;
import kd.ebg.note.mservice.impl.NoteDetailService;
import kd.ebg.note.mservice.impl.NotePayableService;
import kd.ebg.note.mservice.impl.NoteReceivableService;
import kd.ebg.note.mservice.impl.NoteStatusUpdateService;
import kd.ebg.note.mservice.impl.QueryNotePayableService;
import kd.ebg.note.mservice.impl.QueryNoteReceivableService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class NoteWebApiTest {

    static final String TENANT = "web-tenant";
    static final String ACC_NO = "62220001";

    /** The bank side's answer, carrying an exception with a marker of its own. */
    public static class BankSideNoteService {

        public EBResponse queryNoteDetail(Object request) {
            EBException exception = new EBException();
            exception.setMessage("bank refused");
            exception.setInnerException("bankException");
            EBResponse response = new EBResponse();
            response.setException(exception);
            return response;
        }
    }

    @BeforeAll
    static void start() {
        NoteServiceStarter.start();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(ACC_NO);
        acnt.setCustomID(TENANT);
        acnt.setBankVersionId("WEB_BANK");
        acnt.setBankLoginId("WEB_BANK-1");
        acnt.setEnable("1");
        SpringContextUtil.getBean(BankAcntRepository.class).save(acnt);
    }

    @BeforeEach
    void tenant() {
        // RequestContext is per thread, so the tenant is set on the thread that runs each test,
        // and the plug-ins compare customerID with it.
        RequestContext.get().setTenantId(TENANT);
    }

    @ParameterizedTest
    @CsvSource({"NoteDetailService, queryNoteDetail", "NotePayableService, notePayable",
            "NoteReceivableService, noteReceivable", "NoteStatusUpdateService, noteStatusUpdate",
            "QueryNotePayableService, queryNotePayable", "QueryNoteReceivableService, queryNoteReceivable"})
    void eachPluginReachesTheLicenceCheck(String plugin, String bizType) throws Exception {
        IBillWebApiPlugin service = (IBillWebApiPlugin) Class.forName("kd.ebg.note.mservice.impl." + plugin).newInstance();
        ApiResult result = service.doCustomService(params(TENANT, bizType, System.currentTimeMillis(), null));

        EBServiceResponse response = (EBServiceResponse) result.getData();
        assertFalse(result.getSuccess());
        // 3000 is EBResponseCode.BASE_ERROR; the message names the tenant and the account's login
        // WEB_BANK-1, which was never saved.
        assertEquals("3000", response.getResponseCode());
        // The response is signed like the request, with the SHA-256 hex of its Base64 data.
        assertEquals(sign(response.getData()), response.getSign());
        EBResponse ebResponse = decode(result);
        assertEquals(bizType, ebResponse.getHeader().getBizType());
        assertTrue(ebResponse.getException().getMessage().contains("[" + TENANT + "]的前置机[WEB_BANK-1]"));
    }

    @Test
    void webApiRefusesBadRequests() {
        long now = System.currentTimeMillis();
        // customerID 'other' differs from the thread's tenant, so the request is refused.
        assertEquals("业务请求租户号与当前租户[web-tenant]不匹配。",
                message(new NoteDetailService().doCustomService(params("other", "queryNoteDetail", now, null))));
        // A sign of '00' cannot equal a 64-character SHA-256 hex, so verification fails.
        assertEquals("验证签名未通过。",
                message(new NotePayableService().doCustomService(params(TENANT, "notePayable", now, "00"))));
        // The receivable plug-in answers 1000 to another plug-in's bizType, so each plug-in serves
        // only its own business.
        ApiResult wrongBiz = new NoteReceivableService().doCustomService(params(TENANT, "queryNoteDetail", now, null));
        assertEquals("1000", ((EBServiceResponse) wrongBiz.getData()).getResponseCode());
        assertEquals("未知的业务类型，bizType=queryNoteDetail。", message(wrongBiz));

        // FacadeProperties is one shared instance, so the time check is switched back off in
        // finally for the tests that follow.
        FacadeProperties properties = FacadeProperties.getInstance();
        properties.setTimeLimitCheck(true);
        properties.setTimeLimit(60000);
        try {
            // A timestamp an hour old (3,600,000 ms) is 60 times the 60,000 ms limit and is
            // refused, while the fresh request that follows passes the age check and reaches the
            // 3000 pre-check.
            assertTrue(message(new NoteStatusUpdateService().doCustomService(
                    params(TENANT, "noteStatusUpdate", now - 3600000, null))).startsWith("请求时效"));
            assertEquals("3000", ((EBServiceResponse) new QueryNotePayableService().doCustomService(
                    params(TENANT, "queryNotePayable", now, null)).getData()).getResponseCode());
        } finally {
            properties.setTimeLimitCheck(false);
        }
    }

    @Test
    void exceptionWithAnotherMarkerIsABizError() {
        DispatchServiceHelper.register("ebg", "note", "queryNoteDetail", new BankSideNoteService());
        try {
            ApiResult result = new NoteDetailService().doCustomService(params(TENANT, "queryNoteDetail", System.currentTimeMillis(), null));
            assertFalse(result.getSuccess());
            assertEquals("1000", ((EBServiceResponse) result.getData()).getResponseCode());
            // The message is BIZ_ERROR's text, then a comma, then the exception's message.
            assertEquals("业务处理失败,bank refused", ((EBServiceResponse) result.getData()).getResponseMsg());
        } finally {
            // Restores the bean from the context that start built, so later tests dispatch to the
            // real service again.
            DispatchServiceHelper.register("ebg", "note", "queryNoteDetail", SpringContextUtil.getBean(NoteBizService.class));
        }
    }

    private static Map<String, Object> params(String customerID, String bizType, long timestamp, String sign) {
        // Every request names the saved account and CNY; only bizType varies.
        String header = "{\"header\":{\"bizType\":\"" + bizType + "\",\"accNo\":\"" + ACC_NO + "\",\"currency\":\"CNY\"}}";
        String data = Base64.getEncoder().encodeToString(header.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = new HashMap<>();
        params.put("customerID", customerID);
        params.put("bizType", bizType);
        params.put("version", "1.0");
        params.put("timestamp", timestamp);
        params.put("data", data);
        // A null sign means a correct one is computed; any other value is sent as given.
        params.put("sign", sign == null ? sign(data) : sign);
        return params;
    }

    private static String sign(String data) {
        return Hashing.sha256().hashString(data, StandardCharsets.UTF_8).toString();
    }

    private static EBResponse decode(ApiResult result) {
        String data = ((EBServiceResponse) result.getData()).getData();
        // Reverses the response encoding: Base64 to UTF-8 JSON text, then to EBResponse.
        return JSON.parseObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8), EBResponse.class);
    }

    private static String message(ApiResult result) {
        return decode(result).getException().getMessage();
    }
}
