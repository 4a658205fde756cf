/*
 * Declares the three POST endpoints the message screen uses, which Retrofit turns into Call
 * objects. Form fields go as URL-encoded pairs, and the upload goes as multipart parts. Gson
 * parses each reply into a type extending Ser_Status_Change, whose status flag the presenter
 * checks.
 */
package garvidor.companyapp.training.Network;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Message_Store;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Upload_File;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The company server's API, relative to Global.BASE_URL. */
public interface RetrofitApiInterface {

    /**
     * Retrofit leaves out a field whose value is null, so an absent uuid such as parent_uuid is
     * not sent at all; int fields go as their decimal text.
     */
    @FormUrlEncoded
    @POST("message/store")
    Call<Ser_Message_Store> Create_Message(@Field("uuid") String uuid,
                                           @Field("api_token") String api_token,
                                           @Field("description") String description,
                                           @Field("title") String title,
                                           @Field("file_uuid") String file_uuid,
                                           @Field("product_uuid") String product_uuid,
                                           @Field("parent_uuid") String parent_uuid,
                                           @Field("receiver_uuid") String receiver_uuid,
                                           @Field("kind") int kind,
                                           @Field("type_product") int type_product,
                                           @Field("link") String link,
                                           @Field("type") int type);

    /**
     * Each text part is a RequestBody the caller builds with its own content type; the file part
     * carries its own name and file name, so it needs none here.
     */
    @Multipart
    @POST("file/upload")
    Call<Ser_Upload_File> uploadFile(@Part("api_token") RequestBody api_token,
                                     @Part("uuid") RequestBody uuid,
                                     @Part("type") RequestBody type,
                                     @Part("section") RequestBody section,
                                     @Part("kind") RequestBody kind,
                                     @Part MultipartBody.Part file);

    /**
     * Same form encoding; the reply is a bare Ser_Status_Change, whose status and message are its
     * only fields.
     */
    @FormUrlEncoded
    @POST("user/logout")
    Call<Ser_Status_Change> Logout(@Field("uuid") String uuid,
                                   @Field("api_token") String api_token,
                                   @Field("device_id") String device_id,
                                   @Field("mac") String mac,
                                   @Field("type") int type);
}
