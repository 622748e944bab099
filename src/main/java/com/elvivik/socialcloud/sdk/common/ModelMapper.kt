/*
 * Turns a cached entity into the model that callers receive.
 */
package com.elvivik.socialcloud.sdk.common

interface ModelMapper<Entity, Model> {
    fun map(entity: Entity): Model
}
