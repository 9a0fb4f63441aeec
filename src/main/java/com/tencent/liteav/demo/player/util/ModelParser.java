/*
 * Turns a loose map into a Course by way of a JSON string, then passes it to
 * ModelProvider.INSTANCE.setData.
 */
package com.tencent.liteav.demo.player.util;

import com.alibaba.fastjson2.JSON;

import java.util.Map;

public class ModelParser {
    public static void parse(Map<String, Object> data) {
        String dataStr = JSON.toJSONString(data);
        ModelCourse.Course course = JSON.parseObject(dataStr, ModelCourse.Course.class);
        ModelProvider.INSTANCE.setData(course);
    }
}
