package sylarex.com.bible.DataTypes;

/**
 * The server's answer to /token. Gson fills it by field name.
 */
public class TokenInfo {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
