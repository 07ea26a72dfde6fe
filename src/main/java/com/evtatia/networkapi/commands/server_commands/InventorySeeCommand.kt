/*
 * Opens another online player's inventory for the sender. canExecute requires at least one
 * argument naming an online player, and execute repeats that search and opens the inventory it
 * finds.
 */
package com.evtatia.networkapi.commands.server_commands

import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class InventorySeeCommand : Command("invsee", arrayOf("inventorysee", "zobaczekwipunek", "zobaczeq"), "hyperiol.network.invsee") {

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        if (args.isEmpty()) {
            Utils.sendColoured(player, "&cNiewystarczająca ilość argumentów! Użyj /invsee <gracz>.")
            return false
        }

        val name = args[0]
        // Names are compared after uppercasing both sides, so "steve" matches Steve; arguments
        // after the first are ignored.
        Bukkit.getOnlinePlayers().firstOrNull { it.name.uppercase() == name.uppercase() } ?: run {
            Utils.sendColoured(player, "&cTen gracz nie jest aktywny na serwerze!")

            return false
        }

        return true
    }

    override fun execute(player: Player, args: Array<out String>) {
        // Same case-insensitive search as canExecute; the !! requires it to find a player.
        val target = Bukkit.getOnlinePlayers().firstOrNull { it.name.uppercase() == args[0].uppercase() }!!

        val inventory = target.inventory

        player.openInventory(inventory)
        Utils.sendColoured(player, "&7Otwieram ekwipunek gracza ${target.name}.")

    }

    /**
     * Completion lists every online player name, whatever has been typed.
     */
    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> = Bukkit.getOnlinePlayers().map { it.name }

}
