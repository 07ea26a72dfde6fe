/*
 * Callback through which CustomJedisPubSub hands each received channel message onward.
 */
package com.evtatia.networkapi.redis

interface MessageListener {
    fun onMessageReceived(channel: String, message: String)
}
