// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
