package com.zenvotec.droid.core.util;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestUtil {

    /**
     * A RestTemplate that reads JSON answers into Gson types such as JsonObject.
     */
    public static RestTemplate getRestClient() {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        return restTemplate;
    }
}
