package kd.ebg.note.mservice.facade.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class CommonUtils {

    /**
     * The text laid out as indented JSON, or the text as given when it is not JSON.
     */
    public static String prettyJson(String text) {
        try {
            // A text that fastjson cannot parse throws a RuntimeException and comes back
            // unchanged.
            return JSON.toJSONString(JSON.parse(text), SerializerFeature.PrettyFormat);
        } catch (RuntimeException e) {
            return text;
        }
    }
}
