/*
 * Bridges Retrofit callbacks to Guava futures. toFuture enqueues the call and returns a
 * SettableFuture at once. The callback built by convertToCallback later completes it with one of
 * three results: the body, the transport error, or an exception made from the HTTP error response.
 * That exception comes from the parser when one is given, and is otherwise a generic
 * ApolloException with code ERR_002.
 */
package `in`.zeta.android.commons.network

import com.google.common.util.concurrent.SettableFuture
import `in`.zeta.android.commons.exceptions.ApolloException
import `in`.zeta.android.commons.exceptions.ZetaExceptionParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetrofitUtils {

    companion object {

        @JvmStatic
        fun <T> toFuture(call: Call<T>, exceptionParser: ZetaExceptionParser?): SettableFuture<T> {
            val settableFuture: SettableFuture<T> = SettableFuture.create()
            // The request runs asynchronously, so callers must wait on or listen to the returned
            // future for the result.
            call.enqueue(convertToCallback(settableFuture, exceptionParser))
            return settableFuture
        }

        private fun <T> convertToCallback(future: SettableFuture<T>, exceptionParser: ZetaExceptionParser?): Callback<T> {
            return object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    future.setException(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        future.set(response.body())
                    } else {
                        // The error body is read only once here, because an OkHttp body stream can
                        // be consumed only once; a missing body gives null.
                        val error: String? =  response.errorBody()?.string()
                        when {
                            exceptionParser != null -> {
                                future.setException(exceptionParser.parse(error, response.message()))
                            }
                            else -> {
                                future.setException(ApolloException(error, "ERR_002", null))
                            }
                        }
                    }
                }
            }
        }
    }
}
