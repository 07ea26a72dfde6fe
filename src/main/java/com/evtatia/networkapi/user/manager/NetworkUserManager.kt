/*
 * Keeps an in-memory cache of network users keyed by UUID, plus an uppercase-name index into that
 * cache, and falls back to the MongoDB networkUsers collection when a user is not cached.
 * Colon-separated text messages drive the cache: loginUser loads a user into it, updateUser
 * changes one field of a cached user, and removeInactiveUsers evicts listed UUIDs. The name index
 * is a separate map rebuilt wholesale, so every change to users or to a cached name must be
 * followed by rebuildUserByUsernameIndex. Online status comes from the Redis hash online-players,
 * checked by name against its fields and by UUID against its values.
 */
package com.evtatia.networkapi.user.manager

import com.google.gson.Gson
import com.evtatia.networkapi.NetworkAPI
import com.evtatia.networkapi.user.NetworkUser
import com.evtatia.networkapi.user.UserSettingsFlag
import com.mongodb.client.model.Filters
import redis.clients.jedis.Jedis
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture

class NetworkUserManager {
    private val main = NetworkAPI.getInstance()
    /**
     * Public and mutable, so a caller that puts into it directly must then call
     * rebuildUserByUsernameIndex or name lookups miss the entry.
     */
    var users: MutableMap<UUID, NetworkUser>
    /**
     * Uppercased name to UUID; Locale.ROOT keeps the case mapping the same under any default
     * locale.
     */
    private var usersByName: MutableMap<String, UUID>

    init {
        users = HashMap()
        // Build initial index
        usersByName = HashMap()
        // Users is still empty here, so the index starts empty.
        rebuildUserByUsernameIndex()
    }

    fun rebuildUserByUsernameIndex() {
        // Rebuilds from scratch each time; if two cached users share a name ignoring case,
        // associate keeps the later one in iteration order, so only that one is found by name.
        usersByName = users.entries.associate { it.value.name.uppercase(Locale.ROOT) to it.key }.toMutableMap()
    }

    fun isRegistered(uniqueId: UUID): Boolean {
        // A cached user counts as registered without touching the database; otherwise one document
        // whose _id equals the UUID string is enough.
        return if (isInSession(uniqueId)) true else main.database.networkUsers.find(Filters.eq("_id", uniqueId.toString())).iterator().hasNext()
    }

    fun isRegistered(username: String): Boolean {
        // The query runs on the common pool, but join blocks until it finishes, so the call stays
        // synchronous; the session check ignores case while the query compares the name exactly as
        // given.
        return if (isInSession(username.uppercase(Locale.ROOT))) true else CompletableFuture.supplyAsync<Boolean> { main.database.networkUsers.find(Filters.eq("name", username)).iterator().hasNext() }.join()
    }

    fun isInSession(uniqueId: UUID): Boolean {
        return users.containsKey(uniqueId)
    }

    fun isInSession(username: String): Boolean {
        return usersByName.containsKey(username.uppercase(Locale.ROOT))
    }

    /**
     * The name is matched as a field of the hash, so the check is exact and case-sensitive.
     */
    fun isOnline(username: String): Boolean {
        val jedis = Jedis("localhost", 6379)
        try {
            return jedis.hexists("online-players", username)
        } finally {
            jedis.close()
        }
    }

    /**
     * UUIDs are hash values, not fields, so every value is fetched and scanned; the cost grows
     * with the number of entries.
     */
    fun isOnline(uuid: UUID): Boolean {
        val jedis = Jedis("localhost", 6379)
        try {
            val values = jedis.hvals("online-players")
            return values.contains(uuid.toString())
        } finally {
            jedis.close()
        }
    }

    fun getUser(uniqueId: UUID): NetworkUser? {
        // A user loaded from the database is returned but not stored in users, so repeated calls
        // for an uncached user query the database each time.
        return if (isInSession(uniqueId)) users[uniqueId] else if (isRegistered(uniqueId)) getUserFromDatabase(uniqueId) else null
    }

    fun getUser(username: String): NetworkUser? {
        return if (isInSession(username)) {
            // The index can lag behind users, so the UUID or its user may be missing, and null is
            // returned then.
            val uuid = usersByName[username.uppercase(Locale.ROOT)]
            if (uuid != null) { users[uuid] } else {null}
        } else if (isRegistered(username)) {
            getUserFromDatabase(username)
        } else {null}
    }

