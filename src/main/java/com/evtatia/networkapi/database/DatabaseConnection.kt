/*
 * Opens a MongoDB client at construction and exposes four collections of the "network" database,
 * plus a Gson from SerializerUtil.
 */
package com.evtatia.networkapi.database

import com.google.gson.Gson
import com.evtatia.networkapi.serializer.SerializerUtil
import com.mongodb.client.MongoClient
import com.mongodb.client.MongoClients
import com.mongodb.client.MongoCollection
import com.mongodb.client.MongoDatabase
import org.bson.Document

/**
 * Kotlin evaluates these defaults in order, so passing only connectionString still derives the
 * client, database and collections from it. After closeConnection ends that client, the
 * collections no longer work.
 */
class DatabaseConnection (
    connectionString: String = "mongodb+srv://<user>:<password>@cluster.example/?retryWrites=true&w=majority&appName=Cluster0",
    private val client: MongoClient = MongoClients.create(connectionString),
    private val networkDB: MongoDatabase = client.getDatabase("network"),

    val networkUsers: MongoCollection<Document> = networkDB.getCollection("network-users"),
    val bans: MongoCollection<Document> = networkDB.getCollection("bans"),
    val tempBans: MongoCollection<Document> = networkDB.getCollection("temp-bans"),
    val mutes: MongoCollection<Document> = networkDB.getCollection("mutes"),

    val gson: Gson = SerializerUtil.buildGson().create()
){

    fun closeConnection(){
        client.close()
    }

}
