/*
 * Calls PunishmentManager directly, not through commands, to check that bans, temp bans and mutes
 * reach storage and come back through its query methods. Writes are awaited with eventually. Mutes
 * are also checked on their Redis channels through a Recorder. A second PunishmentManager is built
 * to show that mutes are read from the database at construction and that expired ones are lifted
 * there.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.Recorder
import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.got
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.punishments.Mute
import com.evtatia.networkapi.punishments.PunishmentManager
import org.bson.Document
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class PunishmentTest {
    private val plugin = TestHost.plugin
    private val pm = plugin.punishmentManager

    @Test
    fun `bans and temp bans are stored, read and lifted`() {
        val admin = join("PunAdmin")
        val id = UUID.randomUUID()
        assertFalse(pm.isPermBanned(id) || pm.isTempBanned(id))
        assertNull(pm.getPermBan(id))
        // An empty reason is stored as empty and shown to the admin as no reason.
        pm.ban(admin, id, "")
        assertTrue(admin.got("Reason: No reason."))
        assertTrue(eventually { pm.isPermBanned(id) })
        val ban = pm.getPermBan(id)!!
        // The ban keeps the banning player's name rather than their UUID.
        assertEquals(listOf("PunAdmin", id, ""), listOf(ban.banningUser, ban.uniqueId, ban.cause))
        pm.unBan(ban)
        assertTrue(eventually { !pm.isPermBanned(id) })

        pm.tempBan(admin, id, "grief", 60_000)
        assertTrue(eventually { pm.isTempBanned(id) })
        val tempBan = pm.getTermBan(id)!!
        // The duration is stored in milliseconds, exactly as given.
        assertEquals(listOf("grief", 60_000L), listOf(tempBan.cause, tempBan.duration))
        pm.unBan(tempBan)
        assertTrue(eventually { !pm.isTempBanned(id) && pm.getTermBan(id) == null })
    }

    @Test
    fun `mutes are published and kept, expire strictly after their end, and are loaded at start`() {
        val recorder = Recorder("mute", "unmute")
        val admin = join("PunMuter")
        val id = UUID.randomUUID()
        pm.mute(admin, id, "spam", 60_000)
        assertTrue(eventually { pm.mutes[id]?.cause == "spam" })
        assertTrue(eventually { recorder.messages.any { it.first == "mute" && it.second.startsWith("PunMuter:$id:60000:") && it.second.endsWith(":spam") } })
        // The mute is already in the map, yet isMuted is false. For running below, isMuted becomes
        // true only once its document is in the mutes collection.
        assertFalse(pm.isMuted(id))
        pm.unMute(id)
        assertTrue(recorder.saw("unmute", "$id"))
        val now = System.currentTimeMillis()
        // A 60 000 ms mute starting now hasn't ended. One of 500 ms starting at 1000 ms after the
        // epoch ended at 1500 ms, long ago.
        assertFalse(pm.shouldUnMute(Mute("a", id, "", 60_000, now)))
        assertTrue(pm.shouldUnMute(Mute("a", id, "", 500, 1000)))

        val running = UUID.randomUUID()
        val expired = UUID.randomUUID()
        listOf(Mute("a", running, "x", 60_000, now), Mute("a", expired, "y", 500, 1000)).forEach {
            // Each mute is written as Gson JSON parsed into a BSON document, the form that the
            // loading manager reads.
            plugin.database.mutes.insertOne(Document.parse(plugin.database.gson.toJson(it)))
        }
        assertTrue(pm.isMuted(running))
        // At construction the new manager keeps the running mute, publishes an unmute for the
        // expired one and leaves it out of its map.
        val loaded = PunishmentManager()
        assertTrue(eventually { loaded.mutes[running]?.cause == "x" })
        assertTrue(recorder.saw("unmute", "$expired"))
        assertFalse(loaded.mutes.containsKey(expired))
    }
}
