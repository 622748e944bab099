package com.elvivik.socialcloud.sdk.core.domain

/**
 * Base of the use cases that fill a model's derived fields from the local cache.
 */
abstract class ComposerUseCase
