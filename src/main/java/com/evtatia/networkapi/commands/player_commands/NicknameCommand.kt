/*
 * Opens the nickname-change GUI for the player who runs the command, built around the user object
 * that Utils.asUser returns for them. canExecute always returns true, and tab completion offers
 * nothing.
 */
package com.evtatia.networkapi.commands.player_commands

import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.guis.NicknameChangeGUI
import com.evtatia.networkapi.util.Utils
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class NicknameCommand : Command(command = "nickname") {

    override fun execute(player: Player, args: Array<out String>) {
        // The !! throws a NullPointerException when asUser returns null, so no GUI is opened in
        // that case.
        val user = Utils.asUser(player)!!
        val nicknameChangeGUI = NicknameChangeGUI(user)

        nicknameChangeGUI.open(player)
    }

    override fun canExecute(player: Player, args: Array<out String>) = true

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        return listOf()
    }
}
