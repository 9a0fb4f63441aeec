/*
 * OkHttp interceptor that adds a token header to each request, using the stored token or an empty
 * string when none is stored.
 */
package com.raldetro.lanrivik_card.http;

import com.raldetro.lanrivik_card.tools.TokenUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = TokenUtils.getToken();
        if (token == null) token = "";
        // addHeader appends rather than replaces.
        Request newRequest = chain.request().newBuilder()
                .addHeader("token", token).build();
        return chain.proceed(newRequest);
    }
}
