/*
 * Runs the common request pipeline for the note web API plugins. service turns the incoming
 * parameter map into an EBServiceRequest and checks the tenant. It then applies a global and a
 * per-tenant rate limit, validates the timestamp and signature, builds the EBContext and logging
 * ids in pretreat, and hands the payload to the subclass's doBiz. Failures become an error
 * EBServiceResponse rather than an exception, and the response is encrypted, optionally signed and
 * wrapped in an ApiResult. The rate limiters are static, so all subclasses and instances share
 * them.
 */
package kd.ebg.note.mservice.impl;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.front.api.biz.EBResponseCode;
import kd.ebg.note.common.front.api.boot.utils.FrontCheckUtil;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.facade.config.FacadeProperties;
import kd.ebg.note.mservice.facade.utils.CommonUtils;
import kd.ebg.note.mservice.facade.utils.LogUtil;

import net.sf.json.JSONObject;

import org.slf4j.MDC;
import org.springframework.core.env.Environment;

public abstract class BaseService {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BaseService.class);
    private static final String BANK_VERSION_ID = "bankVersionID";

    /**
     * Longest time in seconds that a caller waits in tryAcquire for a global or tenant permit
     * before the request is rejected.
     */
    private static final long maxWaitTime = 30;
    /**
     * Shared by all tenants and subclasses: 1000 permits per second for every caller of this
     * class, checked before the tenant limiter.
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(1000.0);
    /**
     * Counts only global-limit rejections; tenant-limit rejections are logged but not counted.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);
    /**
     * One limiter per tenant id, each created lazily at 100 permits per second; the shown code
     * never removes an entry.
     */
    private static final ConcurrentHashMap<String,RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

    /**
     * Looked up from the Spring context on every service call; check reads the time-limit settings
     * from it, so check must run after service assigns it.
     */
    private FacadeProperties properties;

    private Environment  environment;

    /**
     * Reached only after a lock-free miss in acquireLimiter. The synchronized re-read stops two
     * threads that miss at once from installing two different limiters for one tenant, which would
     * double that tenant's rate.
     */
    private static synchronized RateLimiter createForCustom (String customId) {
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        // second check
        if (Objects.isNull(rateLimiter)) {
            rateLimiter = RateLimiter.create(100.0);
            customRateLimiter.put(customId,rateLimiter);
        }
        return rateLimiter;
    }


    /**
     * Validation, limit and business failures do not escape as exceptions; each is mapped to an
     * error response and returned inside the ApiResult.
     */
    public ApiResult service(Map<String, Object> params) {

        ApiResult result = new ApiResult();

        String jsonMap = JSONObject.fromObject(params).toString();

        EBServiceRequest request = JsonUtil.json2Obj(jsonMap, EBServiceRequest.class);

        EBServiceResponse response;

        properties = SpringContextUtil.getBean(FacadeProperties.class);

        environment = SpringContextUtil.getBean(Environment.class);

        try {

            // The tenant comes from the platform RequestContext, not the payload; the payload's
            // customerID must match it, ignoring case.
            String customID = RequestContext.get().getTenantId();

            if(StringUtils.isEmpty(customID)){
                throw new EBSecurityException(String.format(ResManager.loadKDString("当前租户[%s]不存在。", "BaseService_2", "ebg-note-mservice",
                        new Object[0]),customID));
            }
            if(!StringUtils.equalsIgnoreCase(customID,request.getCustomerID())){
                throw new EBSecurityException(String.format(ResManager.loadKDString("业务请求租户号与当前租户[%s]不匹配。", "BaseService_3", "ebg-note-mservice",
                        new Object[0]),customID));
            }

            // Replaces the payload value with the context's spelling, so the limiter key and
            // header customId use one form; e.g. context "ABC" and payload "abc" pass the check
            // and continue as "ABC".
            request.setCustomerID(customID);

            // step0: 限流
            acquireLimiter(request,true);

            // step1: 请求验证
            String data = check(request,true);

            // step2: 业务处理
            EBRequestEnhance ebRequestEnhance = JsonUtil.json2Obj(request.getData(), EBRequestEnhance.class);

            LogUtil.debugRequest(request);

            // Overrides whatever tenant and time the inner payload carried with those of the outer
            // request; pretreat then copies them into the EBContext.
            ebRequestEnhance.getHeader().setCustomId(request.getCustomerID());
            ebRequestEnhance.getHeader().setRequestTime(request.getTimestamp());

            // step3 业务处理前处理
            pretreat(ebRequestEnhance, data);

            EBResponse ebResponse = null;
            EBServiceResponse bizErrorResponse = null;

            // Anything thrown by doBiz, including Errors, becomes BIZ_ERROR here, while failures
            // in the earlier steps reach the outer catch as SECURITY_ERROR.
            try {
                ebResponse = doBiz(data, ebRequestEnhance);
            } catch (Throwable e) {
                logger.info("电票业务异常：", e);
                bizErrorResponse = treatErrorResponse(request, e.getMessage(), EBResponseCode.BIZ_ERROR);
            }

            // step4 响应结果处理
            response = bizErrorResponse != null ? bizErrorResponse : treatResponse(request, ebResponse);
        } catch (Exception e) {
            logger.error("电票业务异常：", e);
            // Covers tenant mismatch, rate limits, stale timestamps, failed signatures, blank data
            // and parse failures above; the exception text goes into the encrypted data, not into
            // responseMsg.
            response = treatErrorResponse(request, e.getMessage(), EBResponseCode.SECURITY_ERROR);
        }

        // Signing is skipped only when the system property ignoreSign parses as true; an absent
        // property parses as false, so responses are signed by default.
        boolean isIgnoreSign = Boolean.parseBoolean(System.getProperty("ignoreSign"));

        if(!isIgnoreSign){
            EBFrontUtil.signResponse(response, request);
        }


        // Only BIZ_SUCCESS counts as success; every other code, including BIZ_ERROR from a failed
        // doBiz, gives success false, and the response is attached either way.
        if (response.getResponseCode().equals(EBResponseCode.BIZ_SUCCESS.getResponseCode())) {
            result.setErrorCode("success");
            result.setData(response);
            result.setSuccess(true);
        } else {
            result.setErrorCode("fail");
            result.setData(response);
            result.setSuccess(false);
        }
        return result;
    }


    /**
     * 限流
     * @param request
     */
    private void acquireLimiter(EBServiceRequest request,boolean isUse) {
        if ( isUse ) { //是否使用限流
            // The global permit is taken first, so a request later rejected by its tenant limiter
            // has already used one global permit.
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!tryAcquire) {
                rateLimiterRejectCount.incrementAndGet();
                throw new EBSecurityException(ResManager.loadKDString("全局限流", "BaseService_4", "ebg-note-mservice",
                        new Object[0]));
            }

            // Lock-free read for the common case where the tenant's limiter exists; only a miss
            // goes through the synchronized createForCustom.
            RateLimiter rateLimiter = customRateLimiter.get(request.getCustomerID());
            if( Objects.isNull(rateLimiter) ) {
                rateLimiter = createForCustom(request.getCustomerID());
            }
            if (!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)) {
                // 单租户限流
                logger.warn("租户:{} 触发限流", request.getCustomerID());
                throw new EBSecurityException(ResManager.loadKDString("单租户限流", "BaseService_5", "ebg-note-mservice",
                        new Object[0]));
            }
        }
    }


    /**
     * Returns the request data after validation; with isUse false it only checks that the data is
     * not blank.
     */
    private String check(EBServiceRequest request,boolean isUse) {
        if (isUse) {
            FrontCheckUtil.checkRequest(request);
            logger.info("properties:" + properties.toString());
            // Runs only when enabled in FacadeProperties. On failure the message reports the
            // absolute gap, e.g. server time 10000 and request timestamp 7000 give "3000ms".
            if (properties.isTimeLimitCheck()
                    && !FrontCheckUtil.checkTimeLimited(request,
                    properties.getTimeLimit(), properties.getTimeTolerate())) {
                throw new EBSecurityException(String.format(
                        ResManager.loadKDString("请求时效:请求时间戳不能超过银企服务器时间或请求间隔太久,%s", "BaseService_9", "ebg-note-mservice",
                                new Object[0]), Math.abs(System.currentTimeMillis() - request.getTimestamp()) + "ms"));
            }

            // The ignoreCheckSign system property can switch verification off, except for register
            // requests, which are always verified.
            boolean isIgnoreCheckSign = Boolean.parseBoolean(System.getProperty("ignoreCheckSign"));

            if ( "register".equalsIgnoreCase(request.getBizType())){
                isIgnoreCheckSign = false;
            }

            if(!isIgnoreCheckSign){
                LogUtil.infoRequest(request);
                boolean isValid = EBFrontUtil.decryptAndVerifyEBSecurityRequest(request);
                if (!isValid) {
                    throw new EBSecurityException(ResManager.loadKDString("验证签名未通过。", "BaseService_7", "ebg-note-mservice",
                            new Object[0]));
                }
            }
        }
        String data = request.getData();
        // Applies even when signature checks are skipped. Preconditions throws
        // IllegalArgumentException, which service maps to SECURITY_ERROR.
        Preconditions.checkArgument(StrUtil.isNotBlank(data), ResManager.loadKDString("data 为空。", "BaseService_8", "ebg-note-mservice",
                new Object[0]));
        return data;
    }

    /**
     * Builds the per-request EBContext and logging ids that doBiz and getRequest rely on, and
     * returns the same object it was given after changing its header.
     */
    private EBRequestEnhance pretreat(EBRequestEnhance ebRequestEnhance, String data) {
        Preconditions.checkArgument(StrUtil.isNotBlank(data), ResManager.loadKDString("data 为空。", "BaseService_8", "ebg-note-mservice",
                new Object[0]));

        String bizType = ebRequestEnhance.getHeader().getBizType();
        String subBizType = ebRequestEnhance.getHeader().getSubBizType();
        String customId = ebRequestEnhance.getHeader().getCustomId();
        // A fresh sequence is used unless the body names a batch sequence id; in that case the
        // request logs under the batch's id.
        String bizSeqID = Sequence.gen18Sequence();

        String batchSeqId = ebRequestEnhance.getBody().getBatchSeqId();
        if(!StringUtils.isEmpty(batchSeqId)){
            bizSeqID = batchSeqId;
        }

        // Must run before extData is overwritten below, so that for ping requests the incoming
        // extData is kept in the MDC under bankVersionID.
        if ("ping".equalsIgnoreCase(bizType)) {
            MDC.put("bankVersionID", ebRequestEnhance.getHeader().getExtData());
        }

        // The request timestamp, as a string, serves as the request sequence id for logging.
        String requestSeqID = String.valueOf(ebRequestEnhance.getHeader().getRequestTime());

        ebRequestEnhance.setLogRequestSeqId(requestSeqID);
        ebRequestEnhance.setCustomId(customId);
        ebRequestEnhance.setLogBizSeqId(bizSeqID);

        String logger_bank_no = Sequence.gen18Sequence();
        // The header-level bizSeqID also serves as batch and detail logger number, while the
        // context's own bizSeqID and requestSeqID are new sequences.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customId)
                .logRequestSeqID(requestSeqID).bizName(bizType).subBizName(subBizType).bankVersionID("")
                .logBizSeqID(bizSeqID).bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence())
                .loggerBatchNo(bizSeqID).loggerDetailNo(bizSeqID).loggerBankNo(logger_bank_no).build();


        // Replaces any incoming extData with the three logger numbers as JSON; getRequest later
        // copies this string into each business request header.
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo",bizSeqID);
        object.put("loggerDetailNo",bizSeqID);
        object.put("loggerBankNo",logger_bank_no);
        ebRequestEnhance.getHeader().setExtData(object.toString());

        // Installing the context here lets doBiz read the business type and lets
        // setContextResponse later mark it as a response.
        EBContext.setContext(context);
        EBContext.getContext().setType("request");

        MDCUtil.initMDC();
        // 记录请求参数
        logger.infoRequest("请求数据: \n{}",
                CommonUtils.prettyJson(data));

        return ebRequestEnhance;
    }


    /**
     * Receives the verified data and the enriched request, and may read the EBContext set by
     * pretreat. A returned EBResponse carrying an exception is mapped by treatResponse; a thrown
     * one becomes BIZ_ERROR.
     */
    abstract EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance);



    private EBServiceResponse treatResponse(EBServiceRequest request, EBResponse ebResponse) {
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());


        String responseCode = null;
        String responseMsg = null;

        // No exception means success. With an exception, the inner marker picks the code:
        // "preException" gives BASE_ERROR and "serviceException" gives BIZ_ERROR, each with the
        // message appended. No marker gives DUBBO_ERROR. Any other marker gives BIZ_ERROR with the
        // message appended.
        if(Objects.isNull(ebResponse.getException())){
            responseCode = EBResponseCode.BIZ_SUCCESS.getResponseCode();
            responseMsg = EBResponseCode.BIZ_SUCCESS.getResponseMessage();
        }else{
            EBException ebException = ebResponse.getException();
            if(ebException.getInnerException() != null){
                if(ebException.getInnerException().equals("preException")){
                    responseCode = EBResponseCode.BASE_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.BASE_ERROR.getResponseMessage()+","+ebException.getMessage();
                }else if(ebException.getInnerException().equals("serviceException")){
                    responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.BIZ_ERROR.getResponseMessage()+","+ebException.getMessage();
                }else{
                    responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
                    responseMsg = EBResponseCode.BIZ_ERROR.getResponseMessage()+","+ebException.getMessage();
                }
            }else{
                responseCode = EBResponseCode.DUBBO_ERROR.getResponseCode();
                responseMsg  = EBResponseCode.DUBBO_ERROR.getResponseMessage();
            }
        }

        response.setResponseCode(responseCode);
        response.setResponseMsg(responseMsg);

        // The whole EBResponse, including any exception, is serialized as data and then encrypted
        // for the caller.
        String responseData = JsonUtil.toJsonLine(ebResponse);
        setContextResponse();
        logger.infoResponse("响应结果：\n{}",
                CommonUtils.prettyJson(responseData));
        response.setData(responseData);
        EBFrontUtil.encryptResponse(request, response);

        return response;
    }

    /**
     * responseMsg holds only the code's fixed message; the detail text travels inside the
     * encrypted data as an EBException with the same error code.
     */
    private EBServiceResponse treatErrorResponse(EBServiceRequest request, String errorMsg, EBResponseCode responseCode) {
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());
        response.setResponseCode(responseCode.getResponseCode());
        response.setResponseMsg(responseCode.getResponseMessage());
        EBException ebException = new EBException();
        ebException.setErrorCode(responseCode.getResponseCode());
        ebException.setMessage(errorMsg);
        EBResponse ebResponse = new EBResponse();
        ebResponse.setException(ebException);
        String responseData = JsonUtil.toJsonLine(ebResponse);
        setContextResponse();
        logger.info("响应结果：\n{}",
                CommonUtils.prettyJson(responseData));
        response.setData(responseData);

        EBFrontUtil.encryptResponse(request, response);


        return response;
    }

    /**
     * If getContext yields no context, the resulting NullPointerException is ignored, so a
     * response can still be built for requests that failed before pretreat.
     */
    private void setContextResponse(){
        try {
            EBContext.getContext().setType("response");
        } catch (NullPointerException nullPointerException){
        }
    }

    /**
     * Parses the raw data into the subclass's request type and stamps it with the tenant, logging
     * sequence ids and logger-number extData from pretreat, so pretreat must have run first.
     */
    public <T extends EBRequest> T getRequest(Class<T> requestClass, String data, EBRequestEnhance ebRequestEnhance) {
        T request = JsonUtil.json2Obj(data, requestClass);
        request.getHeader().setCustomId(ebRequestEnhance.getCustomId());
        request.getHeader().setLogBizSeqID(ebRequestEnhance.getLogBizSeqId());
        request.getHeader().setLogRequestSeqID(ebRequestEnhance.getLogRequestSeqId());

        request.getHeader().setExtData(ebRequestEnhance.getHeader().getExtData());

        return request;
    }
}
