package sylarex.com.bible.DataTypes;

/**
 * A row of VERSES. id is the row id and verseId the verse number within its chapter. selected is
 * screen state only. getBook() is never null; searchVerses fills its id and name.
 */
public class Verse {
    private int id;
    private int verseId;
    private int bookId;
    private int chapter;
    private String text;
    private String image;
    private boolean favorite;
    private boolean selected;
    private Book book = new Book();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerseId() {
        return verseId;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Book getBook() {
        return book;
    }
}
