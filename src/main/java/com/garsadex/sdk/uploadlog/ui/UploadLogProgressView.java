/*
 * Builds a white rounded card that reports log upload progress. The card has a header row with an
 * optional status icon, a title, action texts (run in background, retry, close) and a detail line,
 * above a row holding a horizontal bar and a percent label. The owner drives it by calling
 * updateProgress while uploading, then showSuccess or showFailed. Those end-state methods hide the
 * bar row, reveal close, load an icon from assets and swap the title. Clicks on the action texts
 * and every measure pass are forwarded to the listener given to setListener; until one is set,
 * those events are only logged.
 */
package com.garsadex.sdk.uploadlog.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.sdk.sso.common.UiResources;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class UploadLogProgressView extends LinearLayout {
    public Context context;
    public ImageView iconView;
    public LinearLayout progressLayout;
    public TextView details;
    public ProgressBar progressBar;
    public TextView title;
    public TextView runOnBackGround;
    public TextView retry;
    public TextView close;
    public TextView progressPercent;
    /**
     * Null until setListener receives a non-null value. It is read when each event happens, so a
     * listener set after construction still receives clicks.
     */
    public UploadLogProgressEventListener listener;

    public UploadLogProgressView(Context context) {
        super(context);

        this.context = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackground(new com.garsadex.sdk.sso.ui.widget.RoundRectDrawable(Color.WHITE, UIHelper.dp2px(context, 4)));

        // Header row: the icon sits on the left and the column titleL sits to its right. titleL is
        // added at the end of the constructor, after its own rows are built.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        LayoutParams headerLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLayoutParam.setMargins(
                UIHelper.dp2px(context, 12),
                UIHelper.dp2px(context, 19),
                UIHelper.dp2px(context, 0),
                UIHelper.dp2px(context, 2));
        layout.setLayoutParams(headerLayoutParam);
        LinearLayout titleL = new LinearLayout(context);
        titleL.setOrientation(VERTICAL);
        titleL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout titleLHorizontal = new LinearLayout(context);
        titleLHorizontal.setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        // The icon stays hidden until showSuccess or showFailed loads an image into it.
        iconView.setVisibility(View.GONE);
        LayoutParams logoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParam.setMargins(0, UIHelper.dp2px(context, 0), UIHelper.dp2px(context, 8), 0);
        iconView.setLayoutParams(logoParam);
        layout.addView(iconView);
        title = new TextView(context);
        title.setText(UiResources.Strings.uploadingLog);
        title.setTextColor(UiResources.Colors.progressTitleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with a weight makes the title take all width the action texts leave over,
        // pushing them to the right edge. As the only weighted child in its row, 12 acts the same
        // as any positive weight.
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 12));
        titleLHorizontal.addView(title);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0, 0, UIHelper.dp2px(context, 12), 0);
        titleLHorizontal.setLayoutParams(rightParams);
        runOnBackGround = new TextView(context);
        runOnBackGround.setText(UiResources.Strings.runInBackground);
        runOnBackGround.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        runOnBackGround.setTextColor(UiResources.Colors.actionText);
        titleLHorizontal.addView(runOnBackGround);
        // The listener is looked up through getListener on each click rather than captured when
        // the handler is built.
        runOnBackGround.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(UploadLogProgressView.this) == null) {
                    SFLogN.warn2("UploadLogProgressView", "upload run on background event ignored", "mListener is null");
                    return;
                }

                getListener(UploadLogProgressView.this).onRunInBackground();
            }
        });

        retry = new TextView(context);
        retry.setText(UiResources.Strings.retry);
        retry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        retry.setTextColor(UiResources.Colors.actionText);
        // Retry and close start hidden; only showSuccess and showFailed reveal them.
        retry.setVisibility(View.GONE);

        LayoutParams retryPams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryPams.setMargins(0, 0, UIHelper.dp2px(context,16), 0);
        retry.setLayoutParams(retryPams);
        titleLHorizontal.addView(retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(UploadLogProgressView.this) == null) {
                    SFLogN.warn2("UploadLogProgressView", "upload retry event ignored", "mListener is null");
                    return;
                }

                getListener(UploadLogProgressView.this).onRetry();
            }
        });

        close = new TextView(context);
        close.setText(UiResources.Strings.close);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        close.setTextColor(UiResources.Colors.actionText);
        close.setVisibility(View.GONE);

        LayoutParams closePams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closePams.gravity = Gravity.RIGHT;
        closePams.setMargins(0, 0, 0, 0);
        close.setLayoutParams(closePams);
        titleLHorizontal.addView(close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(UploadLogProgressView.this) == null) {
                    SFLogN.warn2("UploadLogProgressView", "upload close event ignored", "mListener is null");
                    return;
                }

                getListener(UploadLogProgressView.this).onClose();
            }
        });

        titleL.addView(titleLHorizontal);
        // The header is added before progressLayout, so the bar row sits under the header and its
        // detail line.
        addView(layout);

        progressLayout = new LinearLayout(context);
        LayoutParams progressLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.setMargins(UIHelper.dp2px(context, 12),
                0,
                UIHelper.dp2px(context, 12),
                UIHelper.dp2px(context, 12));
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setOrientation(HORIZONTAL);

        // The horizontal style gives a determinate bar whose look is replaced by the asset
        // drawable. A null result from loading is passed on as is.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(loadDrawableFromAssets(this.context, "upload_log_progress_drawable.xml"));
        // Weight 1 lets the bar stretch over the width left after the percent label.
        LayoutParams progressBarLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 8), 1);
        progressBarLayoutParams.setMargins(0,
                UIHelper.dp2px(context,7),
                UIHelper.dp2px(context, 8),
                UIHelper.dp2px(context, 7));
        progressBar.setLayoutParams(progressBarLayoutParams);
        // Max 100 matches the 0 to 100 range updateProgress accepts, so the progress value is the
        // percentage itself.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressLayout.addView(progressBar);

        // Shows no text until the first accepted updateProgress call.
        progressPercent = new TextView(context);
        progressPercent.setTextColor(UiResources.Colors.bodyText);
        progressPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        progressLayout.addView(progressPercent);

        addView(progressLayout);

        LinearLayout bottom = new LinearLayout(context);
        LayoutParams mailLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottom.setOrientation(HORIZONTAL);
        bottom.setLayoutParams(mailLayoutParam);
        details = new TextView(context);
        details.setText(UiResources.Strings.logUploadedThanks);
        details.setTextColor(UiResources.Colors.bodyText);
        details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Hidden during upload and shown by both end-state methods: with the thanks text on
        // success, or the caller's error message on failure.
        details.setVisibility(View.GONE);

        LayoutParams detailParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        detailParams.setMargins(0, UIHelper.dp2px(context, 4), UIHelper.dp2px(context, 12), UIHelper.dp2px(context, 19));
        details.setLayoutParams(detailParams);
        bottom.addView(details);
        titleL.addView(bottom);
        layout.addView(titleL);
    }

    public interface UploadLogProgressEventListener {
        void onClose();
        void onRunInBackground();
        void onRetry();
        void onMeasured();
    }

    /**
     * Static accessor used by the click handlers. It returns the field as it stands, which may be
     * null.
     */
    public static UploadLogProgressEventListener getListener(UploadLogProgressView view) {
        return view.listener;
    }

    private Drawable loadDrawableFromAssets(Context context, String path)
    {
        // The asset name is prefixed with assets/ before opening. If opening fails, the null
        // parser is still handed to createFromXml, and any exception that follows is caught and
        // logged below.
        XmlPullParser parser = openXmlParser(context, "assets/" + path);
        Drawable dw = null;

        try {
            dw = Drawable.createFromXml(context.getResources(), parser);
        } catch (Exception e) {
            SFLogN.error("UploadLogProgressView", "assets2Drawable failed!", e);
        } finally {
            // The parser holds a native block until it is closed.
            if (parser != null) {
                ((XmlResourceParser) parser).close();
            }
        }

        // Null when inflation failed; the constructor passes it to the progress bar unchanged.
        return dw;
    }

    private XmlPullParser openXmlParser(Context context, String path)
    {
        AssetManager assets = context.getAssets();
        XmlResourceParser parser = null;

        try {
            // The result is returned typed as XmlPullParser, which lets loadDrawableFromAssets
            // cast it back to XmlResourceParser to close it.
            parser = assets.openXmlResourceParser(path);
        } catch (IOException e) {
            SFLogN.error("UploadLogProgressView", "getDrawableXmlPullParser failed!", e);
        }

        return parser;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets the measured size first, so the listener can read it in onMeasured.
        // This runs on every measure pass, so onMeasured can fire many times.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener == null) {
            SFLogN.warn2("UploadLogProgressView", "upload retry event ignored", "mListener is null");
            return;
        }

        listener.onMeasured();
    }

    public void setListener(UploadLogProgressEventListener listener) {
        // Null is rejected rather than stored, so this method cannot clear a listener already set.
        if (listener == null) {
            SFLogN.warn2("UploadLogProgressView", "setUploadLogProgressEventListener failed",
                    "listener is null");
            return;
        }

        this.listener = listener;
    }

    public boolean updateProgress(int progress) {
        // Both ends are inclusive: 0 and 100 pass. Values such as -1 and 101 are logged and return
        // false, leaving the bar and label unchanged.
        if (progress < 0 || 100 < progress) {
            SFLogN.warn2("UploadLogProgressView", "updateProgress failed", "invalid progress: "
                    + progress);
            return false;
        }

        SFLogN.info("UploadLogProgressView", "updateProgress suc, new progress: " + Integer.toString(progress));
        // The animated overload setProgress(int, boolean) exists from API 24 (N). Older devices
        // jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            progressBar.setProgress(progress, true);
        }
        else
        {
            progressBar.setProgress(progress);
        }
        // For example, 42 sets the bar to 42 of 100 and the label to "42%".
        String text = Integer.toString(progress) + "%";
        progressPercent.setText(text);

        return true;
    }

    public void showSuccess() {
        // Success leaves close as the only action; retry and run in background are hidden.
        retry.setVisibility(View.GONE);
        runOnBackGround.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        title.setText(UiResources.Strings.logUploadSucceeded);
        iconView.setVisibility(View.VISIBLE);
        // If the icon fails to load, a warning is logged and the rest of the state change still
        // runs.
        try {
            Bitmap bitmap = UIHelper.loadBitmapFromAssets(this.context, "upload_log_success_icon.png");
            BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
            iconView.setImageDrawable(bd);
        } catch (Exception e) {
            SFLogN.warn("UploadLogProgressView", "loadBitmapFromAssets failed, imageName: upload_log_success_icon.png", e);
        }
        progressBar.setVisibility(View.GONE);
        // Hiding progressLayout hides the bar and label with it; each is also hidden on its own.
        progressLayout.setVisibility(View.GONE);
        progressPercent.setVisibility(View.GONE);
        // details gets no new text here, so it shows the text it already holds, which is the
        // thanks string set at construction.
        details.setVisibility(View.VISIBLE);
    }

    public void showFailed(boolean showRetry, String errMsg) {
        // showRetry decides whether retry appears beside close.
        if (showRetry) {
            retry.setVisibility(View.VISIBLE);
        } else {
            retry.setVisibility(View.GONE);
        }
        runOnBackGround.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        title.setText(UiResources.Strings.logUploadFailed);
        iconView.setVisibility(View.VISIBLE);
        try {
            Bitmap bitmap = UIHelper.loadBitmapFromAssets(this.context, "upload_log_failed_icon.png");
            BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
            iconView.setImageDrawable(bd);
        } catch (Exception e) {
            SFLogN.warn("UploadLogProgressView", "loadBitmapFromAssets failed, imageName: upload_log_failed_icon.png", e);
        }
        progressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        progressPercent.setVisibility(View.GONE);
        details.setVisibility(View.VISIBLE);
        // The caller's message replaces the thanks text in the detail line.
        details.setText(errMsg);
    }
}
