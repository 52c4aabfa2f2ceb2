/*
 * Defines asynchronous calls for creating an auth resource, creating a session and fetching the
 * server time, each returning a Guava future that completes with the server's reply or an error.
 */
package `in`.zeta.apollo.sdkauth

import com.google.common.util.concurrent.ListenableFuture

import `in`.zeta.apollo.sdkauth.data.CreateResourceRequest
import `in`.zeta.apollo.sdkauth.data.CreateResourceResponse
import `in`.zeta.apollo.sdkauth.data.CreateSessionRequest
import `in`.zeta.apollo.sdkauth.data.CreateSessionResponse

interface SdkAuthService {
    fun createResource(request: CreateResourceRequest): ListenableFuture<CreateResourceResponse?>
    fun createSession(request: CreateSessionRequest): ListenableFuture<CreateSessionResponse?>
    fun getCurrentServerTime(): ListenableFuture<ServerTimeResponse?>
}
