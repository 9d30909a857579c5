package com.velnotor.naming.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnotor.naming.AppTest;
import com.velnotor.naming.R;
import com.velnotor.naming.api.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFragmentTest extends AppTest {

    @Test
    public void avatarShowsPlaceholderThenErrorImageForMissingImage() throws Exception {
        UserSession.getInstance().setAccessToken("token-of-a-stored-login");
        UserSession.getInstance().setHeaderImageUrl("https://api.naming.example:8888/avatar/nobody.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ImageView avatar = main.findViewById(R.id.iv_header);
        assertEquals(R.mipmap.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.avatar_placeholder_error);
    }
}
