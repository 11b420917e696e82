/*
 * Writes a web API request to the log as one line of JSON, at debug or info level; the JSON line
 * is built before the logger checks the level.
 */
package kd.ebg.note.mservice.facade.utils;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.utils.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    private static final Logger logger = LoggerFactory.getLogger(LogUtil.class);

    public static void debugRequest(EBServiceRequest request) {
        logger.debug("web API 请求: {}", JsonUtil.toJsonLine(request));
    }

    public static void infoRequest(EBServiceRequest request) {
        logger.info("web API 请求: {}", JsonUtil.toJsonLine(request));
    }
}
