/*
 * Holds one player's cached network profile (name, addresses, island id, current server, per-flag
 * settings and nickname colouring) and offers helpers built on it. Settings and name characters
 * that are missing are filled with defaults in place when they are read. Messages and titles go
 * through the Adventure audience to the online Bukkit player. The update methods pass this user, a
 * field key and a value to the Redis handler and leave the local fields unchanged.
 */
package com.evtatia.networkapi.user

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.util.Utils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.title.Title

import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

/**
 * nameChar defaults to one string per character of name, so "Bob" gives ["B", "o", "b"]; these
 * elements can be changed one at a time and are joined back by assembleNickname.
 */
class NetworkUser(
    var name: String,
    val uniqueId: UUID,
    var addressIp: String,
    var lastIp: String,
    var islandId: Int = 0,
    val joinTimeInMills: Long = System.currentTimeMillis(),
    var currentServer: String = "null",
    var lastCache: Long = System.currentTimeMillis(),
    var userSettings: ConcurrentHashMap<UserSettingsFlag, Boolean> = ConcurrentHashMap(),
    var nameChar: MutableList<String> = name.map { it.toString() }.toMutableList(),
    var isSolidColor: Boolean = false,
    var solidColor: String = ""
) {
    // Any flag missing from a supplied settings map is added as true, and values already present
    // are kept.
    init {
        for (flag in UserSettingsFlag.entries) {
            userSettings.putIfAbsent(flag, true)
        }
    }

    fun assembleNickname(): String {
        var nickname: String
        try {
            // A solid colour wraps the whole name in one tag, so "red" gives "<red>Bob</red>" and
            // "gradient:red:blue" gives "<gradient:red:blue>Bob</gradient>", because any colour
            // containing "gradient" is closed with a plain gradient tag.
            if (isSolidColor) {
                nickname =
                    "<" + solidColor + ">" + name + "</" + (if (solidColor.contains("gradient")) "gradient" else solidColor) + ">"
            } else {
                nickname = nameChar.joinToString("")
            }
        } catch (npe: NullPointerException) {
            isSolidColor = false
            solidColor = "white"
            nickname = nameChar.joinToString("")
        }

        return nickname
    }

    fun retrieveNameChar(): List<String> {
        // Although nameChar is declared non-null, a null value is rebuilt from name and stored, so
        // later calls get the same list.
        if (nameChar == null) {
            nameChar = name.map { it.toString() }.toMutableList()
            return nameChar
        }
        return nameChar
    }

    // An absent flag counts as enabled: a null map is recreated with every flag set to true, and a
    // single missing flag is stored as true before true is returned.
    fun getFlagBoolean(flag: UserSettingsFlag): Boolean {
        if (userSettings == null) {
            userSettings = ConcurrentHashMap()
            for (entry in UserSettingsFlag.entries) {
                userSettings.putIfAbsent(entry, true)
            }
        }

        val value = userSettings[flag]
        if (value == null) {
            userSettings.putIfAbsent(flag, true)
            return true
        }

        return value
    }

    fun isOnline(): Boolean = NetworkAPI.instance.NUM.isOnline(uniqueId)

    // Wraps str in a MiniMessage gradient tag running from gr1 to gr2.
    fun sendGradient(str: String, gr1: String, gr2: String) {
        val audience = Utils.main.adventure
        audience.player(asPlayer()).sendMessage(MiniMessage.miniMessage()
            .deserialize("<gradient:$gr1:$gr2>$str</gradient>")
        )
    }

    // The text goes through Utils.replaceColors first, and MiniMessage then parses the result.
    fun sendColoured(str: String) {
        val audience = Utils.main.adventure
        audience.player(asPlayer()).sendMessage(MiniMessage.miniMessage().deserialize(Utils.replaceColors(str)))
    }

    fun sendColouredTitle(mainTitle: String, subTitle: String) {
        val mainTitleComponent: Component = MiniMessage.miniMessage().deserialize(Utils.replaceColors(mainTitle))
        val subTitleComponent: Component = MiniMessage.miniMessage().deserialize(Utils.replaceColors(subTitle))
        val audience = Utils.main.adventure
        val t = Title.title(mainTitleComponent, subTitleComponent)

        audience.player(this.asPlayer()).showTitle(t)
    }

    // Only the Redis handler receives the new value, and the name field of this object stays as it
    // is.
    fun updateName(newName: String) {
        NetworkAPI.instance.redisHandler.update(this, "name", newName)
    }

    fun updateLastIp(newIp: String) {
        NetworkAPI.instance.redisHandler.update(this, "lastIp", newIp)
    }

    fun updateIslandId(newId: Int) {
        NetworkAPI.instance.redisHandler.update(this, "islandId", newId.toString())
    }

    fun updateCurrentServer(server: String) {
        NetworkAPI.instance.redisHandler.update(this, "currentServer", server)
    }

    // No value is passed here, only an empty string under the lastCache key.
    fun updateLastCache() {
        NetworkAPI.instance.redisHandler.update(this, "lastCache", "")
    }

    // Settings and nameChar updates use a sub-key, either the flag name or the index, together
    // with the new value.
    fun updateSettings(flag: UserSettingsFlag, newValue: String) {
        NetworkAPI.instance.redisHandler.update(this, "settings", flag.name, newValue)
    }

    fun updateNameChar(index: String, newNameChar: String) {
        NetworkAPI.instance.redisHandler.update(this, "nameChar", index, newNameChar)
    }

    fun updateSolidColor(newValue: String) {
        NetworkAPI.instance.redisHandler.update(this, "solidColor", newValue)
    }

    fun updateColor(newColor: String) {
        NetworkAPI.instance.redisHandler.update(this, "color", newColor)
    }

    fun asOfflinePlayer(): OfflinePlayer = Bukkit.getOfflinePlayer(uniqueId)

    // When no player with this id is online on this server, this throws a NullPointerException,
    // which the send methods then raise as well.
    fun asPlayer(): Player = Bukkit.getPlayer(uniqueId)!!
}
