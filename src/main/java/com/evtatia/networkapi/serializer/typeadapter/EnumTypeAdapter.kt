package com.evtatia.networkapi.serializer.typeadapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes an enum constant by its name and reads it back by the same name.
 */
class EnumTypeAdapter(private val enumClass: Class<*>) : TypeAdapter<Enum<*>>() {
    override fun write(out: JsonWriter, value: Enum<*>?) {
        out.value(value?.name)
    }

    override fun read(reader: JsonReader): Enum<*>? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val name = reader.nextString()
        return enumClass.enumConstants.map { it as Enum<*> }.first { it.name == name }
    }

    companion object {
        /**
         * Covers every enum type; a constant with a body has an anonymous subclass, so its enum
         * class is the superclass.
         */
        val ENUM_FACTORY = object : TypeAdapterFactory {
            @Suppress("UNCHECKED_CAST")
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                val rawType = type.rawType
                if (!Enum::class.java.isAssignableFrom(rawType) || rawType == Enum::class.java) return null
                return EnumTypeAdapter(if (rawType.isEnum) rawType else rawType.superclass) as TypeAdapter<T>
            }
        }
    }
}
