/*
 * Supplies the shared Gson configuration used by Persist, plus helpers that turn a Date into text
 * and back with a caller-given SimpleDateFormat pattern.
 */
package com.evtatia.networkapi.serializer

import com.google.gson.GsonBuilder
import com.evtatia.networkapi.serializer.typeadapter.DateTypeAdapter
import com.evtatia.networkapi.serializer.typeadapter.EnumTypeAdapter
import com.evtatia.networkapi.serializer.typeadapter.InventoryTypeAdapter
import com.evtatia.networkapi.serializer.typeadapter.LocationTypeAdapter
import org.bukkit.Location
import org.bukkit.inventory.Inventory
import java.lang.reflect.Modifier
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object SerializerUtil {
    fun getCurrentTimeStamp(date: Date?, format: String?): String? {
        val sdfDate = SimpleDateFormat(format)
        return sdfDate.format(date)
    }

    /**
     * Text that does not match the pattern gives null instead of an exception.
     */
    fun getLocalDateTime(time: String?, format: String?): Date? {
        val sdfDate = SimpleDateFormat(format)
        return try {
            sdfDate.parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    fun buildGson(): GsonBuilder{
        return GsonBuilder().apply {
            setPrettyPrinting()
            disableHtmlEscaping()
            // Maps with non-string keys are written as arrays of key-value pairs instead of
            // relying on the key's toString.
            enableComplexMapKeySerialization()
            // This replaces Gson's default exclusion of static and transient fields, so static
            // fields are serialized while transient and volatile ones are skipped.
            excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.VOLATILE)

            // registerTypeAdapter matches the exact declared type, so these adapters apply to
            // fields declared as Location, Inventory or Date.
            registerTypeAdapter(Location::class.java, LocationTypeAdapter())
            registerTypeAdapter(Inventory::class.java, InventoryTypeAdapter())
            // The factory covers every enum type, where a plain adapter would cover only one.
            registerTypeAdapterFactory(EnumTypeAdapter.ENUM_FACTORY)
            registerTypeAdapter(Date::class.java, DateTypeAdapter())
        }
    }

}
