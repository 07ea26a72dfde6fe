/*
 * Subscribes one listener to several channels through a RedisMessageHandler, making one
 * subscribeToChannel call per channel in argument order.
 */
package com.evtatia.networkapi.util

import com.evtatia.networkapi.redis.MessageListener
import com.evtatia.networkapi.redis.RedisMessageHandler

object Redis {

    fun MessageListener.subscribeToChannels(redisHandler: RedisMessageHandler, vararg channels: String) {
        channels.forEach { channel ->
            redisHandler.subscribeToChannel(channel, this)
        }
    }

    /**
     * The JvmName keeps this form's JVM signature apart from the extension's, which takes the same
     * parameter types.
     */
    @JvmName("subscribeToChannelsOf")
    fun subscribeToChannels(listener: MessageListener, redisHandler: RedisMessageHandler, vararg channels: String) =
        listener.subscribeToChannels(redisHandler, *channels)

}
