/*
 * Declares the server's REST endpoints as a Retrofit 1 interface; ZalvelorService builds the
 * implementation and decides which auth header, if any, each request gets. Two calling styles are
 * mixed: methods returning an RxJava Observable run when subscribed, and void methods taking a
 * Callback run asynchronously and report success or failure to it. Request bodies are serialized
 * to JSON and replies are parsed into the type the method declares.
 */
package com.zalvelor.zalvelor.Services;

import com.zalvelor.zalvelor.Model.ConfirmPayment;
import com.zalvelor.zalvelor.Model.Coupon;
import com.zalvelor.zalvelor.Model.CouponCb;
import com.zalvelor.zalvelor.Model.Email;
import com.zalvelor.zalvelor.Model.Feedback;
import com.zalvelor.zalvelor.Model.Locality;
import com.zalvelor.zalvelor.Model.Login;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.PaymentLinkResponse;
import com.zalvelor.zalvelor.Model.Phone;
import com.zalvelor.zalvelor.Model.PhoneVerify;
import com.zalvelor.zalvelor.Model.Rider;
import com.zalvelor.zalvelor.Model.Shop;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Responses.AppVersionResponse;
import com.zalvelor.zalvelor.Responses.FeedbackResponse;
import com.zalvelor.zalvelor.Responses.OTPResponse;
import com.zalvelor.zalvelor.Responses.RegisterationResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface ApiService {

    /**
     * Cold observable: no request is sent until it is subscribed, and each subscription, including
     * each retry, sends a new request.
     */
    @GET("/api/meals")
    Observable<List<Meal>> getMeals();

    @GET("/api/detail/offer")
    void getOffer(Callback<Offer> cb);

    @POST("/api/orders")
    Observable<String> postOrder(@Body Order order);

    /**
     * The order number replaces {id} in the path, so the request goes to
     * /api/orders/track/<orderNo>.
     */
    @GET("/api/orders/track/{id}")
    void trackOrder(@Path("id") String orderNo,Callback<Rider> cb);

    @GET("/api/orders/deets/{id}")
    void getTokenOrders(@Path("id") String token,Callback<List<Order>> cb);

    @POST("/api/orders/feedback")
    void postFeedback(@Body Feedback feedback,Callback<FeedbackResponse> cb);

    /**
     * Sends the version as a query parameter, e.g. ?version=1.2, and the reply's isSupported
     * decides the check.
     */
    @GET("/api/detail/app-version")
    void checkVersion(@Query("version") String version, Callback<AppVersionResponse> cb);

    @POST("/api/detail/verify-phone")
    void postCallVerifyPhone(@Body PhoneVerify phoneVerify,Callback<String> cb);

    @GET("/api/detail/is-closed")
    void getShopClosed(Callback<Shop> cb);

    @POST("/api/detail/send-otp")
    void sendOTP(@Body Phone phone,Callback<OTPResponse> cb);

    @POST("/api/detail/coupon-code")
    void postCoupon(@Body Coupon coupon,Callback<CouponCb> cb);

    @POST("/api/detail/register-token")
    void registerDevice(@Body Token token,Callback<RegisterationResponse> cb);

    @GET("/api//{id}")
    void getUserUsingPhone(@Path("id") String id,Callback<String> cb);

    @GET("/api/detail/get-areas")
    void getLocalities(Callback<List<Locality>> cb);

    /**
     * Has no identifying parameter; the user can only be picked from request headers, such as the
     * one an interceptor in ZalvelorService adds.
     */
    @GET("/api/users/me")
    void getUserInfo(Callback<User> cb);

    /**
     * Login and user registration both reply with a Token parsed from JSON.
     */
    @POST("/auth/local")
    void postLoginRequest(@Body Login login,Callback<Token> cb);

    @POST("/api/users")
    void registerUser(@Body User user,Callback<Token> cb);

    @GET("/api/orders/me/{id}")
    void getOrders(@Path("id") String id,Callback<List<Order>> cb);

    @POST("/api/users/forgot")
    void postForgot(@Body Email email, Callback<String> cb);

    /**
     * Each map entry becomes a query parameter, so an empty map sends the bare path.
     */
    @GET("/api/orders/payment-link")
    void getPaymentLink(@QueryMap()Map<String,String> map,Callback<PaymentLinkResponse> cb);

    @POST("/api/orders/confirm-payment")
    void postConfirmPayment(@Body ConfirmPayment confirmPayment,Callback<String> cb);
}
