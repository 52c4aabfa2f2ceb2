/*
 * Serves each configuration value by looking up a fixed key from the shared key constants in the
 * JSON object held by the given ApolloCore. Nothing is cached, so every property read does a fresh
 * lookup and conversion.
 */
package `in`.zeta.apollo.core

import com.google.gson.JsonObject

class ApolloConfigServiceImpl(private val apolloCore: ApolloCore) : ApolloConfigService {
    override val tenantID: Long
        get() {
            // Gson returns null for an absent key, so a missing or non-numeric tenantId makes this
            // read throw rather than return a default.
            return apolloCore.configData.get(KEY_TENANT_ID).asLong
        }

    override val apiKey: String
        get() {
            // String getters convert with asString, so a JSON number comes back as its text, while
            // an object or array value throws.
            return apolloCore.configData.get(KEY_API_KEY).asString
        }

    override val storeAppID: String
        get() {
            return apolloCore.configData.get(KEY_STORE_APP_ID).asString
        }

    override val sdkName: String
        get() {
            return apolloCore.configData.get(KEY_SDK_NAME).asString
        }

    override val platform: String
        get() {
            return apolloCore.configData.get(KEY_PLATFORM).asString
        }

    override val projectId: Long
        get() {
            return apolloCore.configData.get(KEY_PROJECT_ID).asLong
        }

    override val sdkVersion: String
        get() {
            return apolloCore.configData.get(KEY_SDK_VERSION).asString
        }

    override val sdkConfigItemId: String
        get() {
            return apolloCore.configData.get(KEY_SDK_CONFIG_ITEM_ID).asString
        }

    override val sdkConfigVersion: String
        get() {
            return apolloCore.configData.get(KEY_SDK_CONFIG_VERSION).asString
        }

    override val sdkConfigCollectionId: String
        get() {
            return apolloCore.configData.get(KEY_SDK_CONFIG_COLLECTION_ID).asString
        }

    override val authId: String
        get() {
            return apolloCore.configData.get(KEY_AUTH_ID).asString
        }

    override val config: JsonObject
        get() {
            // Hands out the whole backing JsonObject, so callers can reach keys that have no
            // dedicated getter.
            return apolloCore.configData
        }

    override val ifiTenantId: String
        get() {
            return apolloCore.configData[KEY_IFI_TENANT_ID].asString
        }
}
