/*
 * Server error codes; from maps a code to its constant and maps any other code to UNKNOWN.
 */
package com.elvivik.socialcloud.sdk.model.core.error

enum class AmityError(val code: Int) {
    BAD_REQUEST(400000),
    ITEM_NOT_FOUND(400400),
    UNKNOWN(800000);

    companion object {
        fun from(code: Int): AmityError {
            return values().find { it.code == code } ?: UNKNOWN
        }
    }
}
