package com.evtatia.networkapi.util

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.user.NetworkUser
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.title.Title
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask

/**
 * Utilities used frequently for ease of use
 */
object Utils {

    /**
     * Read when Utils is first used, so NetworkAPI.instance must already be set by then.
     */
    val main = NetworkAPI.instance

    /**
     * The block runs off the main server thread. The default does nothing.
     */
    fun runAsynchronously(plugin: JavaPlugin, block: () -> Unit = {}): BukkitTask =
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable { block() })

    /**
     * Both colours go inside a MiniMessage gradient tag, so they must be names or hex values like
     * #ff0000. Tags inside str are parsed as well.
     */
    fun Player.sendGradient(str: String, gr1: String, gr2: String) {
        main.adventure.player(this).sendMessage(
            MiniMessage.miniMessage().deserialize(
                "<gradient:$gr1:$gr2>$str</gradient>"
            )
        )
    }

    fun Player.sendColoured(str: String) {
        this.sendMessage(str.toColor())
    }

    @JvmName("sendColouredTo")
    fun sendColoured(player: Player, str: String) = player.sendColoured(str)

    fun Player.sendColouredTitle(mainTitle: String, subTitle: String) {
        val title = MiniMessage.miniMessage().deserialize(mainTitle.replaceColors())
        val sub = MiniMessage.miniMessage().deserialize(subTitle.replaceColors())

        val t = Title.title(title, sub)
        main.adventure.player(this).showTitle(t)
    }

    /**
     * Same code table as toColor. Keep the two in step.
     */
    fun String.replaceColors(): String {
        return this
            .replace("&a"  , "<#00C851>")
            .replace("&c"  , "<#ff4444>")
            .replace("&7"  , "<#B0A990>")
            .replace("&8"  , "<#7D7461>")

            .replace("&l1"  , "<#2E4374>")
            .replace("&l2"  , "<#4B527E>")
            .replace("&l3"  , "<#7C81AD>")
            .replace("&l4"  , "<#E5C3A6>")

            .replace("&sb1" , "<#186F65>")
            .replace("&sb2" , "<#B5CB99>")
            .replace("&sb3" , "<#FCE09B>")
            .replace("&sb4" , "<#B2533E>")
    }

    @JvmName("replaceColorsIn")
    fun replaceColors(text: String) = text.replaceColors()

    /**
     * Malformed input gives null instead of throwing.
     */
    fun String.toUUID(): UUID? = runCatching { UUID.fromString(this) }.getOrNull()

    fun Long.toDate(): String {
        // Always uses the Berlin time zone, whatever zone the server runs in.
        return DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy", Locale.GERMAN)
            .format(Instant.ofEpochMilli(this).atZone(ZoneId.of("Europe/Berlin")))
    }

    @JvmName("toDateOf")
    fun toDate(millis: Long) = millis.toDate()

    /**
     * Converts a given string duration into milliseconds.
     * The string duration is expected to be in the format of a numeric value followed by a unit character,
     * where the unit character represents the time unit (e.g., 10m for 10 minutes).
     *
     * @return Long The equivalent duration in milliseconds.
     * @throws NumberFormatException if the numeric portion of the string cannot be parsed.
     */
    fun String.convertToDuration(): Long {

        // The last character is the unit and the rest is the number, so "10m" gives 10 × 60000 =
        // 600000. An empty string throws.
        val number = this.substring(0, this.length - 1).toLong()
        val unit = this.last()

        val millisInSecond = 1000
        val millisInMinute = 60 * millisInSecond
        val millisInHour = 60 * millisInMinute
        val millisInDay = 24 * millisInHour

        // An unknown unit gives 0 rather than an error. Upper and lower case mean the same unit.
        return when (unit) {
            'S', 's' -> number * millisInSecond
            'M', 'm' -> number * millisInMinute
            'H', 'h' -> number * millisInHour
            'D', 'd' -> number * millisInDay
            else -> 0L
        }
    }

    @JvmName("convertToDurationOf")
    fun convertToDuration(text: String) = text.convertToDuration()

    /**
     * Returns the NetworkUser instance associated with this player.
     *
     * @return The NetworkUser instance, or null if there is no user associated with this player.
     */
    fun Player.asUser(): NetworkUser?
    {
        // Looked up by the player's unique id.
        return main.NUM.getUser(this.uniqueId)
    }

    /**
     * Returns the NetworkUser instance associated with this string.
     *
     * @return The NetworkUser instance, or null if there is no user associated with this string.
     */
    fun String.asUser(): NetworkUser?
    {
        return main.NUM.getUser(this)
    }

    @JvmName("asUserOf")
    fun asUser(player: Player) = player.asUser()

    @JvmName("asUserOf")
    fun asUser(name: String) = name.asUser()

    fun JavaPlugin.registerListeners(vararg listeners: Listener) {

        // Each listener is registered under this plugin, in the order given.
        val manager = Bukkit.getPluginManager()

        listeners.forEach { listener ->
            manager.registerEvents(listener, this)
        }
    }

    @JvmName("registerListenersOf")
    fun registerListeners(plugin: JavaPlugin, vararg listeners: Listener) = plugin.registerListeners(*listeners)

}
