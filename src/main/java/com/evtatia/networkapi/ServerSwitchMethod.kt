/*
 * Sends a player to another server behind a BungeeCord proxy by writing a "Connect" plugin message
 * that carries the target server name. The init registers the outgoing channel on first access, so
 * NetworkAPI.instance must already be set. Failures come back as a Result instead of being thrown.
 */
package com.evtatia.networkapi

import com.google.common.io.ByteArrayDataOutput
import com.google.common.io.ByteStreams
import org.bukkit.Bukkit
import org.bukkit.entity.Player

object ServerSwitchMethod {
    init {
        Bukkit.getMessenger().registerOutgoingPluginChannel(NetworkAPI.instance, "BungeeCord")
    }

    fun Player.connectToBungeeServer(servername: String): Result<Unit> = runCatching {
        val output: ByteArrayDataOutput = ByteStreams.newDataOutput()
        output.writeUTF("Connect")
        output.writeUTF(servername)
        val bytes: ByteArray = output.toByteArray()
        sendPluginMessage(NetworkAPI.instance, "BungeeCord", bytes)
    }

    /**
     * A Java-friendly form of the extension function above that returns the same Result.
     */
    @JvmName("connectToBungeeServerOf")
    fun connectToBungeeServer(player: Player, servername: String) = player.connectToBungeeServer(servername)
}
