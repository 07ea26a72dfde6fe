package com.evtatia.networkapi.serializer

import org.bukkit.Bukkit
import java.io.File
import java.io.IOException

/**
 * Whole-file text reads and writes in UTF-8. A failure is reported to the server log instead of
 * thrown.
 */
object DiscUtil {

    fun writeCatch(file: File, content: String) {
        try {
            file.writeText(content)
        } catch (e: IOException) {
            Bukkit.getLogger().severe("Failed to write $file: ${e.message}")
        }
    }

    // null when the file can't be read.
    fun readCatch(file: File): String? {
        return try {
            file.readText()
        } catch (e: IOException) {
            Bukkit.getLogger().severe("Failed to read $file: ${e.message}")
            null
        }
    }
}
