/*
 * Splits text on commas and parses each trimmed, non-blank segment with Integer.valueOf, keeping
 * their order; a segment that is not an integer throws NumberFormatException.
 */
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils {

    /**
     * 逗号分隔的整数文本转为整数列表，如 ",3,6,9,12," -> [3, 6, 9, 12]；空段忽略，null 得到空列表
     */
    public static List<Integer> strToIntList(String str) {
        List<Integer> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        for (String part : str.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(Integer.valueOf(part.trim()));
            }
        }
        return list;
    }
}
