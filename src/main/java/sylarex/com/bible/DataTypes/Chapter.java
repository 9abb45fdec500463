/*
 * A chapter reduced to its number, held in a plain bean.
 */
package sylarex.com.bible.DataTypes;

public class Chapter {
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
