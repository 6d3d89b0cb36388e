/*
 * Declares the Retrofit endpoints the app calls for member accounts, articles, magazine data, ads,
 * search and purchase reporting. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. Methods with full URLs bypass the Retrofit base URL. Methods
 * with relative paths such as formula/... resolve against whatever base URL the Retrofit instance
 * was built with. Form methods send url-encoded bodies, the two editUser variants send multipart
 * bodies, and each response body is converted into the Gson_Param_ class named in its return type.
 */
package com.norlerex.formula.z_service

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url

import th.co.mirilix.formula.z_model.Gson_Param_Ads
import th.co.mirilix.formula.z_model.Gson_Param_Brand
import th.co.mirilix.formula.z_model.Gson_Param_Config
import th.co.mirilix.formula.z_model.Gson_Param_Explore
import th.co.mirilix.formula.z_model.Gson_Param_Forgot
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_model.Gson_Param_News
import th.co.mirilix.formula.z_model.Gson_Param_Payment
import th.co.mirilix.formula.z_model.Gson_Param_Product
import th.co.mirilix.formula.z_model.Gson_Param_Rules
import th.co.mirilix.formula.z_model.Gson_Param_User
import th.co.mirilix.formula.z_model.Gson_Param_Year

/**
 * Several member methods post to the same member URL and differ only in the form fields they send,
 * so the field set, including ac, is all that tells those requests apart.
 */
interface iService {
    @POST("https://www.member-service.example/api/member/")
    @FormUrlEncoded
    fun viewUser(
            @Field ("sid") id: String
            , @Field ("ac") ac: String
            , @Field ("os") os: String
            , @Field("refmag") refmag: String): Call<Gson_Param_User>

    @POST("https://www.member-service.example/api/member/")
    @FormUrlEncoded
    fun forgotPassword(
            @Field("email") id: String
            , @Field ("ac") ac: String): Call<Gson_Param_Forgot>

    /**
     * Returns the same Gson_Param_User type as viewUser and updateUser, so a created account is
     * handled through the same response model as a fetched one.
     */
    @POST("https://www.member-service.example/api/member/")
    @FormUrlEncoded
    fun genUser(
            @Field("mid") id: String
            , @Field("first_name") first_name: String
            , @Field("last_name") last_name: String
            , @Field("email") email: String
            , @Field("birthdate") birthdate: String
            , @Field("image_url") picture: String
            , @Field("psw") password: String
            , @Field("type") type: String
            , @Field("mobile") mobile: String
            , @Field ("ac") ac: String
            , @Field ("token_gcm") token_gcm: String
            , @Field ("os") os: String
            , @Field("refmag") refmag: String): Call<Gson_Param_User>

    @POST("https://www.member-service.example/api/member/")
    @FormUrlEncoded
    fun updateUser(
            @Field("sid") id: String
            , @Field("gender") gender: String
            , @Field("first_name") first_name: String
            , @Field("last_name") last_name: String
            , @Field("email") email: String
            , @Field("birthdate") birthdate: String
            , @Field("mobile") mobile: String
            , @Field ("ac") ac: String
            , @Field ("os") os: String): Call<Gson_Param_User>

    @Multipart
    @POST("https://www.member-service.example/api/member/")
    fun editUser(
            @Part("sid") id: RequestBody
            , @Part pic: MultipartBody.Part
            , @Part("first_name") first_name: RequestBody
            , @Part("last_name") last_name: RequestBody
            , @Part("gender") gender: RequestBody
            , @Part("mobile") mobile: RequestBody
            , @Part("addr1") address: RequestBody
            , @Part("addr_sub_district") subDistrict: RequestBody
            , @Part("addr_district") district: RequestBody
            , @Part("addr_province") province: RequestBody
            , @Part("addr_zip") postalCode: RequestBody
            , @Part("addr_country") country: RequestBody
            , @Part ("ac") ac: RequestBody
            , @Part ("os") os: RequestBody): Call<Gson_Param_User>

