/*
 * Toggles social spy for the sender, kept as the LuckPerms permission node
 * hyperiol.network.socialspy.activated. The current state is read through Bukkit's hasPermission.
 * The node is removed when present and added when absent, and the user is saved after each change.
 * Any arguments are accepted and no completions are offered.
 */
package com.evtatia.networkapi.commands.server_commands

import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.node.Node
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class SocialSpyCommand : Command("socialspy", arrayOf("chcebycskurwysynem"), "hyperiol.network.socialspy") {

    override fun canExecute(player: Player, args: Array<out String>) : Boolean = true

    override fun execute(player: Player, args: Array<out String>) {

        val lp = LuckPermsProvider.get()
        val userManager = lp.userManager
        // join() waits for the LuckPerms user to load; a null result ends the command with no
        // message.
        val user = userManager.loadUser(player.uniqueId).join() ?: return

        // The toggle state is stored as a LuckPerms permission node
        if (player.hasPermission("hyperiol.network.socialspy.activated")) {
            user.data().remove(Node.builder("hyperiol.network.socialspy.activated").build())
            userManager.saveUser(user)
            Utils.sendColoured(player, "&cWyłączyłeś/aś social spy.")
        } else {
            user.data().add(Node.builder("hyperiol.network.socialspy.activated").build())
            userManager.saveUser(user)
            Utils.sendColoured(player, "&aWłączyłeś/aś social spy.")
        }

    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> = emptyList()
}
