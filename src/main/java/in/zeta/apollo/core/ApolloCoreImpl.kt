/*
 * Loads a JSON file from the app's assets once, at construction, and parses it with Gson into the
 * object that every config lookup reads.
 */
package `in`.zeta.apollo.core

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject

import timber.log.Timber

class ApolloCoreImpl(context: Context, gson: Gson, configFileName: String) : ApolloCore {
    override val configData: JsonObject

    init {
        try {
            val inputStream = context.assets.open(configFileName)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)

            inputStream.close()
            val json = String(buffer)
            configData = gson.fromJson(json, JsonObject::class.java)
        } catch (e: Exception) {
            Timber.d(e, "Exception in reading the config json")
            // Rethrows after logging, so a missing or malformed file makes construction fail
            // instead of leaving configData unset.
            throw e
        }
    }
}
