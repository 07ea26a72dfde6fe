/*
 * Runs the plugin's chat commands end to end. Players are joined with given permissions, run sends
 * a command line as that player, and got checks the text the player has received. Effects on other
 * servers are checked in three places: per-player Redis hashes read with hget, channel messages
 * caught by a Recorder, and MongoDB collections. eventually is used wherever the effect arrives
 * asynchronously. Within a test, later steps change state on purpose, such as a player quitting, a
 * flag being turned off or a permission being added, so that the next command reaches a different
 * refusal.
 */
package com.evtatia.networkapi

import com.evtatia.networkapi.TestHost.Recorder
import com.evtatia.networkapi.TestHost.eventually
import com.evtatia.networkapi.TestHost.got
import com.evtatia.networkapi.TestHost.hget
import com.evtatia.networkapi.TestHost.join
import com.evtatia.networkapi.TestHost.run
import com.evtatia.networkapi.punishments.Mute
import com.evtatia.networkapi.user.UserSettingsFlag
import com.mongodb.client.model.Filters
import org.bson.Document
import org.bukkit.GameMode
import org.bukkit.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import redis.clients.jedis.Jedis
import java.time.Year

class CommandsTest {
    private val main = TestHost.plugin
    /**
     * The current year as text, matched against the end of the mute-end dates the plugin prints.
     */
    private val year = Year.now().value.toString()

    @Test
    fun `hub connects to the lobby and is refused there`() {
        val p = join("HubHugo", "hyperiol.network.hub")
        run(p, "/hub")
        // Moving to the lobby is done with a plugin message asking the proxy to connect, not with
        // a local teleport.
        assertTrue(eventually { p.pluginMessages.contains("BungeeCord: Connect lobby") })
        // The plugin reads the player's current server from the Redis hash keyed by their UUID, so
        // setting it to lobby sends /lobby into its refusal branch.
        Jedis("localhost", 6379).use { it.hset(p.uniqueId.toString(), "currentServer", "lobby") }
        run(p, "/lobby")
        assertTrue(p.got("You are already in the lobby."))
        // There is still only one plugin message, so the refused /lobby sent no second connect
        // request.
        assertEquals(1, p.pluginMessages.size)
    }

    @Test
    fun `message is delivered through Redis, stored for reply and copied to spies, with its refusals`() {
        // Only anna has the introduction-quest permission, which sending private messages needs,
        // so ben's attempt below is refused first.
        val anna = join("MsgAnna", "hyperiol.quests.introduction")
        val ben = join("MsgBen")
        val spy = join("MsgSpy", "hyperiol.network.socialspy.activated")
        run(ben, "/msg MsgAnna hi")
        assertTrue(ben.got("Ukończ wszystkie początkowe zadania"))
        // A missing message text gets the usage error. The next two commands cover messaging
        // yourself, matched regardless of case, and naming an unregistered player.
        run(anna, "/msg MsgBen")
        assertTrue(anna.got("Złe użycie! Użyj /wiadomosc"))
        run(anna, "/m msganna hi")
        assertTrue(anna.got("do samego siebie"))
        run(anna, "/wiad NobodyAtAll hi")
        assertTrue(anna.got("nie jest z nami zarejestrowany"))
        // The text contains a colon to show that it arrives whole. The recipient and each
        // social-spy holder both get a formatted copy.
        run(anna, "/wiadomosc MsgBen hello: there")
        assertTrue(ben.got("MsgAnna §x§7§D§7§4§6§1-> Ty: §x§B§0§A§9§9§0hello: there"))
        assertTrue(spy.got("wysłał wiadomość do §6MsgBen §x§B§0§A§9§9§0o treści: hello: there"))
        // The recipient's Redis hash records the last sender and the time, which /reply reads
        // later.
        assertTrue(eventually { hget(ben.uniqueId, "lastMessageFrom") == "MsgAnna" && hget(ben.uniqueId, "lastMessageTime") != null })

        // Turning the flag off on the session user is enough to make the next message be refused.
        main.NUM.getUser(ben.uniqueId)!!.userSettings[UserSettingsFlag.ALLOW_PRIVATE_MESSAGES] = false
        run(anna, "/message MsgBen again")
        assertTrue(anna.got("nie przyjmuje prywatnych wiadomości"))
        // After quitting, MsgBen is still registered but offline, which gives a different refusal
        // than an unknown name.
        TestHost.server.quit("MsgBen")
        run(anna, "/msg MsgBen again")
        assertTrue(anna.got("jest obecnie offline"))

        // The mute is placed both in the manager's map and in the mutes collection before the
        // send.
        main.punishmentManager.mutes[anna.uniqueId] = Mute("admin", anna.uniqueId, "spam", 60_000)
        main.database.mutes.insertOne(Document("uniqueId", anna.uniqueId.toString()))
        run(anna, "/msg MsgSpy hi")
        assertTrue(anna.got("Jesteś wyciszony. Możesz znów wysyłać prywatne wiadomości od"))
    }

