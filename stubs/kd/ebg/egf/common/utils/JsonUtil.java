// Replacement for the gateway framework's JSON helper, on fastjson.
package kd.ebg.egf.common.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T json2Obj(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJsonLine(Object object) {
        return JSON.toJSONString(object);
    }
}
