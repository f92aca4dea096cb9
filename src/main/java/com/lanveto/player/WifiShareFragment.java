/*
 * Lets the user start and stop the local file-sharing server over Wi-Fi, and shows the address
 * other devices should open. A WifiStateReceiver, registered while the view exists, calls
 * refreshWifiState on each Wi-Fi or connectivity broadcast. That call either shows the network
 * name and enables the toggle, or clears the name and disables the toggle when Wi-Fi is off or not
 * connected. The toggle starts or stops the server through the LocalServerManager singleton and
 * flips serverRunning, which also decides which server state is drawn whenever the view is
 * created.
 */
package com.lanveto.player;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.player.localserver.LocalServerManager;
import com.lanveto.util.CommonUtils;
import com.lanveto.utorrent.BaseFragment;
import com.lanveto.utorrent.R;
import com.daldevik.helper.EnvironmentHelper;

/**
 * wifi分享, 局域网文件分享
 */
public class WifiShareFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView statusText;
    private TextView ssidText;
    private TextView hintText;
    private View urlGroup;
    private EditText urlEdit;
    private TextView toggleButton;

    /**
     * Tracks the server state as toggled from this screen; it is not read back from
     * LocalServerManager.
     */
    private boolean serverRunning = false;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private WifiStateReceiver wifiReceiver;

    public WifiShareFragment() {
    }

    private void showNoWifi() {
        ssidText.setText("");
        statusText.setText(R.string.g2);
        toggleButton.setEnabled(false);
    }

    private void showWifiConnected() {
        WifiManager wifiManager = getWifiManager();
        // Strips every double quote from the SSID, so "Home" shows as Home.
        String name = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        ssidText.setText(name);
        statusText.setText(R.string.g3);
        toggleButton.setEnabled(true);
    }

    private void showServerRunning() {
        toggleButton.setEnabled(true);
        toggleButton.setText(R.string.g0);

        hintText.setText(R.string.fy);
        urlGroup.setVisibility(View.VISIBLE);
        urlEdit.setVisibility(View.VISIBLE);

        String ip = CommonUtils.getLocalIpAddress();
        int port = LocalServerManager.getInstance().getPort();
        urlEdit.setText("http://" + ip + ":" + (port + 100));
    }

    private void showServerStopped() {
        toggleButton.setEnabled(true);
        toggleButton.setText(R.string.fz);

        hintText.setText(R.string.fx);
        urlGroup.setVisibility(View.GONE);
        urlEdit.setVisibility(View.GONE);
        urlEdit.setText("");
    }

    private void registerWifiReceiver() {
        // The guard makes repeated onCreateView calls register only one receiver.
        if (wifiReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiReceiver = new WifiStateReceiver(this);
            getActivity().registerReceiver(wifiReceiver, filter);
        }
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            getActivity().unregisterReceiver(wifiReceiver);
            // Cleared so that the next onCreateView registers a fresh receiver.
            wifiReceiver = null;
        }
    }

    private WifiManager getWifiManager() {
        if (wifiManager == null) {
            // Looked up once from the application context, then cached.
            wifiManager = (WifiManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private boolean isWifiConnected() {
        boolean result = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager.isWifiEnabled()) {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getActivity()
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo info = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Connected only when Wi-Fi is enabled and the Wi-Fi network info exists and reports
            // connected; a null info counts as not connected.
            result = info != null && info.isConnected();
        }
        return result;
    }

    /**
     * Called by WifiStateReceiver on each broadcast it receives.
     */
    final void refreshWifiState() {
        if (isWifiConnected()) {
            showWifiConnected();
        } else {
            this.showNoWifi();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ky) {
            getActivity().finish();
        } else if (v.getId() == R.id.l_) {
            if (serverRunning) {
                LocalServerManager.getInstance().stopServer();
                showServerStopped();
            } else {
                LocalServerManager.getInstance().startServer(getActivity().getApplicationContext());
                showServerRunning();
            }
            // Flipped after the start or stop call, so the branch above reads the state from
            // before this click.
            serverRunning = !serverRunning;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, so the lookups and
        // listeners are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.d0, container, false);
            statusText = (TextView) rootView.findViewById(R.id.l5);
            ssidText = (TextView) rootView.findViewById(R.id.l6);
            hintText = (TextView) rootView.findViewById(R.id.l7);
            urlGroup = rootView.findViewById(R.id.l9);
            urlEdit = (EditText) rootView.findViewById(R.id.l8);
            toggleButton = (TextView) rootView.findViewById(R.id.l_);
            TextView title = (TextView) rootView.findViewById(R.id.c8);
            title.setText(R.string.g1);

            rootView.findViewById(R.id.ky).setOnClickListener(this);
            title.setOnClickListener(this);
            toggleButton.setOnClickListener(this);
        }

        // Registered on each view creation and unregistered in onDestroyView, so broadcasts arrive
        // only while the view exists.
        registerWifiReceiver();

        // Redraws the server part from serverRunning, because the kept view may be shown again
        // after recreation.
        if (serverRunning) {
            showServerRunning();
        } else {
            showServerStopped();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterWifiReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows a confirm dialog while EnvironmentHelper reports that it is not
        // available.
        if(!EnvironmentHelper.isAvailable()){
            DialogHolder.getDialogHelper().showConfirmDialog(getActivity(), getString(R.string.fw),
                    getString(R.string.bd),null);
        }
    }
}
