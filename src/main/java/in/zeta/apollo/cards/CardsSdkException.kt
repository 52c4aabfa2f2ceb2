/*
 * Card SDK exceptions that carry an error code; the factories use ERR_003 for internal SDK errors
 * and ERR_002 for server errors.
 */
package `in`.zeta.apollo.cards

import `in`.zeta.android.commons.exceptions.ApolloException

class CardsSdkException(msg: String?, errorCode: String) : ApolloException(msg, errorCode, null) {

    companion object {
        const val CARDS_API_FAILURE = "CARDS_ERR_001"

        fun createInternalSdkException(msg: String?): ApolloException = CardsSdkException(msg, "ERR_003")

        fun createInternalServerException(msg: String?): ApolloException {
            return CardsSdkException(msg, "ERR_002")
        }
    }
}
