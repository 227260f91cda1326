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

/** The user edits the nickname on the profile page; the backend and the phone keep it. Every
 *  settings page opens; the settings page's rows are labelled and its agreement opens the page the backend serves; the privacy
 *  settings open the agreement-and-privacy page with its terms marked. */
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
        // The intent names u1, the id whose backend and Room records the assertions below read;
        // setup() runs the page through create, start and resume.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, UserInfoActivity.Companion.newIntent(Ui.app(), "u1", "n", false)).setup().get();
        EditText nickname = page.findViewById(R.id.et_userinfo_nickname);
        // Polls until the page has loaded its user; drawing and editing happen only after that.
        Ui.until(() -> page.user != null);
        Seed.draw(page);
        nickname.setText("Neo");
        page.findViewById(R.id.tv_userinfo_save).performClick();
        Ui.until(page::isFinishing);
        // The save finishes the page and puts the new name in its result intent under "username".
        assertEquals("Neo", Shadows.shadowOf(page).getResultIntent().getStringExtra("username"));
        // The token-keyed record already holds the name once the page finishes, but the sgid-keyed
        // record on the next line is polled, since it may change later.
        assertEquals("Neo", StandInServers.backend().trUsers.get("token-1").get("nickname").getAsString());
        Ui.until(() -> "Neo".equals(StandInServers.backend().users.get("sgid-1").get("nickname").getAsString()));
        User[] stored = new User[1];
        // The DAO read runs off the main thread, and the one-element array carries the row out of
        // the lambda.
        Ui.inBackground(() -> stored[0] = MyDatabase.Companion.getDatabase(Ui.app()).getUserDao().getUserById("u1"));
        assertEquals("Neo", stored[0].getNickName());
    }

    @Test
    public void everySettingsPageOpens() throws Exception {
        Ui.signedIn();
        for (Class<? extends android.app.Activity> c : java.util.Arrays.asList(com.evrovan.teemo.translatepen.business.setting.view.SettingActivity.class,
                com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity.class, com.evrovan.teemo.translatepen.business.home.view.LanguageSetActivity.class,
                com.evrovan.teemo.translatepen.business.home.view.AboutActivity.class, com.evrovan.teemo.translatepen.business.setting.view.FeedbackActivity.class,
                com.evrovan.teemo.translatepen.business.home.view.HelpAndFeedbackActivity.class, com.evrovan.teemo.translatepen.business.home.view.PersonalInfoActivity.class,
                com.evrovan.teemo.translatepen.business.home.view.WebVersionActivity.class, com.evrovan.teemo.translatepen.business.home.view.PermissionActivity.class)) {
            android.app.Activity a = Robolectric.buildActivity(c).setup().get();
            // With no done condition, idle runs its full 300 ms as six 50 ms turns of the main
            // looper, so the page's background loads can land before drawing.
            Seed.idle(300, null);
            Seed.draw(a);
            // Each page is checked only for those of the three rows it contains; a row's joined
            // texts, with the "|" separators removed, must not be empty.
            for (int row : new int[]{R.id.cl_english, R.id.cl_my_about, R.id.cl_about_upgrade})   // rows show their labels
                if (a.findViewById(row) != null) assertNotEquals("", com.evrovan.teemo.translatepen.business.shorthand.DetailTest.texts(a.findViewById(row)).replace("|", ""));
        }
        android.app.Activity settings = Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.setting.view.SettingActivity.class).setup().get();
        Seed.draw(settings);
        // Each row's content description must appear among its texts, followed by a "|".
        for (int row : new int[]{R.id.cl_cache, R.id.cl_check})   // the cache and update rows show their labels
            assertTrue(com.evrovan.teemo.translatepen.business.shorthand.DetailTest.texts(settings.findViewById(row)).contains(settings.findViewById(row).getContentDescription() + "|"));
        settings.findViewById(R.id.tv_user_protocol).performClick();   // the agreement: a page the stand-in serves
        // The click only records the started intent, so the help page is built from that intent to
        // follow it.
        android.app.Activity agreement = Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.help.HelpActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        Seed.draw(agreement);
        android.webkit.WebView web = agreement.findViewById(R.id.web_content);
        assertTrue(web.isShown());
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The loaded URL must begin with the base that StandInServers.start() returns, followed by
        // /web/.
        assertTrue(url, url.startsWith(StandInServers.start() + "/web/"));
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream()).useDelimiter("\\A")) { assertTrue(page.next().contains("<h1>/web/tr2_user_agreement.html</h1>")); }
        android.app.Activity help = Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.help.HelpActivity.class,
                com.evrovan.teemo.translatepen.business.help.HelpActivity.Companion.createIntent(Ui.app(), "file:///android_asset/privacy.html", false, "")).setup().get();
        Seed.draw(help);
        // Built from a local asset URL, the help page must replace the layout's placeholder title.
        assertNotEquals("Title", ((android.widget.TextView) help.findViewById(R.id.header_tv_title)).getText().toString());
        com.evrovan.teemo.translatepen.business.home.view.PrivacySettingActivity privacy =
                Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.PrivacySettingActivity.class).setup().get();
        Seed.draw(privacy);
        privacy.findViewById(R.id.ll_privacy_and_agreement).performClick();
        android.content.Intent next = Shadows.shadowOf(privacy).getNextStartedActivity();
        android.app.Activity terms = Robolectric.buildActivity(com.evrovan.teemo.translatepen.business.home.view.SettingAgreementAndPrivacyActivity.class, next).setup().get();
        Seed.draw(terms);
        android.widget.TextView tips = terms.findViewById(R.id.tv_tips);
        // The tips text must be on screen before its spans are counted.
        Seed.shows(tips);
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        assertEquals(5, text.getSpans(0, text.length(), android.text.style.StyleSpan.class).length);   // the title, the privacy policy and the agreement twice each
    }
}
