/*
 * Declares every request the app makes to its own backend as Retrofit methods: catalogue and
 * product lookups, search and filtering, login and profile, account administration, cart and
 * orders. Retrofit generates the implementation and resolves each relative path against the base
 * URL of the instance that creates it. Each method returns a Call, which sends nothing until it is
 * executed or enqueued. All methods but getAbout parse the reply into a Gson JsonObject, so
 * callers read the result by field name. Requests made for a signed-in user carry a user_id and
 * token pair, either in the query string or in a form body.
 */
package com.talbevik.app.talbevik.http;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Primitive int and double parameters cannot be null, so they are always sent, 0 included. Boxed
 * Integer, Double and String parameters passed as null are dropped from the request, which is how
 * optional fields are skipped. Retrofit sends each value as text, by default through its toString
 * form.
 */
public interface HttpService {
    // Products controller
    @GET("api/v2/GetProducts.php")
    Call<JsonObject> getProductData(@Query("id") Integer id);

    /**
     * Shares its path with getProductData but sends code instead of id. Because of encoded = true
     * the value is taken as already percent-encoded, so a code holding %20 stays %20 rather than
     * becoming %2520, and the caller does any encoding.
     */
    @GET("api/v2/GetProducts.php")
    Call<JsonObject> getProductDataByCode(@Query(value = "code", encoded = true) String code);

    @GET("api/v2/Search.php")
    Call<JsonObject> search(@Query("val") String name);

    /**
     * All six criteria are strings, and any left null are omitted, so text "tile" with the rest
     * null produces just ?text=tile.
     */
    @GET("api/v2/AdvancedSearch.php")
    Call<JsonObject> searchAdv(@Query("text") String query,
                               @Query("sheetsize") String sheetsize,
                               @Query("chipsize") String chipsize,
                               @Query("thickness") String thickness,
                               @Query("material") String material,
                               @Query("series") String series);

    @GET("api/v2/GetNewCatalog.php")
    Call<JsonObject> getNewCatalog();

    @GET("api/v2/GetCatalog2.php")
    Call<JsonObject> getCatalog2();

    /**
     * cat_id is a primitive, so it is always present in the query.
     */
    @GET("api/v2/GetChildCategories.php")
    Call<JsonObject> getByCategoryId(@Query("cat_id") int cat_id);

    @GET("api/v2/GetCatalog.php")
    Call<JsonObject> getCatalog();

    @GET("api/v2/GetFilter.php")
    Call<JsonObject> getFilterParams();

    /**
     * Each null filter value is left out. special is an Integer for the same reason: passing null
     * sends no special parameter, while 0 sends special=0.
     */
    @GET("api/v2/Filter.php")
    Call<JsonObject> getResultFromFilter(@Query("area") String area,
                                          @Query("material") String material,
                                          @Query("style") String style,
                                          @Query("colour") String colour,
                                          @Query("special") Integer special);

    @GET("api/v2/GetCategories.php")
    Call<JsonObject> getCategories();

    @GET("api/v2/GetNews.php")
    Call<JsonObject> getNews();

    @GET("api/v2/GetGallery.php")
    Call<JsonObject> getGallery();

    @GET("api/v2/GetInstallation.php")
    Call<JsonObject> getInstallation();

    @GET("api/v2/GetCategory.php")
    Call<JsonObject> getCategory();

    /**
     * This is the only call whose reply is not parsed as JSON. The body comes back as a String,
     * which needs a converter on the Retrofit instance that can produce a String.
     */
    @GET("mobile/about.php")
    Call<String> getAbout();

    // User controller
    @FormUrlEncoded
    @POST("api/v2/Login.php")
    Call<JsonObject> userLogin(@Field("login") String login,
                               @Field("pass") String password,
                               @Field("t") Double t);

    /**
     * The fields travel in a form-encoded POST body rather than the URL. Any String passed as null
     * is omitted, so only the profile fields supplied are sent.
     */
    @FormUrlEncoded
    @POST("api/v2/EditUser.php")
    Call<JsonObject> editUser(@Field("user_id") int user_id,
                              @Field("token") String token,
                              @Field("name") String name,
                              @Field("pass") String pass,
                              @Field("phone") String phone,
                              @Field("email") String email,
                              @Field("company_name") String company_name,
                              @Field("address") String address);

    /**
     * Unlike the POST calls, this request carries the token in the URL query string.
     */
    @GET("api/v2/GetUser.php")
    Call<JsonObject> getUser(@Query("user_id") int user_id,
                                   @Query("token") String token);

    /**
     * The path is spelled FogetPassword and is used exactly as written. The Double goes out as t
     * in its Double.toString form: 1.5 is sent as 1.5, while values of ten million or more switch
     * to exponent form, so 1700000000.0 becomes 1.7E9. A null timestamp omits t.
     */
    @GET("api/v2/FogetPassword.php")
    Call<JsonObject> forgotPass(@Query("email") String email,
                              @Query("t") Double timestamp);

