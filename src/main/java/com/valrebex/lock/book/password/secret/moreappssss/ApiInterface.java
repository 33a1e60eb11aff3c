/*
 * Retrofit calls that fetch a MoreAppsModel as an RxJava Observable, either from the base URL or
 * from a path segment.
 */
package com.valrebex.lock.book.password.secret.moreappssss;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {

    @GET(".")
    Observable<MoreAppsModel> getMoreApps();


    @GET("{package_name}")
    Observable<MoreAppsModel> getMoreAppsRetrofit(@Path("package_name") String packageName);
}