    @Test
    fun `reply reaches the last sender, with its refusals`() {
        val rita = join("ReplyRita", "hyperiol.quests.introduction")
        val rob = join("ReplyRob", "hyperiol.quests.introduction")
        // Two different texts are used: this one when no sender is recorded, and the later one
        // when the last message is older than five minutes.
        run(rob, "/r hello")
        assertTrue(rob.got("Nobody has messaged you in the past 5 minutes!"))
        run(rita, "/msg ReplyRob ping")
        // Waits for the hash write, otherwise /rep could run before the sender is recorded.
        assertTrue(eventually { hget(rob.uniqueId, "lastMessageTime") != null })
        run(rob, "/rep pong back")
        assertTrue(rita.got("ReplyRob §x§7§D§7§4§6§1-> Ty: §x§B§0§A§9§9§0pong back"))
        // A lastMessageTime of 1000 ms after the epoch is far outside the five-minute window, so
        // the next reply takes the expired branch.
        Jedis("localhost", 6379).use { it.hset(rob.uniqueId.toString(), "lastMessageTime", "1000") }
        run(rob, "/reply late")
        assertTrue(rob.got("Nobody messaged you in the past 5 minutes!"))
        // The last message is now recent but its sender has left, so the reply is refused as
        // offline.
        TestHost.server.quit("ReplyRita")
        run(rob, "/r gone")
        assertTrue(rob.got("currently offline"))
    }

    @Test
    fun `gamemode by number and name, for self and others, with its refusals`() {
        val gina = join("GmGina", "hyperiol.network.gamemode")
        val gus = join("GmGus")
        // A mode can be given by number or by lower-case name; 1 selects creative here.
        run(gina, "/gamemode 1")
        assertEquals(GameMode.CREATIVE, gina.gameMode)
        assertTrue(gina.got("Zmieniono tryb gry na Tryb §x§7§C§8§1§A§Dkreatywny"))
        // Asking for the mode the player already has is refused rather than applied again.
        run(gina, "/gm creative")
        assertTrue(gina.got("Już jesteś w Trybie kreatywnym!"))
        // The pairs are 0 → SURVIVAL, "adventure" → ADVENTURE and 3 → SPECTATOR, each checked
        // straight after its command.
        listOf("0" to GameMode.SURVIVAL, "adventure" to GameMode.ADVENTURE, "3" to GameMode.SPECTATOR).forEach { (mode, expected) ->
            run(gina, "/gm $mode")
            assertEquals(expected, gina.gameMode)
        }
        // A second argument targets another player. The target is told who changed their mode, and
        // the sender gets a confirmation.
        run(gina, "/gm 2 GmGus")
        assertEquals(GameMode.ADVENTURE, gus.gameMode)
        assertTrue(gus.got("GmGina zmienił Twój tryb gry na Tryb przygodowy!"))
        assertTrue(gina.got("Zmieniłeś poprawnie tryb gry dla GmGus na Tryb przygodowy!"))
        run(gina, "/gm adventure GmGus")
        assertTrue(gina.got("GmGus jest już w Trybie przygodowym!"))
        // "Creative" with a capital letter is not accepted and falls through to the usage message,
        // unlike the lower-case name above.
        run(gina, "/gm Creative")
        assertTrue(gina.got("Złe użycie. Użyj /gamemode <0/1/2/3>"))
        // Naming yourself as the target is refused with a hint to use the one-argument form.
        run(gina, "/gm 1 GmGina")
        assertTrue(gina.got("Nie używaj swojego pseudonimu"))
        run(gina, "/gm 1 NoSuchPlayer")
        assertTrue(gina.got("jest obecnie offline lub nie istnieje"))
        run(gina, "/gm")
        assertTrue(gina.got("Niewystarczająca ilość argumentów"))
        // gus joined without the gamemode permission.
        run(gus, "/gm 1")
        assertTrue(gus.got("Nie masz wystarczająco uprawnień"))
    }

