/*
 * Tapping a breadcrumb tab trims the browser's path stack back to that tab and removes one tab
 * view per popped entry, then reports the resulting path.
 */
package com.lanveto.torrent.widget;

import android.view.View;
import android.widget.TextView;

class BreadcrumbClickListener implements View.OnClickListener {

    final FileBrowserStackView stackView;

    BreadcrumbClickListener(FileBrowserStackView stackView) {
        this.stackView = stackView;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            String crumbText = ((TextView) v).getText().toString();
            // Example: with stack [/, a, b, c], tapping "a" pops c then b and reports "/a". If no
            // entry matches the tapped text, the stack and the tabs are emptied and nothing is
            // reported.
            while (stackView.pathStack.size() > 0) {
                String path = stackView.pathStack.peek();
                if (path.equals(crumbText)) {
                    if (stackView.listener != null) {
                        stackView.listener.onPathChanged(stackView.getPath());
                    }
                    break;
                } else {
                    stackView.removedStack.add(stackView.pathStack.pop());
                    // Tabs run parallel to the stack, so after a pop the new size is the index of
                    // the popped entry's tab.
                    stackView.container.removeViewAt(stackView.pathStack.size());
                }
            }
        }
    }
}
