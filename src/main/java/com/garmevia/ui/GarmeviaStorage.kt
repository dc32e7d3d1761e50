/*
 * Makes ApplicationStorage reachable under the GarmeviaStorage name in this package.
 */
package com.garmevia.ui

typealias GarmeviaStorage = app.storage.ApplicationStorage
