/*
 * Walks an applicant through the bookmark list against the in-process backend: four companies are
 * seeded and three are bookmarked. The applicant opens the list from the more tab, unbookmarks the
 * first row, then opens company screens and checks how each returned result reshapes the list.
 */
package com.privafen.app.bookmark;

import static org.junit.Assert.*;
import static support.ScreenResults.*;

import android.widget.*;

import com.privafen.app.R;
import com.privafen.app.company.CompanyActivityTest;
import com.privafen.app.company.CompanyViewActivity;
import com.privafen.app.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest extends BackendTest {

    @Test
    public void bookmarks_unbookmarkRow_resultsFromRows() throws Exception {
        Backend.Account applicant = backend.addUser("applicant", "김철수", "device-1");
        // Only companies 2 to 4 are bookmarked, so the list is expected to show three rows.
        for (int i = 1; i <= 4; i++) {
            Backend.Account company = CompanyActivityTest.company(backend, "식당" + i, false, i);
            if (i > 1) {
                applicant.bookmarks.add(company.userid());
            }
        }
        MoreActivity more = openTab(startAs(applicant), "more");
        ((ListView) more.findViewById(R.id.list_lv)).performItemClick(null, 0, 0);
        BookmarkActivity screen = Device.next();
        ListView list = screen.findViewById(R.id.list_lv);
        await(list, 3);
        assertEquals("찜목록: 내가 찜한 회사입니다.", text(screen, R.id.title_tv));

        Button bookmark = row(list, 0).findViewById(R.id.bookmark_btn);
        assertEquals("★찜해제", bookmark.getText().toString());
        // The userid is read before the tap so it can be checked against the backend's bookmark
        // set afterwards.
        String first = users(list).get(0).userid;
        tap(bookmark);
        assertFalse(applicant.bookmarks.contains(first));
        assertEquals("☆찜하기", ((Button) row(list, 0).findViewById(R.id.bookmark_btn)).getText().toString());

        // Opening the company that is no longer bookmarked and delivering its result drops it from
        // the list, so the count goes from 3 to 2.
        row(list, 0).performClick();
        CompanyViewActivity view = open(screen);
        tap(view, R.id.title_tv);
        deliver(screen, view);
        assertEquals(-1, users(list).getIndexByUserid(first));
        assertEquals(2, users(list).size());

        // With the first row's account deleted, its company screen finishes on its own, and the
        // delivered result leaves the list at 2 rows.
        backend.accounts.remove(users(list).get(0).userid);
        row(list, 0).performClick();
        view = open(screen);
        assertTrue(view.isFinishing());
        deliver(screen, view);
        assertEquals(2, users(list).size());
    }
}
