package mirario;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.mirario.superapp.service.model.Response;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The app server's API; callbacks run on the main thread. */
public class ApiClient {
    private static Service service;

    public interface Service {
        /**
         * Relative paths resolve against Constants.baseUrl.
         */
        @GET("api/v1/auth/dingtalk/callback")
        Call<Response<JSONObject>> getCallbackUri(@Query("packageName") String packageName, @Query("state") String state,
                                                  @Query("deviceId") String deviceId);

        @FormUrlEncoded
        @POST
        Call<Response<JSONObject>> bindAccount(@Url String url, @Field("nonce") String nonce, @Field("clientId") String clientId,
                                               @Field("authCode") String authCode);

        @POST("api/v1/personal/me/devices")
        Call<Response<JSONObject>> registerPublicKey(@Query("idToken") String sessionKey, @Body RequestBody body);

        /**
         * The session key travels as the idToken query parameter, as in the other personal/me
         * calls.
         */
        @FormUrlEncoded
        @POST("api/v1/personal/me/push-client")
        Call<Response<JSONObject>> registerClient(@Query("idToken") String sessionKey, @Field("clientId") String clientId);

        @FormUrlEncoded
        @POST("api/v1/reports")
        Call<Response<JSONObject>> report(@Field("packageName") String packageName, @Field("deviceHash") String deviceHash);

        @GET("api/v1/personal/me")
        Call<Response<JSONObject>> getProfile(@Query("idToken") String sessionKey);

        @GET("api/v1/personal/me/portrait")
        Call<ResponseBody> getPortrait(@Query("idToken") String sessionKey, @Query("imageUrl") String imageUrl);
    }

    /**
     * synchronized so that concurrent first calls build only one Retrofit instance.
     */
    public static synchronized Service getService() {
        if (service == null) {
            // Retrofit rejects a baseUrl that does not end in '/'.
            service = new Retrofit.Builder()
                    .baseUrl(Constants.baseUrl)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    /**
     * Same instance as getService.
     */
    public static Service getInstance() {
        return getService();
    }
}
