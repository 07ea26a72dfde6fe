/*
 * Tests the utility helpers in turn. They cover colour markup and conversion, wool materials from
 * colour names, duration and date formatting, and UUID parsing. They also cover async execution,
 * listener registration, user lookup by player or name, gradient and title sending, paging over
 * lists and maps, and the safe-location check against blocks set in the host's world. Where a
 * helper exists both as an extension and on its object, both forms are called.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.util.LocationUtil
import com.evtatia.networkapi.util.LocationUtil.isItSafe
import com.evtatia.networkapi.util.PageUtil
import com.evtatia.networkapi.util.PageUtil.getPageItems
import com.evtatia.networkapi.util.PageUtil.isPageValid
import com.evtatia.networkapi.util.Utils
import com.evtatia.networkapi.util.Utils.asUser
import com.evtatia.networkapi.util.Utils.convertToDuration
import com.evtatia.networkapi.util.Utils.registerListeners
import com.evtatia.networkapi.util.Utils.sendColoured
import com.evtatia.networkapi.util.Utils.sendColouredTitle
import com.evtatia.networkapi.util.Utils.sendGradient
import com.evtatia.networkapi.util.Utils.toDate
import com.evtatia.networkapi.util.Utils.toUUID
import com.evtatia.networkapi.util.color
import com.evtatia.networkapi.util.getMaterial
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.UUID

class UtilsTest {
    private val plugin = TestHost.plugin

    @Test
    fun `colours, dates, durations, ids and materials`() {
        val cleo = join("UtilCleo")
        // Named & codes become hex colours (&a gives §x§0§0§C§8§5§1), and &lBold keeps §l. In
        // &l1Deep the 1 is consumed and a hex colour results instead of bold. <dark_red> gives §4,
        // and the unknown <bogus> tag passes through unchanged.
        cleo.sendColoured("&aOK &l1Deep &lBold <dark_red>R <bogus>")
        assertEquals("§x§0§0§C§8§5§1OK §x§2§E§4§3§7§4Deep §lBold §4R <bogus>", cleo.messages.last())
        assertEquals("<bogus>x", color("<bogus>x"))
        // color(null) gives an empty string rather than failing.
        assertEquals("", color(null))
        // replaceColors maps & codes to hex tags: &c to <#ff4444> and &7 to <#B0A990>.
        assertEquals("<#ff4444>a<#B0A990>", Utils.replaceColors("&ca&7"))
        // getMaterial maps a colour name or hex code to a wool colour: gold gives orange wool and
        // #ffffff gives white wool.
        assertEquals(Material.ORANGE_WOOL, getMaterial("gold"))
        assertEquals(Material.WHITE_WOOL, getMaterial("#ffffff"))
        // The suffixes S, m, H and d mean seconds, minutes, hours and days, converted to
        // milliseconds: 3m is 3 × 60 000 = 180 000. An unknown suffix gives 0, while a non-numeric
        // amount throws NumberFormatException.
        assertEquals(listOf(2000L, 180_000L, 3_600_000L, 86_400_000L, 0L), listOf("2S", "3m", "1H", "1d", "5x").map { it.convertToDuration() })
        assertThrows<NumberFormatException> { Utils.convertToDuration("xS") }
        // toDate formats HH:mm dd/MM/yyyy in a zone one hour ahead of UTC at the epoch and two
        // hours ahead in summer. 1593561600000 is midnight UTC on 1 July 2020, so it shows as
        // 02:00.
        assertEquals("01:00 01/01/1970", 0L.toDate())
        assertEquals("02:00 01/07/2020", Utils.toDate(1593561600000))
        val id = UUID.randomUUID()
        assertEquals(id, id.toString().toUUID())
        // A string that is not a UUID gives null instead of throwing.
        assertNull("nope".toUUID())
    }

    @Test
    fun `async tasks, listeners, users and adventure messages`() {
        var thread: Thread? = null
        // The block runs on another thread, so the test polls until the block has stored its
        // thread.
        Utils.runAsynchronously(plugin) { thread = Thread.currentThread() }
        assertTrue(eventually { thread != null })
        assertNotEquals(Thread.currentThread(), thread)

        var joins = 0
        plugin.registerListeners(object : Listener {
            @EventHandler
            fun onJoin(e: PlayerJoinEvent) { joins++ }
        })
        val dora = join("UtilDora")
        // joins is checked without waiting, so the join fires PlayerJoinEvent to the registered
        // listener before returning, and fires it exactly once.
        assertEquals(1, joins)
        assertEquals(dora.uniqueId, dora.asUser()!!.uniqueId)
        // Lookup by name ignores case, so utildora finds UtilDora; a name that never joined gives
        // null.
        assertEquals(dora.uniqueId, "utildora".asUser()!!.uniqueId)
        assertNull(Utils.asUser("NeverJoined"))

        dora.sendGradient("Hey", "gold", "aqua")
        assertTrue(eventually { dora.messages.lastOrNull()?.startsWith("§6H") == true })
        val before = dora.messages.size
        // Titles are not chat messages, so sending one leaves the message count unchanged.
        dora.sendColouredTitle("&aTitle", "&7sub")
        assertEquals(before, dora.messages.size)
    }

    @Test
    fun `pages of lists and maps`() {
        val list = (1..25).toList()
        // Pages count from 1: page 2 of size 10 holds items 11 to 20, and the last page, 3, holds
        // the remaining 5.
        assertEquals((11..20).toList(), list.getPageItems(2, 10))
        assertEquals(listOf(21, 22, 23, 24, 25), list.getPageItems(3, 10))
        assertTrue(list.isPageValid(3, 10))
        // Page 0 and pages past the last are invalid.
        assertFalse(list.isPageValid(4, 10) || list.isPageValid(0, 10))
        // The last page is the size over the page size rounded up: 25 items give 3, 20 give 2 and
        // 5 give 1.
        assertEquals(3, PageUtil.getLastPage(list, 10))
        assertEquals(1, PageUtil.getLastPage((1..5).toList(), 10))
        assertEquals(2, PageUtil.getLastPage((1..20).toList(), 10))
        // With 100 items in pages of 10, isMuchHigher is true at page 6 and false at page 7;
        // isMuchLower is true at 5 and false at 4.
        assertTrue(PageUtil.isMuchHigher((1..100).toList(), 6, 10))
        assertFalse(PageUtil.isMuchHigher((1..100).toList(), 7, 10))
        assertTrue(PageUtil.isMuchLower(5) && !PageUtil.isMuchLower(4))
        val map = (1..12).associateWith { "v$it" }
        // Maps page in insertion order: 12 entries give a page 2 holding only the 11th and 12th,
        // and no page 3.
        assertEquals(mapOf(11 to "v11", 12 to "v12"), map.getPageItems(2, 10))
        assertTrue(map.isPageValid(2, 10) && !map.isPageValid(3, 10))
    }

    @Test
    fun `a location is safe in air above solid ground only`() {
        val world = Bukkit.getWorld("world")!!
        // Column 100 has stone under air, 101 has water under air, 102 has dirt at foot level over
        // stone, and 103 has nothing set; only the first counts as safe.
        world.getBlockAt(100, 63, 0).type = Material.STONE
        world.getBlockAt(101, 63, 0).type = Material.WATER
        world.getBlockAt(102, 64, 0).type = Material.DIRT
        world.getBlockAt(102, 63, 0).type = Material.STONE
        assertTrue(Location(world, 100.5, 64.0, 0.5).isItSafe())
        assertFalse(LocationUtil.isSafe(Location(world, 101.5, 64.0, 0.5)))
        assertFalse(LocationUtil.isSafe(Location(world, 102.5, 64.0, 0.5)))
        assertFalse(LocationUtil.isSafe(Location(world, 103.5, 64.0, 0.5)))
        // A spot at y 0.5 is unsafe, and null gives false rather than throwing.
        assertFalse(LocationUtil.isSafe(Location(world, 100.5, 0.5, 0.5)))
        assertFalse(LocationUtil.isSafe(null))
    }
}
