package io.github.melmerex.bapl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPastTheDateShowsTheExpiredNoticeAndOpensTheExpiredScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        String text = main.log.getText().toString();
        assertTrue(text, text.contains(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date())));
        assertTrue(text, text.contains("1.302G6i(30)"));
        assertTrue(text, text.contains(main.getString(R.string.expired)));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(expired.class.getName(), opened.getComponent().getClassName());
    }
}
