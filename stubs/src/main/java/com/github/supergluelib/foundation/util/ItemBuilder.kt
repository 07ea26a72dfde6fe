// Stand-in for SuperglueLib (see foundation/Strings.kt): an item with a name and lore, & codes translated.
package com.github.supergluelib.foundation.util

import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

class ItemBuilder(private val material: Material, private val name: String) {
    private val lore = mutableListOf<String>()

    fun addLore(vararg lines: String) = apply { lore.addAll(lines) }

    fun lore(lines: List<String>) = apply { lore.clear(); lore.addAll(lines) }

    fun build(): ItemStack {
        val item = ItemStack(material)
        val meta = item.itemMeta
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name))
        if (lore.isNotEmpty()) meta.lore = lore.map { ChatColor.translateAlternateColorCodes('&', it) }
        item.itemMeta = meta
        return item
    }
}
