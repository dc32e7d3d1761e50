/*
 * Turns any throwable into a GarmeviaException carrying its message, or an empty message when that
 * is null.
 */
package com.garmevia.log.exceptions

class InvalidJsonException(throwable: Throwable): GarmeviaException(throwable.message?:"")
