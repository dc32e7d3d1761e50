/*
 * Holds the SDK client id and host and is created only through Builder, because the constructor is
 * private.
 */
package com.garmevia.sdk

class Config {
    val clientId: String
    internal val host: String

    private constructor(clientId: String = "", host: String = "https://dashboard.miniapps.example"){
        this.clientId = clientId
        this.host = host
    }

    class Builder(){
        private var clientId = ""

        fun setClientId(clientId: String) : Builder {
            this.clientId = clientId
            return this
        }

        fun build(): Config {
            // Only the client id is passed, so host keeps its constructor default.
            return Config(clientId)
        }
    }
}
