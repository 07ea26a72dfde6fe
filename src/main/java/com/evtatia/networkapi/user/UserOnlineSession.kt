/*
 * Tracks online players in a Redis server at localhost:6379, and each call opens its own Jedis
 * connection and closes it in finally. The hash online-players maps username to UUID string.
 * setUserOnline also adds the UUID to the set session-players, and setUserOffline leaves that set
 * unchanged. The Player, String and UUID extensions forward to these calls.
 */
package com.evtatia.networkapi.user

import java.util.UUID

import org.bukkit.entity.Player

import redis.clients.jedis.Jedis

object UserOnlineSession {
    fun isUserOnline(username: String): Boolean {
        val jedis = Jedis("localhost", 6379)
        return try {
            jedis.hexists("online-players", username)
        } finally {
            jedis.close()
        }
    }

    /**
     * A UUID lookup fetches every value in the hash and scans it, so its cost grows with the
     * number of online players, while a name lookup is a single hexists.
     */
    fun isUserOnline(uuid: UUID): Boolean {
        val jedis = Jedis("localhost", 6379)
        return try {
            jedis.hvals("online-players").contains(uuid.toString())
        } finally {
            jedis.close()
        }
    }

    fun setUserOnline(username: String, uniqueId: UUID) {
        val jedis = Jedis("localhost", 6379)
        try {
            jedis.hset("online-players", username, uniqueId.toString())
            jedis.sadd("session-players", uniqueId.toString())
        } finally {
            jedis.close()
        }
    }

    fun setUserOffline(username: String) {
        val jedis = Jedis("localhost", 6379)
        try {
            jedis.hdel("online-players", username)
        } finally {
            jedis.close()
        }
    }

    // extensions

    fun Player.setOnline() {
        setUserOnline(this.name, this.uniqueId)
    }

    fun Player.setOffline() {
        setUserOffline(this.name)
    }

    fun String.isOnline(): Boolean {
        return isUserOnline(this)
    }

    /**
     * This method and String.isOnline would both have the JVM signature isOnline(String), so this
     * one is given a different JVM name.
     */
    @JvmName("isOnlineByName")
    fun isOnline(username: String) = username.isOnline()

    fun UUID.isOnline(): Boolean {
        return isUserOnline(this)
    }
}
