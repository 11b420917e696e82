/*
 * Drives the handler container directly, without the web API. start builds the service once and
 * saves accounts, a bank login and an account property for one tenant. Each case then hands a
 * header JSON to getHandlerEnhance(method).handle and reads the exception that the response
 * carries. Cases change behaviour through JVM-wide system properties and the thread's login IP,
 * which clearSettings resets after each test. TestServiceMethod is the test's own handler, and the
 * container is expected to find it by scanning.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.NoteServiceStarter;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.note.mservice.boot.services.BankUsedInfoService;
import kd.ebg.note.mservice.facade.config.FacadeProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class NoteHandlerTest {

    static final String TENANT = "handler-tenant";

    /** A custom handler that the container finds by scanning: "testEcho" and "detail", with no account check. */
    public static class TestServiceMethod extends EBServiceMethod<BankRequest, EBBankResponse> {

        @Override
        public boolean needCheckAccNo() {
            return false;
        }

        @Override
        public String register() {
            // Each method name maps to a JSON object naming the method, request and response
            // classes; both names share one config, so 'testEcho' and 'detail' run the same code.
            String handler = "{'methodClass':'" + TestServiceMethod.class.getName()
                    + "','requestClass':'" + BankRequest.class.getName() + "','responseClass':'" + EBBankResponse.class.getName() + "'}";
            return "{'testEcho':" + handler + ",'detail':" + handler + "}";
        }

        @Override
        public EBBankResponse executeClientRequest(BankRequest request, EBContext context) {
            // subBizType chooses the outcome: 'pre' throws a pre-check exception with code E01,
            // 'fail' throws an unchecked exception, and any other value returns an empty response.
            if ("pre".equals(request.getHeader().getSubBizType())) {
                throw new EBPreCheckException("pre failed", "E01");
            }
            if ("fail".equals(request.getHeader().getSubBizType())) {
                throw new IllegalStateException("boom");
            }
            return new EBBankResponse();
        }
    }

    /** A plug-in that fails to register: the container must skip it and still load the others. */
    public static class BrokenServiceMethod extends EBServiceMethod<BankRequest, EBBankResponse> {

        @Override
        public String register() {
            throw new IllegalStateException("no handler config");
        }
    }

    @BeforeAll
    static void start() {
        NoteServiceStarter.start();
        RequestContext.get().setTenantId(TENANT);
        // All three accounts name bank login H_BANK-1, which is never saved.
        for (String accNo : new String[]{"ACC1", "ACC2", "ACC3"}) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            acnt.setCustomID(TENANT);
            acnt.setBankVersionId("H_BANK");
            acnt.setBankLoginId("H_BANK-1");
            acnt.setEnable("1");
            SpringContextUtil.getBean(BankAcntRepository.class).save(acnt);
        }
        // Saved with enable '0', so a request naming H_BANK-0 is expected to be refused as deleted
        // rather than as missing.
        BankLogin disabled = new BankLogin();
        disabled.setId("H_BANK-0");
        disabled.setCustomID(TENANT);
        disabled.setEnable("0");
        SpringContextUtil.getBean(BankLoginRepository.class).save(disabled);
        // Gives ACC3 a note bank login, H_NOTE-9, that is never saved; the ACC3 case expects the
        // check to use this value and not H_BANK-1.
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(TENANT);
        key.setObjectName("BANK_BUSINESS");
        key.setObjectID("ACC3");
        key.setAttrKey("NOTE_BANKS_LOGIN_ID");
        SpringContextUtil.getBean(ObjectPropertyService.class).setPropertyValue(key, "H_NOTE-9");
    }

    @AfterEach
    void clearSettings() {
        // SystemPropertyConfig reads these on every call and the whole JVM shares them, so without
        // clearing, one case's list or switch would apply to the next.
        for (String name : new String[]{"datacenterCheckOpen", "queryDetailList", "ipList", "ipMatchingMode"}) {
            System.clearProperty(name);
        }
        RequestContext.get().setLoginIP(null);
    }

    @Test
    void containerAndBeansAfterStart() {
        assertNotNull(FacadeProperties.getInstance());
        assertNotNull(BankUsedInfoService.getInstance());
        assertNotNull(EBServiceHandlerContainer.getHandler("queryNoteReceivable"));
        assertNotNull(EBServiceHandlerContainer.getHandler("testEcho"));
        // An unknown method name is expected to raise a pre-check exception rather than return
        // null.
        assertThrows(EBPreCheckException.class, () -> EBServiceHandlerContainer.getHandlerEnhance("unknownBiz"));
    }

    @Test
    void customHandlerOutcomes() {
        // The response header is expected to echo bizType and currency from the request.
        EBResponse success = handle("testEcho", "{'bizType':'testEcho','currency':'156'}");
        assertNull(success.getException());
        assertEquals("testEcho", success.getHeader().getBizType());
        assertEquals("156", success.getHeader().getCurrency());

        EBResponse preError = handle("testEcho", "{'subBizType':'pre','currency':'CNY'}");
        // Failures come back inside the response, marked by innerException: 'preException' keeps
        // the pre-check's error code, and 'serviceException' covers any other exception and
        // carries its message.
        assertEquals("preException", preError.getException().getInnerException());
        assertEquals("E01", preError.getException().getErrorCode());

        EBResponse serviceError = handle("testEcho", "{'subBizType':'fail','currency':'CNY'}");
        assertEquals("serviceException", serviceError.getException().getInnerException());
        assertEquals("boom", serviceError.getException().getMessage());
    }

    /**
     * Rows are method | property | value | header | expected message. In order they cover an
     * unsaved account, an unsaved bank login, the disabled login H_BANK-0, a non-ISO currency,
     * ACC3's property-supplied login, the data-centre code check with an unknown client, and the
     * detail query list, which refuses ACC2 and passes ACC1.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "queryNoteDetail | | | {'accNo':'NONE','currency':'CNY'} | 账号[NONE]不存在。",
            "queryNoteDetail | | | {'bankVersion':'H_GONE-1','accNo':'ACC1','currency':'CNY'} | 前置机[H_GONE-1]不存在。",
            "queryNoteDetail | | | {'bankVersion':'H_BANK-0','accNo':'ACC1','currency':'CNY'} | 前置机[H_BANK-0]已被删除。",
            "queryNoteDetail | | | {'accNo':'ACC1','currency':'XYZ'} | XYZ不是银企支持的标准币别。",
            "queryNoteDetail | | | {'accNo':'ACC3','currency':'CNY'} | 前置机[H_NOTE-9]不存在。",
            "testEcho | datacenterCheckOpen | true | {'clientName':'other','currency':'CNY'} | 客户认证标识码认证失败，请确保数据中心配置正确，下一代需要配置账套ID。",
            "detail | queryDetailList | ACC1 | {'accNo':'ACC2','currency':'CNY'} | 当前账号：ACC2,不允许查询交易明细",
            "detail | queryDetailList | ACC1 | {'accNo':'ACC1','currency':'CNY'} | ",
    })
    void preChecks(String method, String property, String value, String header, String expected) {
        // A blank CSV field arrives as null, so rows without a property set nothing; an empty
        // expected field also becomes null, matching message() when the response has no exception.
        if (property != null) {
            System.setProperty(property, value);
        }
        assertEquals(expected, message(handle(method, header)));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "true | 10.1 | 10.1.2.3 | true",
            "true | 10.1 | 10.10.2.3 | false",
            "true | 10.2.* | 10.2.7.7 | true",
            "true | 10.0.1.* | 10.0.10.5 | false",
            "true | *.0.0.1 | 10.0.0.1 | true",
            "true | 192.168.1-5.10 | 192.168.3.10 | true",
            "true | 192.168.1-5.10 | 192.168.3.99 | false",
            "true | 10.0.0.1-5,192.168.1.1 | 192.168.1.1 | true",
            "false | 10.9.9.9 | 10.9.9.9 | false",
            "false | 10.9.9.9 | 10.9.9.8 | true",
    })
    void loginIpLists(String whitelist, String ipList, String ip, boolean allowed) {
        System.setProperty("ipMatchingMode", whitelist);
        System.setProperty("ipList", ipList);
        RequestContext.get().setLoginIP(ip);
        // The refusal message is built from the IP, using whitelist wording or blacklist wording
        // according to the mode.
        String expected = Boolean.parseBoolean(whitelist) ? ip + " 不在白名单中。" : ip + " 在黑名单中。";
        assertEquals(allowed ? null : expected, message(handle("testEcho", "{'currency':'CNY'}")));
    }

    private static EBResponse handle(String method, String header) {
        // The header is wrapped as {'header':...}, and the tenant is passed explicitly as well as
        // being held on the thread's RequestContext.
        return EBServiceHandlerContainer.getHandlerEnhance(method).handle("{'header':" + header + "}", TENANT);
    }

    private static String message(EBResponse response) {
        return response.getException() == null ? null : response.getException().getMessage();
    }
}
