/*
 * Exercises the user-facing API in four parts. First come nickname assembly and settings flags on
 * a NetworkUser built without a server. Then the update methods, each of which publishes a
 * colon-separated payload on the Redis updateUser channel and is later reflected in the session
 * user. Next are the UserOnlineSession lookups by name and by UUID. Last are the Redis handler's
 * publish helpers and its subscribe and unsubscribe pair. A Recorder created before each action
 * captures what is published, and eventually absorbs the delay of the Redis round trips.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.Recorder
import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.redis.MessageListener
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.user.UserOnlineSession
import com.evtatia.networkapi.user.UserOnlineSession.isOnline
import com.evtatia.networkapi.user.UserOnlineSession.setOffline
import com.evtatia.networkapi.user.UserSettingsFlag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import redis.clients.jedis.Jedis
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class UserApiTest {
    private val plugin = TestHost.plugin

    @Test
    fun `nicknames are assembled per letter, solid, gradient and bold, and flags default to true`() {
        // The user is built with a random UUID that never joins, which is why isOnline is false at
        // the end.
        val user = NetworkUser("Ab", UUID.randomUUID(), "1.1.1.1", "1.1.1.1")
        assertEquals("Ab", user.assembleNickname())
        // nameChar holds one markup string per letter; replacing index 0 changes only the A, and b
        // is kept plain.
        user.nameChar[0] = "<bold><red>A</red></bold>"
        assertEquals("<bold><red>A</red></bold>b", user.assembleNickname())
        // Once isSolidColor is on, the per-letter markup is ignored and the plain name is wrapped
        // in one tag. red gives <red>Ab</red>, while gradient:gold:aqua opens with the full spec
        // but closes with just </gradient>.
        user.isSolidColor = true
        user.solidColor = "red"
        assertEquals("<red>Ab</red>", user.assembleNickname())
        user.solidColor = "gradient:gold:aqua"
        assertEquals("<gradient:gold:aqua>Ab</gradient>", user.assembleNickname())
        // An unset flag reads as true; only an explicit false entry in userSettings turns it off.
        assertTrue(user.getFlagBoolean(UserSettingsFlag.ALLOW_TITLES))
        user.userSettings[UserSettingsFlag.ALLOW_TITLES] = false
        assertFalse(user.getFlagBoolean(UserSettingsFlag.ALLOW_TITLES))
        assertFalse(user.isOnline())
    }

    @Test
    fun `each update is published and read back into the session user`() {
        // The recorder subscribes before anything is published, so no update payload is missed.
        val recorder = Recorder("updateUser")
        val player = join("ApiUlf")
        val user = plugin.NUM.getUser(player.uniqueId)!!
        val id = player.uniqueId
        assertTrue(user.isOnline())
        user.sendColoured("&aHello")
        assertTrue(eventually { player.messages.lastOrNull() == "§2Hello" })
        user.sendGradient("Hi", "gold", "aqua")
        // A gradient from gold gives the first letter §6; only that prefix is checked, since the
        // later letters shift toward aqua.
        assertTrue(eventually { player.messages.lastOrNull()?.startsWith("§6H") == true })
        // The title is sent with no assertion, because titles do not show up in messages.
        user.sendColouredTitle("&aT", "s")

        // Each entry pairs an update call, the exact payload expected on updateUser and a check
        // that the session user took the new value. The payload is uuid:field:value: followed by
        // an empty last slot for single-value fields. settings and nameChar put their key in the
        // value slot and the new value last, as in $id:settings:ALLOW_SOUNDS:false. A value with
        // colons keeps them, as in $id:color:gradient:gold:aqua:.
        val updates = listOf<Triple<() -> Unit, String, () -> Boolean>>(
            Triple({ user.updateLastIp("2.2.2.2") }, "$id:lastIp:2.2.2.2:", { user.lastIp == "2.2.2.2" }),
            Triple({ user.updateIslandId(7) }, "$id:islandId:7:", { user.islandId == 7 }),
            Triple({ user.updateCurrentServer("skyblock") }, "$id:currentServer:skyblock:", { user.currentServer == "skyblock" }),
            Triple({ user.updateSettings(UserSettingsFlag.ALLOW_SOUNDS, "false") }, "$id:settings:ALLOW_SOUNDS:false", { !user.getFlagBoolean(UserSettingsFlag.ALLOW_SOUNDS) }),
            Triple({ user.updateNameChar("0", "<red>A</red>") }, "$id:nameChar:0:<red>A</red>", { user.nameChar[0] == "<red>A</red>" }),
            Triple({ user.updateSolidColor("true") }, "$id:solidColor:true:", { user.isSolidColor }),
            Triple({ user.updateColor("gradient:gold:aqua") }, "$id:color:gradient:gold:aqua:", { user.solidColor == "gradient:gold:aqua" }),
            Triple({ user.updateColor("red") }, "$id:color:red:", { user.solidColor == "red" }),
            Triple({ user.updateName("ApiUlfNew") }, "$id:name:ApiUlfNew:", { user.name == "ApiUlfNew" }),
        )
        // Entries run in order, so the later color update to red replaces the gradient, and each
        // check sees the last value written.
        for ((update, payload, applied) in updates) {
            update()
            assertTrue(recorder.saw("updateUser", payload), payload)
            // applied is polled rather than checked once, because the session user takes the value
            // when the payload is read back from Redis.
            assertTrue(eventually(applied), payload)
        }
        // lastCache is zeroed first, so the check below can only pass once updateLastCache stores
        // a positive time; its payload carries no value, only the two empty slots.
        user.lastCache = 0
        user.updateLastCache()
        assertTrue(recorder.saw("updateUser", "$id:lastCache::"))
        assertTrue(eventually { user.lastCache > 0 })
    }

    @Test
    fun `online session by name and by UUID`() {
        val id = UUID.randomUUID()
        // Setting online by name makes both the name and the UUID lookups true, and setting
        // offline by name clears both.
        UserOnlineSession.setUserOnline("ApiSue", id)
        assertTrue(UserOnlineSession.isUserOnline("ApiSue") && UserOnlineSession.isUserOnline(id))
        // The String and UUID receivers of the isOnline extension give the same answers as the
        // static lookups.
        assertTrue("ApiSue".isOnline() && id.isOnline() && UserOnlineSession.isOnline("ApiSue"))
        UserOnlineSession.setUserOffline("ApiSue")
        assertFalse(UserOnlineSession.isUserOnline("ApiSue") || UserOnlineSession.isUserOnline(id))
        val player = join("ApiSid")
        assertTrue(player.uniqueId.isOnline())
        // setOffline on a joined player also clears the name entry, so the lookup by name turns
        // false.
        player.setOffline()
        assertFalse("ApiSid".isOnline())
    }

    @Test
    fun `the Redis handler publishes each payload and ends its own subscriptions`() {
        // Every channel the helpers publish to is subscribed before the first call.
        val recorder = Recorder("addPermission", "messenger", "mute", "unmute", "tempban", "ban", "kick")
        val handler = plugin.redisHandler
        val id = UUID.randomUUID()
        handler.addPermission(id, "some.node")
        handler.sendPrivateMessage("Ann", "Bob", "hi: there")
        handler.mutePlayer("Adm", "$id", "60000", "1000", "spam")
        handler.unMutePlayer("$id")
        handler.disconnectTempBanPlayer("Adm", "$id", "60000", "1000", "grief")
        handler.disconnectBanPlayer("Adm", "$id", "cheats")
        handler.disconnectKickPlayer("Adm", "$id", "")
        // Payloads keep each helper's own layout. sendPrivateMessage puts its second name first
        // ("Bob:Ann:hi: there") and keeps the colon inside the text. The tempban payload swaps its
        // two numbers (60000 and 1000 become 1000:60000), while mute keeps 60000:1000. The empty
        // kick reason leaves a trailing colon.
        listOf(
            "addPermission" to "$id:some.node", "messenger" to "Bob:Ann:hi: there", "mute" to "Adm:$id:60000:1000:spam",
            "unmute" to "$id", "tempban" to "Adm:$id:1000:60000:grief", "ban" to "Adm:$id:cheats", "kick" to "Adm:$id:",
        ).forEach { (channel, payload) -> assertTrue(recorder.saw(channel, payload), channel) }

        val received = CopyOnWriteArrayList<String>()
        val listener = object : MessageListener {
            override fun onMessageReceived(channel: String, message: String) {
                received += message
            }
        }
        handler.subscribeToChannel("apiTestChannel", listener)
        val jedis = Jedis("localhost", 6379)
        // publish returns the number of receivers, so this retries until the handler's
        // subscription is live and the listener has recorded "one".
        assertTrue(eventually { jedis.publish("apiTestChannel", "one") > 0 && received.contains("one") })
        handler.unsubscribeFromChannel("apiTestChannel", listener)
        // Zero subscribers after unsubscribing shows that the handler ended its own subscription
        // on the channel, not only that it dropped the listener.
        assertTrue(eventually { jedis.pubsubNumSub("apiTestChannel")["apiTestChannel"] == 0L })
        jedis.close()
    }
}
