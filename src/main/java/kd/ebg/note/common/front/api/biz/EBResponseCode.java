/*
 * Fixed pairs of code and message for web API results: 0000 success, 1000 business failure, 2000
 * security check failure, 3000 pre-check failure, 4000 service call failure.
 */
package kd.ebg.note.common.front.api.biz;

public enum EBResponseCode {

    BIZ_SUCCESS("0000", "业务处理成功"),
    BIZ_ERROR("1000", "业务处理失败"),
    SECURITY_ERROR("2000", "安全校验失败"),
    BASE_ERROR("3000", "前置检查失败"),
    DUBBO_ERROR("4000", "服务调用失败");

    private final String responseCode;
    private final String responseMessage;

    EBResponseCode(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
