/*
 * Converts a Bukkit Inventory to and from a JSON object holding the size and an "items" object
 * keyed by slot index. serialize walks the contents with their indexes, skips null slots and
 * stores each item's serialize() map through the Gson context. deserialize creates a new ownerless
 * inventory of the stored size. It then puts each entry back by parsing the key as an int and
 * rebuilding the stack from its map, so both sides must agree on these two keys.
 */
package com.evtatia.networkapi.serializer.typeadapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import org.bukkit.Bukkit
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

import java.lang.reflect.Type

/**
 * Keeps the size and every filled slot, each item as the map of ItemStack.serialize, so empty
 * slots stay empty after a load.
 */
class InventoryTypeAdapter : JsonSerializer<Inventory?>, JsonDeserializer<Inventory?> {
    override fun serialize(inventory: Inventory?, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        val items = JsonObject()
        inventory?.contents?.forEachIndexed { slot, item ->
            if (item != null) items.add(slot.toString(), jsonSerializationContext.serialize(item.serialize()))
        }
        json.addProperty("size", inventory?.size)
        json.add("items", items)
        return json
    }

    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Inventory? {
        val json = jsonElement.asJsonObject
        val inventory = Bukkit.createInventory(null, json.get("size").asInt)
        // Items are read back as a generic Map so that ItemStack.deserialize gets the same
        // key/value shape that ItemStack.serialize produced.
        val mapType = object : TypeToken<Map<String, Any>>() {}.type
        json.getAsJsonObject("items").entrySet().forEach { (slot, item) ->
            inventory.setItem(slot.toInt(), ItemStack.deserialize(jsonDeserializationContext.deserialize(item, mapType)))
        }
        return inventory
    }
}
