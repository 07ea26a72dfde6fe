// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.block;

import org.bukkit.Material;

/**
 * Bukkit's Block is an interface; here a class.
 */
public class Block {
    private Material type = Material.AIR;

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public boolean isLiquid() {
        return type == Material.WATER || type == Material.LAVA;
    }
}
