/*
 * Builds a 27-slot menu that lets a network user switch between a single color and a two-part
 * gradient, and pick each part. The color is kept in networkUser.solidColor, either as a plain
 * name or as "gradient:first:second". Any value containing "gradient" counts as gradient mode. The
 * type toggle writes the new value to the user, calls updateSolidColor and updateColor, and then
 * opens a fresh menu so the buttons are rebuilt from the new state. The part buttons hand off to
 * ColorChangeGUI.
 */
package com.evtatia.networkapi.guis

import com.github.supergluelib.foundation.util.ItemBuilder
import com.github.supergluelib.guis.GUI
import com.github.supergluelib.guis.Panes
import com.github.supergluelib.guis.fillEmpty
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.util.getMaterial
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SolidColorChangeGUI(val networkUser: NetworkUser) : GUI() {

    /**
     * Each icon's material comes from getMaterial(color), so the button shows the color it edits.
     */
    companion object {
        fun changeFirstPart(color: String): ItemStack {
            return ItemBuilder(getMaterial(color), "&aZmień pierwszą część gradientu")
                .addLore("&7Kliknij aby zmienić")
                .build()
        }

        fun changeSecondPart(color: String): ItemStack {
            return ItemBuilder(getMaterial(color), "&aZmień drugą część gradientu")
                .addLore("&7Kliknij aby zmienić")
                .build()
        }

        fun changeNormalColor(color: String): ItemStack {
            return ItemBuilder(getMaterial(color), "&aZmień podstawowy kolor")
                .addLore("&7Kliknij aby zmienić")
                .build()
        }
    }


    override fun generateInventory(): Inventory {
        return createInventory("Zmiana jednolitego koloru", 27) {
            fillEmpty(Panes.BLACK)

            // This value is read once, while the inventory is built. The toggle's click handler
            // tests this snapshot, not the value at click time.
            val solidColor = networkUser.solidColor

            // Zmiana typu (gradient - zmiana na jednolity itp)
            setDynamicButton(this, if (solidColor.contains("gradient")) 13 else 12) {
                // The toggle uses slot 13 in gradient mode and slot 12 otherwise. This keeps it
                // clear of slots 11 and 15 (the gradient parts) and slot 14 (the single color).
                return@setDynamicButton setChangeTypeItem(solidColor)
            }.onClick{
                // Leaving gradient mode resets the color to plain "white". Entering it starts at
                // "gradient:white:white", so any value this menu writes has both part indices.
                if (solidColor.contains("gradient")) {
                    networkUser.solidColor = "white"
                    networkUser.updateSolidColor("true")
                    networkUser.updateColor("white")
                    // A new instance is opened because the slots and buttons are fixed when the
                    // inventory is generated.
                    SolidColorChangeGUI(networkUser).open(it.player)
                    return@onClick
                }
                networkUser.solidColor = "gradient:white:white"
                networkUser.updateSolidColor("true")
                networkUser.updateColor("gradient:white:white")
                SolidColorChangeGUI(networkUser).open(it.player)
            }

            if (solidColor.contains("gradient")) {
                // For example, "gradient:red:blue" splits into ["gradient", "red", "blue"], giving
                // "red" at index 1 and "blue" at index 2.
                val gradient = networkUser.solidColor.split(":")
                setDynamicButton(this, 11) {
                    return@setDynamicButton changeFirstPart(gradient[1])
                }.onClick {
                    // The last argument is 1 here and 2 for the second button, matching the part's
                    // index in the split.
                    ColorChangeGUI(networkUser, ColorChangeType.GRADIENT, 0, "", 1).open(it.player)
                }

                setDynamicButton(this, 15) {
                    return@setDynamicButton changeSecondPart(gradient[2])
                }.onClick {
                    ColorChangeGUI(networkUser, ColorChangeType.GRADIENT, 0, "", 2).open(it.player)
                }
            } else {
                val color = networkUser.solidColor
                setDynamicButton(this, 14) {
                    return@setDynamicButton changeNormalColor(color)
                }.onClick {
                    ColorChangeGUI(networkUser, ColorChangeType.SOLID).open(it.player)
                }
            }
        }
    }

    /**
     * The material, name and lore all follow the same "gradient" test. In gradient mode the lore
     * warns that switching deletes the gradient.
     */
    private fun setChangeTypeItem(solidColor: String): ItemStack {
        return ItemBuilder(
            if (solidColor.contains("gradient")) Material.CYAN_CONCRETE else Material.CYAN_TERRACOTTA,
            if (solidColor.contains("gradient")) "&aZmień na jednolity kolor" else "&aZmień na gradient"
        ).lore(
            if (solidColor.contains("gradient")) listOf(
                "&7Zmień na jednolity kolor",
                "&7Uwaga: To usunie całkowicie Twój gradient"
            ) else listOf("&7Kliknij aby zmienić na gradient")
        ).build()
    }



}
