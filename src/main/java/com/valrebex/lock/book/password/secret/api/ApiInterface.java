/*
 * Declares the HTTP endpoints the app calls for accounts, subscriptions, diary sync, trash
 * handling and backups, as a Retrofit service interface. Retrofit builds the implementation, and
 * each method returns an unexecuted Call that the caller must execute or enqueue. Every method is
 * a POST to a path relative to the Retrofit base URL. Form-encoded methods send plain values as
 * fields. Multipart methods wrap text in RequestBody parts and attach files as MultipartBody.Part
 * values.
 */
package com.valrebex.lock.book.password.secret.api;

import com.valrebex.lock.book.password.secret.model.apimodels.AddDiaryModel;
import com.valrebex.lock.book.password.secret.model.apimodels.DateWiseDiaryModel;
import com.valrebex.lock.book.password.secret.model.apimodels.DiaryModel;
import com.valrebex.lock.book.password.secret.model.apimodels.RestoreDiaryModel;
import com.valrebex.lock.book.password.secret.model.apimodels.TrashedDiariesModel;
import com.valrebex.lock.book.password.secret.model.backup.BackupResponseModel;
import com.valrebex.lock.book.password.secret.model.drivebackup.DriveBackupResponse;
import com.valrebex.lock.book.password.secret.model.forgotpassword.ForgotPasswordResponse;
import com.valrebex.lock.book.password.secret.model.register.RegisterResponse;
import com.valrebex.lock.book.password.secret.model.resetpassword.ResetPasswordResponse;
import com.valrebex.lock.book.password.secret.model.restore.RestoreDataModel;
import com.valrebex.lock.book.password.secret.model.subscription.SubsciptionModel;
import com.valrebex.lock.book.password.secret.model.trashdelete.TrashDeleteDiaryModel;
import com.valrebex.lock.book.password.secret.model.userbackup.UserBackupResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    /**
     * Field values are converted with toString, so the email is sent exactly as given, and
     * Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST("forgot_pwd")
    Call<ForgotPasswordResponse> forgotPassword(
            @Field("email") String email);

    /**
     * The code, the email and the new password are sent together as three form fields in a single
     * request.
     */
    @FormUrlEncoded
    @POST("reset_password")
    Call<ResetPasswordResponse> resetPassword(
            @Field("code") String code,
            @Field("email") String email,
            @Field("new_password") String new_password);

    @FormUrlEncoded
    @POST("restore")
    Call<RestoreDataModel> restoreData(
            @Field("user_id") String user_id);

    /**
     * Named parts take RequestBody values that are written as they are. The unnamed files part
     * must be a MultipartBody.Part that already carries its own form-data name and file name, as
     * Retrofit requires for parts declared without a name.
     */
    @Multipart
    @POST("backup")
    Call<DriveBackupResponse> updateBackup(
            @Part("user_id") RequestBody user_id,
            @Part("file_id") RequestBody file_id,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part MultipartBody.Part files,
            @Part("device_token") RequestBody device_token
    );

    /**
     * The images array adds one part per element. The delete_img[] list is iterated, so each
     * RequestBody is sent as its own part repeated under that bracketed name.
     */
    @Multipart
    @POST("userBackup")
    Call<UserBackupResponse> takeBackup(
            @Part("user_id") RequestBody user_id,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part MultipartBody.Part files,
            @Part("device_token") RequestBody device_token,
            @Part("contents") RequestBody contents,
            @Part MultipartBody.Part[] images,
            @Part("delete_img[]") ArrayList<RequestBody> delete_img
    );


    /**
     * The type part is an int rather than a RequestBody, so it is turned into a body by the
     * request body converter of the Retrofit instance that builds this interface.
     */
    @Multipart
    @POST("register")
    Call<RegisterResponse> getRegisterResponse(
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part MultipartBody.Part upload,
            @Part("gmailLogin") RequestBody gmailLogin,
            @Part("device_token") RequestBody device_token,
            @Part("type") int type
    );


    /**
     * Login returns the same RegisterResponse type as register, so both calls can be handled by
     * the same response parsing.
     */
    @FormUrlEncoded
    @POST("login")
    Call<RegisterResponse> login(
            @Field("email") String email,
            @Field("password") String password);


    /**
     * The int plan id and the boolean auto_renewal flag are sent as their text forms, such as 3
     * and true. The start_date and days values are passed as strings already formatted by the
     * caller.
     */
    @FormUrlEncoded
    @POST("user_subscription")
    Call<SubsciptionModel> subscriptionAllow(
            @Field("user_id") String user_id,
            @Field("plan_id") int plan_id,
            @Field("auto_renewal") boolean auto_renewal,
            @Field("start_date") String start_date,
            @Field("days") String days);

    /**
     * Unlike oneTime, this request also carries the delete list, with each element sent as a
     * separate part named delete_image without brackets.
     */
    @Multipart
    @POST("SyncDiary")
    Call<AddDiaryModel> addDiary(
            @Part("userId") RequestBody userId,
            @Part("color") RequestBody color,
            @Part("content") RequestBody content,
            @Part("dateSecond") RequestBody dateSecond,
            @Part("feeling") RequestBody feeling,
            @Part("isFavourite") RequestBody isFavourite,
            @Part("isDelete") RequestBody isDelete,
            @Part("font") RequestBody font,
            @Part("time") RequestBody time,
            @Part("title") RequestBody title,
            @Part("diaryId") RequestBody diaryId,
            @Part MultipartBody.Part[] images,
            @Part("delete_image") ArrayList<RequestBody> delete_imageToSend
    );


    /**
     * Takes the same diary fields and images as addDiary but has no delete list, and posts to the
     * OneTime path.
     */
    @Multipart
    @POST("OneTime")
    Call<AddDiaryModel> oneTime(
            @Part("userId") RequestBody userId,
            @Part("color") RequestBody color,
            @Part("content") RequestBody content,
            @Part("dateSecond") RequestBody dateSecond,
            @Part("feeling") RequestBody feeling,
            @Part("isFavourite") RequestBody isFavourite,
            @Part("isDelete") RequestBody isDelete,
            @Part("font") RequestBody font,
            @Part("time") RequestBody time,
            @Part("title") RequestBody title,
            @Part("diaryId") RequestBody diaryId,
            @Part MultipartBody.Part[] images

    );

    @FormUrlEncoded
    @POST("GetDiaries")
    Call<DiaryModel> getDiary(
            @Field("userId") String userId
    );

    /**
     * The long dateSecond is written as its decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("DateWiseDiaries")
    Call<DateWiseDiaryModel> dateWiseDiaries(
            @Field("userId") String userId,
            @Field("dateSecond") long dateSecond
    );

    @FormUrlEncoded
    @POST("GetTrashedDiaries")
    Call<TrashedDiariesModel> getTrashedDiary(
            @Field("userId") String userId
    );

    @FormUrlEncoded
    @POST("DeleteDiaries")
    Call<TrashDeleteDiaryModel> deleteDiary(
            @Field("userId") String userId,
            @Field("diaryId") long diaryId
    );

    /**
     * Carries the same user and diary ids as deleteDiary plus an int trashDelete field, posted to
     * a different path.
     */
    @FormUrlEncoded
    @POST("TrashDelete")
    Call<TrashDeleteDiaryModel> deleteTrashedDiary(
            @Field("userId") String userId,
            @Field("diaryId") long diaryId,
            @Field("trashDelete") int trashDelete
    );

    @FormUrlEncoded
    @POST("RestoreTrashedDiaries")
    Call<RestoreDiaryModel> restoreTrashedDiary(
            @Field("userId") String userId,
            @Field("diaryId") long diaryId
    );

    /**
     * The list here is named delete_image[] with brackets, unlike the delete_image part of
     * addDiary, so the two endpoints receive their delete lists under different names.
     */
    @Multipart
    @POST("updateContents")
    Call<BackupResponseModel> getNewBackupResponse(
            @Part("user_id") RequestBody user_id,
            @Part("contents") RequestBody contents,
            @Part("backup") RequestBody backup,
            @Part MultipartBody.Part[] images,
            @Part("delete_image[]") ArrayList<RequestBody> delete_imageToSend
    );


}
