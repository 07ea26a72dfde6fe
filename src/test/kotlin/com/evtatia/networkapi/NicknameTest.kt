/*
 * Drives the nickname menu by clicking slots and reading the open screen as text. The text starts
 * with the title and has lines such as "14: ORANGE_WOOL ..." for the items. Each click that
 * changes the name publishes an updateUser message, caught by a Recorder and then applied to the
 * session user, so the checks cover both the published text and the user's fields. The first test
 * ends by rejoining and checking that the assembled nickname, after the prefix, appears in the
 * join message.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.Recorder
import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.got
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.TestHost.run
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.StandInPlayer

class NicknameTest {
    private val server = TestHost.server

    private fun StandInPlayer.screen() = server.describeInventory(this)

    private fun StandInPlayer.click(slot: Int) = server.click(this, slot)

    @Test
    fun `a letter gets bold and a colour, then the nickname becomes a gradient, all shown on join`() {
        val recorder = Recorder("updateUser")
        val uuid = server.uniqueIdOf("NickNora")
        // The prefix permission puts a prefix before the nickname in the join line.
        TestHost.luckPerms.setPermission(uuid, "prefix.1.&a[VIP]")
        val nora = server.join("NickNora", uuid)
        val user = TestHost.plugin.NUM.getUser(uuid)!!
        run(nora, "/nickname")
        assertTrue(nora.screen().startsWith("Zmiana kolorów pseudonimu"))
        // Slot 10 opens the editor for the first letter, index 0.
        nora.click(10)
        assertTrue(nora.screen().startsWith("Edytowanie N (0 znak)"))
        // Slot 12 wraps the letter in <bold>, and the same slot then offers the normal font.
        nora.click(12)
        assertTrue(recorder.saw("updateUser", "$uuid:nameChar:0:<bold>N</bold>"))
        assertTrue(nora.screen().contains("12: BOW '§fCzcionka zwykła'"))
        // The second click on a colour that is already set is refused, so only one gold wrapper is
        // published, nested inside the bold.
        nora.click(14)
        nora.click(14)
        assertTrue(recorder.saw("updateUser", "$uuid:nameChar:0:<bold><gold>N</gold></bold>"))
        assertTrue(nora.screen().contains("14: ORANGE_WOOL '§l§6N' [§cTen kolor jest już ustawiony.]"))
        assertEquals("<bold><gold>N</gold></bold>", user.nameChar[0])

        run(nora, "/nickname")
        // Slot 3 turns solid colour on.
        nora.click(3)
        assertTrue(recorder.saw("updateUser", "$uuid:solidColor:true:"))
        // Slot 5 and then 12 start a gradient, published with white at both ends.
        nora.click(5)
        nora.click(12)
        assertTrue(recorder.saw("updateUser", "$uuid:color:gradient:white:white:"))
        assertTrue(nora.screen().contains("13: CYAN_CONCRETE '§aZmień na jednolity kolor'"))
        nora.click(11)
        assertTrue(nora.screen().startsWith("Zmienianie koloru gradientu (1 część)"))
        // Choosing gold for the first part changes only the first colour of the gradient.
        nora.click(14)
        assertTrue(recorder.saw("updateUser", "$uuid:color:gradient:gold:white:"))
        assertTrue(nora.screen().contains("14: ORANGE_WOOL") && nora.screen().contains("[§cTen kolor jest już ustawiony.]"))
        Thread.sleep(200)
        run(nora, "/nickname")
        nora.click(5)
        // Slot 5, then 15 for the second part, then 21 for its colour, which leaves the user with
        // a gold-to-aqua gradient.
        nora.click(15)
        nora.click(21)
        assertTrue(eventually { user.solidColor == "gradient:gold:aqua" && user.isSolidColor })
        assertTrue(nora.screen().startsWith("Zmienianie koloru gradientu (2 część)"))

        server.quit("NickNora")
        server.join("NickNora", uuid)
        // After the prefix, each character of the name carries its own colour code along the
        // gradient.
        val joinLine = TestHost.output.last { it.startsWith("[join message]") }
        assertTrue(joinLine.startsWith("[join message] §2[VIP] §6N§6i§ec§ek§aN§ao§br§ba") && joinLine.endsWith("dołączył/a do gry"), joinLine)
    }

    @Test
    fun `plain colour and back from gradient, and a name too long for the screen`() {
        val pia = join("NickPia")
        val user = TestHost.plugin.NUM.getUser(pia.uniqueId)!!
        user.solidColor = "gradient:gold:aqua"
        run(pia, "/nickname")
        pia.click(5)
        // Slot 13 turns a gradient back into a plain colour, which resets the colour to white.
        pia.click(13)
        assertTrue(eventually { user.solidColor == "white" })
        Thread.sleep(200)
        pia.click(14)
        assertTrue(pia.screen().startsWith("Zmienianie koloru pseudonimu"))
        // Slot 16 picks dark_gray, shown as GRAY_WOOL, and assembleNickname then wraps the whole
        // name in that one tag.
        pia.click(16)
        assertTrue(eventually { user.solidColor == "dark_gray" && user.isSolidColor })
        assertTrue(pia.screen().contains("16: GRAY_WOOL '§8NickPia' [§cTen kolor jest już ustawiony.]"), pia.screen())
        assertEquals("<dark_gray>NickPia</dark_gray>", user.assembleNickname())

        // A name of 29 characters is too long for the menu. It still opens, but every line after
        // the title is a black glass pane.
        user.nameChar = MutableList(29) { "x" }
        run(pia, "/nickname")
        assertTrue(pia.got("Zbyt długi pseudonim."))
        assertTrue(pia.screen().lines().drop(1).all { it.contains("BLACK_STAINED_GLASS_PANE") })
    }
}
