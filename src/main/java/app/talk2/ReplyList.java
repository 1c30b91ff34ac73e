/*
 * Holds a list of Reply records with a linear lookup that returns the position of the first reply
 * whose idx matches, or -1 when none does.
 */
package app.talk2;

import java.util.ArrayList;

public class ReplyList extends ArrayList<Reply> {

    public int getIndexByIdx(int idx) {
        int result = -1;
        int listSize = size();
        for(int i=0; i<listSize; i++) {
            Reply target = get(i);
            if(target.idx == idx) {
                result = i;
                break;
            }
        }
        return result;
    }

}
