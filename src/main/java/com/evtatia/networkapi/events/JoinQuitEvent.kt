/*
 * Sets the join and quit broadcasts for players who have a NetworkUser, and hides vanished players
 * when someone joins. On join, a registered player is first put into NUM's session map. Both
 * broadcast handlers then look up the LuckPerms prefix and pass prefix, nickname and text through
 * formatMessage, giving players with the activated vanish permission an empty message.
 * onPlayerJoinVanish handles the same join event separately and only changes visibility between
 * players.
 */
package com.evtatia.networkapi.events

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.user.manager.NetworkUserManager
import com.evtatia.networkapi.util.Utils.asUser
import com.evtatia.networkapi.util.Utils.replaceColors
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.model.user.User
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class JoinQuitEvent : Listener {
    /**
     * Both fields are read once, when the listener is constructed, so the NetworkAPI instance and
     * its NUM manager must already exist by then.
     */
    val main: NetworkAPI = NetworkAPI.getInstance()
    val num: NetworkUserManager = main.NUM
    @EventHandler
    fun onPlayerJoin(e: PlayerJoinEvent) {
        val player = e.player
        // A player without a NetworkUser is skipped entirely: they get no session entry and the
        // default message is left as is.
        val user: NetworkUser = player.asUser() ?: return
        // A registered joiner enters the session before the prefix is looked up, with or without one.
        val uuid = player.uniqueId
        if (!num.isInSession(uuid)) {
            if (num.isRegistered(uuid)) {
                num.users[uuid] = num.getUser(uuid)!!
                // Rebuilt right after the insertion so that it includes the new entry.
                num.rebuildUserByUsernameIndex()
            }
        }
        var luckUser: User? = LuckPermsProvider.get().userManager.getUser(player.uniqueId)
        // LuckPerms' getUser returns null for a user who is not loaded yet; loadUser's future is
        // then awaited with join(), which blocks this handler until it completes.
        if (luckUser == null) luckUser = LuckPermsProvider.get().userManager.loadUser(player.uniqueId).join()
        // With no prefix, the handler returns before assigning anything, so the default join
        // message is kept.
        val prefix = luckUser!!.cachedData.metaData.prefix ?: return
        e.joinMessage = formatMessage(
            if (!player.hasPermission("hyperiol.network.vanish.activated")) prefix + " &7" +
                    user.assembleNickname() + " dołączył/a do gry" else ""
        )
    }

    @EventHandler
    fun onPlayerQuit(e: PlayerQuitEvent) {
        val player = e.player
        val user: NetworkUser = player.asUser() ?: return
        var luckUser: User? = LuckPermsProvider.get().userManager.getUser(player.uniqueId)
        if (luckUser == null) luckUser = LuckPermsProvider.get().userManager.loadUser(player.uniqueId).join()
        val prefix = luckUser!!.cachedData.metaData.prefix ?: return
        e.quitMessage = formatMessage(
            if (!player.hasPermission("hyperiol.network.vanish.activated")) prefix + " &7" +
                    user.assembleNickname() + " &7opuścił/a nas :(" else ""
        )
    }

    @EventHandler
    fun onPlayerJoinVanish(event: PlayerJoinEvent) {
        val player = event.player

        // A vanished joiner is hidden from everyone online without the vanish permission. A joiner
        // without the vanish permission has all vanished players hidden from them.
        if (player.hasPermission("hyperiol.network.vanish")) {
            if (player.hasPermission("hyperiol.network.vanish.activated")) {
                // Only players lacking the base vanish permission lose sight of the joiner; other
                // holders of that permission still see them.
                for (onlinePlayer in Bukkit.getOnlinePlayers().filter { p -> !p.hasPermission("hyperiol.network.vanish") }) {
                    onlinePlayer.hidePlayer(NetworkAPI.getInstance(), player)
                }
            }
        } else {
            for (invisiblePlayer in Bukkit.getOnlinePlayers().filter { p -> p.hasPermission("hyperiol.network.vanish.activated") }) {
                player.hidePlayer(NetworkAPI.getInstance(), invisiblePlayer)
            }
        }
    }

    /**
     * MiniMessage parses tags such as bold first, and the result is serialized to section-sign
     * codes. The ampersand codes, which MiniMessage keeps as plain text, are translated last, so
     * both notations can be used in one string.
     */
    private fun formatMessage(string: String): String {
        val miniMessage = MiniMessage.miniMessage()
        val deserializedComponent = miniMessage.deserialize(string.replaceColors())
        val serializedString = LegacyComponentSerializer.legacySection().serialize(deserializedComponent)
        return ChatColor.translateAlternateColorCodes(
            '&',
            serializedString
        )
    }
}
