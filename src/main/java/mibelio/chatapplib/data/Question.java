package mibelio.chatapplib.data;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One question of the wall with its answers. Questions with the same fields are equal, so a
 * question rebuilt from a removed snapshot matches the one that was shown.
 */
public class Question {

    private final String key;
    private final String userFire;
    private final String userName;
    private final String message;
    /**
     * May be null, and the adapter then shows no answers; the list is kept as given, so changing
     * it later changes equality.
     */
    private final List<String> responses;
    private final Date date;

    public Question(String key, String userFire, String userName, String message, List<String> responses, Date date) {
        this.key = key;
        this.userFire = userFire;
        this.userName = userName;
        this.message = message;
        this.responses = responses;
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getResponses() {
        return responses;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Question)) return false;
        Question q = (Question) o;
        // List equality follows order, so the same answers in another order make a different
        // question.
        return Objects.equals(key, q.key) && Objects.equals(userFire, q.userFire) && Objects.equals(userName, q.userName)
                && Objects.equals(message, q.message) && Objects.equals(responses, q.responses) && Objects.equals(date, q.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, userFire, userName, message, responses, date);
    }
}
