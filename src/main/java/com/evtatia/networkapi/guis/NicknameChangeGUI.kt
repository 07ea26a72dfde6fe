/*
 * Builds a 54-slot menu for recolouring a player's nickname, with one button per coloured symbol
 * of the name, each opening LetterChangeGUI for that position. It also adds a toggle between solid
 * and per-symbol colouring and a button that opens SolidColorChangeGUI. Each symbol button's
 * material comes from the first colour tag found in that symbol. Clicking the toggle flips the
 * user's flag, passes it to updateSolidColor and opens a new instance, so the buttons are rebuilt
 * from the new state.
 */
package com.evtatia.networkapi.guis

import com.github.supergluelib.foundation.util.ItemBuilder
import com.github.supergluelib.guis.GUI
import com.github.supergluelib.guis.Panes
import com.github.supergluelib.guis.getNextAvailableSlot
import com.github.supergluelib.guis.setBorder
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.util.getMaterial
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class NicknameChangeGUI(private val networkUser: NetworkUser) : GUI() {

    override fun generateInventory(): Inventory {
        return createInventory("Zmiana kolorów pseudonimu", 54) {
            setBorder(Panes.BLACK)

            // With more than 28 symbols the player gets a message and the inventory is returned
            // holding only the border, with no buttons at all.
            if (networkUser.nameChar.size > 28) {
                networkUser.sendColoured("&cZbyt długi pseudonim. Proszę o zgłoszenie tego do @developer na /discord!")
                return@createInventory
            }

            // The plain name is split into single characters, and the symbol's index in nameChar
            // picks the matching one, so name needs at least as many characters as nameChar has
            // entries.
            val rawNickname = networkUser.name.map { it.toString() }.toMutableList()

            networkUser.nameChar.forEachIndexed { index, c ->

                val colors = mapOf(
                    "<dark_blue>" to "dark_blue",
                    "<dark_green>" to "dark_green",
                    "<dark_aqua>" to "dark_aqua",
                    "<dark_purple>" to "dark_purple",
                    "<gold>" to "gold",
                    "<gray>" to "gray",
                    "<dark_gray>" to "dark_gray",
                    "<blue>" to "blue",
                    "<green>" to "green",
                    "<aqua>" to "aqua",
                    "<light_purple>" to "light_purple",
                    "<yellow>" to "yellow",
                    "<white>" to "white"
                )
                // First colour tag found in this symbol, white if none
                val color = colors.keys.firstOrNull { c.contains(it) } ?: "<white>"

                // The search for a free slot starts at 10, the second slot of the second row, so
                // symbols are placed in the order they occur in the name.
                setDynamicButton(getNextAvailableSlot(10)) {
                    // Because color is always one of the map's keys, the lookup returns a name:
                    // for example "<gold>A" gives "gold", which is passed to getMaterial.
                    item(c, getMaterial(colors[color] ?: "white"))
                }.onClick {
                    // Each button keeps the index of its own symbol, so the letter menu edits that
                    // position only.
                    LetterChangeGUI(index, rawNickname[index], networkUser).open(player)
                }
            }

            setDynamicButton(3) {
                changeSolidColorBoolean(networkUser.isSolidColor)
            }.onClick {
                networkUser.isSolidColor =  !networkUser.isSolidColor

                networkUser.updateSolidColor(networkUser.isSolidColor.toString())

                // Reopening builds a fresh inventory, so the toggle label and material match the
                // flipped flag.
                NicknameChangeGUI(networkUser).open(player)
            }

            setDynamicButton(5) {
                changeSolidColor()
            }.onClick {
                SolidColorChangeGUI(networkUser).open(player)
            }

        }
    }

    /**
     * The letter is MiniMessage markup, which is turned into a section-sign legacy string so the
     * item name keeps its colour.
     */
    private fun item(letter: String, color: Material): ItemStack {
        val name = LegacyComponentSerializer.legacySection().serialize(
            MiniMessage.miniMessage().deserialize(letter)
        )
        return ItemBuilder(color, name)
            .addLore("&aKliknij aby modyfikować")
            .build()
    }

    /**
     * The label names the action a click will take: while the flag is true it offers a switch back
     * to per-symbol colouring.
     */
    private fun changeSolidColorBoolean(isSolid: Boolean): ItemStack {
        return ItemBuilder(
            if (isSolid) Material.STONE_BUTTON else Material.OAK_BUTTON,
            if (!isSolid) "&aZmień na jednolity kolor" else "&aZmień na pojedyncze symbole"
        )
            .addLore("&7Kliknij aby zmienić")
            .build()
    }

    private fun changeSolidColor(): ItemStack {
        return ItemBuilder(
            Material.RED_WOOL,
            "&aZmień jednolity kolor"
        )
            .addLore(
                "&7Zmień jednolity kolor",
                "&7Swojego pseudonimu",
                "&7 ",
                "&7Kliknij aby zmienić"
            )
            .build()
    }

}
