/*
 * Screen where a torrent path is typed or passed in and then checked before the parse screen
 * opens. openPath launches SimpleFragmentActivity with fragment id 7 and the bundle keys
 * torrentPath and source that TorrentParseFragment reads. A torrent_path argument is put into the
 * field and opened at once. The g8 button opens the same host activity with fragment id 10 and the
 * torrent file category.
 */
package com.lanveto.torrent.parse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.utorrent.BaseFragment;
import com.lanveto.utorrent.R;

public class TorrentPathFragment extends BaseFragment implements View.OnClickListener {

    private EditText pathEdit;

    private View rootView;

    /**
     * Checks a typed or passed path and opens the parse screen for it. Only paths starting with
     * "/", "file://" or "magnet:" are accepted; an empty path or anything else only shows a toast.
     */
    public static void openPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.ag, Toast.LENGTH_SHORT).show();
            return;
        }
        if (path.startsWith("/") || path.startsWith("file://") || path.startsWith("magnet:")) {
            Intent intent = new Intent(context, SimpleFragmentActivity.class);
            intent.putExtra("fragmentWho", 7);
            intent.putExtra("title_activity", context.getString(R.string.ab));
            Bundle bundle = new Bundle();
            bundle.putString("torrentPath", path);
            // The same string goes in as both torrentPath and source; TorrentParseFragment reads
            // them into torrentPath and sourcePath.
            bundle.putString("source", path);
            intent.putExtras(bundle);

            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.af, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so a recreated view reuses the inflated layout and does not reopen the
        // passed path.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ax, container, false);
            pathEdit = (EditText) rootView.findViewById(R.id.g6);

            if (getArguments() != null) {
                Bundle bundle = getArguments();
                String torrentPath = bundle.getString("torrent_path");
                boolean dieAfterParse = bundle.getBoolean("DIE_AFTER_PARSE", false);
                // An empty or missing torrent_path leaves the field blank and opens nothing.
                if (!TextUtils.isEmpty(torrentPath)) {
                    pathEdit.setText(torrentPath);
                    openPath(getContext(), torrentPath);
                    if (dieAfterParse) {
                        // Runs even when openPath rejected the path and only showed a toast, so
                        // the screen closes either way once a non-empty path was passed.
                        getActivity().finish();
                    }
                }

            }
            rootView.findViewById(R.id.g5).setVisibility(View.GONE);
            rootView.findViewById(R.id.g8).setOnClickListener(this);
            rootView.findViewById(R.id.g7).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.g7) {
            // The field is read as typed; openPath handles the empty and unsupported cases.
            String path = pathEdit.getText().toString();
            openPath(getContext(), path);

        } else if (v.getId() == R.id.g8) {
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            intent.putExtra("fragmentWho", 10);
            intent.putExtra("title_activity", getString(R.string.gv));
            intent.putExtra("file_scan_category", "torrent_category");
            startActivity(intent);
        }
    }
}
