/*
 * Shows a 27-slot menu for one character of a NetworkUser's name, identified by its position in
 * nameChar. One button toggles MiniMessage bold tags around the stored character, writes the
 * result to nameChar and to updateNameChar, then reopens a fresh menu. The other button opens
 * ColorChangeGUI in SYMBOL mode for the same position.
 */
package com.evtatia.networkapi.guis

import com.github.supergluelib.foundation.util.ItemBuilder
import com.github.supergluelib.foundation.remove
import com.github.supergluelib.guis.GUI
import com.evtatia.networkapi.user.NetworkUser
import org.bukkit.Material

class LetterChangeGUI(private val index: Int, private val rawLetter: String, private val networkUser: NetworkUser) : GUI() {

    companion object {
        /**
         * Built once in the companion object and shared by every menu instance.
         */
        val changeColor = ItemBuilder(Material.PINK_WOOL, "&bZmiana koloru").addLore("&7Kliknij aby zmienić kolor.").build()
        val makeBold = ItemBuilder(Material.BOW, "&f&lPogrub").addLore("&7Kliknij aby pogrubić.").build()
        val makeNormal = ItemBuilder(Material.BOW, "&fCzcionka zwykła").addLore("&7Kliknij aby przywrócić", "&7do normalnej czcionki.").build()
    }

    override fun generateInventory() = createInventory("Edytowanie $rawLetter ($index znak)", 27) {
        val letter = networkUser.nameChar[index]

        if (letter.contains("<bold>")) {
            setDynamicButton(this, 12) { makeNormal }.onClick {
                // Example: "<red><bold>a</bold></red>" becomes "<red>a</red>", and any other tags
                // are kept.
                val updatedLetter = letter.remove("<bold>").remove("</bold>")
                networkUser.nameChar[index] = updatedLetter
                networkUser.updateNameChar(index.toString(), updatedLetter)
                // The menu is reopened rather than refreshed because the bold branch is chosen
                // when the inventory is generated.
                LetterChangeGUI(index, rawLetter, networkUser).open(this.player)
            }
        } else {
            setDynamicButton(this, 12) { makeBold }.onClick {
                val updatedLetter = "<bold>$letter</bold>"
                networkUser.nameChar[index] = updatedLetter
                networkUser.updateNameChar(index.toString(), updatedLetter)
                LetterChangeGUI(index, rawLetter, networkUser).open(this.player)
            }
        }

        setDynamicButton(this, 14) { changeColor }.onClick {
            ColorChangeGUI(networkUser, ColorChangeType.SYMBOL, index, rawLetter).open(this.player)
        }
    }
}
