package com.garsadex.sdk.sandbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.sandbox.business.share.SharePolicy;

import java.util.Collections;
import java.util.List;

/**
 * The sandbox's chooser: offers only the apps that may receive the share (the intent in
 * EXTRA_INTENT), and starts the one picked.
 */
public class ChooserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without EXTRA_INTENT no app is listed and the empty message shows.
        final Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.sandbox_chooser_title);
        list.addView(title);
        SharePolicy policy = new SharePolicy();
        List<ResolveInfo> apps = target == null ? Collections.<ResolveInfo>emptyList()
                : getPackageManager().queryIntentActivities(target, 0);
        for (final ResolveInfo app : apps) {
            // Whether the intent carries content is the same for every app, but it is asked again
            // for each one.
            if (!policy.isAllowed(app.activityInfo.packageName, policy.carriesContent(target))) {
                continue;
            }
            TextView item = new TextView(this);
            item.setText(app.loadLabel(getPackageManager()));
            // This copy names the picked activity explicitly, so the start goes straight to it.
            final Intent chosen = new Intent(target).setClassName(app.activityInfo.packageName, app.activityInfo.name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(chosen);
                    // Finishing keeps the chooser from staying in the back stack after the pick.
                    finish();
                }
            });
            list.addView(item);
        }
        // One child is just the title, meaning no app passed the policy.
        if (list.getChildCount() == 1) {
            TextView empty = new TextView(this);
            empty.setText(R.string.sandbox_chooser_empty);
            list.addView(empty);
        }
        setContentView(list);
    }
}
