/*
 * Issues, stores and looks up bans, temporary bans, kicks and mutes for players by UUID. Ban
 * records are written to MongoDB collections through main.database on pool threads via
 * CompletableFuture.supplyAsync. Disconnect, kick and mute notices go out through
 * main.redisHandler. Lookup methods also run their queries asynchronously but block on join, so
 * callers wait for the database. Active mutes are cached in a concurrent map filled at
 * construction from the mutes collection, with expired entries skipped.
 */
package com.evtatia.networkapi.punishments

import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.util.Utils
import com.mongodb.client.model.Filters
import com.mongodb.client.model.UpdateOneModel
import com.mongodb.client.model.UpdateOptions
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import org.bson.Document
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class PunishmentManager() {

    /**
     * Resolved once, when the manager is constructed.
     */
    val main = NetworkAPI.getInstance()

    /**
     * Concurrent because loadMutes and mute write to it from pool threads.
     */
    var mutes: MutableMap<UUID,Mute> = ConcurrentHashMap()

    init {
        // Loading runs asynchronously, so the cache can still be empty right after construction.
        loadMutes()
    }

    fun ban(player: Player, uniqueId: UUID, cause: String) {
        val ban = Ban(player.name, uniqueId,cause)
        // The save and the disconnect notice are separate async tasks, so their completion order
        // is not fixed.
        saveBanInDatabase(ban)
        // Used only to get a display name for the confirmation message.
        val target = Bukkit.getOfflinePlayer(uniqueId)
        CompletableFuture.supplyAsync {
            main.redisHandler.disconnectBanPlayer(player.name,uniqueId.toString(),if (cause == "") "No reason" else cause)
        }
        Utils.sendColoured(player,"&aYou've permanently banned ${target.name}. Reason: ${if(cause == "") "No reason" else cause}.")
    }

    fun tempBan(player: Player, uniqueId: UUID, cause: String, duration : Long) {
        val ban = TempBan(player.name,uniqueId,cause,duration)

        val target = Bukkit.getOfflinePlayer(uniqueId)
        CompletableFuture.supplyAsync {
            // Duration and start time are sent as strings so the receiver can work out the expiry
            // itself.
            main.redisHandler.disconnectTempBanPlayer(player.name,uniqueId.toString(), duration.toString(),ban.time.toString(),if (cause == "") "No reason" else cause)
        }
        saveBanInDatabase(ban)
        // Expiry is start plus duration: time 1_000_000 and duration 3_600_000 gives 4_600_000 ms.
        Utils.sendColoured(player,"&aYou have temp banned ${target.name} until ${Utils.toDate(ban.time + duration)} successfully. Reason: ${if(cause == "") "No reason" else cause}")
    }

    /**
     * Serialises the ban with Gson, parses it into a BSON Document and upserts it with _id set to
     * the UUID string. A repeat ban for the same player therefore overwrites the stored fields
     * instead of adding a second record.
     */
    private fun saveBanInDatabase(ban: Ban){
        CompletableFuture.supplyAsync {
            val bans = main.database.gson.toJson(ban)
            val document = Document.parse(bans)
            val filter = Document("_id", ban.uniqueId.toString())
            val updateOptions = UpdateOptions().upsert(true)
            val updateModel = UpdateOneModel<Document>(filter, Document("\$set", document), updateOptions)
            main.database.bans.bulkWrite(listOf(updateModel))
        }

    }

    /**
     * Works the same way but writes to the tempBans collection; the overload is chosen by the
     * argument's static type.
     */
    private fun saveBanInDatabase(tempBan: TempBan){
        CompletableFuture.supplyAsync {
            val bans = main.database.gson.toJson(tempBan)
            val document = Document.parse(bans)
            val filter = Document("_id", tempBan.uniqueId.toString())
            val updateOptions = UpdateOptions().upsert(true)
            val updateModel = UpdateOneModel<Document>(filter, Document("\$set", document), updateOptions)
            main.database.tempBans.bulkWrite(listOf(updateModel))
        }

    }


    /**
     * Fire-and-forget: removes the first document whose uniqueId field equals the UUID string.
     */
    fun unBan(ban : Ban){
        CompletableFuture.supplyAsync {
            main.database.bans.deleteOne(Filters.eq("uniqueId", ban.uniqueId.toString()))
        }

    }

    fun unBan(tempBan: TempBan){
        CompletableFuture.supplyAsync {
            main.database.tempBans.deleteOne(Filters.eq("uniqueId", tempBan.uniqueId.toString()))
        }

    }

    /**
     * True when at least one document matches; join blocks the calling thread until the query
     * finishes.
     */
    fun isPermBanned(uniqueId: UUID): Boolean{
        val future = CompletableFuture.supplyAsync {
            main.database.bans.find(Filters.eq("uniqueId", uniqueId.toString())).iterator().hasNext()
        }
        return future.join()
    }

    fun isTempBanned(uniqueId: UUID): Boolean{
        val future = CompletableFuture.supplyAsync {
            main.database.tempBans.find(Filters.eq("uniqueId", uniqueId.toString())).iterator().hasNext()
        }
        return future.join()
    }

    fun kickPlayer(player : Player, uniqueId: UUID, cause: String){

        val target = Bukkit.getOfflinePlayer(uniqueId)
        // Runs on the calling thread rather than in an async task.
        main.redisHandler.disconnectKickPlayer(player.name,uniqueId.toString(),if (cause == "") "" else cause)
        Utils.sendColoured(player,"&aPomyślnie wyrzuciłeś ${target.name}. Powód: ${if(cause == "") "Brak" else cause}")
    }


    fun getPermBan(uniqueId: UUID) : Ban?{
        val future = CompletableFuture.supplyAsync {
            val iterable  = main.database.bans.find(Filters.eq("uniqueId",uniqueId.toString()))
            // Yields null when no document matches.
            val document = iterable.firstOrNull() ?: return@supplyAsync null
            return@supplyAsync main.database.gson.fromJson(document.toJson(),Ban::class.java)
        }
        return future.join()
    }

    fun getTermBan(uniqueId: UUID): TempBan? {
        val future = CompletableFuture.supplyAsync {
            val iterable  = main.database.tempBans.find(Filters.eq("uniqueId",uniqueId.toString()))
            val document = iterable.firstOrNull() ?: return@supplyAsync null
            return@supplyAsync main.database.gson.fromJson(document.toJson(),TempBan::class.java)
        }
        return future.join()
    }

    fun mute(player : Player,uniqueId: UUID,cause : String,duration : Long){
        CompletableFuture.supplyAsync {
            // The start time sent here is read separately from the Mute's own default time, so the
            // two can differ by a few milliseconds.
            main.redisHandler.mutePlayer(player.name,uniqueId.toString(),duration.toString(),System.currentTimeMillis().toString(),cause)
            mutes.put(uniqueId, Mute(player.name,uniqueId,cause,duration))
        }
    }

    fun unMute(uniqueId: UUID){
        CompletableFuture.supplyAsync {
            // Only the Redis notice is sent from here.
            main.redisHandler.unMutePlayer(uniqueId.toString())
        }

    }

    fun isMuted(uniqueId: UUID) : Boolean{
        val future = CompletableFuture.supplyAsync {
            // Queries the database directly rather than the mutes cache.
            return@supplyAsync main.database.mutes.find(Filters.eq("uniqueId",uniqueId.toString())).iterator().hasNext()
        }
        return future.join()
    }


    /**
     * Strictly past expiry: time 1000 and duration 500 give true at 1501 but false at 1500.
     */
    fun shouldUnMute(mute: Mute): Boolean{
        return mute.time + mute.duration < System.currentTimeMillis()
    }
    private fun loadMutes() {
        CompletableFuture.supplyAsync {
            val collection = main.database.mutes
            val iterable = collection.find()
            for (document in iterable) {
                // Each stored document is converted to JSON text and then deserialised into a
                // Mute.
                val mute = main.database.gson.fromJson(document.toJson(), Mute::class.java)
                if (shouldUnMute(mute)) {
                    unMute(mute.uniqueId)
                    continue
                }
                mutes[mute.uniqueId] = mute
            }
        }
    }


}
