/*
 * Records a ban lasting duration milliseconds from its creation time.
 */
package com.evtatia.networkapi.punishments

import java.util.UUID

class TempBan(val banningUser:String, val uniqueId: UUID, val cause: String, val duration: Long, val time : Long = System.currentTimeMillis())
