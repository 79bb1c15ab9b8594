/*
 * Sends a blocking OkHttp POST with 7-second connect and read timeouts and returns the response
 * body as text.
 */
package com.pelnotra.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper {

    public static String executePost(String url, RequestBody requestBody){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(7000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody) //POST
                .build();

        // Any exception, including a timeout, is printed and turned into an empty string, so the
        // caller gets "" on failure.
        try {
            return client.newCall(request).execute().body().string();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }
}
