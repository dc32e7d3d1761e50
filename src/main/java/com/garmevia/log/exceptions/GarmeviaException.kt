package com.garmevia.log.exceptions

/**
 * Base of the errors that the SDK hands to its Logger.
 */
open class GarmeviaException(message: String): Exception(message)
