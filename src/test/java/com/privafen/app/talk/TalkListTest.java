package com.privafen.app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class TalkListTest extends BackendTest {

    /** Rows of talks the list shows (header and footer left out). */
    static int rows(TalkActivity talk) {
        ListView list = talk.findViewById(R.id.list_lv);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowText(TalkActivity talk, int row) {
        ListView list = talk.findViewById(R.id.list_lv);
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(R.id.content_tv)).getText().toString();
    }

    static void clickTab(TalkActivity talk, String name) {
        LinearLayout types = talk.findViewById(R.id.type_ll);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i)).getText().toString().equals(name)) {
                types.getChildAt(i).performClick();
            }
        }
        Device.settle();
    }

    /** Taps a row: the list starts the talk's view screen for a result, which is started here. */
    static TalkViewActivity openRow(TalkActivity talk, int row) {
        ListView list = talk.findViewById(R.id.list_lv);
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowActivity.IntentForResult started = shadowOf(talk).getNextStartedActivityForResult();
        assertEquals(TalkActivity.REQUEST_CODE_VIEW, started.requestCode);
        shadowOf(talk).getNextStartedActivity();
        return start(TalkViewActivity.class, started.intent);
    }

    /**
     * Starts a screen as the system does: its first layout comes before any result of the
     * background work it begins (the tasks wait until the screen is shown).
     */
    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                shown.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shown.countDown();
        Device.settle();
        return activity;
    }

    /** The view screen closes; its result goes back to the list as the system would hand it over. */
    static void back(TalkActivity talk, android.app.Activity view) {
        if (!view.isFinishing()) {
            view.findViewById(R.id.title_tv).performClick();
        }
        assertTrue(view.isFinishing());
        ShadowActivity shadow = shadowOf(view);
        shadowOf(talk).receiveResult(new Intent(talk, view.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        Device.settle();
    }

    @Test
    public void typesAsTabs_pagesOfTalks_lastTypeRemembered() throws Exception {
        Backend.Account author = backend.addUser("applicant", "김민수", "device-2");
        for (int i = 0; i < 25; i++) {
            backend.talk.addTalk(author, "default", "자유 토크 " + i).put("updateDate", String.format("2024-01-01 10:00:%02d", i));
        }
        backend.talk.addTalk(author, "job", "주방 보조 구합니다").put("updateDate", "2023-12-31 09:00:00");
        TalkActivity talk = openTab(startAs(backend.addUser("applicant", "이영희", "device-1")), "talk");

        LinearLayout types = talk.findViewById(R.id.type_ll);
        assertEquals(3, types.getChildCount());
        assertEquals("전체", ((TextView) types.getChildAt(0)).getText().toString());
        // The first type lists every talk, newest first, a page at a time.
        assertEquals(20, rows(talk));
        assertEquals("자유 토크 24", rowText(talk, 0));
        View footer = talk.findViewById(R.id.footer_btn);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Device.settle();
        assertEquals(26, rows(talk));
        assertEquals("주방 보조 구합니다", rowText(talk, 25));
        assertEquals(View.GONE, footer.getVisibility());

        clickTab(talk, "구인구직");
        assertEquals(1, rows(talk));
        assertEquals("주방 보조 구합니다", rowText(talk, 0));

        // Two tabs tapped before either list arrives: only the last one's talks are shown.
        support.ScreenSteps.withText(types, "전체").performClick();
        support.ScreenSteps.withText(types, "구인구직").performClick();
        Device.settle();
        assertEquals(1, rows(talk));

        // The tab opened again shows the type chosen last.
        TalkActivity again = Robolectric.buildActivity(TalkActivity.class).setup().get();
        Device.settle();
        assertEquals(1, rows(again));
        assertEquals(1, java.util.Collections.frequency(backend.server.log(), "talk/getTalkType"));
    }
}
