package com.evrovan.teemo.translatepen.business.home;

import static org.junit.Assert.*;

import android.widget.EditText;
import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.UserInfoActivity;
import com.evrovan.teemo.translatepen.business.login.Ui;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.User;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 31 (account pages): the user edits the nickname on the profile page; the backend and the phone keep it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void newNicknameReachesTheBackend() throws Exception {
        Ui.app();
        Ui.signedIn();
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, UserInfoActivity.Companion.newIntent(Ui.app(), "u1", "n", false)).setup().get();
        EditText nickname = page.findViewById(R.id.et_userinfo_nickname);
        Ui.until(() -> page.user != null);
        Seed.draw(page);
        Seed.shows(nickname);
        Seed.shows(page.findViewById(R.id.tv_userinfo_save));
        nickname.setText("Neo");
        page.findViewById(R.id.tv_userinfo_save).performClick();
        Ui.until(page::isFinishing);
        assertEquals("Neo", Shadows.shadowOf(page).getResultIntent().getStringExtra("username"));
        assertEquals("Neo", StandInServers.backend().trUsers.get("token-1").get("nickname").getAsString());
        Ui.until(() -> "Neo".equals(StandInServers.backend().users.get("sgid-1").get("nickname").getAsString()));
        User[] stored = new User[1];
        Ui.inBackground(() -> stored[0] = MyDatabase.Companion.getDatabase(Ui.app()).getUserDao().getUserById("u1"));
        assertEquals("Neo", stored[0].getNickName());
    }
}
