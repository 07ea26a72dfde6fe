/*
 * Bukkit plugin entry point that builds the shared services in a fixed order on enable: config,
 * database, Redis handler, user and punishment managers, Redis subscriptions, Adventure audiences,
 * listeners, commands and the BungeeCord channel. If the database cannot be opened, setup stops
 * early and every later property stays uninitialized. The plugin also acts as the Redis
 * MessageListener. onMessageReceived routes each message by channel name, either to
 * MessageListenerObjects or to the NetworkUserManager held in NUM. Other classes reach these
 * services through the static instance, so it is assigned before anything else.
 */
package com.evtatia.networkapi

import com.github.supergluelib.guis.GUIManager
import com.evtatia.networkapi.commands.GamemodeCommand
import com.evtatia.networkapi.commands.player_commands.HubCommand
import com.evtatia.networkapi.commands.player_commands.NicknameCommand
import com.evtatia.networkapi.commands.punishment_commands.BanCommand
import com.evtatia.networkapi.commands.punishment_commands.KickCommand
import com.evtatia.networkapi.commands.punishment_commands.MuteCommand
import com.evtatia.networkapi.commands.punishment_commands.TemporaryBanCommand
import com.evtatia.networkapi.commands.punishment_commands.UnBanCommand
import com.evtatia.networkapi.commands.punishment_commands.UnMuteCommand
import com.evtatia.networkapi.commands.server_commands.AdminChatCommand
import com.evtatia.networkapi.commands.server_commands.InventorySeeCommand
import com.evtatia.networkapi.commands.server_commands.SocialSpyCommand
import com.evtatia.networkapi.commands.server_commands.VanishCommand
import com.evtatia.networkapi.commands.teleport.TeleportCommand
import com.evtatia.networkapi.commands.teleport.TeleportHereCommand
import com.evtatia.networkapi.database.DatabaseConnection
import com.evtatia.networkapi.events.JoinQuitEvent
import com.evtatia.networkapi.messenger.MessageCommand
import com.evtatia.networkapi.messenger.MessageListenerObjects
import com.evtatia.networkapi.messenger.ReplyCommand
import com.evtatia.networkapi.punishments.PunishmentManager
import com.evtatia.networkapi.redis.MessageListener
import com.evtatia.networkapi.redis.RedisMessageHandler
import com.evtatia.networkapi.serializer.Persist
import com.evtatia.networkapi.user.manager.NetworkUserManager
import com.evtatia.networkapi.util.Redis
import com.evtatia.networkapi.util.Server
import com.evtatia.networkapi.util.Utils
import net.kyori.adventure.platform.bukkit.BukkitAudiences
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class NetworkAPI : JavaPlugin(), MessageListener {

    companion object {
        /**
         * Assigned at the start of onEnable; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: NetworkAPI

        /**
         * Renamed for the JVM because the instance property already generates a getInstance()
         * getter, and two methods with that signature would clash.
         */
        @JvmName("plugin")
        fun getInstance(): NetworkAPI = instance
    }

    lateinit var database :DatabaseConnection
    /**
     * Created when the plugin object is constructed, unlike the lateinit services that only exist
     * after onEnable.
     */
    val persist = Persist()

    lateinit var redisHandler: RedisMessageHandler
    lateinit var NUM: NetworkUserManager
    lateinit var adventure: BukkitAudiences
    lateinit var punishmentManager : PunishmentManager

    override fun onEnable() {
        // Must come first, since the ServerSwitchMethod initializer touched at the end of onEnable
        // reads NetworkAPI.instance.
        instance = this
        GUIManager.setup(this)
        // Writes the bundled config.yml if none exists yet, so the lookup below can find the key
        // on a first run.
        saveDefaultConfig()

        // On a failed connection or a missing "database.connectionString" key (the !! throws), the
        // error is printed and the plugin is disabled.
        try {
            database = DatabaseConnection(config.getString("database.connectionString")!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Bukkit.getPluginManager().disablePlugin(this)
            return
        }
        redisHandler = RedisMessageHandler(Bukkit.getServer().name, this)
        // NUM is created before the subscriptions below because three of the four subscribed
        // channels call into it from onMessageReceived.
        NUM = NetworkUserManager()
        punishmentManager = PunishmentManager()
        // These channel names must match the strings compared in onMessageReceived, or the
        // messages arrive and are silently ignored.
        Redis.subscribeToChannels(
            this,
            redisHandler,
            "messenger",
            "updateUserMap",
            "updateUser",
            "loginUser"
        )
        adventure  = BukkitAudiences.create(this)
        Utils.registerListeners(this,
            JoinQuitEvent()
        )
        Server.loadMainFolder(this)
        registerCommands()
        // Touching the object runs its init, which registers the BungeeCord channel
        ServerSwitchMethod
    }
    fun registerCommands() {
        HubCommand()
        MessageCommand()
        ReplyCommand()
        GamemodeCommand()
        TeleportHereCommand()
        TeleportCommand()
        BanCommand()
        KickCommand()
        MuteCommand()
        TemporaryBanCommand()
        UnBanCommand()
        UnMuteCommand()
        InventorySeeCommand()
        SocialSpyCommand()
        AdminChatCommand()
        NicknameCommand()
        VanishCommand()
    }

    /**
     * Each check is independent, but the names are distinct, so at most one branch runs; a message
     * on any other channel does nothing.
     */
    override fun onMessageReceived(channel: String, message: String) {


        if(channel == "messenger") {
            MessageListenerObjects.messenger(message)
        }
        if(channel == "updateUserMap") {
            NUM.removeInactiveUsers(message)
        }
        if(channel == "updateUser") {
            NUM.updateUser(message)
        }
        if (channel == "loginUser") {
            NUM.loginUser(message)
        }
    }

    override fun onDisable() {
        // These guards are needed because onEnable returns early when the database fails, leaving
        // adventure unset; database itself is unset if its constructor threw.
        if (::adventure.isInitialized) adventure.close()
        if (::database.isInitialized) database.closeConnection()
    }

}