    private fun getUserFromDatabase(uuid: UUID): NetworkUser? {
        // firstOrNull gives null when nothing matches, and Gson returns null for null JSON, so a
        // missing document yields null rather than an exception.
        return Gson().fromJson(main.database.networkUsers.find(Filters.eq("_id", uuid.toString())).firstOrNull()?.toJson(), NetworkUser::class.java)
    }

    private fun getUserFromDatabase(name: String): NetworkUser? {
        return Gson().fromJson(main.database.networkUsers.find(Filters.eq("name", name)).firstOrNull()?.toJson(), NetworkUser::class.java)
    }

    fun removeInactiveUsers(message: String) {
        try {
            // Empty pieces from leading, trailing or doubled colons are dropped, so "a::b:" yields
            // two UUIDs.
            val users = message.split(":").filter { it.isNotEmpty() }
            if (users.isEmpty()) {
                main.logger.info("User saver: There is no inactive users to remove.")
                return
            }
            main.logger.info("User saver: Removing " + users.size + " " + (if (users.size == 1) "user" else "users") + ".")
            for (user in users) {
                // A malformed UUID throws here and ends the loop, leaving earlier removals in
                // place and the index not rebuilt.
                this.users.remove(UUID.fromString(user))
            }
            rebuildUserByUsernameIndex()
        } catch (e: Exception) {
            main.logger.info("Error while trying to remove inactive users: " + e.printStackTrace())
        }
    }

    fun updateUser(message: String) {
        try {
            // Format is uuid:field:value with optional extra parts; settings, nameChar and
            // gradient colors read values[3], so they need at least four parts.
            val values = message.split(":")
            if (values.size < 3) {
                main.logger.info("Error while trying to update the user: Incorrect string size!")
                return
            }
            val uuid = UUID.fromString(values[0])
            // Unknown field names match no branch and change nothing; a UUID not in users is
            // skipped by each branch through ?.let.
            when (values[1]) {
                "currentServer" -> users[uuid]?.let{ it.currentServer = values[2] }
                "lastIp" -> users[uuid]?.let{ it.lastIp = values[2] }
                "name" -> users[uuid]?.let{ it.name = values[2]; rebuildUserByUsernameIndex() }
                "color" -> {
                    // Gradient values contain colons, so the split pieces are rejoined. For
                    // example, "uuid:color:gradient:A:B" gives "gradient:A:B". It is set once, so a
                    // reader never sees the bare "gradient" in between.
                    users[uuid]?.let{ it.solidColor = if (values[2].contains("gradient")) values[2] + ":" + values[3] + (if (values.size > 4) ":" + values[4] else "") else values[2] }
                }
                "islandId" -> users[uuid]?.let{ it.islandId = values[2].toInt() }
                "solidColor" -> users[uuid]?.let{ it.isSolidColor = values[2].toBoolean() }
                "settings" -> users[uuid]?.let{ it.userSettings?.put(UserSettingsFlag.valueOf(values[2]), values[3].toBoolean()) }
                "nameChar" -> users[uuid]?.let{ it.nameChar?.set(values[2].toInt(), values[3]) }
                "lastCache" -> users[uuid]?.let{ it.lastCache = System.currentTimeMillis() }
            }
        } catch (e: Exception) {
            // A bad UUID, number or flag name, or a missing fourth part, is caught here.
            main.logger.info("Error while trying to update the user: " + e.printStackTrace().toString())
        }
    }

    fun loginUser(message: String) {
        try {
            // The message is a bare UUID string.
            val uuid = UUID.fromString(message)
            // getUser returns the cached entry if present, else loads from the database; if
            // neither finds the user, the method returns without storing, logging or rebuilding.
            users[uuid] = getUser(uuid) ?: return
            main.logger.info("Logged in " + getUser(uuid)?.name + " correctly!")
            main.logger.info(users.size.toString())
            // Needed so the newly cached user can be found by name.
            rebuildUserByUsernameIndex()
        } catch (e: Exception) {
            main.logger.info("Error while trying to login the user: " + e.printStackTrace().toString())
        }
    }
}
