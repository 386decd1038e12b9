/*
 * Room entity for the user table: each row is one book keyed by bookID, with its name, URL and
 * text fields. The fields are private, so Room reads and fills rows through the getters and
 * setters.
 */
package com.soldavex.booksapp.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmarked book, keyed by its book id.
 */
@Entity(tableName = "user")
public class User {
    /**
     * Primary key without autoGenerate, so the caller sets the id. DaoClass.addUser with an id
     * already stored throws under Room's default abort conflict strategy.
     */
    @PrimaryKey
    private int bookID;
    /**
     * Column names come from the field names, so renaming a field renames a column of the version
     * 1 schema in DatabaseClass.
     */
    private String name;
    private String book_url;
    private String book_name_arabic;
    private String book_meaning;
    private String book_info;
    private String book_ayah;
    private String book_para;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBook_url() {
        return book_url;
    }

    public void setBook_url(String book_url) {
        this.book_url = book_url;
    }

    public String getBook_name_arabic() {
        return book_name_arabic;
    }

    public void setBook_name_arabic(String book_name_arabic) {
        this.book_name_arabic = book_name_arabic;
    }

    public String getBook_meaning() {
        return book_meaning;
    }

    public void setBook_meaning(String book_meaning) {
        this.book_meaning = book_meaning;
    }

    public String getBook_info() {
        return book_info;
    }

    public void setBook_info(String book_info) {
        this.book_info = book_info;
    }

    public String getBook_ayah() {
        return book_ayah;
    }

    public void setBook_ayah(String book_ayah) {
        this.book_ayah = book_ayah;
    }

    public String getBook_para() {
        return book_para;
    }

    public void setBook_para(String book_para) {
        this.book_para = book_para;
    }
}
