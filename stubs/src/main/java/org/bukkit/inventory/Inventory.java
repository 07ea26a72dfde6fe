// Stand-in for the Bukkit API (see Bukkit.java): implemented by standin.StandInInventory.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();
}
