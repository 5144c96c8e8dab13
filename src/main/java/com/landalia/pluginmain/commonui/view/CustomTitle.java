/*
 * Title bar view built in code when inflated from XML: a back button, title text filling the
 * remaining width, and a share button. Callers wire the back button through
 * setLeftBtnOnClickListener and the share button through setOnClickListener.
 */
package com.landalia.pluginmain.commonui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yctpscqapp.R;

/**
 * A title bar: a back button on the left, the screen's title, and a share button on the right
 * that is hidden until setRightBtnVisible shows it. The listener given to setOnClickListener is
 * the right button's.
 */
public class CustomTitle extends LinearLayout {
    private final Button leftBtn;
    private final Button rightBtn;

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        leftBtn = new Button(context);
        leftBtn.setText(R.string.title_back);
        addView(leftBtn);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        // The title is copied once from the hosting activity at construction; a later setTitle on
        // the activity does not reach this TextView.
        if (context instanceof Activity) {
            title.setText(((Activity) context).getTitle());
        }
        // Width 0 with weight 1 makes the title fill the space between the two buttons.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightBtn = new Button(context);
        rightBtn.setText(R.string.title_share);
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
        // the button appears.
        rightBtn.setVisibility(View.INVISIBLE);
        addView(rightBtn);
    }

    public void setLeftBtnOnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightBtnVisible(int visibility) {
        rightBtn.setVisibility(visibility);
    }

    /**
     * The override sends listeners to the share button, so the bar itself never gets a click
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}
