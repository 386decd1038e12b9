/*
 * Room DAO over the user table: addUser inserts a row, deleteById and getUserById act on bookID,
 * and getUsers returns every row; Room generates the implementation.
 */
package com.soldavex.booksapp.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.soldavex.booksapp.database.entity.User;

import java.util.List;

@Dao
public interface DaoClass {
    @Insert
    void addUser(User user);

    @Query("DELETE FROM user WHERE bookID = :bookId")
    void deleteById(int bookId);

    @Query("SELECT * FROM user")
    List<User> getUsers();

    /**
     * Reports whether a row with that id exists; it does not return the row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM user WHERE bookID = :bookId)")
    Boolean getUserById(int bookId);
}
