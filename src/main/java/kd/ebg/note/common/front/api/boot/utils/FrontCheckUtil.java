package kd.ebg.note.common.front.api.boot.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.utils.string.StrUtil;

public class FrontCheckUtil {

    /**
     * Throws naming the first of customerID, bizType, timestamp and data that the request lacks.
     */
    public static void checkRequest(EBServiceRequest request) {
        // The order of the tests decides which field is named when several are missing. A
        // timestamp of zero or below counts as missing.
        String missing = StrUtil.isBlank(request.getCustomerID()) ? "customerID"
                : StrUtil.isBlank(request.getBizType()) ? "bizType"
                : request.getTimestamp() <= 0 ? "timestamp"
                : StrUtil.isBlank(request.getData()) ? "data" : null;
        if (missing != null) {
            throw new EBSecurityException(String.format(ResManager.loadKDString("请求缺少%s。", "FrontCheckUtil_0", "ebg-note-mservice",
                    new Object[0]), missing));
        }
    }

    /**
     * True when the request's timestamp is at most timeTolerate ms ahead of this server's clock
     * and at most timeLimit ms behind it.
     */
    public static boolean checkTimeLimited(EBServiceRequest request, long timeLimit, long timeTolerate) {
        long now = System.currentTimeMillis();
        // Both ends are inclusive. For example, with now 1,000,000, timeLimit 60,000 and
        // timeTolerate 5,000, timestamps from 940,000 to 1,005,000 pass.
        return request.getTimestamp() <= now + timeTolerate && request.getTimestamp() >= now - timeLimit;
    }
}
