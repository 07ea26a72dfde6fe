// Stand-in for the Bukkit API (see Bukkit.java): material, amount and meta, with Bukkit's
// serialize/deserialize to a plain map.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        // Bukkit gives null meta for AIR; this stub returns a fresh empty ItemMeta for every type.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Bukkit returns false when the meta does not fit the material; here it is always
        // accepted.
        return true;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (meta != null) {
            result.put("meta", meta.serialize());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        Object amount = args.get("amount");
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")),
                amount == null ? 1 : ((Number) amount).intValue());
        if (args.get("meta") instanceof Map<?, ?> meta) {
            item.setItemMeta(ItemMeta.deserialize((Map<String, Object>) meta));
        }
        return item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && type == i.type && amount == i.amount && Objects.equals(meta, i.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
