/*
 * A RuntimeException carrying an AmityError; the constructor is private, so create is the only way
 * to build one.
 */
package com.elvivik.socialcloud.sdk.model.core.error

class AmityException private constructor(message: String?, cause: Throwable?, val error: AmityError) :
    RuntimeException(message, cause) {

    companion object {
        fun create(message: String?, cause: Throwable?, error: AmityError): AmityException {
            return AmityException(message, cause, error)
        }
    }
}
