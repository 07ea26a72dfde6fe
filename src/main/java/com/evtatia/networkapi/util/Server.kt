/*
 * Creates a plugin's data folder, offered both as an extension and as a plain function.
 */
package com.evtatia.networkapi.util

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

object Server {


    fun JavaPlugin.loadMainFolder() {
        Bukkit.getUpdateFolderFile()
        dataFolder.mkdir()
    }

    /**
     * The JvmName stops this from clashing with the extension's identical JVM signature.
     */
    @JvmName("loadMainFolderOf")
    fun loadMainFolder(plugin: JavaPlugin) = plugin.loadMainFolder()

}
