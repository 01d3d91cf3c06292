/*
 * OkHttp interceptor that rebuilds every outgoing request with token, client and app version
 * headers added, then passes it on down the chain.
 */
package com.selnevel.www.http.interceptor;

import com.selnevel.www.app.MyApplication;
import com.selnevel.www.extension.GlobalParam;
import com.selnevel.www.utils.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    private static String TAG = "RequestInterceptor";
    private static final String HEADER_KEY_USER_AGENT = "User-Agent";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // addHeader appends rather than replaces, so a header already on the request would be sent
        // with both values; the token is read fresh for each request.
        builder.addHeader("ljhyToken", GlobalParam.INSTANCE.getToken());
        builder.addHeader("Client", "rlys/android");
        builder.addHeader("Version-Name", AppUtils.Companion.getVerName(MyApplication.Companion.getApplication()));
        // The version code is turned into text by string concatenation.
        builder.addHeader("Version-Code", "" + AppUtils.Companion.getVerCode(MyApplication.Companion.getApplication()));

        request = builder.build();

        Response response = chain.proceed(request);
        return response;
    }
}
