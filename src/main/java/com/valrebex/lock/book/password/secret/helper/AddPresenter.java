/*
 * Validates a diary entry and saves it either through the server and then the local database, or
 * to the local database alone. addDiary and updateDiary run the same checks on title, content and
 * feeling, and report only the first one that fails to the view. When the online conditions hold,
 * they hand off to the matching private API method; otherwise they write locally with sync flag 0.
 * The API methods send the diary as a multipart request and, on every outcome, still write it
 * locally, passing flag 1 only when the server returns response code "1". The view is then told
 * success or failure from the result of the local write.
 */
package com.valrebex.lock.book.password.secret.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.interfaces.IAddDiaryPresenter;
import com.valrebex.lock.book.password.secret.interfaces.SecretViewAddDiary;
import com.valrebex.lock.book.password.secret.model.apimodels.AddDiaryModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPresenter implements IAddDiaryPresenter {

    /**
     * Stays null when the context-only constructor is used; the local-save branches check it
     * before calling it.
     */
    private SecretViewAddDiary view;
    /**
     * Used for string resources, SharedPrefs, the database singleton and the online check. The
     * online check casts it to Activity, so it must be an Activity whenever addDiary or
     * updateDiary reaches that check.
     */
    private Context context;

    public AddPresenter(Context context, SecretViewAddDiary view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Leaves view null, so save results are reported to no one.
     */
    public AddPresenter(Context context) {
        this.context = context;
    }


    @Override
    public void addDiary(Diary diary) {
        // Checks run in a fixed order: title, then content, then feeling. An empty content is
        // reported through showTitleEmptyMsg with its own message, not through a separate method.
        if (diary.title.length() == 0) {
            view.showTitleEmptyMsg(context.getResources().getString(R.string.no_title));
        } else if (diary.content.length() == 0) {
            view.showTitleEmptyMsg(context.getResources().getString(R.string.blank_diary_can_not_save));
        } else if (diary.feeling == -1) {
            view.showFeelingEmptyMsg("No feeling");
        } else {
            // The server path needs all four conditions: a connection, the Activity-based
            // connectivity check, a non-empty stored user_id, and is_ads_removed set to true. For
            // example, online with user_id "" gives a local save only.
            if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected((Activity) context) && (!SharedPrefs.getString(context, "user_id", "").isEmpty()) && (SharedPrefs.getBoolean(context, "is_ads_removed"))) {
                callAddDiaryAPI(diary);
            } else {
                // The last argument 0 marks the row as not yet synced with the server. A returned
                // id above 0 is treated as a successful insert.
                long insertDiaryId = Database.getInstance(context).insertDiary(diary.date_second, diary, 0);
                if (insertDiaryId > 0) {
                    if (view != null) {
                        view.handleUIAddDiarySuccess();
                    }
                } else {
                    if (view != null) {
                        view.handleUIAddDiaryFail();
                    }

                }
            }

        }
    }

    @Override
    public void updateDiary(long diaryID, Diary diary) {
        // Same validation as addDiary, but the save result is reported through the edit callbacks.
        if (diary.title.length() == 0) {
            view.showTitleEmptyMsg(this.context.getResources().getString(R.string.no_title));
        } else if (diary.content.length() == 0) {
            view.showTitleEmptyMsg(this.context.getResources().getString(R.string.blank_diary_can_not_save));
        } else if (diary.feeling == -1) {
            view.showFeelingEmptyMsg("No feeling");
        } else {
            if (NetworkManager.isInternetConnected(context) && NetworkManager.hasInternetConnected((Activity) context) && (!SharedPrefs.getString(context, "user_id", "").isEmpty()) && (SharedPrefs.getBoolean(context, "is_ads_removed"))) {
                Log.e("diaryIdGet", "updateDiary: iddddd-->" + diaryID);
                callUpdateDiaryAPI(diary, diaryID);
            } else {
                // A count of 0 means no row matched diaryID, and the view is told the edit failed.
                int rowsAffected = Database.getInstance(context).updateDiary(diaryID, diary, 0);
                if (rowsAffected > 0) {
                    if (view != null) {
                        view.handleUIEditDiarySuccess();
                    }
                } else {
                    if (view != null) {
                        view.handleUIEditDiaryFail();
                    }
                }
            }

        }
    }

    /**
     * Shows the progress dialog, builds one multipart body per diary field plus the photo parts,
     * and sends the request asynchronously. The diary reaches the local database only inside the
     * callbacks.
     */
    private void callAddDiaryAPI(Diary diary) {

        view.showProgressDialog();
        Log.e("TAG", "callAddDiaryAPI: " + SharedPrefs.getString(context, "user_id", ""));
        // Every text field is sent as its own multipart/form-data part. Numeric and boolean-like
        // values are turned into strings with String.valueOf.
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), SharedPrefs.getString(context, "user_id", ""));
        RequestBody color = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.color));
        RequestBody content = RequestBody.create(MediaType.parse("multipart/form-data"), diary.content);
        RequestBody date_second = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.date_second));
        RequestBody feeling = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.feeling));
        RequestBody is_favourite = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.is_favourite));
        RequestBody is_delete = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.is_delete));
        RequestBody font = RequestBody.create(MediaType.parse("multipart/form-data"), diary.font);
        RequestBody time = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.time));
        RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), diary.title);
        // Sends diary.id as held in memory. The update path sends the explicit diaryID instead.
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.id));
        Log.e("dataadd", "callAddDiaryAPI: data ---->" + diary.title);
        // There is one slot per photo path, kept in the same order. A slot stays null when its
        // path no longer names an existing file.
        MultipartBody.Part[] parts = new MultipartBody.Part[diary.photosURL.size()];
        // Sent empty, so creation reports no deleted images.
        ArrayList<RequestBody> deletedImagesAD = new ArrayList<>();
        for (int index = 0; index < diary.photosURL.size(); index++) {
            String filePath = diary.photosURL.get(index);
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody imagesBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                // Create MultipartBody.Part
                MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("image[]", file.getName(), imagesBody);

                // Set the multipart body in parts array
                parts[index] = multipartBody;
            }

        }


        // enqueue returns at once; one of the two callbacks below runs later with the outcome.
        Call<AddDiaryModel> call = ApiClient.getClient().addDiary(userId, color, content, date_second, feeling, is_favourite, is_delete, font, time, title, id, parts, deletedImagesAD);
        call.enqueue(new Callback<AddDiaryModel>() {
            @Override
            public void onResponse(Call<AddDiaryModel> call, Response<AddDiaryModel> response) {
                // The dialog is closed before the local write in this callback, but after it in
                // onFailure.
                view.hideProgressDialog();
                // A success without a body is kept locally with sync flag 0, as a failed reply is.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        // The code is compared with "1" ignoring case. Only that value stores the
                        // row with sync flag 1; any other code stores it with 0, and the user
                        // still sees success if the insert works.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            // Uses the diary captured from the outer method. Apart from its code,
                            // the server reply is not read.
                            long insertDiaryId = Database.getInstance(context).insertDiary(diary.date_second, diary, 1);
                            if (insertDiaryId > 0) {
                                if (view != null) {
                                    view.handleUIAddDiarySuccess();
                                }
                            } else {
                                if (view != null) {
                                    view.handleUIAddDiaryFail();
                                }
                            }
                        } else {
                            long insertDiaryId = Database.getInstance(context).insertDiary(diary.date_second, diary, 0);
                            if (insertDiaryId > 0) {
                                if (view != null) {
                                    view.handleUIAddDiarySuccess();
                                }
                            } else {
                                if (view != null) {
                                    view.handleUIAddDiaryFail();
                                }
                            }
                        }
                    }
                } else {
                    // Covers non-2xx replies and successful replies without a body. Both keep the
                    // entry locally as unsynced.
                    long insertDiaryId = Database.getInstance(context).insertDiary(diary.date_second, diary, 0);
                    if (insertDiaryId > 0) {
                        if (view != null) {
                            view.handleUIAddDiarySuccess();
                        }
                    } else {
                        if (view != null) {
                            view.handleUIAddDiaryFail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddDiaryModel> call, Throwable t) {
                Log.e("TAG", "onFailure: " + t.getMessage());
                // A network or parsing failure still saves the entry locally with flag 0, so it is
                // not lost. The user sees success if the local insert works.
                long insertDiaryId = Database.getInstance(context).insertDiary(diary.date_second, diary, 0);
                if (insertDiaryId > 0) {
                    if (view != null) {
                        view.handleUIAddDiarySuccess();
                    }
                } else {
                    if (view != null) {
                        view.handleUIAddDiaryFail();
                    }
                }
                view.hideProgressDialog();
            }
        });
    }

    /**
     * The update uses the same addDiary endpoint as creation. Edits are told apart from new
     * entries only by the id part, which carries diaryID.
     */
    private void callUpdateDiaryAPI(Diary diary, long diaryID) {
        // Mirrors callAddDiaryAPI step by step, except for the id part, the edit callbacks and
        // updateDiary in place of insertDiary.
        Log.e("diaryIdGet", "callUpdateDiaryAPI: -->fav id12-->" + diaryID);
        view.showProgressDialog();
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), SharedPrefs.getString(context, "user_id", ""));
        RequestBody color = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.color));
        RequestBody content = RequestBody.create(MediaType.parse("multipart/form-data"), diary.content);
        RequestBody date_second = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.date_second));
        RequestBody feeling = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.feeling));
        RequestBody is_favourite = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.is_favourite));
        RequestBody is_delete = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.is_delete));
        RequestBody font = RequestBody.create(MediaType.parse("multipart/form-data"), diary.font);
        RequestBody time = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diary.time));
        RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), diary.title);
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(diaryID));

        // Sent empty, so an edit reports no deleted images to the server.
        ArrayList<RequestBody> deletedimage = new ArrayList<>();
        Log.e("diaryIdGet", "callUpdateDiaryAPI: iddddsaadasddddas---->" + diaryID);
        // Same photo handling as on creation: one slot per path, null where the file is missing.
        MultipartBody.Part[] parts = new MultipartBody.Part[diary.photosURL.size()];
        for (int index = 0; index < diary.photosURL.size(); index++) {
            String filePath = diary.photosURL.get(index);
            File file = new File(filePath);

            if (file.exists()) {
                RequestBody imagesBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                // Create MultipartBody.Part
                MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("image[]", file.getName(), imagesBody);

                // Set the multipart body in parts array
                parts[index] = multipartBody;
            }

        }

        Call<AddDiaryModel> call = ApiClient.getClient().addDiary(userId, color, content, date_second, feeling, is_favourite, is_delete, font, time, title, id, parts, deletedimage);
        call.enqueue(new Callback<AddDiaryModel>() {
            @Override
            public void onResponse(Call<AddDiaryModel> call, Response<AddDiaryModel> response) {
                view.hideProgressDialog();
                // A success without a body is kept locally with sync flag 0, as a failed reply is.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            // Flag 1 marks the updated row as synced with the server.
                            int rowsAffected = Database.getInstance(context).updateDiary(diaryID, diary, 1);
                            if (rowsAffected > 0) {
                                if (view != null) {
                                    view.handleUIEditDiarySuccess();
                                }
                            } else {
                                if (view != null) {
                                    view.handleUIEditDiaryFail();
                                }
                            }
                        } else {
                            // The server answered but not with code "1", so the edit is stored
                            // locally as unsynced.
                            int rowsAffected = Database.getInstance(context).updateDiary(diaryID, diary, 0);
                            if (rowsAffected > 0) {
                                if (view != null) {
                                    view.handleUIEditDiarySuccess();
                                }
                            } else {
                                if (view != null) {
                                    view.handleUIEditDiaryFail();
                                }
                            }
                        }
                    }
                } else {
                    // Logs the HTTP status message before falling back to an unsynced local
                    // update.
                    Log.e("TAG", "onResponse: " + response.message());
                    int rowsAffected = Database.getInstance(context).updateDiary(diaryID, diary, 0);
                    if (rowsAffected > 0) {
                        if (view != null) {
                            view.handleUIEditDiarySuccess();
                        }
                    } else {
                        if (view != null) {
                            view.handleUIEditDiaryFail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddDiaryModel> call, Throwable t) {
                Log.e("TAG", "onFailure: " + t.getMessage());
                // Even when the request itself fails, the edit is kept locally with flag 0.
                int rowsAffected = Database.getInstance(context).updateDiary(diaryID, diary, 0);
                if (rowsAffected > 0) {
                    if (view != null) {
                        view.handleUIEditDiarySuccess();
                    }
                } else {
                    if (view != null) {
                        view.handleUIEditDiaryFail();
                    }
                }
                view.hideProgressDialog();
            }
        });
    }
}
