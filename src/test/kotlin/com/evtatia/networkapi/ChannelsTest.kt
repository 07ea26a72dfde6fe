/*
 * Tests the plugin's Redis subscriptions by publishing raw messages to a local Redis server and
 * checking the session users the plugin keeps. Each message is colon-separated text, and for most
 * channels it starts with a UUID. Delivery is asynchronous, so every check is wrapped in
 * eventually rather than asserted right after the publish.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.user.UserSettingsFlag
import org.bson.Document
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import redis.clients.jedis.Jedis
import java.util.UUID

class ChannelsTest {
    private val num = TestHost.plugin.NUM

    /**
     * Opens a new connection to localhost:6379 for each call, and use closes it afterwards.
     */
    private fun publish(channel: String, message: String) = Jedis("localhost", 6379).use { it.publish(channel, message) }

    @Test
    fun `updateUser applies each field to the session user`() {
        val uuid = join("ChanUma").uniqueId
        val user = num.getUser(uuid)!!
        // Each pair is a payload sent after the UUID and the check that it took effect. Both
        // "color" payloads set solidColor, and the gradient one shows that a value may itself
        // contain colons and is kept whole.
        val updates = listOf(
            "currentServer:lobby" to { user.currentServer == "lobby" },
            "lastIp:10.0.0.9" to { user.lastIp == "10.0.0.9" },
            "islandId:42" to { user.islandId == 42 },
            "color:gold" to { user.solidColor == "gold" },
            "color:gradient:gold:aqua" to { user.solidColor == "gradient:gold:aqua" },
            "solidColor:true" to { user.isSolidColor },
            "settings:ALLOW_TITLES:false" to { !user.getFlagBoolean(UserSettingsFlag.ALLOW_TITLES) },
            "nameChar:1:<gold>h</gold>" to { user.nameChar[1] == "<gold>h</gold>" },
            "name:ChanUmaX" to { user.name == "ChanUmaX" },
        )
        // Each message is sent and confirmed before the next, so a check can't pass because of a
        // later message.
        for ((payload, applied) in updates) {
            publish("updateUser", "$uuid:$payload")
            assertTrue(eventually(applied), payload)
        }
        // Resetting to 0 first means a positive value can only come from the empty-valued
        // lastCache message.
        user.lastCache = 0
        publish("updateUser", "$uuid:lastCache:")
        assertTrue(eventually { user.lastCache > 0 })
    }

    @Test
    fun `loginUser loads a registered user and updateUserMap removes listed users`() {
        val uuid = UUID.randomUUID()
        // The user exists only in the database, so it is not in a session until loginUser loads
        // it.
        TestHost.plugin.database.networkUsers.insertOne(
            Document("_id", uuid.toString()).append("uniqueId", uuid.toString()).append("name", "ChanLoki")
                .append("nameChar", listOf("C")).append("userSettings", Document()).append("solidColor", "white")
        )
        assertFalse(num.isInSession(uuid))
        publish("loginUser", uuid.toString())
        assertTrue(eventually { num.isInSession(uuid) && num.isInSession("chanloki") })
        val other = join("ChanOla").uniqueId
        // One updateUserMap message can list several UUIDs separated by colons, and each is
        // dropped from the session by both id and name.
        publish("updateUserMap", "$uuid:$other")
        assertTrue(eventually { !num.isInSession(uuid) && !num.isInSession(other) && !num.isInSession("ChanOla") })
        // getUser still finds the user after the removal, so it doesn't depend on session
        // membership.
        assertEquals("ChanLoki", num.getUser(uuid)!!.name)
    }
}