    /**
     * Every registration field, including lat and lng, travels as a GET query parameter. A null
     * lat or lng is simply absent.
     */
    @GET("api/v2/Register.php")
    Call<JsonObject> registration(@Query("name") String name,
                                  @Query("phone") String phone,
                                  @Query("company_name") String company_name,
                                  @Query("city") String city,
                                  @Query("email") String email,
                                  @Query("fax") String fax,
                                  @Query("address") String address,
                                  @Query("state") String state,
                                  @Query("certificate") String certificate,
                                  @Query("message") String message,
                                  @Query("lat") Double lat,
                                  @Query("lng") Double lng);

    // Manager controller
    @FormUrlEncoded
    @POST("api/v2/RegisterManager.php")
    Call<JsonObject> registrationDeallerFromManager(@Field("login") String login,
                                                    @Field("pass") String pass,
                                                    @Field("name") String name,
                                                    @Field("phone") String phone,
                                                    @Field("company_name") String company_name,
                                                    @Field("city") String city,
                                                    @Field("email") String email,
                                                    @Field("fax") String fax,
                                                    @Field("address") String address,
                                                    @Field("state") String state,
                                                    @Field("certificate") String certificate,
                                                    @Field("message") String message,
                                                    @Field("user_id") int user_id,
                                                    @Field("token") String token,
                                                    @Field("lat") Double lat,
                                                    @Field("lng") Double lng);

    /**
     * A form-encoded POST that carries the new account's login and pass alongside the caller's
     * user_id and token. The enable_ flags, extra, lat and lng are boxed, so any of them passed as
     * null are left out of the body.
     */
    @FormUrlEncoded
    @POST("api/v2/RegisterSubdealer.php")
    Call<JsonObject> registrationSubDealerFromDealer(@Field("login") String login,
                                                     @Field("pass") String pass,
                                                     @Field("name") String name,
                                                     @Field("phone") String phone,
                                                     @Field("company_name") String company_name,
                                                     @Field("city") String city,
                                                     @Field("email") String email,
                                                     @Field("fax") String fax,
                                                     @Field("address") String address,
                                                     @Field("state") String state,
                                                     @Field("certificate") String certificate,
                                                     @Field("message") String message,
                                                     @Field("user_id") int user_id,
                                                     @Field("token") String token,
                                                     @Field("enable_discount") Integer enable_discount,
                                                     @Field("enable_price") Integer enable_price,
                                                     @Field("enable_order") Integer enable_order,
                                                     @Field("lat") Double lat,
                                                     @Field("lng") Double lng,
                                                     @Field("extra") Integer extra,
                                                     @Field("extra_value") String extra_value);

    /**
     * change_user_id is sent separately from the caller's user_id, and both are primitives that
     * are always included. The permission flags and extra follow the same rule as above: null
     * leaves them out.
     */
    @FormUrlEncoded
    @POST("api/v2/EditDealerUsers.php")
    Call<JsonObject> editSubDealerUser(@Field("user_id") int user_id,
                              @Field("token") String token,
                              @Field("change_user_id") int change_user_id,
                              @Field("name") String name,
                              @Field("pass") String pass,
                              @Field("phone") String phone,
                              @Field("email") String email,
                              @Field("company_name") String company_name,
                              @Field("address") String address,
                              @Field("city") String city,
                              @Field("enable_discount") Integer enable_discount,
                              @Field("enable_price") Integer enable_price,
                              @Field("enable_order") Integer enable_order,
                              @Field("extra") Integer extra,
                              @Field("extra_value") String extra_value);

    /**
     * deleteUser uses this same path with a GET, sending query parameters and a del value instead
     * of a form body, so both methods share this endpoint.
     */
    @FormUrlEncoded
    @POST("api/v2/EditManagerUsers.php")
    Call<JsonObject> editDealerUser(@Field("user_id") int user_id,
                              @Field("token") String token,
                              @Field("change_user_id") int change_user_id,
                              @Field("name") String name,
                              @Field("pass") String pass,
                              @Field("phone") String phone,
                              @Field("email") String email,
                              @Field("company_name") String company_name,
                              @Field("address") String address,
                              @Field("city") String city,
                              @Field("login") String login,
                              @Field("discount") Integer discount);

    /**
     * In this multipart POST the ids and token stay in the URL query, and the file part is the
     * only part of the body.
     */
    @Multipart
    @POST("api/v2/UploadFile.php")
    Call<JsonObject> uploadImg(@Query("user_id") int user_id,
                               @Query("token") String token,
                               @Query("change_user_id") int change_user_id,
                               @Part MultipartBody.Part file);

    /**
     * img is sent as given, alongside change_user_id, in a GET query.
     */
    @GET("api/v2/DeleteFile.php")
    Call<JsonObject> deleteDealerSR(@Query("user_id") int user_id,
                      @Query("token") String token,
                      @Query("change_user_id") int change_user_id,
                      @Query("img") String img);
    // Manager controller
    @GET("api/v2/EditManagerUsers.php")
    Call<JsonObject> deleteUser(@Query("user_id") int user_id,
                                 @Query("token") String token,
                                 @Query("change_user_id") int change_user_id,
                                 @Query("del") int del);

