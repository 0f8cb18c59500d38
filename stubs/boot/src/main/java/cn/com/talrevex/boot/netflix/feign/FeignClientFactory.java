package cn.com.talrevex.boot.netflix.feign;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the company's boot library: makes an HTTP client of a remote interface. Each call is
 * POST {baseUrl}/{methodName} with the arguments as a JSON array; the JSON answer is read back as the
 * method's return type.
 */
public class FeignClientFactory {

    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, String baseUrl) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + method.getName()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                GSON.toJson(args == null ? new Object[0] : args, out);
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return method.getReturnType() == void.class ? null : GSON.fromJson(in, method.getGenericReturnType());
            }
        });
    }
}
