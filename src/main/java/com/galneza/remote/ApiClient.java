/*
 * Each endpoint method builds a body, either a params map or a bean, and hands it to post along
 * with the type of its data. post wraps the request in an Observable that does nothing until it is
 * subscribed to. It then runs the call on RxJava's io scheduler, parses the envelope and delivers
 * the result through a Handler on the main looper. All calls share the singleton's one
 * OkHttpClient and one Gson.
 */
package com.galneza.remote;

import android.os.Handler;
import android.os.Looper;

import com.galneza.config.AppConfig;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.remote.bean.FloatConfig;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.bean.TokenResponse;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.remote.callback.response.ResponseData;
import com.galneza.user.LoginInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The SDK server's API at {@link AppConfig#serverUrl}: JSON posts, answered on the main thread. An
 * answer with a code other than 0 arrives as an error with the server's reason.
 */
public class ApiClient {
    /**
     * Paths are joined to AppConfig.serverUrl with nothing in between, so the separating slash
     * must come from serverUrl.
     */
    public static final String INIT = "sdk/init";
    public static final String LOGIN = "user/login";
    public static final String CID_TOKEN = "user/cidToken";
    public static final String THIRD_LOGIN = "user/thirdLogin";
    public static final String REGISTER = "user/register";
    public static final String SEND_CODE = "user/sendCode";
    public static final String REGISTER_PHONE = "user/registerPhone";
    public static final String RESET_PASSWORD = "user/resetPassword";
    public static final String FLOAT_CONFIG = "float/config";
    public static final String ROLE = "role/save";
    public static final String PAY = "pay/order";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by the first getInstance call.
     */
    private static ApiClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Executor that posts each task to the main looper, so subscribers run on the UI thread in
     * posting order.
     */
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    });

    /**
     * Synchronized so that threads racing on the first call cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Observable<ApiResponse<AppConfig.InitInfo>> init(LoginInfo info) {
        return post(INIT, info, AppConfig.InitInfo.class);
    }

    public Observable<ApiResponse<LoginResponse>> login(String username, String password) {
        return post(LOGIN, params("username", username, "password", password), LoginResponse.class);
    }

    public Observable<ApiResponse<TokenResponse>> cidToken(String cid, String cidToken) {
        return post(CID_TOKEN, params("cid", cid, "cidToken", cidToken), TokenResponse.class);
    }

    public Observable<ApiResponse<LoginResponse>> thirdLogin(String channel, String openId) {
        return post(THIRD_LOGIN, params("channel", channel, "openId", openId), LoginResponse.class);
    }

    public Observable<ApiResponse<ResponseData>> register(String username, String password) {
        return post(REGISTER, params("username", username, "password", password), ResponseData.class);
    }

    public Observable<ApiResponse<String>> sendCode(String phone) {
        return post(SEND_CODE, params("phone", phone), String.class);
    }

    /**
     * Registers the phone, or, where it has accounts already, answers with them under "accounts".
     */
    public Observable<ApiResponse<HashMap<String, Object>>> registerPhone(String phone, String code, String password) {
        // A TypeToken is needed because a class literal cannot express HashMap<String, Object>.
        // Gson fills such a map with JSON numbers as Double.
        return post(REGISTER_PHONE, params("phone", phone, "code", code, "password", password),
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
    }

    /**
     * Sets a new password on the phone's account; the answer is that account's name.
     */
    public Observable<ApiResponse<String>> resetPassword(String phone, String code, String password) {
        return post(RESET_PASSWORD, params("phone", phone, "code", code, "password", password), String.class);
    }

    public Observable<ApiResponse<FloatConfig>> getFloatConfig(String token, String appId, String requestKey, HashMap params) {
        // The caller's map is nested as a JSON object under "params", next to token, appId and
        // requestKey.
        return post(FLOAT_CONFIG, params("token", token, "appId", appId, "requestKey", requestKey, "params", params),
                FloatConfig.class);
    }

    public Observable<ApiResponse<ResponseData>> setExtData(Map<String, Object> role) {
        // The role map itself is the request body, with no wrapping.
        return post(ROLE, role, ResponseData.class);
    }

    /**
     * Sends the order; the answer is the billing state ("unpaid" until the order is paid).
     */
    public Observable<ApiResponse<String>> pay(String token, SjyxPaymentInfo order) {
        // The order bean is nested as a JSON object under "order".
        return post(PAY, params("token", token, "order", order), String.class);
    }

    public Call download(String url) {
        // Only builds the call. The caller decides whether to execute or enqueue it and must close
        // the response.
        return client.newCall(new Request.Builder().url(url).build());
    }

    /**
     * Arguments alternate key and value: params("phone", p, "code", c) gives {phone=p, code=c}.
     * Keys must be Strings, and a repeated key keeps its last value. The count must be even,
     * because an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private <T> Observable<ApiResponse<T>> post(final String path, final Object body, Type dataType) {
        // Builds the full type at runtime, for example ApiResponse<LoginResponse>. T is erased,
        // and Gson needs the complete type to fill data.
        final Type type = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
        // fromCallable defers the request until subscription, and each new subscription sends it
        // again.
        return Observable.fromCallable(new Callable<ApiResponse<T>>() {
            @Override
            public ApiResponse<T> call() throws Exception {
                Request request = new Request.Builder()
                        .url(AppConfig.serverUrl + path)
                        .post(RequestBody.create(JSON, gson.toJson(body)))
                        .build();
                // try-with-resources closes the response, body included, even when parsing or the
                // code check throws.
                try (Response response = client.newCall(request).execute()) {
                    // The body is parsed whatever the HTTP status is; the envelope's code, not the
                    // status, decides success.
                    ApiResponse<T> result = gson.fromJson(response.body().string(), type);
                    if (result.getCode() != 0) {
                        // The server's msg becomes the exception message that the subscriber's
                        // onError receives.
                        throw new IOException(result.getMsg());
                    }
                    return result;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(mainThread);
    }
}
