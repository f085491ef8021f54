package com.jalrono.lib.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Hands out the app's Jackson mapper ({@link ObjectMapperHolder}).
 */
public class JsonMapperProvider {

    public static ObjectMapper getInstance() {
        return ObjectMapperHolder.getMapper();
    }
}
