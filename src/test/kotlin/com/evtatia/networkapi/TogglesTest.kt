/*
 * Drives the staff toggles (socialspy, adminchat and vanish) and the join and quit lines through
 * the shared host. The tests check the Polish replies players receive and the state left behind:
 * permissions, visibility, session membership and the lines the host prints. Most players join
 * with fresh UUIDs through join. Where a test needs LuckPerms nodes in place before the plugin
 * sees the join, it grants them to the UUID the server gives that name and then joins with it
 * directly.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.got
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.TestHost.run
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TogglesTest {
    private val server = TestHost.server

    @Test
    fun `socialspy toggles and copies private messages only while on`() {
        val spy = join("SpySam", "hyperiol.network.socialspy")
        val a = join("SpyAda", "hyperiol.quests.introduction")
        join("SpyBo")
        run(spy, "/socialspy")
        assertTrue(spy.got("Włączyłeś/aś social spy."))
        run(a, "/msg SpyBo first")
        assertTrue(spy.got("o treści: first"))
        run(spy, "/socialspy")
        assertTrue(spy.got("Wyłączyłeś/aś social spy."))
        run(a, "/msg SpyBo second")
        // The sender's own echo shows the second message was handled, so the check on the spy
        // below is not racing a message that was never sent.
        assertTrue(a.got("-> §6SpyBo: §x§B§0§A§9§9§0second"))
        // A negative cannot be polled with eventually, so a fixed 300 ms pause gives any spy copy
        // time to arrive before checking that none did.
        Thread.sleep(300)
        assertFalse(spy.messages.any { it.contains("second") })
    }

    @Test
    fun `adminchat toggles with its messages`() {
        val ann = join("AcAnn", "hyperiol.network.adminchat")
        run(ann, "/ac")
        assertTrue(ann.got("Włączyłeś/aś czat administracyjny."))
        // The toggle state lives in the node hyperiol.network.adminchat.activated, which is set
        // when adminchat is turned on and removed when it is turned off, so hasPermission reflects
        // the state.
        assertTrue(ann.hasPermission("hyperiol.network.adminchat.activated"))
        run(ann, "/adminchat")
        assertTrue(ann.got("Wyłączyłeś/aś czat administracyjny."))
        assertFalse(ann.hasPermission("hyperiol.network.adminchat.activated"))
    }

    @Test
    fun `vanish hides from everyone, also on later joins, and shows again`() {
        val viewer = join("VanViewer")
        val val1 = join("VanVal", "hyperiol.network.vanish")
        run(val1, "/v")
        assertTrue(val1.got("Od teraz jesteś niewidoczny"))
        assertFalse(viewer.canSee(val1))
        val late = join("VanLate")
        // Players who join after the toggle are hidden from too, so the hiding is applied on join
        // and not only when /v runs.
        assertFalse(late.canSee(val1))
        val staff = join("VanStaff", "hyperiol.network.vanish")
        // Holders of the vanish permission still see a vanished player.
        assertTrue(staff.canSee(val1))

        // The activated vanish node is granted before joining, so the plugin meets a player who is
        // already vanished at join time.
        TestHost.luckPerms.setPermission(TestHost.server.uniqueIdOf("VanGhost"), "prefix.1.&7[G]")
        TestHost.luckPerms.setPermission(TestHost.server.uniqueIdOf("VanGhost"), "hyperiol.network.vanish")
        TestHost.luckPerms.setPermission(TestHost.server.uniqueIdOf("VanGhost"), "hyperiol.network.vanish.activated")
        val ghost = server.join("VanGhost", TestHost.server.uniqueIdOf("VanGhost"))
        assertFalse(viewer.canSee(ghost))
        // A vanished joiner gets an empty join line and an empty quit line, so nobody sees them
        // arrive or leave.
        assertEquals("", lastLine("[join message]"))
        assertEquals("", server.quit("VanGhost"))

        run(val1, "/vanish")
        assertTrue(val1.got("Od teraz jesteś widoczny dla wszystkich graczy."))
        assertTrue(viewer.canSee(val1) && late.canSee(val1))
    }

    @Test
    fun `join and quit messages carry the prefix and nickname, and a registered joiner enters the session`() {
        val uuid = TestHost.server.uniqueIdOf("JqJane")
        // There are two prefix nodes, of weights 5 and 10. StandInLuckPerms keeps the highest
        // weight, so &c[Admin] becomes §c[Admin] in both lines and &7[Low] is unused.
        TestHost.luckPerms.setPermission(uuid, "prefix.5.&7[Low]")
        TestHost.luckPerms.setPermission(uuid, "prefix.10.&c[Admin]")
        val jane = server.join("JqJane", uuid)
        assertTrue(eventually { TestHost.plugin.NUM.isInSession(jane.uniqueId) })
        assertEquals("§c[Admin] §7JqJane dołączył/a do gry", lastLine("[join message]"))
        assertEquals("§c[Admin] §7JqJane opuścił/a nas :(", server.quit("JqJane"))
        val plain = join("JqPlain")
        // With no prefix node, the line is the host's default §e text, left as it is.
        assertEquals("§eJqPlain joined the game", lastLine("[join message]"))
        assertTrue(TestHost.plugin.NUM.isInSession(plain.uniqueId))
    }

    /**
     * Returns the text after the prefix of the most recent matching host line; last throws
     * NoSuchElementException when no line matches, which fails the test.
     */
    private fun lastLine(prefix: String) = TestHost.output.last { it.startsWith(prefix) }.removePrefix("$prefix ")
}
