package sylarex.com.bible.DataTypes;

/**
 * A chapter read, as READ_HISTORY stores it joined with its book's name. The date is the text
 * saveReadHistory wrote.
 */
public class ReadHistoryItem {
    private int bookId;
    private String bookName;
    private int chapterId;
    private String date;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
