/*
 * Names the JSON keys that ApolloConfigServiceImpl reads from the config asset; the JvmName
 * annotation fixes the class name that Java callers use to reach these constants.
 */
@file:JvmName("ApolloConfigServiceKt")

package `in`.zeta.apollo.core

const val KEY_TENANT_ID = "tenantId"
const val KEY_API_KEY = "apiKey"
/**
 * storeAppID is read from the key appId, not storeAppId.
 */
const val KEY_STORE_APP_ID = "appId"
const val KEY_SDK_NAME = "sdkName"
const val KEY_PLATFORM = "platform"
const val KEY_PROJECT_ID = "projectId"
const val KEY_SDK_VERSION = "sdkVersion"
const val KEY_SDK_CONFIG_ITEM_ID = "sdkConfigItemId"
const val KEY_SDK_CONFIG_VERSION = "sdkConfigVersion"
const val KEY_SDK_CONFIG_COLLECTION_ID = "sdkConfigCollectionId"
const val KEY_AUTH_ID = "authId"
const val KEY_IFI_TENANT_ID = "ifiTenantId"
