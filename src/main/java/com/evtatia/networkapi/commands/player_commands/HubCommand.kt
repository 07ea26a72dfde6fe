/*
 * Sends a player to the lobby server, refusing when Redis already records them there. canExecute
 * reads the "currentServer" field of the Redis hash keyed by the player's UUID, and execute hands
 * the switch to ServerSwitchMethod.connectToBungeeServer.
 */
package com.evtatia.networkapi.commands.player_commands

import com.evtatia.networkapi.ServerSwitchMethod
import com.evtatia.networkapi.commands.Command
import com.evtatia.networkapi.util.Utils
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import redis.clients.jedis.Jedis

class HubCommand : Command("hub", arrayOf("lobby"), "hyperiol.network.hub") {
    override fun canExecute(player: Player, args: Array<out String>): Boolean {
        // Each check opens a new connection to Redis on localhost at the default port; the finally
        // block closes it even if hget throws.
        val jedis = Jedis("localhost", 6379)

        try {
            // A missing hash or field yields null, which differs from "lobby", so the player is
            // allowed through.
            if (jedis.hget(player.uniqueId.toString(), "currentServer") != "lobby") return true

            Utils.sendColoured(player, "&cYou are already in the lobby.")
            return false
        }
        finally {
            jedis.close()
        }
    }

    override fun execute(player: Player, args: Array<out String>) {
        ServerSwitchMethod.connectToBungeeServer(player, "lobby")
    }

    override fun onTabComplete(sender: CommandSender, args: Array<out String>): List<String> {
        return listOf()
    }
}
