/*
 * Checks that plugin.persist round-trips an object holding a Location, an Inventory, an enum and a
 * Date through a JSON file named after the class in the plugin's data folder. The second test
 * covers sub-folders and failure. A missing file makes getFile throw NoSuchFileException, while
 * broken JSON loads as null and disables the plugin.
 */
package com.evtatia.networkapi

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.file.NoSuchFileException
import java.util.Date

/**
 * Holds one Location, one Inventory, one enum and one Date, so a single save covers all of them.
 */
class Base(val spawn: Location, val chest: Inventory, val mode: GameMode, val since: Date)

class PersistTest {
    private val plugin = TestHost.plugin
    private val persist = plugin.persist

    /**
     * A stack of two with a display name and optional lore, so item meta must survive the round
     * trip.
     */
    private fun item(material: Material, name: String, vararg lore: String) = ItemStack(material, 2).apply {
        itemMeta = itemMeta.apply { setDisplayName(name); if (lore.isNotEmpty()) this.lore = lore.toList() }
    }

    /**
     * Inventories are compared by size and slot contents rather than as objects.
     */
    private fun assertSame(expected: Base, actual: Base?) {
        assertEquals(expected.spawn, actual!!.spawn)
        assertEquals(expected.chest.size, actual.chest.size)
        assertEquals(expected.chest.contents.toList(), actual.chest.contents.toList())
        assertEquals(expected.mode, actual.mode)
        assertEquals(expected.since, actual.since)
    }

    @Test
    fun `objects are saved and loaded with their locations, inventories, enums and dates`() {
        val chest = Bukkit.createInventory(null, 27)
        chest.setItem(0, item(Material.DIAMOND_SWORD, "§bBlade", "§7sharp", "§7old"))
        chest.setItem(13, item(Material.BOW, "Bow"))
        val base = Base(Location(Bukkit.getWorld("world"), 1.5, 64.0, -3.0, 90f, 10f), chest, GameMode.CREATIVE,
            Date(System.currentTimeMillis() / 1000 * 1000))
        assertFalse(persist.fileExists(plugin, Base::class.java))
        persist.save(plugin, base)
        val file = File(plugin.dataFolder, "Base.json")
        assertTrue(persist.fileExists(plugin, Base::class.java) && persist.fileExists(file))
        // The enum is stored by its name, in pretty-printed JSON with a space after each colon.
        assertTrue(file.readText().contains("\"mode\": \"CREATIVE\""))
        // All three load forms, by plugin and class, by file and by JSON text, must give the same
        // values.
        assertSame(base, persist.load(plugin, Base::class.java))
        assertSame(base, persist.load(Base::class.java, file))
        assertSame(base, persist.load(Base::class.java, file.readText()))
        assertEquals(file, persist.getFile(plugin, Base::class.java))
    }

    @Test
    fun `files and folders are found by folder and name, a missing file throws, a broken one disables the plugin`() {
        assertFalse(persist.folderExists(plugin, "bases"))
        val folder = persist.createFolder(plugin, "bases")
        assertTrue(folder.isDirectory && persist.folderExists(plugin, "bases"))
        // For the same missing file, getFile throws while fileExists just returns false.
        assertThrows<NoSuchFileException> { persist.getFile(plugin, Base::class.java, "bases") }
        assertFalse(persist.fileExists(plugin, Base::class.java, "bases"))
        File(folder, "Base.json").writeText("{ not json")
        assertTrue(persist.fileExists(plugin, Base::class.java, "bases"))
        assertTrue(persist.fileExists(plugin, "bases", "Base.json"))
        // Broken JSON gives null and, as a side effect, the plugin is disabled.
        assertNull(persist.load(Base::class.java, persist.getFile(plugin, Base::class.java, "bases")))
        assertFalse(plugin.isEnabled)
    }
}