    @Test
    fun `teleport in its four forms, with its refusals`() {
        val tia = join("TpTia", "hyperiol.network.teleport")
        val tom = join("TpTom")
        val ted = join("TpTed")
        // Ted is moved to a known spot first, so equal locations afterwards prove that tia was
        // moved onto him.
        ted.teleport(Location(ted.world, 5.0, 70.0, 5.0))
        run(tia, "/tp TpTed")
        assertEquals(ted.location, tia.location)
        // With two names, the first player is moved to the second and told who moved them.
        run(tia, "/tp TpTom TpTed")
        assertEquals(ted.location, tom.location)
        assertTrue(tom.got("Zostałeś przeteleportowany do TpTed przez TpTia."))
        // Three numbers are coordinates in the sender's own world.
        run(tia, "/teleport 1 2 3")
        assertEquals(Location(tia.world, 1.0, 2.0, 3.0), tia.location)
        // A name followed by three numbers moves that player, and the sender's confirmation
        // repeats the coordinates.
        run(tia, "/tp TpTom 7 8 9")
        assertEquals(Location(tia.world, 7.0, 8.0, 9.0), tom.location)
        assertTrue(tia.got("Przeteleportowano TpTom do 7, 8, 9 (XYZ)."))
        run(tia, "/tp TpTia")
        assertTrue(tia.got("Nie możesz się teleportować do siebie..."))
        // A coordinate that isn't a number gets a hint to use numbers.
        run(tia, "/tp x 2 3")
        assertTrue(tia.got("Użyj numerów, jeżeli próbujesz"))
        run(tia, "/tp TpTom NoSuchOne")
        assertTrue(tia.got("NoSuchOne nie istnieje lub jest offline."))
        // Five arguments match none of the four forms.
        run(tia, "/tp 1 2 3 4 5")
        assertTrue(tia.got("Niepoprawny argument!"))
    }

    @Test
    fun `tphere pulls the target, with its refusals`() {
        val hal = join("HereHal", "hyperiol.network.teleporthere")
        val hoa = join("HereHoa")
        hal.teleport(Location(hal.world, 3.0, 65.0, 3.0))
        run(hal, "/tphere HereHoa")
        assertEquals(hal.location, hoa.location)
        assertTrue(hoa.got("Zostałeś przeteleportowany do HereHal."))
        run(hal, "/tphere HereHal")
        assertTrue(hal.got("Nie możesz teleportować siebie do samego siebie!"))
        run(hal, "/tphere Unregistered")
        assertTrue(hal.got("Ten gracz nie jest z nami zarejestrowany."))
        // Giving the target the developer permission makes them someone who can't be pulled.
        TestHost.luckPerms.setPermission(hoa.uniqueId, "hyperiol.network.developer")
        run(hal, "/tphere HereHoa")
        assertTrue(hal.got("Nie możesz przeteleportować tego gracza."))
        // Once the target has quit they are still registered, so the offline message is used
        // instead of the unregistered one.
        TestHost.server.quit("HereHoa")
        run(hal, "/tphere HereHoa")
        assertTrue(hal.got("Ten gracz nie jest online."))
    }

