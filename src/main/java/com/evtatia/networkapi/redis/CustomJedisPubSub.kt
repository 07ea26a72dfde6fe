/*
 * Adapts Jedis pub/sub callbacks to a MessageListener, forwarding a message only when both channel
 * and text are non-null.
 */
package com.evtatia.networkapi.redis

import redis.clients.jedis.JedisPubSub

class CustomJedisPubSub(private val messageListener: MessageListener) : JedisPubSub() {
    override fun onMessage(channel: String?, message: String?) {
        if (channel != null) {
            if (message != null) {
                messageListener.onMessageReceived(channel, message)
            }
        }
    }
}
