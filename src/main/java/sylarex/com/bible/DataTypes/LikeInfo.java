/*
 * Holds a like count and whether the current user liked the item, as a plain mutable bean.
 */
package sylarex.com.bible.DataTypes;

public class LikeInfo {
    private int likeCount;
    /**
     * The Boolean is boxed, so it stays null until setUserLiked is called.
     */
    private Boolean userLiked;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getUserLiked() {
        return userLiked;
    }

    public void setUserLiked(Boolean userLiked) {
        this.userLiked = userLiked;
    }
}
