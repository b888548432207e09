package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * JSON text indented for the log.
     */
    public static String prettyJson(String json) {
        return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat);
    }
}
