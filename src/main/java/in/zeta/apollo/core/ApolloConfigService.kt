/*
 * Declares read-only accessors for the SDK's configuration values, including tenant, project, SDK
 * and auth identifiers, plus the raw JSON config.
 */
package `in`.zeta.apollo.core

import com.google.gson.JsonObject

interface ApolloConfigService {
    val tenantID: Long
    val apiKey: String
    val storeAppID: String
    val sdkName: String
    val platform: String
    val projectId: Long
    val sdkVersion: String
    val sdkConfigItemId: String
    val sdkConfigVersion: String
    val sdkConfigCollectionId: String
    val authId: String
    val config: JsonObject
    val ifiTenantId: String
}
