/*
 * Turns colour markup into chat colour codes. Angle-bracket tags holding a six-digit hex code or a
 * named colour become colour codes, and any remaining ampersand codes are then translated. toColor
 * first rewrites its own ampersand shortcuts into hex tags before calling color, and getMaterial
 * maps colour names to wool blocks.
 */
package com.evtatia.networkapi.util

import java.util.regex.Pattern
import net.md_5.bungee.api.ChatColor
import org.apache.commons.lang3.StringUtils
import org.bukkit.Material

/**
 * Matching ignores case, and group 1 is the tag body without brackets, so <GOLD> gives GOLD.
 */
private val PATTERN =
    "<(#[a-f0-9]{6}|aqua|black|blue|dark_(aqua|blue|gray|green|purple|red)|gray|gold|green|light_purple|red|white|yellow)>".toPattern(
        Pattern.CASE_INSENSITIVE
    )

fun color(text: String?): String? {

    // Null and empty input both return an empty string rather than null.
    if (text.isNullOrEmpty()) {
        return ""
    }

    var text = text;
    val matcher = PATTERN.matcher(text)

    while (matcher.find()) {
        try {
            val color = net.md_5.bungee.api.ChatColor.of(matcher.group(1))

            // Every copy of this tag is replaced at once. The matcher still scans the original
            // text, so later copies of the same tag find nothing left to replace. A tag that
            // ChatColor.of rejects stays in the text as typed.
            text = StringUtils.replace(text, matcher.group(), color.toString())
        } catch (ignored: IllegalArgumentException) {
        }
    }

    return ChatColor.translateAlternateColorCodes('&', text)
}

/**
 * For example, "&aHi" becomes "<#00C851>Hi", and color then turns that tag into a hex colour code.
 * Ampersand codes not listed here fall through to the standard translation.
 */
fun String.toColor(): String? {
    return color(
        this
            .replace("&a"  , "<#00C851>")
            .replace("&c"  , "<#ff4444>")
            .replace("&7"  , "<#B0A990>")
            .replace("&8"  , "<#7D7461>")

            .replace("&l1"  , "<#2E4374>")
            .replace("&l2"  , "<#4B527E>")
            .replace("&l3"  , "<#7C81AD>")
            .replace("&l4"  , "<#E5C3A6>")

            .replace("&sb1" , "<#186F65>")
            .replace("&sb2" , "<#B5CB99>")
            .replace("&sb3" , "<#FCE09B>")
            .replace("&sb4" , "<#B2533E>")
    )
}

/**
 * The match is exact and case-sensitive, so red, dark_red, black and any unknown name give white
 * wool.
 */
fun getMaterial(color: String): Material {
    return when(color) {
        "dark_aqua" -> { Material.CYAN_WOOL}
        "dark_blue" -> { Material.BLUE_WOOL}
        "dark_gray" -> { Material.GRAY_WOOL }
        "dark_purple" -> { Material.PURPLE_WOOL }
        "dark_green" -> { Material.GREEN_WOOL }
        "yellow" -> { Material.YELLOW_WOOL }
        "aqua" -> { Material.CYAN_WOOL }
        "blue" -> { Material.BLUE_WOOL }
        "gold" -> { Material.ORANGE_WOOL}
        "gray" -> { Material.LIGHT_GRAY_WOOL }
        "green" -> { Material.LIME_WOOL}
        "white" -> { Material.WHITE_WOOL}
        "light_purple" -> { Material.MAGENTA_WOOL }

        else -> Material.WHITE_WOOL

    }
}
