/*
 * Wraps a single EBServiceMethod so that each note-business request passes a fixed series of
 * checks before it runs, and so that any rejection or failure comes back as a response of the
 * expected type rather than an exception. The checks run in order: global throttling, bank login
 * lookup, account lookup, per-customer throttling, building the thread-bound EBContext and logging
 * MDC, the IP filter, the identification code, the detail allow list, currency normalization, and
 * bank login and license resolution. The rate limiters are static, so every handler instance
 * shares them. The EBContext is set inside handle(REQ) and destroyed in its finally block, so the
 * service method can read it only while that call is running.
 */
package kd.ebg.note.mservice.boot.handler;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.license.EbgLicenseUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.utils.ReflectUtil;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.handler.filter.IdentificationCodeHandler;

import net.sf.json.JSONObject;

import org.slf4j.MDC;

/**
 * One instance is bound to one method name and one service method; the class objects are used to
 * deserialize incoming JSON and to build error responses reflectively.
 */
public class EBServiceHandlerEnhance<REQ extends EBRequest, RSP extends EBResponse> {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(EBServiceHandlerEnhance.class);
    /**
     * MDC keys that handle(REQ) fills with per-request values; most of them are blanked at the
     * start of each call so that a request rejected early does not log with ids left behind on the
     * same thread.
     */
    private static final String REQUEST_SEQ_ID_KEY = "requestSeqID";
    private static final String BIZ_NAME_KEY = "bizName";
    private static final String SUB_BIZ_NAME_KEY = "subBizName";
    private static final String BIZ_SEQ_KEY = "bizSeqID";
    private static final String CUSTOMER_ID = "customerID";
    private static final String BANK_VERSION_ID = "bankVersionID";
    private static final String TYPE = "type";
    /**
     * Attribute key of an account's object property which, when it has a value, moves the request
     * onto the bank login named by that value.
     */
    private static final String NOTE_BANKS_LOGIN_ID = "NOTE_BANKS_LOGIN_ID";
    /**
     * Looked up from the Spring context at the start of every handle(REQ) call rather than being
     * injected.
     */
    private BankAcntRepository bankAcntRepository;
    private BankLoginRepository bankLoginRepository;
    private ObjectPropertyService objectPropertyService;
    private static final List<String> NOT_CHECK_ACCNO_BIZTYPE_LIST = Arrays.asList("listBankLogin", "syncAccount", "register", "apply");
    /**
     * Allows 200 permits per second across every handler instance and every customer together.
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(200.0);
    /**
     * Number of seconds a request waits for a permit from either limiter before it is rejected.
     */
    private final static long maxWaitTime = 30;
    /**
     * Incremented only when the global limiter rejects a request; per-customer rejections are not
     * counted here.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);

    /**
     * Holds one limiter per customer id, created lazily by createForCustom and never removed.
     */
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<String, RateLimiter>();


    private final Class<REQ> requestClass;

    private final Class<RSP> responseClass;

    private final String method;

    private final EBServiceMethod<REQ, RSP> serviceMethod;

