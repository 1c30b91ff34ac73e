package app.talk3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.task.TaskCallback;

@RunWith(RobolectricTestRunner.class)
public class TalkDeleteTaskTest {

    @After
    public void tearDown() {
        System.clearProperty("app.server");
    }

    @Test
    public void noServerAnswering_showsErrorToastAndCallsBackUnsuccessful() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Nothing listens on the port any more, so the request is refused.
        System.setProperty("app.server", "http://127.0.0.1:" + port);
        AppConfig.TOKEN = "0123456789abcdef0123456789abcdef";

        final AtomicReference<TalkDeleteTask> finished = new AtomicReference<>();
        TalkDeleteTask task = new TalkDeleteTask(RuntimeEnvironment.getApplication(), 7, new TaskCallback<TalkDeleteTask>() {
            @Override
            public void onTaskFinished(TalkDeleteTask result) {
                finished.set(result);
            }
        });
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(task, finished.get());
        assertFalse(task.isSuccess());
        assertEquals("토크 삭제 중 오류가 발생하였습니다.1", ShadowToast.getTextOfLatestToast());
    }
}