    @Test
    fun `ban, tempban and unban store documents and publish, with their refusals`() {
        // The Recorder is created first so that it already listens on ban and tempban when the
        // commands publish.
        val recorder = Recorder("ban", "tempban")
        val admin = join("BanAdmin", "hyperiol.network.ban", "hyperiol.network.tempban", "hyperiol.network.unban")
        val bill = join("BanBill")
        val tess = join("BanTess")
        // The reason is every word after the name, joined with spaces. The published text is
        // banner name:target UUID:reason.
        run(admin, "/ban BanBill spam ads")
        assertTrue(admin.got("You've permanently banned BanBill. Reason: spam ads."))
        assertTrue(recorder.saw("ban", "BanAdmin:${bill.uniqueId}:spam ads"))
        // The ban document uses the target's UUID string as _id and keeps the reason under
        // "cause".
        assertTrue(eventually { main.database.bans.find(Filters.eq("_id", bill.uniqueId.toString())).first()?.getString("cause") == "spam ads" })
        run(admin, "/ban BanBill")
        assertTrue(admin.got("Ten gracz jest już zbanowany."))
        run(admin, "/ban BanAdmin")
        assertTrue(admin.got("Nie możesz zbanować samego siebie."))
        run(admin, "/ban")
        assertTrue(admin.got("Niewystarczająca ilość argumentów! Użyj /ban"))

        // The duration is a number followed by a unit letter, and "xH" has no number. 2H is 2 × 3
        // 600 000 = 7 200 000 ms, which is the duration stored and published.
        run(admin, "/tempban BanTess xH grief")
        assertTrue(admin.got("Proszę o użycie numerów w drugim argumencie!"))
        run(admin, "/tempban BanTess 2H grief")
        assertTrue(admin.got("You have temp banned BanTess until "))
        assertTrue(eventually { main.punishmentManager.getTermBan(tess.uniqueId)?.duration == 7_200_000L })
        val ban = main.punishmentManager.getTermBan(tess.uniqueId)!!
        // The tempban text is banner:UUID:start time:duration in ms:reason, so the stored ban's
        // time is read back to build the expected text.
        assertTrue(recorder.saw("tempban", "BanAdmin:${tess.uniqueId}:${ban.time}:7200000:grief"))
        run(admin, "/tempban BanTess")
        assertTrue(admin.got("Zła ilość argumentów! Użyj /tempban"))

        run(admin, "/unban BanTess")
        assertTrue(eventually { !main.punishmentManager.isTempBanned(tess.uniqueId) })
        // /ub is an alias of /unban, and each lift is confirmed through the manager rather than
        // the message alone.
        run(admin, "/ub BanBill")
        assertTrue(eventually { !main.punishmentManager.isPermBanned(bill.uniqueId) })
        assertTrue(admin.got("Poprawnie odbanowałeś BanBill!"))
        // A second unban finds nothing to lift.
        run(admin, "/unban BanBill")
        assertTrue(admin.got("Ten gracz nie jest zbanowany."))
    }

    @Test
    fun `kick publishes and reports, with its refusals`() {
        val recorder = Recorder("kick")
        val admin = join("KickAdmin", "hyperiol.network.kick")
        val kim = join("KickKim")
        // KickMod also holds the kick permission, which makes them an administrator who can't be
        // kicked.
        join("KickMod", "hyperiol.network.kick")
        run(admin, "/kick KickKim")
        // With no reason, the last field of the published text is empty, while the sender sees a
        // placeholder reason.
        assertTrue(recorder.saw("kick", "KickAdmin:${kim.uniqueId}:"))
        assertTrue(admin.got("Pomyślnie wyrzuciłeś KickKim. Powód: Brak"))
        run(admin, "/kick KickMod")
        assertTrue(admin.got("Nie możesz wyrzucić innego administratora."))
        run(admin, "/kick KickAdmin")
        assertTrue(admin.got("Nie możesz wyrzucić samego siebie."))
        TestHost.server.quit("KickKim")
        run(admin, "/kick KickKim")
        assertTrue(admin.got("Ten gracz jest obecnie offline."))
    }

