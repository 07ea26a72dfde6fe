/*
 * Toggles vanish for the sender. Turning it on hides them from online players lacking
 * hyperiol.network.vanish, and turning it off shows them to all online players. Either way, the
 * LuckPerms node hyperiol.network.vanish.activated is removed or added and saved, recording the
 * state that the next call reads through hasPermission.
 */
package com.evtatia.networkapi.commands.server_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.node.Node
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class VanishCommand : Command("vanish", arrayOf("v"), "hyperiol.network.vanish") {

    override fun execute(player: Player, args: Array<out String>) {

        val lp = LuckPermsProvider.get()
        val userManager = lp.userManager
        // join() blocks until the user is loaded; a null user leaves visibility untouched.
        val user = userManager.loadUser(player.uniqueId).join() ?: return

        // The vanish state is stored as a LuckPerms permission node
        if (player.hasPermission("hyperiol.network.vanish.activated")) {
            Bukkit.getOnlinePlayers().forEach {
                it.showPlayer(NetworkAPI.getInstance(), player)
            }

            Utils.sendColoured(player, "&7Od teraz jesteś widoczny dla wszystkich graczy.")

            user.data().remove(Node.builder("hyperiol.network.vanish.activated").build())
            userManager.saveUser(user)
        } else {
            // Holders of hyperiol.network.vanish still see the player; for example, with three
            // others online and one holding it, the player is hidden from two.
            Bukkit.getOnlinePlayers().filter { !it.hasPermission("hyperiol.network.vanish") }.forEach {
                it.hidePlayer(NetworkAPI.getInstance(), player)
            }

            Utils.sendColoured(player, "&7Od teraz jesteś niewidoczny dla graczy bez uprawnienia hyperiol.network.vanish.")

            user.data().add(Node.builder("hyperiol.network.vanish.activated").build())
            userManager.saveUser(user)
        }

    }

    override fun canExecute(player: Player, args: Array<out String>): Boolean = true

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> = emptyList()
}
