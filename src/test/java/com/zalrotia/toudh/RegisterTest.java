package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityWelcome;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job 1: registering on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private BackendServer backend;
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        backend = Screens.startBackend();
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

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

        Screens.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(1, backend.registrations().size());
        Map<String, String> form = backend.registrations().get(0);
        assertEquals("101vn", form.get("talachua"));
        assertEquals("Nguyễn Văn An", form.get("hoten"));
        assertEquals("0912345678", form.get("sdt"));
        assertEquals("an@example.vn", form.get("email"));
        assertEquals("matkhau1", form.get("pass"));
        assertTrue(welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("isCheck", false));
        assertEquals(ActivityMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        ActivityWelcome later = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachFieldOutOfRangeToastsAndSendsNothing() {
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
        Screens.waitFor(() -> true);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(0, backend.registrations().size());
    }
}
