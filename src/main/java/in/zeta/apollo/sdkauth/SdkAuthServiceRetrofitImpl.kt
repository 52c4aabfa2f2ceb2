/*
 * Implements the auth service over HTTP with Retrofit and OkHttp, turning each callback-based call
 * into a Guava SettableFuture that the caller gets back at once. Each public method enqueues a
 * request on an SdkAuthApi endpoint and returns its future. The callback later completes the
 * future with the body, with an internal-server exception when a successful reply has no body, or
 * through handleErrorResponse for non-2xx replies. Transport failures complete it with the raw
 * Throwable. The Retrofit client is built once in init and shared by all calls.
 */
package `in`.zeta.apollo.sdkauth

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

import `in`.zeta.apollo.sdkauth.data.CreateResourceRequest
import `in`.zeta.apollo.sdkauth.data.CreateResourceResponse
import `in`.zeta.apollo.sdkauth.data.CreateSessionRequest
import `in`.zeta.apollo.sdkauth.data.CreateSessionResponse

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import timber.log.Timber

class SdkAuthServiceRetrofitImpl(baseUrl: String) : SdkAuthService {
    private val api: SdkAuthApi

    init {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logging records request and response lines with status and timing, but no headers
        // or bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

        // Retrofit rejects a base URL whose path does not end in a slash, so construction throws
        // for such input; the endpoint paths below are resolved relative to it.
        api = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SdkAuthApi::class.java)
    }

    /**
     * Turns an unsuccessful HTTP reply into an exceptional completion of the future, passing the
     * raw error body text and the HTTP status message to SdkAuthException.parseResponse.
     */
    private fun <V> handleErrorResponse(future: SettableFuture<V?>, response: Response<V?>, requestName: String) {
        val errorText: String
        if (response.errorBody() != null) {
            // Calling string() consumes and closes the error body, so it can be read only once.
            errorText = response.errorBody()!!.string()
        } else {
            Timber.d("Unknown exception in the triggering $requestName request")
            errorText = ""
        }

        Timber.d("The error response is: $errorText")
        Timber.d("The error msg is: ${response.message()}")
        future.setException(SdkAuthException.parseResponse(errorText, response.message()))
    }

    override fun createResource(request: CreateResourceRequest): ListenableFuture<CreateResourceResponse?> {
        val future = SettableFuture.create<CreateResourceResponse?>()
        // enqueue runs the call in the background and delivers the callback later, on the main
        // thread by default on Android, so this method returns without waiting.
        api.createResource(request).enqueue(object : Callback<CreateResourceResponse?> {
            override fun onFailure(call: Call<CreateResourceResponse?>, t: Throwable) {
                Timber.e("Exception in getting the response")
                Timber.d("onFailure: Exception in createResource request a) $t")
                future.setException(t)
            }

            override fun onResponse(
                call: Call<CreateResourceResponse?>,
                response: Response<CreateResourceResponse?>
            ) {
                // isSuccessful covers status codes 200 to 299; anything else falls through to the
                // error handler.
                if (response.isSuccessful) {
                    // A 2xx reply with no body, such as a 204, still completes the future
                    // exceptionally, so callers get a non-null result on success.
                    if (response.body() != null) {
                        future.set(response.body()!!)
                        return
                    } else {
                        future.setException(
                            SdkAuthException.createInternalServerException("Create resource response is null from server", null, null)
                        )
                        return
                    }
                }

                handleErrorResponse(future, response, "resource")
            }
        })
        // The future is returned before the request finishes; callers attach listeners to it or
        // block on it.
        return future
    }

    override fun createSession(request: CreateSessionRequest): ListenableFuture<CreateSessionResponse?> {
        val future = SettableFuture.create<CreateSessionResponse?>()

        api.createSession(request).enqueue(object : Callback<CreateSessionResponse?> {
            override fun onFailure(call: Call<CreateSessionResponse?>, t: Throwable) {
                Timber.e("Exception in getting the response")
                // Unlike createResource, only the generic error line is logged here before the
                // throwable is passed on.
                future.setException(t)
            }

            override fun onResponse(
                call: Call<CreateSessionResponse?>,
                response: Response<CreateSessionResponse?>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        future.set(response.body()!!)
                        return
                    } else {
                        future.setException(
                            SdkAuthException.createInternalServerException("Create session response is null from server", null, null)
                        )
                        return
                    }
                }

                handleErrorResponse(future, response, "session")
            }
        })

        return future

    }

    override fun getCurrentServerTime(): ListenableFuture<ServerTimeResponse?> {
        val future = SettableFuture.create<ServerTimeResponse?>()

        api.getServerTime().enqueue(object : Callback<ServerTimeResponse?> {
            override fun onFailure(call: Call<ServerTimeResponse?>, t: Throwable) {
                Timber.e("Exception in fetching the server time")
                future.setException(t)
            }

            override fun onResponse(call: Call<ServerTimeResponse?>, response: Response<ServerTimeResponse?>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        future.set(response.body()!!)
                        return
                    } else {
                        future.setException(
                            SdkAuthException.createInternalServerException("Server time fetched from server is null", null, null)
                        )
                        return
                    }
                }
                // This name appears only in the log line written when the error reply has no body.
                handleErrorResponse(future, response, "server time")
            }
        })

        return future
    }

    /**
     * Retrofit endpoint declarations; each path is relative to the base URL, and Gson converts
     * request and response bodies.
     */
    interface SdkAuthApi {

        @POST("apollo-sdk-auth/1.0/resource")
        fun createResource(@Body request: CreateResourceRequest): Call<CreateResourceResponse>

        @POST("apollo-sdk-auth/1.0/session")
        fun createSession(@Body request: CreateSessionRequest): Call<CreateSessionResponse>

        @GET("apollo-sdk-auth/1.0/time")
        fun getServerTime(): Call<ServerTimeResponse>
    }
}
