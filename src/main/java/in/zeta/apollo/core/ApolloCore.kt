/*
 * Exposes the parsed configuration JSON that the config service reads from.
 */
package `in`.zeta.apollo.core

import com.google.gson.JsonObject

interface ApolloCore {
    val configData: JsonObject
}
