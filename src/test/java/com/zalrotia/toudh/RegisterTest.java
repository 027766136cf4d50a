package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityWelcome;
import com.zalrotia.toudh.service.HttpRequester;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Registering on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private BackendServer backend;
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        // Binds a free port and sets the server property, so it must run before the activity is
        // built and sends anything.
        backend = Screens.startBackend();
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    /**
     * Sets all four fields and then clicks, so each call submits the form exactly once.
     */
    private void fill(String name, String phone, String email, String password) {
        ((EditText) welcome.findViewById(R.id.editname)).setText(name);
        ((EditText) welcome.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) welcome.findViewById(R.id.editEmail)).setText(email);
        ((EditText) welcome.findViewById(R.id.editPw)).setText(password);
        welcome.findViewById(R.id.button).performClick();
    }

    @Test
    public void validFormIsPostedRememberedAndOpensMain() {
        fill("Nguyễn Văn An", "0912345678", "an@example.vn", "matkhau1");

        // peekNextStartedActivity leaves the queued start in place, so getNextStartedActivity
        // below still finds it.
        Screens.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(1, backend.registrations().size());
        Map<String, String> form = backend.registrations().get(0);
        assertEquals("101vn", form.get("talachua"));
        assertEquals("Nguyễn Văn An", form.get("hoten"));
        assertEquals("0912345678", form.get("sdt"));
        assertEquals("an@example.vn", form.get("email"));
        assertEquals("matkhau1", form.get("pass"));
        // The isCheck flag is what lets a later launch skip the form.
        assertTrue(welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("isCheck", false));
        assertEquals(ActivityMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // With isCheck already true, a second welcome screen is expected to forward straight to
        // main and finish without showing the form.
        ActivityWelcome later = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void aFailedRegistrationKeepsTheFormAndOneLeftDuringTheRequestEndsQuietly() throws Exception {
        // Starting and then stopping a server leaves a port nothing listens on, so the app's
        // request fails to connect.
        BackendServer closed = BackendServer.start(0);
        closed.stop();
        System.setProperty(HttpRequester.SERVER_PROPERTY, closed.url());
        fill("Nguyễn Văn An", "0912345678", "an@example.vn", "matkhau1");
        Screens.waitFor(() -> "Đăng ký không thành công, vui lòng thử lại".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("isCheck", false));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // Restored before the second attempt so that this request reaches the live backend.
        System.setProperty(HttpRequester.SERVER_PROPERTY, backend.url());
        ActivityController<ActivityWelcome> left = Robolectric.buildActivity(ActivityWelcome.class).setup();
        welcome = left.get();
        fill("Nguyễn Văn An", "0912345678", "an@example.vn", "matkhau1");
        // Destroying the activity right after the click leaves its request in flight when the
        // result comes back.
        left.pause().stop().destroy();
        // As on a device, the windows of a destroyed activity are closed after onDestroy.
        IBinder token = ReflectionHelpers.callInstanceMethod(welcome, "getActivityToken");
        WindowManagerGlobal.getInstance().closeAll(token, ActivityWelcome.class.getName(), "Activity");
        // Waiting for the flag proves that a result arriving after destruction still stores it,
        // and that running the looper for it throws nothing.
        Screens.waitFor(() -> welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("isCheck", false));
    }

    @Test
    public void eachFieldOutOfRangeToastsAndSendsNothing() {
        // Each row holds name, phone, email, password and the expected toast. For example, the
        // padded "   An   " is expected to count as 2 characters, and the phones have 8 and 13
        // characters against a range of 9 to 12.
        String[][] cases = {
                {"An", "0912345678", "an@example.vn", "matkhau1", "Họ tên phải từ 3 đến 30 ký tự"},
                {"   An   ", "0912345678", "an@example.vn", "matkhau1", "Họ tên phải từ 3 đến 30 ký tự"},
                {"Nguyễn Văn An", "09123456", "an@example.vn", "matkhau1", "Số điện thoại phải từ 9 đến 12 ký tự"},
                {"Nguyễn Văn An", "0912345678901", "an@example.vn", "matkhau1", "Số điện thoại phải từ 9 đến 12 ký tự"},
                {"Nguyễn Văn An", "0912345678", "a@b.vn", "matkhau1", "Email phải từ 9 đến 30 ký tự"},
                {"Nguyễn Văn An", "0912345678", "an@example.vn", "12345", "Mật khẩu phải từ 6 đến 30 ký tự"},
                {"Nguyễn Văn An", "0912345678", "an@example.vn", "1234567890123456789012345678901",
                        "Mật khẩu phải từ 6 đến 30 ký tự"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // A condition that is already true just idles the main looper once, so any stray posted
        // work runs before the checks.
        Screens.waitFor(() -> true);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(0, backend.registrations().size());
    }
}
