package com.pelnotra.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.w;
import okhttp3.z;

public class HttpHelper {

    public static String executePost(String url, aa requestBody){
        w client = new w.a()
                .a(7000, TimeUnit.MILLISECONDS)
                .b(7000, TimeUnit.MILLISECONDS)
                .a();
        z request = new z.a()
                .a(url)
                .a(requestBody) //POST
                .b();

        try {
            return client.a(request).b().h().d();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }
}
