/*
 * Stores objects as pretty-printed JSON files in a plugin's data folder and reads them back,
 * naming each file after the class's simple name plus ".json". The existence checks and getFile
 * build the same paths that save and load use. load reads text through DiscUtil and parses it with
 * the shared Gson instance. If parsing fails, load logs the error, disables the NetworkAPI plugin
 * and returns null, so callers must handle a null result.
 */
package com.evtatia.networkapi.serializer

import com.google.gson.Gson
import com.evtatia.networkapi.NetworkAPI
import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import java.io.File
import java.nio.file.NoSuchFileException
import java.util.Locale

class Persist{

    /**
     * One Gson built from SerializerUtil.buildGson serves every save and load, so files are
     * written and read with the same adapters.
     */
    private val gson = SerializerUtil.buildGson().create()

    fun fileExists(plugin: Plugin, folder: String, name: String): Boolean{
        val target = File(plugin.dataFolder, folder)
        val file = File(target, name)
        return file.exists()
    }

    fun fileExists(file: File): Boolean{
        return file.exists()
    }

    fun fileExists(plugin: Plugin, clazz: Class<*>): Boolean {
        // A class named Config maps to dataFolder/Config.json, so two classes with the same simple
        // name in different packages share one file.
        val file = File(plugin.dataFolder, clazz.simpleName + ".json")
        return file.exists()
    }

    fun fileExists(plugin: Plugin, clazz: Class<*>, folder: String): Boolean {
        val target = File(plugin.dataFolder, folder)
        val file = File(target, clazz.simpleName + ".json")
        return file.exists()
    }

    fun folderExists(plugin: Plugin, folder: String): Boolean{
        val target = File(plugin.dataFolder, folder)
        return target.exists()
    }

    fun getFile(plugin: Plugin, clazz: Class<*>): File {
        val file = File(plugin.dataFolder, clazz.simpleName + ".json")
        if (!fileExists(file)) {
            // A missing file throws here instead of returning null, so callers check fileExists
            // first when absence is expected.
            throw NoSuchFileException(file.absolutePath)
        }
        return file
    }

    fun getFile(plugin: Plugin, clazz: Class<*>, folder: String): File {
        val target = File(plugin.dataFolder, folder)
        val file = File(target, clazz.simpleName + ".json")
        if (!fileExists(file)) {
            throw NoSuchFileException(file.absolutePath)
        }
        return file
    }

    fun createFolder(plugin: Plugin, folder: String): File{
        val target = File(plugin.dataFolder, folder)
        if (!target.exists()) {
            // mkdirs also creates any missing parent folders.
            target.mkdirs()
        }
        return target
    }

    fun save(plugin: Plugin, instance: Any) {
        // The runtime class sets the name, so a subclass instance is saved to its own file, always
        // in the data folder root.
        val file = File(plugin.dataFolder, instance.javaClass.simpleName + ".json")
        if (!file.exists()) {
            file.createNewFile()
        }
        DiscUtil.writeCatch(file, gson.toJson(instance))
    }

    fun <T> load(plugin: Plugin, clazz: Class<T>): T? {
        // A missing file surfaces as NoSuchFileException from getFile and never reaches the
        // null-returning path below.
        return load(clazz, getFile(plugin, clazz))
    }

    fun <T> load(clazz: Class<T>, file: File): T? {
        // Null content returns null without disabling the plugin; only parse errors do that.
        val content = DiscUtil.readCatch(file) ?: return null
        return try {
            gson.fromJson(content, clazz)
        }catch (ex: Exception){
            // Invalid data is fatal: the plugin is disabled instead of running with a broken state
            NetworkAPI.instance.logger.severe("Failed to parse $file: ${ex.message}")
            Bukkit.getPluginManager().disablePlugin(NetworkAPI.instance)
            null
        }
    }

    fun <T> load(clazz: Class<T>?, content: String?): T?{
        return try {
            // Gson returns null for null content.
            gson.fromJson(content, clazz)
        }catch (ex: Exception){
            NetworkAPI.instance.logger.severe("Failed to parse json")
            Bukkit.getPluginManager().disablePlugin(NetworkAPI.instance)
            null
        }
    }
    companion object {
        /**
         * Lowercases with the default locale, so PlayerData gives playerdata.
         */
        fun getName(clazz: Class<*>): String =
            clazz.simpleName.lowercase(Locale.getDefault())
        fun getName(className: String): String =
            className.lowercase(Locale.getDefault())
    }


}
