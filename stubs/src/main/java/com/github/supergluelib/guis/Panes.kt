// Stand-in for SuperglueLib (see foundation/Strings.kt): glass panes and the inventory helpers.
package com.github.supergluelib.guis

import com.github.supergluelib.foundation.util.ItemBuilder
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

object Panes {
    val BLACK: ItemStack get() = ItemBuilder(Material.BLACK_STAINED_GLASS_PANE, " ").build()
}

/** Fills the outer ring of a chest inventory: the top and bottom rows and both side columns. */
@JvmName("setBorderOf")
fun Inventory.setBorder(item: ItemStack) {
    val rows = size / 9
    for (slot in 0 until size) {
        val row = slot / 9
        val column = slot % 9
        if (row == 0 || row == rows - 1 || column == 0 || column == 8) setItem(slot, item)
    }
}

fun setBorder(inventory: Inventory, item: ItemStack) = inventory.setBorder(item)

fun Inventory.fillEmpty(item: ItemStack) {
    for (slot in 0 until size) if (getItem(slot) == null) setItem(slot, item)
}

/** The first empty slot from start on, or -1. */
@JvmName("getNextAvailableSlotOf")
fun Inventory.getNextAvailableSlot(start: Int = 0): Int = (start until size).firstOrNull { getItem(it) == null } ?: -1

fun getNextAvailableSlot(inventory: Inventory, start: Int = 0): Int = inventory.getNextAvailableSlot(start)
