/*
 * Implements the card API over Retrofit, using one client built at construction that logs each
 * call at BASIC level and parses JSON with Gson. Each method builds the path from the IFI and card
 * ID and sends the token as a Bearer Authorization header. It turns the Retrofit callback into a
 * SettableFuture, which holds the body on success and the transport error on failure. For any
 * other HTTP response it holds an Exception carrying the HTTP status message.
 */
package `in`.zeta.apollo.cards

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.JsonObject
import `in`.zeta.apollo.cards.data.GetCardsResponse
import `in`.zeta.apollo.cards.data.SetPinRequest
import `in`.zeta.apollo.userauthmanager.UserAuthManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import timber.log.Timber

internal class CardsApiImpl(baseUrl: String, userAuthManager: UserAuthManager) : CardsApi {

    /**
     * Built once per instance; Retrofit.Builder throws here if baseUrl is not a valid URL ending
     * with a slash.
     */
    private val retrofit: CardsApiRetrofit = run {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CardsApiRetrofit::class.java)
    }

    override fun getCards(zetaIfi: String, cardID: String, jwt: String, authToken: String): ListenableFuture<GetCardsResponse> {
        val future = SettableFuture.create<GetCardsResponse>()
        // The relative path passed through @Url is resolved against baseUrl; for example, IFI 10
        // and card c1 give api/v1/ifis/10/cards/c1. The JWT goes in the X-Zeta-JWS header.
        retrofit.getCards("api/v1/ifis/$zetaIfi/cards/$cardID", "Bearer $authToken", jwt).enqueue(object : Callback<GetCardsResponse> {
            override fun onFailure(call: Call<GetCardsResponse>, t: Throwable) {
                Timber.d(t, "Exception in executing the request")
                future.setException(t)
            }

            override fun onResponse(call: Call<GetCardsResponse>, response: Response<GetCardsResponse>) {
                if (response.isSuccessful) {
                    // A successful reply with no body completes the future with null.
                    future.set(response.body())
                } else {
                    Timber.d("The response from getCards is null")
                    future.setException(Exception(response.message()))
                }
            }
        })
        return future
    }

    override fun setPin(zetaIfi: String, cardID: String, request: SetPinRequest, authToken: String): ListenableFuture<JsonObject> {
        val future = SettableFuture.create<JsonObject>()
        // Uses the same path as getCards plus /setPin, sent as a POST with the request serialized
        // to JSON by Gson.
        retrofit.setPin("api/v1/ifis/$zetaIfi/cards/$cardID/setPin", "Bearer $authToken", request).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Timber.d(t, "Exception in executing the request")
                future.setException(t)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    future.set(response.body())
                } else {
                    Timber.d("The response from setPin is null")
                    future.setException(Exception(response.message()))
                }
            }
        })
        return future
    }

    interface CardsApiRetrofit {

        @GET
        fun getCards(@Url fullUrl: String, @Header("Authorization") authToken: String,
                     @Header("X-Zeta-JWS") tenantToken: String): Call<GetCardsResponse>

        @POST
        fun setPin(@Url fullUrl: String, @Header("Authorization") authToken: String, @Body request: SetPinRequest): Call<JsonObject>
    }
}
