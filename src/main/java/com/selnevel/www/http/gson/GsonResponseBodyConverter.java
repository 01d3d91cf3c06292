/*
 * Retrofit response converter that parses the body with the given Gson TypeAdapter and, when the
 * body does not fit that type, falls back to a BaseBean holding only the code and msg fields,
 * returned as T. Both paths pass their result to handlerTokenTimeOut before returning.
 */
package com.selnevel.www.http.gson;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.selnevel.www.base.bean.BaseBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * @Description: 自定义GsonResponseBodyConverter
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;


    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is read into memory once so it can be parsed a second time on the fallback
        // path, since a ResponseBody can only be consumed once.
        byte[] responseBytes = value.bytes();
        JsonReader jsonReader = null;
        JsonReader errorJsonReader = null;
        try {
            InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(responseBytes), "UTF-8");
            jsonReader = gson.newJsonReader(isr);
            T t = adapter.read(jsonReader);
            handlerTokenTimeOut(t);
            return t;
        } catch (JsonSyntaxException e) {
            // Body does not match the expected type: read only code and msg into a BaseBean
            InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(responseBytes), "UTF-8");
            errorJsonReader = gson.newJsonReader(isr);
            BaseBean baseResp = new BaseBean();
            // The fallback expects a JSON object; any other top-level value makes beginObject
            // throw, and that exception propagates to the caller.
            errorJsonReader.beginObject();
            while (errorJsonReader.hasNext()) {
                String name = errorJsonReader.nextName();
                if ("code".equals(name)) {
                    // nextString also accepts a numeric code and returns its text, so 200 and
                    // "200" both end up as the same code.
                    baseResp.setCode(errorJsonReader.nextString());
                } else if ("msg".equals(name)) {
                    baseResp.setMsg(errorJsonReader.nextString() + "");
                } else {
                    // Unknown fields, including any payload, are skipped.
                    errorJsonReader.skipValue();
                }
            }
            errorJsonReader.endObject();
            Log.e("errCode", "==============>>errCode  errorJsonReader   " + baseResp.getCode());
            handlerTokenTimeOut(baseResp);
            return (T) baseResp;
        } finally {
            // Closes whichever readers were opened, on success or failure.
            if (jsonReader != null) {
                jsonReader.close();
            }

            if (errorJsonReader != null) {
                errorJsonReader.close();
            }
        }
    }

    private void handlerTokenTimeOut(Object t) {
    }


}
