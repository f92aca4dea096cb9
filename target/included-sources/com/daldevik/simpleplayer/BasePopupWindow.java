package com.daldevik.simpleplayer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanveto.utorrent.R;

/**
 * createContentView runs inside this constructor, before subclass fields are assigned. It must not
 * rely on state set in a subclass constructor.
 */
public abstract class BasePopupWindow extends PopupWindow{

    protected PlayerCallbacks listener;
    protected Context context;
    private View contentView;

    public BasePopupWindow(Context context, PlayerCallbacks listener) {
        super(context);
        this.context=context;
        this.listener =listener;
        contentView = createContentView();
        setWidth((int) context.getResources().getDimension(R.dimen.ck));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(0);

        // A background lets outside taps dismiss the popup; a fully transparent color leaves only
        // the content visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    protected abstract View createContentView();
}
