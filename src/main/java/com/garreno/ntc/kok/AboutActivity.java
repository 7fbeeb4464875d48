/*
 * Shows an about screen with the app logo and a version label built as "V" plus
 * KOKApplication.versionName, so a versionName of "2.1" gives "V2.1". The back button finishes the
 * activity, and onPause and onResume forward to the analytics agent so that each visible period is
 * reported.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {

    private ImageView about_back_btn;

    private void iniWidgets() {
        about_back_btn = (ImageView) findViewById(R.id.about_back_btn);
        about_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclableImageView logoView = (RecyclableImageView) findViewById(R.id.about_logo);
        logoView.setImageInfo(R.drawable.kok_ic, null);

        TextView version = (TextView) findViewById(R.id.about_version);
        String text = "V" + KOKApplication.versionName;
        version.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Widgets are looked up only after setContentView, because findViewById needs the inflated
        // layout.
        iniWidgets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
