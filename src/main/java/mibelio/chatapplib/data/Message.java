package mibelio.chatapplib.data;

import java.util.Date;
import java.util.Objects;

/**
 * One post of a wall subject. Posts with the same fields are equal, so a post rebuilt from a
 * removed snapshot matches the one that was shown.
 */
public class Message {

    private final String id;
    private final String userFireID;
    private final String userName;
    private final boolean isWall;
    private final String type;
    private final Date date;

    public Message(String id, String userFireID, String userName, boolean isWall, String type, Date date) {
        this.id = id;
        this.userFireID = userFireID;
        this.userName = userName;
        this.isWall = isWall;
        this.type = type;
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * All six fields are compared, so two posts differing only in date are separate entries.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) return false;
        Message m = (Message) o;
        return isWall == m.isWall && Objects.equals(id, m.id) && Objects.equals(userFireID, m.userFireID)
                && Objects.equals(userName, m.userName) && Objects.equals(type, m.type) && Objects.equals(date, m.date);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, as the equals and hashCode contract requires;
        // change both together.
        return Objects.hash(id, userFireID, userName, isWall, type, date);
    }
}
