/*
 * Checks that a location can be stood in. It must be non-null with y at least 1, its block's
 * material name must end in AIR, and the block below must be neither such an air block nor liquid.
 */
package com.evtatia.networkapi.util

import org.bukkit.Location

object LocationUtil {

    fun isSafe(loc: Location?): Boolean {

        if(loc == null) return false
        if(loc.y <  1) return false

        if(!loc.block.type.name.endsWith("AIR")) return false

        if(loc.clone().add(0.0,-1.0, 0.0).block.type.name.endsWith("AIR")) return false

        if(loc.clone().add(0.0, -1.0, 0.0).block.isLiquid) return false

        return true

    }

    fun Location.isItSafe(): Boolean {
        return isSafe(this)
    }

}
