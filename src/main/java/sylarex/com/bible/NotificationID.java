package sylarex.com.bible;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new id for each notification, so a later one does not replace an earlier one.
 */
public class NotificationID {
    private static final AtomicInteger lastId = new AtomicInteger(0);

    public static int getID() {
        return lastId.incrementAndGet();
    }
}
