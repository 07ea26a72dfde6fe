// Stand-in for SuperglueLib (see foundation/Strings.kt): a GUI builds its inventory, places buttons with
// click handlers, and is opened for a player; GUIManager routes clicks on it and cancels them.
package com.github.supergluelib.guis

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import java.util.concurrent.ConcurrentHashMap

/** What a click handler reads, as `this.player` or `it.player`. */
class ClickContext(val player: Player, val event: InventoryClickEvent)

class Button(var item: ItemStack) {
    internal var action: (ClickContext.(ClickContext) -> Unit)? = null

    fun onClick(action: ClickContext.(ClickContext) -> Unit): Button = apply { this.action = action }
}

abstract class GUI {
    private val buttons = mutableMapOf<Int, Button>()
    private var building: Inventory? = null

    abstract fun generateInventory(): Inventory

    fun createInventory(title: String, size: Int, build: Inventory.() -> Unit): Inventory {
        val inventory = Bukkit.getServer().createInventory(null, size, title)
        building = inventory
        inventory.build()
        building = null
        return inventory
    }

    fun setDynamicButton(slot: Int, item: () -> ItemStack): Button =
        setDynamicButton(building ?: error("setDynamicButton(slot) is for use inside createInventory"), slot, item)

    fun setDynamicButton(inventory: Inventory, slot: Int, item: () -> ItemStack): Button {
        val button = Button(item())
        inventory.setItem(slot, button.item)
        buttons[slot] = button
        return button
    }

    fun open(player: Player) {
        buttons.clear()
        val inventory = generateInventory()
        GUIManager.open[inventory] = this
        player.openInventory(inventory)
    }

    internal fun click(event: InventoryClickEvent) {
        val player = event.whoClicked as Player
        val context = ClickContext(player, event)
        buttons[event.slot]?.action?.invoke(context, context)
    }
}

object GUIManager : Listener {
    internal val open: MutableMap<Inventory, GUI> = ConcurrentHashMap()

    fun setup(plugin: Plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin)
    }

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        val gui = open[event.inventory] ?: return
        event.isCancelled = true
        gui.click(event)
    }
}