    @Test
    fun `mute and unmute publish and tell both sides the real end, with their refusals`() {
        val recorder = Recorder("mute", "unmute")
        val admin = join("MuteAdmin", "hyperiol.network.mute", "hyperiol.network.unmute")
        val max = join("MuteMax")
        // 10M means ten minutes, or 600 000 ms. With no reason the target is told there is none,
        // and the sender's message ends with the end date, which ends in the current year.
        run(admin, "/mute MuteMax 10M")
        assertTrue(max.got("Zostałeś wyciszony przez MuteAdmin. Brak powodu."))
        assertTrue(admin.got("Ten gracz będzie mógł pisać od: "))
        assertTrue(admin.messages.last().endsWith(year))
        assertTrue(eventually { main.punishmentManager.mutes[max.uniqueId]?.duration == 600_000L })
        assertTrue(eventually { recorder.messages.any { it.first == "mute" && it.second.startsWith("MuteAdmin:${max.uniqueId}:600000:") } })
        // This time the target is given the end date, and their message ends with the year
        // followed by a full stop.
        run(admin, "/mute MuteMax 1H spam")
        assertTrue(max.got("Będziesz mógł/mogła znów pisać od: "))
        assertTrue(max.messages.last().endsWith("$year."))
        // The target's message count is taken so that the two bad durations can be shown to reach
        // only the sender.
        val before = max.messages.size
        // "1Q0" doesn't end in a unit letter and "xyzM" has no number, so both get the same usage
        // message.
        run(admin, "/mute MuteMax 1Q0 spam")
        run(admin, "/mute MuteMax xyzM")
        assertEquals(2, admin.messages.count { it.contains("Zła ilość argumentów! Użyj /mute") })
        assertEquals(before, max.messages.size)

        // This is refused even though MuteMax was just muted. Once a document with his uniqueId is
        // in the mutes collection, the same command succeeds.
        run(admin, "/unmute MuteMax")
        assertTrue(admin.got("Ten gracz nie jest wyciszony."))
        main.database.mutes.insertOne(Document("uniqueId", max.uniqueId.toString()))
        run(admin, "/um MuteMax")
        // The unmute message carries only the UUID.
        assertTrue(recorder.saw("unmute", max.uniqueId.toString()))
        assertTrue(max.got("MuteAdmin usunął Cię z listy wyciszonych i możesz znów pisać."))
        assertTrue(admin.got("Gracz MuteMax może znów pisać."))
    }

    @Test
    fun `invsee opens the target's own inventory`() {
        val ivy = join("InvIvy", "hyperiol.network.invsee")
        val ian = join("InvIan")
        // The name is matched regardless of case. assertSame shows that the target's own inventory
        // object is opened, not a copy.
        run(ivy, "/zobaczeq invian")
        assertSame(ian.inventory, ivy.openInventory)
        assertTrue(ivy.got("Otwieram ekwipunek gracza InvIan."))
        run(ivy, "/invsee Nobody")
        assertTrue(ivy.got("Ten gracz nie jest aktywny na serwerze!"))
        run(ivy, "/invsee")
        assertTrue(ivy.got("Niewystarczająca ilość argumentów!"))
    }

    @Test
    fun `tab completion offers the names and modes of each command`() {
        val op = join("TabOp", "hyperiol.network.gamemode", "hyperiol.network.teleport", "hyperiol.network.ban",
            "hyperiol.network.mute", "hyperiol.network.tempban", "hyperiol.network.kick", "hyperiol.quests.introduction")
        join("TabUser")
        val tab = { line: String -> TestHost.server.tab(op, line) }
        // The first argument of gamemode offers exactly the four names, in alphabetical order.
        assertEquals(listOf("adventure", "creative", "spectator", "survival"), tab("gamemode "))
        assertTrue(tab("gm 1 ").containsAll(listOf("TabOp", "TabUser")))
        assertTrue(tab("tp ").contains("TabUser"))
        // Nothing is suggested once coordinates are being typed.
        assertTrue(tab("tp 1 2 ").isEmpty())
        assertTrue(tab("tphere ").contains("TabUser"))
        assertTrue(tab("invsee ").contains("TabOp"))
        // For each punishment command the sender is left out of the suggested names, and nothing
        // is offered after the target name.
        for (command in listOf("ban", "kick", "mute", "tempban")) {
            val names = tab("$command ")
            assertTrue(names.contains("TabUser") && !names.contains("TabOp"), "$command $names")
            assertTrue(tab("$command TabUser ").isEmpty())
        }
        // msg also leaves the sender out.
        assertTrue(tab("msg ").contains("TabUser") && !tab("msg ").contains("TabOp"))
        // unmute doesn't offer the online player TabUser.
        assertFalse(tab("unmute ").contains("TabUser"))
    }
}
