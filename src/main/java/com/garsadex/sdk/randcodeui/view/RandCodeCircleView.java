/*
 * Shows one number of a random code inside a RelativeLayout, built in one of two ways chosen by
 * the constructor. It is either inflated from a layout resource that supplies the tvNum text view,
 * or built in code as a 21dp box holding the text view, with a blue filled circle and white
 * outline as its background. Either path sets textView and view, and updateNumber later relies on
 * textView to show a new item's number. The nested drawable sizes its circle from its current
 * bounds on every draw.
 */
package com.garsadex.sdk.randcodeui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.sdk.R;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public class RandCodeCircleView extends RelativeLayout {
    public GarsadexSdkTextView textView;
    public GarsadexRandCodeLayout.RandCodeItem item;
    public View view;
    public Context context;

    /**
     * Draws a blue fill and a 2px white outline at the same radius, so the stroke straddles the
     * edge of the fill.
     */
    public static class CircleDrawable extends Drawable {
        public final Paint fillPaint = new Paint();
        public final Paint strokePaint;
        public CircleDrawable() {
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setColor(Color.BLUE);
            this.strokePaint = new Paint();
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setColor(Color.WHITE);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(2.0f);

        }

        public void draw(Canvas canvas) {
            //判断视图边界
            int width = getBounds().width();
            int height = getBounds().height();
            // The circle fits the shorter side and is centred. For example, 60x40 bounds give
            // radius 20 at (30,20), and the drawn radius is 20 - 2 = 18, so the outer half of the
            // stroke reaches 19 and stays inside the bounds.
            int radius = Math.min(width,height)/2;
            int centreX = width/2 ;
            int centreY = height/2 ;
            //画实心
            canvas.drawCircle(centreX, centreY, radius - this.strokePaint.getStrokeWidth(), this.fillPaint);
            //画轮廓
            canvas.drawCircle(centreX, centreY, radius - this.strokePaint.getStrokeWidth(), this.strokePaint);
        }

        /**
         * The circle leaves its corners transparent, so it is translucent whatever the alpha;
         * alpha and color filter affect only the fill, never the white outline.
         */
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public void setAlpha(int alpha) {
            this.fillPaint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            this.fillPaint.setColorFilter(cf);
        }
    }

    /**
     * When isCicleView is false the resource layout is inflated; when true the circle layout is
     * built in code. Both paths read the item's number, so item must not be null.
     */
    public RandCodeCircleView(Context context, GarsadexRandCodeLayout.RandCodeItem item, boolean isCicleView) {
        super(context);
        this.context = context;
        this.item = item;
        if (! isCicleView)
            inflateView();
        else
            initCircleView();
    }
    private void initCircleView() {
        //Linear
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Linear
        LinearLayout ploygonLayout = new LinearLayout(context);
        ploygonLayout.setLayoutParams(new RelativeLayout.LayoutParams(UIHelper.dp2px(context, 21), UIHelper.dp2px(context, 21)));
        ploygonLayout.setBackground(new CircleDrawable ());
        linearLayout.addView(ploygonLayout);
        //Text
        textView = new GarsadexSdkTextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setNumber(item.getNumber() + "");
        ploygonLayout.addView(textView);
        //将linearLayout赋值给view，并添加到当前布局
        view = linearLayout;
        addView(linearLayout);
    }
    public int getNumber(){
        return item.getNumber();
    }
    public void inflateView() {
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // view is this RelativeLayout and findViewById searches the inflated children.
        view = LayoutInflater.from(context).inflate(R.layout.randcode_sdk_cricle_view,this,true);
        textView = view.findViewById(R.id.tvNum);
        textView.setNumber(item.getNumber()+"");
        SFLogN.info("GarsadexRandCodeCircleView",item.getNumber()+"");
    }
    /**
     * Replaces the held item and refreshes the text; textView was set by whichever construction
     * path ran.
     */
    public void updateNumber(GarsadexRandCodeLayout.RandCodeItem item){
        this.item = item;
        textView.setNumber(this.item.getNumber()+"");
    }
}
