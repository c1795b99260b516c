package com.obrilio.okey.retrofit.services;

import com.obrilio.okey.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Rank server of the players who are not signed in with Google.
 */
public interface RankService {

    @GET("users/rank")
    Call<GetUsersRankListResponse> getUsersRankList(@Query("uid") String uid);
}
