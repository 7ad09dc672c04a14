package com.melralor.upn.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

/**
 * Social screen, opened from the three dashboards with extra "com.melralor.key": one button per
 * social network of the university, each opening its page in the browser or the network's app.
 */
public class SocialActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "SOCIAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_view_normal_p_style1);
        screenName = SCREEN_NAME;
        setTitle(getString(R.string.social_title));

        setLink(R.id.social_facebook_btn, R.string.social_facebook_url);
        setLink(R.id.social_twitter_btn, R.string.social_twitter_url);
        setLink(R.id.social_instagram_btn, R.string.social_instagram_url);
        setLink(R.id.social_youtube_btn, R.string.social_youtube_url);
    }

    private void setLink(int buttonId, final int urlId) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
            }
        });
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
