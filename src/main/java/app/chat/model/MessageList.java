/*
 * A list of chat messages that finds a user's position by id and sorts itself in place with
 * Collections.sort, using Message's own ordering.
 */
package app.chat.model;

import java.util.ArrayList;
import java.util.Collections;

import com.privafen.app.message.model.Message;

public class MessageList extends ArrayList<Message> {
    public int getIndexByUserid(String userid) {
        for(int i=0; i<size(); i++) {
            // Entries with a null userid are skipped, so a null argument never matches; the first
            // match wins.
            if(get(i).getUserid() != null && get(i).getUserid().equals(userid))
                return i;
        }
        return -1;
    }

    /**
     * Sorts the chats in Message's own order.
     */
    public void align() {
        Collections.sort(this);
    }
}