    /**
     * Each check throws IllegalArgumentException with a localized message, so a handler can never
     * exist with a blank method name or a null collaborator.
     */
    public EBServiceHandlerEnhance(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass, Class<RSP> responseClass) {
        Preconditions.checkArgument(StrUtil.isNotBlank(method), ResManager.loadKDString("method 不能为空值。", "EBServiceHandlerEnhance_0", "ebg-note-mservice",new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(serviceMethod), ResManager.loadKDString("serviceMethod 不能为空值。", "EBServiceHandlerEnhance_1", "ebg-note-mservice",new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(requestClass), ResManager.loadKDString("请求实体类不能为空值。", "EBServiceHandlerEnhance_2", "ebg-note-mservice",new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(responseClass), ResManager.loadKDString("响应实体类不能为空值。", "EBServiceHandlerEnhance_3", "ebg-note-mservice",new Object[0]));
        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    /**
     * Deserializes the JSON into the request class, stamps the caller's customer id and a new
     * Sequence.gen18Sequence value on the header, and uses the request time as the log request
     * sequence before running the full pipeline.
     */
    public RSP handle(String data, String customId) {
        REQ req = JsonUtil.json2Obj(data, requestClass);
        req.getHeader().setCustomId(customId);
        req.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
        req.getHeader().setLogRequestSeqID(String.valueOf(req.getHeader().getRequestTime()));
        return handle(req);
    }

    /**
     * Delegates with a null error code, which the three-argument form turns into "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorMsg) {
        return getPreErrorResponse(request, null, errorMsg);
    }

    /**
     * Builds the response reflectively, reuses the request header, and stamps the response time on
     * it; an empty or null error code defaults to "preException", while the inner exception is
     * always "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorCode, String errorMsg) {
        RSP response = ReflectUtil.newInstance(responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }
        EBException ebException = new EBException();
        ebException.setMessage(errorMsg);
        if (StringUtils.isEmpty(errorCode)) {
            ebException.setErrorCode("preException");
        } else {
            ebException.setErrorCode(errorCode);
        }
        ebException.setInnerException("preException");
        response.setException(ebException);
        return response;
    }

    /**
     * Used for failures thrown by the service method itself. The message comes from the throwable;
     * when that message is empty, the cause's message is used instead, and the error code and
     * inner exception are both "serviceException".
     */
    private RSP getBizErrorResponse(REQ request, Throwable throwable) {
        RSP response = ReflectUtil.newInstance(responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }
        EBException ebException = new EBException();
        String errorMsg = throwable.getMessage();
        if (StringUtils.isEmpty(errorMsg)) {
            if (throwable != null && ! Objects.isNull(throwable.getCause()) && ! Objects.toString(errorMsg, "").contains(Objects.toString(throwable.getCause().getMessage(), ""))) {
                errorMsg = Objects.toString(errorMsg, "") + (Objects.isNull(throwable.getCause())?"":throwable.getCause().getMessage());
            }
        }
        ebException.setMessage(errorMsg);
        ebException.setErrorCode("serviceException");
        ebException.setInnerException("serviceException");
        response.setException(ebException);
        return response;
    }

    /**
     * Synchronized check-then-create, so that two threads seeing no limiter for the same customer
     * still end up sharing one 100-per-second limiter instead of each creating its own.
     */
    private static synchronized RateLimiter createForCustom(String customId) {
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        if (Objects.isNull(rateLimiter)) {
            // 单个租户 每秒 获取多少个请求
            rateLimiter = RateLimiter.create(100);
            customRateLimiter.put(customId, rateLimiter);
        }
        return rateLimiter;
    }

    /**
     * Every early return produces a pre-error response, but it still passes through the finally
     * block, which closes the transaction handle, logs the elapsed time and destroys the
     * EBContext.
     */
    public RSP handle(REQ request) {
        bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        long currentMs = System.currentTimeMillis();
        // 清空日志上下文
        MDC.put(REQUEST_SEQ_ID_KEY, "");
        MDC.put(BIZ_SEQ_KEY, "");
        MDC.put(CUSTOMER_ID, "");
        MDC.put(BIZ_NAME_KEY, "");
        MDC.put(BANK_VERSION_ID, "");
        MDC.put(TYPE, "");
        // Opens a not-supported transaction scope around the whole pipeline; it is marked for
        // rollback only when an exception reaches the outer catch.
        TXHandle h = TX.notSupported();
        try {
            // Blocks for up to 30 seconds; if no permit is free after that, the request is
            // rejected before any repository is queried.
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!tryAcquire) {
                log.warn("触发全局限流");
                rateLimiterRejectCount.incrementAndGet();
                return getPreErrorResponse(request, ResManager.loadKDString("全局限流", "EBServiceHandlerEnhance_4", "ebg-note-mservice",new Object[0]));
            }
            EBHeader header = request.getHeader();
            String accountNo = header.getAccNo();
            String customId = header.getCustomId();
            String bankVersion = "";
            // The header's bank version field is treated as a bank login id here and checked
            // against the repository for this customer.
            String bankLogin = header.getBankVersion();
            if (!StringUtils.isEmpty(bankLogin)) {
                BankLogin bankLoginInfo = bankLoginRepository.findById(bankLogin, customId);
                if (bankLoginInfo == null) {
                    String errorMsg = String.format(ResManager.loadKDString("前置机[%s]不存在。", "EBServiceHandlerEnhance_11", "ebg-note-mservice",new Object[0]), bankLogin);
                    return getPreErrorResponse(request, errorMsg);
                }
                // An enable flag of "0" is reported as deleted; any other value lets the request
                // continue.
                if (bankLoginInfo.getEnable().equals("0")) {
                    String errorMsg = String.format(ResManager.loadKDString("前置机[%s]已被删除。", "EBServiceHandlerEnhance_12", "ebg-note-mservice",new Object[0]), bankLogin);
                    return getPreErrorResponse(request, errorMsg);
                }
            }

            if (StringUtils.isEmpty(bankVersion) || !NOT_CHECK_ACCNO_BIZTYPE_LIST.contains(header.getBizType())) {
                if (accountNo != null) {
                    // Only enabled accounts are found here; the bank version id of that account
                    // then goes into the context.
                    BankAcnt bankAcnt = bankAcntRepository.findEnableByAccNo(accountNo);

                    if (bankAcnt == null) {
                        String errorMsg = String.format(ResManager.loadKDString("账号[%s]不存在。", "EBServiceHandlerEnhance_18", "ebg-note-mservice",new Object[0]), accountNo);
                        return getPreErrorResponse(request, errorMsg);
                    }
                    bankVersion = bankAcnt.getBankVersionId();
                }
            }
            // The map is read without locking on the common path; the synchronized creator is
            // entered only when no limiter exists yet for the customer.
            RateLimiter rateLimiter = customRateLimiter.get(customId);
            if (Objects.isNull(rateLimiter)) {
                rateLimiter = createForCustom(customId);
            }
            // Applied after the account checks, so requests with an unknown login or account do
            // not consume this customer's permits.
            if (!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)) {
                log.warn("租户:{} 触发限流", customId);
                return getPreErrorResponse(request, ResManager.loadKDString("单租户限流", "EBServiceHandlerEnhance_7","ebg-note-mservice",new Object[0]));
            }
            // A missing log business sequence is replaced with a fresh one, so the context always
            // carries a value.
            String logBizSeqID = request.getHeader().getLogBizSeqID();
            if (StringUtils.isEmpty(logBizSeqID)) {
                logBizSeqID = Sequence.gen18Sequence();
            }
            // LogRequestSeqID 为空时，采用请求时间
            if (StringUtils.isEmpty(header.getLogRequestSeqID())) {
                header.setLogRequestSeqID(String.valueOf(header.getRequestTime()));
            }
            String extData=request.getHeader().getExtData();
            String loggerBatchNo = "";
            String loggerDetailNo = "";
            String loggerBankNo = "";
            // When extData is present it is parsed as a JSON object, and its three logger numbers
            // are copied into the context; otherwise they stay empty strings.
            if(extData!=null){
                JSONObject object = JSONObject.fromObject(extData);
                loggerBatchNo = (String)object.get("loggerBatchNo");
                loggerDetailNo = (String)object.get("loggerDetailNo");
                loggerBankNo = (String)object.get("loggerBankNo");
            }
            // 设置全局上下文环境
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customId).logRequestSeqID(header.getLogRequestSeqID())
                    .bizName(header.getBizType()).subBizName(header.getSubBizType()).bankVersionID(bankVersion).logBizSeqID(logBizSeqID).bizSeqID(Sequence.gen18Sequence())
                    .requestSeqID(Sequence.genSequence())
                    .loggerBatchNo(loggerBatchNo)
                    .loggerDetailNo(loggerDetailNo)
                    .loggerBankNo(loggerBankNo)
                    .build();

            // Bank-specific MDC entries are cleared first, so values from an earlier bank call on
            // this thread do not carry over before the new context is written.
            MDCUtil.clearBankMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            MDC.put(REQUEST_SEQ_ID_KEY, context.getRequestSeqID());
            MDC.put(BIZ_SEQ_KEY, context.getBizSeqID());
            MDC.put(CUSTOMER_ID, context.getCustomID());
            MDC.put(BIZ_NAME_KEY, context.getBizName());
            MDC.put(BANK_VERSION_ID, context.getBankVersionID());
            MDC.put(SUB_BIZ_NAME_KEY, context.getSubBizName());
            //这里如果检测到ext,就拉ext里的前置机标识BankLoginId
            if("ping".equalsIgnoreCase(header.getBizType()) && !StringUtils.isEmpty(header.getExtData())){
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(header.getExtData());
                bankVersion = obj.getString("bankVersionID");
                bankLogin = obj.getString("bankLoginID");
                context.setBankLoginID(bankLogin);
                context.setBankVersionID(bankVersion);
            }
            // Published to the thread only after every field is filled, so the checks that follow,
            // and the service method, read the final values.
            EBContext.setContext(context);

            // A non-blank message means the caller's IP failed the white-list or black-list rule,
            // and the request stops here.
            String ipErrorMessage = checkIp();
            if (StrUtil.isNotBlank(ipErrorMessage)) {
                return getPreErrorResponse(request, ipErrorMessage);
            }

            // Runs only when the data center check is switched on; authentication uses the
            // customer id together with the client name, client version and identification code
            // from the header.
            if (SystemPropertyConfig.isDatacenterCheckOpen()) {
                String identificationCode = header.getIdentificationCode();
                IdentificationCodeHandler identificationCodeHandler = IdentificationCodeHandler.build();
                boolean auth = identificationCodeHandler.handleIdentificationCode(customId, header.getClientName(), header.getClientVersion(), identificationCode);
                if (!auth) {
                    return getPreErrorResponse(request, ResManager.loadKDString("客户认证标识码认证失败，请确保数据中心配置正确，下一代需要配置账套ID。", "EBServiceHandlerEnhance_8","ebg-note-mservice",new Object[0]));
                }
            }

            SystemPropertyConfig.allowPay();

            SystemPropertyConfig.allowOtherBiz();

            // Only the "detail" method is restricted by the configured account list; see
            // checkQueryDetail for how an empty list is handled.
            if ("detail".equalsIgnoreCase(method)) {
                boolean allow = checkQueryDetail(accountNo);
                if (!allow) {
                    return getPreErrorResponse(request, String.format(ResManager.loadKDString("当前账号：%s,不允许查询交易明细", "EBServiceHandlerEnhance_19","ebg-note-mservice",new Object[0]), accountNo));
                }
            }

            RSP response;
            log.info("调用了 {} 方法", method);

            // The header currency is mapped to its ISO code. For non-ping methods the request
            // carries the ISO code, while every response header is given back the original value,
            // so the caller sees the code it sent.
            String headerCurrency = request.getHeader().getCurrency();
            String isoCurrency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(headerCurrency);
            if (!method.contains("ping")) {
                try {
                    CurrencyUtils.checkIsoCurrency(isoCurrency);
                    request.getHeader().setCurrency(isoCurrency);
                } catch (Exception e) {
                    RSP errorResponse = getPreErrorResponse(request, String.format(ResManager.loadKDString("%s不是银企支持的标准币别。", "EBServiceHandlerEnhance_20","ebg-note-mservice",new Object[0]), isoCurrency));
                    errorResponse.getHeader().setCurrency(headerCurrency);
                    return errorResponse;
                }
            }
            // When the header names no bank login, the account must exist for this customer, and
            // its own login and version fill the context; otherwise the header's login and the
            // current bank version are used.
            if (serviceMethod.needCheckAccNo()) {
                String accNo = header.getAccNo();
                if (StringUtils.isEmpty(bankLogin)) {
                    BankAcnt acnt = bankAcntRepository.findByAccNoAndCustomID(accNo, customId);
                    if (null == acnt) {
                        RSP errorResponse = getPreErrorResponse(request, String.format(ResManager.loadKDString("使用了银企云中未维护的账号:%s。", "EBServiceHandlerEnhance_21","ebg-note-mservice",new Object[0]), accNo));
                        errorResponse.getHeader().setCurrency(headerCurrency);
                        return errorResponse;
                    }
                    log.info("银企平台中有这个账号: " + acnt.getAccNo());
                    context.setBankAcnt(acnt);
                    context.setBankLoginID(acnt.getBankLoginId());
                    context.setBankVersionID(acnt.getBankVersionId());
                } else {
                    context.setBankLoginID(bankLogin);
                    context.setBankVersionID(bankVersion);
                }
                // The account's object property under NOTE_BANKS_LOGIN_ID, scoped to the customer
                // and the "BANK_BUSINESS" object name, can override the login chosen above.
                BankAcnt bankAcnt = bankAcntRepository.findEnableByAccNo(accNo);
                ObjectPropertiesKey key = new ObjectPropertiesKey();
                key.setCustomID(EBContext.getContext().getCustomID());
                key.setAttrKey(NOTE_BANKS_LOGIN_ID);
                key.setObjectID(bankAcnt.getAccNo());
                key.setObjectName("BANK_BUSINESS");
                String note_login_id = objectPropertyService.getPropertyValue(key);
                if (StringUtils.isNotEmpty(note_login_id)) {
                    BankLogin bankLoginInfo = bankLoginRepository.findById(note_login_id, customId);
                    if (bankLoginInfo == null) {
                        String errorMsg = String.format(ResManager.loadKDString("前置机[%s]不存在。", "EBServiceHandlerEnhance_11","ebg-note-mservice",new Object[0]), note_login_id);
                        return getPreErrorResponse(request, errorMsg);
                    }
                    if (bankLoginInfo.getEnable().equals("0")) {
                        String errorMsg = String.format(ResManager.loadKDString("前置机[%s]已被删除。", "EBServiceHandlerEnhance_12","ebg-note-mservice",new Object[0]), note_login_id);
                        return getPreErrorResponse(request, errorMsg);
                    }
                    log.info("该账号:{} 绑定的前置机:{} 存在新版票据前置机编号:{},后续电票业务将转移至新版票据前置机:{}上进行", bankAcnt.getAccNo(), bankAcnt.getBankLoginId(), note_login_id, note_login_id);

                    context.setBankLoginID(note_login_id);
                    // The bank version is the text before the first "-" in the login id; for
                    // example, "abc-01" gives "abc".
                    bankVersion = note_login_id.split("-")[0];
                    context.setBankVersionID(bankVersion);
                }
                // Called again because the bank login and bank version in the context may have
                // changed since the first initMDC call.
                MDCUtil.initMDC(context);

                // Only these note biz types write an index log entry before processing begins.
                if ("queryNoteDetail".equalsIgnoreCase(header.getBizType()) || "queryNoteInfo".equalsIgnoreCase(header.getBizType())
                        || "notePayable".equalsIgnoreCase(header.getBizType()) || "queryNotePayable".equalsIgnoreCase(header.getBizType())
                        || "noteReceivable".equalsIgnoreCase(header.getBizType())
                        || "queryNoteReceivable".equalsIgnoreCase(header.getBizType())
                        || "noteStatusUpdate".equalsIgnoreCase(header.getBizType())) {
                    log.infoIndex("开始进行业务处理,{}", header.getBizType());
                }
                //检查是否已获取授权
                String errorMessage = EbgLicenseUtil.checkLicenseValidForNote(customId, context.getBankLoginID());
                // The license is checked against the bank login that is finally chosen, so an
                // override from the property is what gets licensed.
                if (StrUtil.isNotBlank(errorMessage)) {
                    RSP errorResponse = getPreErrorResponse(request, errorMessage);
                    errorResponse.getHeader().setCurrency(headerCurrency);
                    return errorResponse;
                }
            }

            try {
                log.info("开始执行请求");
                // On success the response header is replaced by the request header, and the
                // response time and original currency are stamped onto it.
                response = serviceMethod.executeClientRequest(request, context);
                log.info("执行请求完成");
                response.setHeader(header);
                header.setResponseTime(System.currentTimeMillis());
                response.getHeader().setCurrency(headerCurrency);
            } catch (EBPreCheckException | IllegalArgumentException preCheckException) {
                log.warn("前置检查异常:", preCheckException);
                String errorCode = null;
                if (preCheckException instanceof EBPreCheckException) {
                    errorCode = ((EBPreCheckException) preCheckException).getErrorCode();
                }
                RSP errorResponse = getPreErrorResponse(request, errorCode, preCheckException.getMessage());
                errorResponse.getHeader().setCurrency(headerCurrency);
                return errorResponse;
            } catch (Throwable t) {
                log.error("银企中间件抛向业务系统的异常:", t);
                RSP errorResponse = getBizErrorResponse(request, t);
                errorResponse.getHeader().setCurrency(headerCurrency);
                return errorResponse;
            }
            return response;
        } catch (Exception e) {
            h.markRollback();
            log.error("handle处理发生异常", e);
            return getPreErrorResponse(request, "", e.getMessage());
        } finally {
            if (h != null) {
                h.close();
            }
            // The time is measured from the first line of handle(REQ), so it includes the time
            // spent waiting on the rate limiters.
            long cost = System.currentTimeMillis() - currentMs;
            log.info("方法：{}({})执行结束,耗时:{} ms", method, request.getHeader().getSubBizType(), cost);
            EBContext.destroy();
        }
    }

    /**
     * Returns null when the data center check is off or the name equals an entry in the configured
     * list; otherwise it returns a localized rejection message naming the data center.
     */
    private String checkDatacenter(String name) {
        if (SystemPropertyConfig.isDatacenterCheckOpen()) {
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            if (Objects.nonNull(datacenterList) && ! datacenterList.isEmpty()) {
                for (String datacenter : datacenterList) {
                    if (StrUtil.equals(datacenter, name)) {
                        return null;
                    }
                }
            }
            return String.format(ResManager.loadKDString("不允许接入的数据中心:%s。", "EBServiceHandlerEnhance_22","ebg-note-mservice",new Object[0]), name);
        } else {
            return null;
        }

    }


    /**
     * An empty or null configured list allows every account. For example, with the list [A1],
     * account A1 passes and A2 is refused.
     */
    private boolean checkQueryDetail(String accNo) {
        List<String> queryDetailAcntList = SystemPropertyConfig.getQueryDetailList();

        if (queryDetailAcntList != null && queryDetailAcntList.size() > 0) {
            return queryDetailAcntList.contains(accNo);
        } else {
            return true;
        }
    }

    /**
     * A request with no login IP in the RequestContext skips filtering entirely, and so does an
     * empty configured list.
     */
    private String checkIp() {
        String ipAddr = RequestContext.get().getLoginIP();

        if (StringUtils.isEmpty(ipAddr)) {
            return null;
        }
        log.info("请求的ip为 :{}", ipAddr);

        boolean matchingMode = SystemPropertyConfig.isMatchingMode();
        List<String> configIpList = SystemPropertyConfig.getConfigIpList();

        // Computed before the list is checked for emptiness; the result is read only when the list
        // has entries.
        boolean ipMatch = hasMatchConfig(configIpList, ipAddr);
        /*
         * 白名单（matchingMode == true）
         * 如果获取不到白名单， 直接返回true;
         * 如果获取到白名单， 判断是否有匹配到
         */
        /*
         * 黑名单（matchingMode == false）
         * 如果获取不到黑名单， 直接返回true;
         * 如果获取到黑名单， 判断是否有黑名单存在
         */
        if (configIpList.isEmpty()) {
            return null;
        }
        if (matchingMode) {
            if (! ipMatch) {
                return String.format(ResManager.loadKDString("%s 不在白名单中。", "EBServiceHandlerEnhance_23","ebg-note-mservice",new Object[0]), ipAddr);
            }
        } else {
            if (ipMatch) {
                return String.format(ResManager.loadKDString("%s 在黑名单中。", "EBServiceHandlerEnhance_24","ebg-note-mservice",new Object[0]), ipAddr);
            }
        }
        return null;
    }


    /**
     * Tries each trimmed, non-blank entry in turn against four forms: a segment prefix, a wildcard
     * pattern, a per-segment numeric range and a case-insensitive exact match; the first entry
     * that matches returns true.
     */
    private boolean hasMatchConfig(List<String> configIpList, String ipAddr) {
        entries:
        for (String allowdIp : configIpList) {
            // 若配置ip是 127.0.0.1， 且访问ip范围是 127.0.0.1/16， 则有可能判定通过，但是业务上按照字面意思，是否要判定为不同
            allowdIp = StrUtil.trim(allowdIp);
            if (StrUtil.isBlank(allowdIp)) {
                continue;
            }
            // A prefix that ends between segments matches, so an entry "192.168" covers every
            // address in 192.168.x.x before the wildcard or range forms are tried.
            boolean contains = startsWithIpSegments(ipAddr, allowdIp);// 请求ip按段以配置ip开头
            if (contains) {
                return true;
            }
            if (allowdIp.contains("*")) {//匹配通配符
                // Each "*" matches any run of characters and the rest of the entry is literal, so
                // "192.168.1.*" takes 192.168.1.5 but not 192.168.10.5. The whole IP must match,
                // not only part of it.
                Pattern pattern = Pattern.compile(Pattern.quote(allowdIp).replace("*", "\\E.*\\Q"));
                boolean matches = pattern.matcher(ipAddr).matches();
                if (matches) {
                    return true;
                }
                continue;
            }
            if (allowdIp.contains("-")) {//匹配范围
                List<String> allowdIpSplit = StrUtil.split(allowdIp, '.');
                List<String> ipAddrSplit = StrUtil.split(ipAddr, '.');
                if (Objects.nonNull(allowdIp) && Objects.nonNull(ipAddr) // 有一个无意义，这条配置就不匹配
                        && !allowdIpSplit.isEmpty() && !ipAddrSplit.isEmpty() && allowdIpSplit.size() == ipAddrSplit.size()) {
                    for (int i = 0; i < allowdIpSplit.size(); i++) {
                        String configSplit = allowdIpSplit.get(i);
                        String ipSplit = ipAddrSplit.get(i);
                        if (configSplit.equals(ipSplit)) {
                            continue;
                        }
                        if (configSplit.contains("-")) {
                            List<String> ipRanges = StrUtil.split(configSplit, '-');
                            if (ipRanges.size() != 2) {
                                continue entries;
                            }
                            // Bounds are trimmed, but the address segment is not; a non-numeric
                            // value throws NumberFormatException, which handle(REQ)'s outer catch
                            // turns into an error response.
                            int start = Integer.parseInt(StrUtil.trim(ipRanges.get(0)));
                            int end = Integer.parseInt(StrUtil.trim(ipRanges.get(1)));
                            int real = Integer.parseInt(ipSplit);
                            if (real >= start && real <= end) {
                                continue;
                            } else {
                                continue entries;
                            }
                        } else {
                            continue entries;
                        }
                    }
                    // Reached only when no segment jumped to the next entry, meaning every segment
                    // matched.
                    return true;//整个都匹配得到，那么就返回true
                } else {
                    continue;
                }
            }
            // Used for entries with no wildcard and no range.
            if (allowdIp.equalsIgnoreCase(ipAddr)) {
                return true;
            }

        }
        //循环结束，还是没有在白名单中。
        return false;
    }

    private static boolean startsWithIpSegments(String ipAddr, String prefix) {
        if (!ipAddr.startsWith(prefix)) {
            return false;
        }
        // A prefix that is equal to the whole address, or that already ends in a dot or colon,
        // needs no further boundary check.
        if (ipAddr.length() == prefix.length() || prefix.endsWith(".") || prefix.endsWith(":")) {
            return true;
        }
        char next = ipAddr.charAt(prefix.length());
        return next == '.' || next == ':';
    }

}
