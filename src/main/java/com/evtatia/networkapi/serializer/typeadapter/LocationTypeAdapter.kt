/*
 * Maps a Bukkit Location to a flat JSON object with world name, x, y, z, yaw and pitch, and back
 * again. Coordinates are read as doubles and angles as floats, matching the Location constructor.
 */
package com.evtatia.networkapi.serializer.typeadapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.bukkit.Bukkit
import org.bukkit.Location

import java.lang.reflect.Type

/**
 * The world is kept by name, so it is looked up again on load; an unknown world gives a null world.
 */
class LocationTypeAdapter : JsonSerializer<Location?>, JsonDeserializer<Location?> {
    override fun serialize(location: Location?, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        json.addProperty("world", location?.world?.name)
        json.addProperty("x", location?.x)
        json.addProperty("y", location?.y)
        json.addProperty("z", location?.z)
        json.addProperty("yaw", location?.yaw)
        json.addProperty("pitch", location?.pitch)
        return json
    }

    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Location? {
        val json = jsonElement.asJsonObject
        // Each of the six keys is read with get followed by a typed accessor, so a file missing
        // any one of them can't be loaded.
        return Location(
            Bukkit.getWorld(json.get("world").asString),
            json.get("x").asDouble,
            json.get("y").asDouble,
            json.get("z").asDouble,
            json.get("yaw").asFloat,
            json.get("pitch").asFloat
        )
    }
}
