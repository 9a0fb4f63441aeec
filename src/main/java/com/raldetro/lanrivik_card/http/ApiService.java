/*
 * Retrofit declaration of backend calls that look up QR code data, read the coin balance and
 * product list, create a recharge order, and fetch payment data for an order from two payment
 * endpoints. Each reply is wrapped in NetResult, and paths are relative to the Retrofit base URL.
 */
package com.raldetro.lanrivik_card.http;

import com.raldetro.lanrivik_card.http.entity.CodeInfo;
import com.raldetro.lanrivik_card.http.entity.CodeReq;
import com.raldetro.lanrivik_card.http.entity.NetResult;
import com.raldetro.lanrivik_card.http.entity.RechargeModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @POST("app-game/user/data/qrcode")
    Call<NetResult<CodeInfo>> getCodeInfo(@Body CodeReq req);

    @GET("mall/magic-coin/getCoins")
    Call<NetResult<Double>> getCoinNum();

    @GET("mall/magic-coin/coins")
    Call<NetResult<List<RechargeModel>>> getMagicCoinList();

    @GET("mall/magic-coin/readyToPay")
    Call<NetResult<String>> rechargeOrder(@Query("productId") String productId);

    /**
     * The order id fills the path segment, and Retrofit URL-encodes it by default.
     */
    @GET("mall/magic-coin/wxPay/{orderId}")
    Call<NetResult<Map<String,String>>> getWechatTicket(@Path("orderId") String orderId);

    @GET("mall/magic-coin/aliPay/{orderId}")
    Call<NetResult<String>> getAlipayTicket(@Path("orderId") String orderId);
}
