/*
 * Builds a 36-slot chest menu where a player picks one of thirteen named colours for a single
 * character of their name, for the whole name, or for one end of a two-colour gradient.
 * generateInventory sets the title and black border, then one of three process methods places one
 * button per colour in the next free slot from 10 onward. The current colour gets an "already set"
 * item with no click handler. Every other button writes the new value into the NetworkUser fields,
 * calls the user's update methods and reopens a new ColorChangeGUI with the same arguments, so the
 * buttons are rebuilt from the changed state. The companion object builds the item stacks.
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
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/**
 * index and rawLetter are only read in SYMBOL mode. gradientPart is only read in GRADIENT mode,
 * where 1 edits the first gradient colour and any other value edits the second.
 */
class ColorChangeGUI(private val networkUser: NetworkUser, private val colorChangeType: ColorChangeType, private val index: Int = 0, private val rawLetter: String = "", private val gradientPart: Int = 0) : GUI() {

    /**
     * Keys are MiniMessage tags and values are bare colour names. mapOf keeps insertion order, so
     * buttons appear in this order. SYMBOL mode matches keys as substrings of the stored markup,
     * while SOLID and GRADIENT compare values for equality.
     */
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
        "<white>" to "white")


    override fun generateInventory(): Inventory {

        val title = when(colorChangeType) {
            ColorChangeType.SYMBOL -> "Zmienianie koloru symbolu $rawLetter"
            ColorChangeType.GRADIENT -> "Zmienianie koloru gradientu ($gradientPart część)"
            ColorChangeType.SOLID -> "Zmienianie koloru pseudonimu"
        }

        return createInventory(title, 9*4) {

            setBorder(this, Panes.BLACK)

            // The three checks are exclusive, so exactly one layout fills the slots left free by
            // the border.
            if(colorChangeType == ColorChangeType.SYMBOL) processSingleLetter(this)
            if(colorChangeType == ColorChangeType.SOLID) processNicknameSolid(this)
            if(colorChangeType == ColorChangeType.GRADIENT) processNicknameGradient(this)

        }
    }

    /**
     * solidColor is expected in the form "gradient:<first>:<second>", and splitting on ':' gives
     * ["gradient", first, second]. For example, "gradient:gold:aqua" with gradientPart 2 gives
     * "aqua" as the current colour.
     */
    private fun processNicknameGradient(inv: Inventory) {
        val currentNicknameSettings = networkUser.solidColor
        val nicknameSplitted = currentNicknameSettings.split(":")
        val currentGradientColor = nicknameSplitted[gradientPart]

        // For previews, bold is detected by the substring "bold" anywhere in solidColor.
        colors.forEach { (colorWithArrows, color) ->
            if(currentGradientColor == color) setDynamicButton(inv, getNextAvailableSlot(inv, 10)) { alreadyThisColorForGradient(color, networkUser, networkUser.solidColor.contains("bold"), gradientPart) }
            else setDynamicButton(inv, getNextAvailableSlot(inv, 10)) {
                changeColorItemForGradient(color, networkUser, networkUser.solidColor.contains("bold"), gradientPart)
            }.onClick {
                // The untouched end is kept from the split taken when the menu was built. On
                // "gradient:gold:aqua", clicking blue with gradientPart 1 gives
                // "gradient:blue:aqua", and with any other part it gives "gradient:gold:blue".
                val newColor = if(gradientPart == 1) "gradient:$color:${nicknameSplitted[2]}" else "gradient:${nicknameSplitted[1]}:$color"
                networkUser.solidColor = newColor
                networkUser.updateColor(newColor)
                // Both the gradient and solid handlers set isSolidColor to true and pass the
                // string "true" to updateSolidColor.
                networkUser.isSolidColor = true
                networkUser.updateSolidColor("true")
                // Opening a new instance rebuilds every button, so the clicked colour now shows as
                // already set.
                ColorChangeGUI(networkUser, colorChangeType, index, rawLetter, gradientPart).open(it.player)
            }


        }
    }

    /**
     * In this mode solidColor holds a bare name such as "gold", so the current colour is the value
     * equal to it. Only the current-colour item checks for "<bold>"; the other buttons always
     * render without bold.
     */
    private fun processNicknameSolid(inv: Inventory) {
        val nickname = networkUser.solidColor
        colors.forEach { (colorWithArrows, color) ->
            if(nickname == color) setDynamicButton(inv, getNextAvailableSlot(inv, 10)) { alreadyThisColorForNickname(color, networkUser.name, nickname.contains("<bold>")) }
            else setDynamicButton(inv, getNextAvailableSlot(inv, 10)) {
                changeColorItemForNickname(color, networkUser.name, false)
            }.onClick {
                networkUser.solidColor = color
                networkUser.updateColor(color)
                networkUser.isSolidColor = true
                networkUser.updateSolidColor("true")
                ColorChangeGUI(networkUser, colorChangeType, index, rawLetter, gradientPart).open(it.player)
            }
        }
    }

    /**
     * nameChar[index] holds markup for one letter, for example "<bold><gold>A</gold></bold>". The
     * current colour is any entry whose tag occurs in that string.
     */
    private fun processSingleLetter(inv: Inventory) {
        val char = networkUser.nameChar[index]

        colors.forEach { (colorWithArrows, color) ->
            if(char.contains(colorWithArrows)) setDynamicButton(inv, getNextAvailableSlot(inv, 10)) { alreadyThisColor(color, rawLetter, char.contains("<bold>")) }
            else setDynamicButton(inv, getNextAvailableSlot(inv, 10)) { changeColorItem(color, rawLetter, char.contains("<bold>")) }.onClick {
                // The new colour tag wraps rawLetter, and bold is kept outside it. With a bold
                // char and green chosen, this gives "<bold><green>A</green></bold>".
                val newChar = (if(char.contains("<bold>")) "<bold>" else "") + "<$color>$rawLetter</$color>" + ( if(char.contains("<bold>")) "</bold>" else "")
                networkUser.nameChar[index] = newChar
                // The index is passed to updateNameChar as its decimal string.
                networkUser.updateNameChar(index.toString(), newChar)
                ColorChangeGUI(networkUser, colorChangeType, index, rawLetter, gradientPart).open(it.player)
            }
        }
    }

    /**
     * Returns the first colour in map order whose tag appears in symbol, or null when none does.
     */
    fun getColorFromSymbol(symbol: String) : String? {
        colors.forEach { (arrows, color) ->
            if(symbol.contains(arrows)) return color
        }
        return null
    }

    companion object {
        /**
         * The display name uses & codes, with "&l" placed before the colour code when isBold is
         * set.
         */
        fun changeColorItem(color: String, rawLetter: String, isBold: Boolean) : ItemStack {
            val material = getMaterial(color)
            return ItemBuilder(material, if(isBold) "&l${translateColor(color)}$rawLetter" else "${translateColor(color)}$rawLetter")
                .addLore("&7Kliknij aby zmienić")
                .build()
        }

        fun alreadyThisColor(color: String, rawLetter: String, isBold: Boolean) : ItemStack {
            val material = getMaterial(color)
            return ItemBuilder(material, if(isBold) "&l${translateColor(color)}$rawLetter" else "${translateColor(color)}$rawLetter")
                .addLore("&cTen kolor jest już ustawiony.")
                .build()
        }

        fun changeColorItemForNickname(color: String, rawNick: String, isBold: Boolean) : ItemStack {
            val material = getMaterial(color)
            return ItemBuilder(material, if(isBold) "&l${translateColor(color)}$rawNick" else "${translateColor(color)}$rawNick")
                .addLore("&7Kliknij aby zmienić")
                .build()
        }

        fun alreadyThisColorForNickname(color: String, rawNick: String, isBold: Boolean) : ItemStack {
            val material = getMaterial(color)
            return ItemBuilder(material, if(isBold) "&l${translateColor(color)}$rawNick" else "${translateColor(color)}$rawNick")
                .addLore("&cTen kolor jest już ustawiony.")
                .build()
        }

        /**
         * Previews the whole name as it would look after this colour replaces one gradient end,
         * using the same split and gradientPart rule as processNicknameGradient.
         */
        fun changeColorItemForGradient(color: String, networkUser: NetworkUser, isBold: Boolean, gradientPart: Int) : ItemStack {
            val material = getMaterial(color)
            val nicknameSettings = networkUser.solidColor
            val nicknameSplitted = nicknameSettings.split(":")

            val nicknameToShow = if(gradientPart == 1) {
                (if(isBold) "<bold>" else "") + "<gradient:$color:${nicknameSplitted[2]}>${networkUser.name}</gradient>" + (if(isBold) "</bold>" else "")
            } else {
                (if(isBold) "<bold>" else "") + "<gradient:${nicknameSplitted[1]}:$color>${networkUser.name}</gradient>" + (if(isBold) "</bold>" else "")
            }
            // MiniMessage parses the bold and gradient tags. The legacy section serializer then
            // renders the result as §-code text, so the gradient appears as per-character colour
            // codes in the item name.
            val nicknameAfterChange = LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(nicknameToShow))

            return ItemBuilder(material, nicknameAfterChange)
                .addLore("&7Kliknij aby zmienić")
                .build()
        }

        /**
         * Uses the same preview as changeColorItemForGradient; only the lore differs.
         */
        fun alreadyThisColorForGradient(color: String, networkUser: NetworkUser, isBold: Boolean, gradientPart: Int) : ItemStack {
            val material = getMaterial(color)
            val nicknameSettings = networkUser.solidColor
            val nicknameSplitted = nicknameSettings.split(":")

            val nicknameToShow = if(gradientPart == 1) {
                (if(isBold) "<bold>" else "") + "<gradient:$color:${nicknameSplitted[2]}>${networkUser.name}</gradient>" + (if(isBold) "</bold>" else "")
            } else {
                (if(isBold) "<bold>" else "") + "<gradient:${nicknameSplitted[1]}:$color>${networkUser.name}</gradient>" + (if(isBold) "</bold>" else "")
            }
            val nicknameAfterChange = LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(nicknameToShow))

            return ItemBuilder(material, nicknameAfterChange)
                .addLore("&cTen kolor jest już ustawiony.")
                .build()
        }

        /**
         * Maps the bare names used in colors to & colour codes. Any name not listed falls back to
         * "&f".
         */
        private fun translateColor(color: String) : String {
            return when(color) {
                "dark_blue" -> "&1"
                "dark_green" -> "&2"
                "dark_aqua" -> "&3"
                "dark_purple" -> "&5"
                "gold" -> "&6"
                "gray" -> "&7"
                "dark_gray" -> "&8"
                "blue" -> "&9"
                "green" -> "&a"
                "aqua" -> "&b"
                "light_purple" -> "&d"
                "yellow" -> "&e"
                "white" -> "&f"
                else -> "&f"
            }
        }

    }

}
