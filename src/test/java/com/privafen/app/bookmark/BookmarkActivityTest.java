package com.privafen.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.company.CompanyActivityTest;
import com.privafen.app.company.CompanyViewActivity;
import com.privafen.app.main.MainActivity;
import com.privafen.app.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest extends BackendTest {

    @Test
    public void bookmarksFromTheMoreTab_unbookmarkARow_rowsComingBackUnbookmarkedOrGoneLeaveTheList() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        for (int i = 1; i <= 4; i++) {
            Backend.Account company = CompanyActivityTest.company(backend, "식당" + i, false, i);
            if (i > 1) {
                applicant.bookmarks.add(company.userid());
            }
        }
        MainActivity main = startAs(applicant);
        MoreActivity more = openTab(main, "more");
        ((ListView) more.findViewById(R.id.list_lv)).performItemClick(null, 0, 0);
        BookmarkActivity screen = Device.next();
        ScreenResults.await(screen.findViewById(R.id.list_lv), 3);
        assertEquals("찜목록: 내가 찜한 회사입니다.", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        ListView list = screen.findViewById(R.id.list_lv);
        assertEquals("식당4", ScreenResults.users(list).get(0).userInfo.name);

        Button bookmark = ScreenResults.row(list, 0).findViewById(R.id.bookmark_btn);
        assertEquals("★찜해제", bookmark.getText().toString());
        String first = ScreenResults.users(list).get(0).userid;
        bookmark.performClick();
        Device.settle();
        assertFalse(applicant.bookmarks.contains(first));
        assertEquals("☆찜하기", ((Button) ScreenResults.row(list, 0).findViewById(R.id.bookmark_btn)).getText().toString());

        // Opened again, the unbookmarked company comes back so and leaves the list.
        ScreenResults.row(list, 0).performClick();
        CompanyViewActivity view = ScreenResults.open(screen);
        view.findViewById(R.id.title_tv).performClick();
        ScreenResults.deliver(screen, view);
        assertEquals(2, ScreenResults.users(list).size());
        assertEquals(-1, ScreenResults.users(list).getIndexByUserid(first));

        // A company that left: its screen closes and the list stays.
        backend.accounts.remove(ScreenResults.users(list).get(0).userid);
        ScreenResults.row(list, 0).performClick();
        view = ScreenResults.open(screen);
        assertTrue(view.isFinishing());
        ScreenResults.deliver(screen, view);
        assertEquals(2, ScreenResults.users(list).size());
        assertEquals(View.GONE, screen.findViewById(R.id.header_tv).getVisibility());
    }
}
