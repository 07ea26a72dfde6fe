// Stand-in for the Bukkit API (see Bukkit.java).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender {
    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    Inventory getOpenInventory();
}
