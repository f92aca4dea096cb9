/*
 * Shows a directory path as a horizontal row of tab views, one per path segment, inside a
 * scrollable strip. pathStack and the container's children stay parallel: the entry at index i is
 * drawn by child i, so each push adds one view and each pop removes the view at the new stack
 * size. Changes made by popPath or by tapping a tab are reported to the listener as the joined
 * path from getPath. Call setActive before pushing, because each tab reads the flag when it is
 * created.
 */
package com.lanveto.torrent.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.utorrent.R;

import java.io.File;
import java.util.Stack;

public class FileBrowserStackView extends HorizontalScrollView {

    /**
     * Segments in push order; the top is the innermost directory.
     */
    Stack<String> pathStack;
    /**
     * Receives the entries popped by a breadcrumb tap; popPath does not add to it.
     */
    Stack<String> removedStack;
    private View.OnClickListener tabClickListener;
    LinearLayout container;
    private boolean active = false;
    BrowserListener listener;

    public FileBrowserStackView(Context context) {
        this(context, null);
    }

    public FileBrowserStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileBrowserStackView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initViews();
    }

    private void initViews() {
        pathStack = new Stack<>();
        removedStack = new Stack<>();
        tabClickListener = new BreadcrumbClickListener(this);

        LinearLayout titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleContainer, params);
        container = titleContainer;
    }

    public void popPath() {
        // Keeps at least one entry, so the bottom tab is never removed here, and a one-entry stack
        // returns without notifying.
        if (pathStack.size() > 1) {
            pathStack.pop();
            container.removeViewAt(pathStack.size());
        } else {
            return;
        }
        if (listener != null) {
            listener.onPathChanged(getPath());
        }
    }

    public void pushPath(String path) {
        addPathView(path, true);
    }

    public void addPathView(String path, boolean scrollToEnd) {
        // The stack keeps the path as given; the separator prefix below changes only the displayed
        // text.
        pathStack.push(path);
        TextView tabView = new TextView(getContext());
        tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.bx));
        // Active tabs are clickable and styled with a drawable and background; inactive tabs are
        // plain labels.
        if (active) {
            tabView.setText(path);
            tabView.setOnClickListener(tabClickListener);
            tabView.setCompoundDrawablePadding(10);
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.l, 0);
            tabView.setBackgroundResource(R.drawable.a6);
            int padding = (int) getResources().getDimension(R.dimen.ey);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabView.setPadding(0, padding, 0, padding);
            container.addView(tabView, params);
        } else {
            if (!path.startsWith(File.separator)) {
                path = File.separator + path;
            }
            tabView.setText(path);
            container.addView(tabView);
        }
        if (scrollToEnd) {
            // Scrolls to the right end 100 ms later, after the new tab has been added, so the
            // newest segment is in view.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullScroll(FOCUS_RIGHT);
                }
            }, 100);
        }
    }

    public String getPath() {
        StringBuilder buffer = new StringBuilder();
        // Example: stack [/, sdcard, Movies] yields /sdcard/Movies. Entries equal to "/" are
        // skipped, and a stack that holds only "/" or nothing leaves an empty buffer, which
        // becomes "/".
        for (String dir : pathStack) {
            if ("/".equals(dir)) {
                continue;
            } else {
                buffer.append("/").append(dir);
            }
        }
        String dir = buffer.toString();
        if (TextUtils.isEmpty(dir)) {
            dir = "/";
        }
        return dir;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setListener(BrowserListener browserListener) {
        listener = browserListener;
    }

}
