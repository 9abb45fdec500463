/*
 * Carries one favorite verse range between the server, the preferences and the screens through
 * plain getters and setters, with no checks and no derived values. Every field is read or written
 * as given, so a range, a note or a date is only as valid as what the last setter or the Gson
 * mapping put there.
 */
package sylarex.com.bible.DataTypes;

import java.util.Date;

/**
 * A favorite verse range as the server stores it (verses verseStart through verseEnd of one
 * chapter). Gson maps it by field name, to the server and into preferences.
 */
public class FavoriteInfo {
    private int id;
    private int bibleId;
    /**
     * Kept beside bookNumber: the name labels the range on screen, while the number identifies the
     * book.
     */
    private String bookName;
    private int bookNumber;
    private int chapterNumber;
    /**
     * A single favorite verse has verseStart equal to verseEnd, which the favorites list shows as
     * a range such as Genesis 1:3-3.
     */
    private int verseStart;
    private int verseEnd;
    /**
     * The user's note, stored as given; the setter accepts null or empty text.
     */
    private String note;
    /**
     * A java.util.Date rather than text, so its JSON form follows whatever date format the Gson
     * instance in use applies.
     */
    private Date dateAdded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBibleId() {
        return bibleId;
    }

    public void setBibleId(int bibleId) {
        this.bibleId = bibleId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getVerseStart() {
        return verseStart;
    }

    public void setVerseStart(int verseStart) {
        this.verseStart = verseStart;
    }

    public int getVerseEnd() {
        return verseEnd;
    }

    public void setVerseEnd(int verseEnd) {
        this.verseEnd = verseEnd;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
