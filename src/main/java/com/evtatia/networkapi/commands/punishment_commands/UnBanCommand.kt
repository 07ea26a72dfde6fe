/*
 * Handles lifting a ban: canExecute accepts exactly one name, belonging to a registered user who
 * holds a temporary or permanent ban. execute fetches the matching ban record and passes it to the
 * punishment manager's unBan, checking the temporary ban first.
 */
package com.evtatia.networkapi.commands.punishment_commands

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class UnBanCommand
    : Command("unban", arrayOf("ub"), "hyperiol.network.unban") {

    val main = NetworkAPI.getInstance()

    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        // Both zero and two or more arguments are rejected, so a name followed by any extra word
        // fails.
        if (args.isEmpty() || args.size > 1) return Utils.sendColoured(player, "&cZła ilość argumentów. Użyj /unban <pseudonim>.").run { false }

        val user = main.NUM.getUser(args[0]) ?: return Utils.sendColoured(player, "&cTen gracz nie jest zarejestrowany z nami.").run { false }

        if (main.punishmentManager.isPermBanned(user.uniqueId) || main.punishmentManager.isTempBanned(user.uniqueId)) return true

        return Utils.sendColoured(player, "&cTen gracz nie jest zbanowany.").run { false }
    }

    override fun execute(player: Player, args: Array<out String>) {

        val user = main.NUM.getUser(args[0]) ?: return

        val pm = main.punishmentManager

        Utils.sendColoured(player, "&aPoprawnie odbanowałeś ${user.name}!")
        // When a temporary ban exists, only it is lifted, and the method returns before the
        // permanent check.
        if (pm.isTempBanned(user.uniqueId)) {
            val ban = pm.getTermBan(user.uniqueId) ?: return
            pm.unBan(ban)
            return
        }

        // A null from getPermBan returns out of execute without calling unBan.
        if (pm.isPermBanned(user.uniqueId)) pm.unBan(pm.getPermBan(user.uniqueId) ?: return)
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        // This command offers no name suggestions.
        return emptyList()
    }
}
