/*
 * Room database with only the user table at schema version 1; daoClass() returns its generated
 * DAO, and no schema file is exported.
 */
package com.soldavex.booksapp.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldavex.booksapp.database.dao.DaoClass;
import com.soldavex.booksapp.database.entity.User;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class DatabaseClass extends RoomDatabase {
    public abstract DaoClass daoClass();
}
