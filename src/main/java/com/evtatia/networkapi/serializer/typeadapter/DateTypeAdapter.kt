/*
 * Converts java.util.Date values to and from JSON strings for Gson, using one fixed pattern in
 * both directions so that text written by serialize can be read back by deserialize; the
 * formatting and parsing are done by SerializerUtil.
 */
package com.evtatia.networkapi.serializer.typeadapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.evtatia.networkapi.serializer.SerializerUtil

import java.lang.reflect.Type
import java.util.Date

class DateTypeAdapter : JsonSerializer<Date?>, JsonDeserializer<Date?> {
    override fun serialize(date: Date?, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        return JsonPrimitive(SerializerUtil.getCurrentTimeStamp(date, "MMM d, yyyy, hh:mm:ss aaa"))
    }

    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Date? {
        // The element is read with asString, so the JSON value has to be a string in the "MMM d,
        // yyyy, hh:mm:ss aaa" pattern.
        return SerializerUtil.getLocalDateTime(jsonElement.asString, "MMM d, yyyy, hh:mm:ss aaa")
    }
}
