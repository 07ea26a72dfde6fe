/*
 * Records a permanent ban, stamped with its creation time in epoch milliseconds.
 */
package com.evtatia.networkapi.punishments

import java.util.UUID

class Ban(val banningUser:String,val uniqueId: UUID,val cause: String,val time : Long = System.currentTimeMillis())
