/*
 * Declares the Retrofit calls to the EscapeX endpoints, each returning the reply body as a String.
 * Every form method sends url-encoded fields to a path made of the package name and a fixed
 * endpoint name. The last three methods take a caller-built URL instead. fanboardListQuery sends
 * the package name as the store_package_name header rather than in the path. Callers pass the
 * package name each time; the interface holds no state.
 */
package mobi.quarador.music.escapexAPI;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The EscapeX form API. Each call posts its encrypted fields under the app's package and answers
 * with the raw, mostly encrypted, body.
 */
public interface EscapeXClient {
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL. For package
     * name p the request goes to the base URL plus "p/qry".
     */
    @FormUrlEncoded
    @POST("{packageName}/qry")
    Call<String> qry(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/userProfile")
    Call<String> userProfile(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/subs")
    Call<String> subs(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/superStarAdd")
    Call<String> superStarAdd(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/inAppPurchase")
    Call<String> inAppPurchase(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/commentMsgDelete")
    Call<String> commentMsgDelete(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/replyMsgDelete")
    Call<String> replyMsgDelete(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/feedUpload")
    Call<String> feedUpload(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/feedDelete")
    Call<String> feedDelete(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/commentMsgAdd")
    Call<String> commentMsgAdd(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/commentReplyAdd")
    Call<String> commentReplyAdd(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/fanboardQuery")
    Call<String> fanboardQuery(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/iapList")
    Call<String> iapList(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/iapHistory")
    Call<String> iapHistory(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{packageName}/playerStop")
    Call<String> playerStop(@Path("packageName") String packageName, @FieldMap Map<String, String> fields);

    @GET
    Call<String> fanboardListQuery(@Header("store_package_name") String packageName, @Url String url);

    /**
     * A plain GET to the caller's URL, with no header and no fields.
     */
    @GET
    Call<String> translate(@Url String url);

    /**
     * A POST with no fields and no body, to the caller's URL.
     */
    @POST
    Call<String> activityRead(@Url String url);
}
