/*
 * Records a mute lasting duration milliseconds from time, in epoch milliseconds.
 */
package com.evtatia.networkapi.punishments

import java.util.UUID

class Mute(val admin : String,val uniqueId: UUID,val cause: String,val duration: Long,val time: Long = System.currentTimeMillis()) {
}
