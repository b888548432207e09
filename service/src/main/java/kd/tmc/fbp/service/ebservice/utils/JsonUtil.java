/*
 * toJson and fromJson delegate directly to fastjson's JSON class with its default settings.
 */
package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON转换
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