    /**
     * Sends the same text parts with no picture part; Kotlin picks this overload or the one above
     * by the argument list.
     */
    @Multipart
    @POST("https://www.member-service.example/api/member/")
    fun editUser(
            @Part("sid") id: RequestBody
            , @Part("first_name") first_name: RequestBody
            , @Part("last_name") last_name: RequestBody
            , @Part("gender") gender: RequestBody
            , @Part("mobile") mobile: RequestBody
            , @Part("addr1") address: RequestBody
            , @Part("addr_sub_district") subDistrict: RequestBody
            , @Part("addr_district") district: RequestBody
            , @Part("addr_province") province: RequestBody
            , @Part("addr_zip") postalCode: RequestBody
            , @Part("addr_country") country: RequestBody
            , @Part ("ac") ac: RequestBody
            , @Part ("os") os: RequestBody): Call<Gson_Param_User>

    /**
     * pageno is an Int and is written into the form body as its decimal string.
     */
    @POST("https://member-service.example/api/model/")
    @FormUrlEncoded
    fun getNews(@Field("iduser") iduser: String
                ,@Field("idguest") idguest: String
                , @Field("action") action: String
                , @Field("sec") sec: String
                , @Field("pageno") pageno: Int): Call<Gson_Param_News>

    /**
     * originalJson is posted as one url-encoded form field, so Retrofit escapes it and the caller
     * does not.
     */
    @POST("https://www.member-service.example/api/member/")
    @FormUrlEncoded
    fun sendSuccessTransaction(@Field("os") os: String
                               , @Field("magazine") magazine: String
                               , @Field("ac") ac: String
                               , @Field("iduser") iduser: String
                               , @Field("callback ") originalJson: String): Call<Gson_Param_Payment>

    /**
     * Absolute GET of a static JSON file, independent of the base URL.
     */
    @GET("https://www.product-feed.example/wp-content/croncache/json_product.json")
    fun getProductList(): Call<Gson_Param_Product>

    /**
     * Relative path with no leading slash, so it is appended under a base URL that ends in a
     * slash; a leading slash would instead resolve from the host root.
     */
    @GET("formula")
    fun getMagazine(): Call<Gson_Param_Magazine>

    @GET("formula/year")
    fun getYear(): Call<Gson_Param_Year>

    @GET("formula/brand")
    fun getBrand(): Call<Gson_Param_Brand>

    @GET("formula/config")
    fun getConfig(): Call<Gson_Param_Config>

    @GET("formula/rules")
    fun getRules(): Call<Gson_Param_Rules>

    /**
     * Both ids are non-null parameters, so every call must supply both fields.
     */
    @POST("formula/ads")
    @FormUrlEncoded
    fun getAds(@Field("iduser") iduser: String
               , @Field("idguest") idguest: String): Call<Gson_Param_Ads>

    @POST("formula/explore")
    @FormUrlEncoded
    fun getExplore(@Field("iduser") iduser: String
                   , @Field("idguest") idguest: String): Call<Gson_Param_Explore>

    /**
     * action and id are substituted into the path and percent-encoded, so a slash inside either
     * becomes %2F rather than a new segment; for example action x and id 12 give formula/x/12.
     */
    @POST("formula/{action}/{id}")
    @FormUrlEncoded
    fun getEbook(@Field("iduser") iduser: String
                 , @Field("idguest") idguest: String
                 , @Path("action") action: String
                 , @Path("id") id: String): Call<Gson_Param_List>

    @POST("formula/search")
    @FormUrlEncoded
    fun getSearchResult(@Field("iduser") iduser: String
                        , @Field("idguest") idguest: String
                        , @Field("brand") idbrand: String
                        , @Field("year_from") yearFrom: String
                        , @Field("year_to") yearTo: String
                        , @Field("keyword") keyword: String
                        , @Field("pageno") pageno: Int
                        , @Field("sort_order") sort_order: String
                        , @Field("sort_by") sort_by: String): Call<Gson_Param_List>

    @POST("formula/search/{id}&sec=explore")
    @FormUrlEncoded
    fun getSearchExplore(@Field("iduser") iduser: String
                         , @Field("idguest") idguest: String
                         , @Path("id") id: String
                         , @Field("pageno") pageno: Int
                         , @Field("sort_order") sort_order: String
                         , @Field("sort_by") sort_by: String): Call<Gson_Param_List>

    @POST
    @FormUrlEncoded
    fun getList(@Field("iduser") iduser: String
                , @Field("idguest") idguest: String
                , @Url url: String): Call<Gson_Param_List>
}
