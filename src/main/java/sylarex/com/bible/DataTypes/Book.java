package sylarex.com.bible.DataTypes;

/**
 * A row of BOOKS. The search spinner shows books through toString(), so it returns the name.
 */
public class Book {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