    // Cart controller
    @GET("api/v2/AddCartProduct.php")
    Call<JsonObject> addProductToCartPcs(@Query("user_id") int user_id,
                               @Query("token") String token,
                               @Query("product_code") String product_code,
                               @Query("count") double count,
                               @Query("out_stock") Integer out_stock);

    /**
     * count is a String here and is passed through unchanged, unlike the numeric counts in the
     * product cart calls.
     */
    @GET("api/v2/AddCartSample.php")
    Call<JsonObject> addSampleToCart(@Query("user_id") int user_id,
                                       @Query("token") String token,
                                       @Query("product_code") String product_code,
                                       @Query("count") String count);


    /**
     * This uses the same path as addProductToCartPcs, which takes count as a double. A count of 3
     * goes out as count=3 here but as count=3.0 through the double variant. out_stock is omitted
     * when null.
     */
    @GET("api/v2/AddCartProduct.php")
    Call<JsonObject> addProductToCart(@Query("user_id") int user_id,
                               @Query("token") String token,
                               @Query("product_code") String product_code,
                               @Query("count") int count,
                               @Query("out_stock") Integer out_stock);

    /**
     * Sends to AddCart.php rather than AddCartProduct.php and adds a type string, which is omitted
     * when null.
     */
    @GET("api/v2/AddCart.php")
    Call<JsonObject> addToCart(@Query("user_id") int user_id,
                               @Query("token") String token,
                               @Query("product_code") String product_code,
                               @Query("count") int count,
                               @Query("type") String type);

    @GET("api/v2/DeleteCart.php")
    Call<JsonObject> deleteFromCart(@Query("user_id") int user_id,
                               @Query("token") String token,
                               @Query("product_code") String product_code);

    /**
     * Uses the same path as deleteFromCart; the only difference is that no product_code parameter
     * is sent.
     */
    @GET("api/v2/DeleteCart.php")
    Call<JsonObject> clearCart(@Query("user_id") int user_id,
                               @Query("token") String token);

    /**
     * count is an int, so only whole quantities can be sent through this call.
     */
    @GET("api/v2/EditCart.php")
    Call<JsonObject> editCart(@Query("user_id") int user_id,
                              @Query("token") String token,
                              @Query("product_code") String product_code,
                              @Query("count") int count);

    @GET("api/v2/GetCart.php")
    Call<JsonObject> getCart(@Query("user_id") int user_id,
                             @Query("token") String token);

    @GET("api/v2/GetDisplayOptions.php")
    Call<JsonObject> getDisplayOptions();

    @GET("api/v2/GetPriceBooks.php")
    Call<JsonObject> getPriceBooks();

    /**
     * A multipart POST in which every order field stays in the query string and the file part
     * forms the body. additional_count is a primitive and is always sent, while a null po_num,
     * ship_to or ship_via is omitted.
     */
    @Multipart
    @POST("api/v2/AddOrder.php")
    Call<JsonObject> addOrder(@Query("user_id") int user_id,
                              @Query("token") String token,
                              @Query("po_num") String po_num,
                              @Query("additional_count") int additional_count,
                              @Query("ship_to") String ship_to,
                              @Query("ship_via") String ship_via,
                              @Part MultipartBody.Part file);

    /**
     * Shares its path with declineManagerOrder. This variant is a multipart POST that adds po_num,
     * the shipping fields and a file, and passes confirm as given.
     */
    @Multipart
    @POST("api/v2/ConfirmOrder.php")
    Call<JsonObject> confirmManagerOrder(@Query("user_id") int user_id,
                                         @Query("token") String token,
                                         @Query("order_id") int order_id,
                                         @Query("po_num") String po_num,
                                         @Query("confirm") int confirm,
                                         @Query("ship_to") String ship_to,
                                         @Query("ship_via") String ship_via,
                                         @Part MultipartBody.Part file);

    /**
     * A plain GET to the same path as confirmManagerOrder that sends only the ids, the token and
     * confirm, with no body.
     */
    @GET("api/v2/ConfirmOrder.php")
    Call<JsonObject> declineManagerOrder(@Query("user_id") int user_id,
                                         @Query("token") String token,
                                         @Query("order_id") int order_id,
                                         @Query("confirm") int confirm);

    /**
     * dealer_id is an int, sent together with the caller's user_id and token.
     */
    @GET("api/v2/AddOrderManager.php")
    Call<JsonObject> sendOrderToDealer(@Query("user_id") int user_id,
                                       @Query("token") String token,
                                       @Query("dealer_id") int dealer_id);

    /**
     * All four values are sent as query parameters. Here the product is identified by an int
     * product_id, while the cart calls use a product_code string.
     */
    @GET("api/v2/CheckCount.php")
    Call<JsonObject> checkCount(@Query("user_id") int user_id,
                                @Query("token") String token,
                                @Query("product_id") int product_id,
                                @Query("count") int count);

    // Orders controller
    @GET("api/v2/OrderDetail.php")
    Call<JsonObject> getOrderDetails(@Query("user_id") int user_id,
                                     @Query("token") String token,
                                     @Query("order_id") int order_id);

    /**
     * Takes no parameters and sends a bare GET to UpdateDate.php.
     */
    @GET("api/v2/UpdateDate.php")
    Call<JsonObject> updateData();
}
