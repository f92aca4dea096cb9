package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanveto.utorrent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Popup listing either decoder choices or resolutions. Map keys are shown as row labels, and
 * the mapped values are what get passed back.
 */
public class TrackListPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private int selectedIndex;
    private boolean useEnumValues;
    private Map<String, String> valueMap;

    public TrackListPopup(Context context, PlayerCallbacks callback) {
        super(context, callback);
    }

    @Override
    protected View createContentView() {
        View contentView = View.inflate(context, R.layout.cr, null);
        listView = (ListView) contentView.findViewById(R.id.ga);
        listView.setOnItemClickListener(this);
        return contentView;
    }

    /**
     * useEnum decides how a tapped entry's value is read: as a DecodeType name or as a resolution
     * URL. Rows follow the map's key order. A selectedValue that is not among the keys gives
     * index -1, so no row is highlighted.
     */
    public void showList(boolean useEnum, Map<String, String> items, String selectedValue) {
        this.useEnumValues = useEnum;
        this.valueMap = items;
        List<String> list = new ArrayList<>(items.keySet());
        this.selectedIndex = list.indexOf(selectedValue);
        TrackListAdapter adapter = new TrackListAdapter(this, context, list, selectedIndex);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            String value = (String) parent.getAdapter().getItem(position);
            if (useEnumValues) {
                // A value that is not a DecodeType constant name is logged and ignored, so the
                // decoder stays as it was.
                String enumKey = valueMap.get(value);
                DecodeType type;
                try {
                    type = DecodeType.valueOf(enumKey);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    type = null;
                }
                if (type != null) {
                    listener.setDecoder(type);
                }
            } else {
                listener.selectResolution(valueMap.get(value));
            }
        }
    }

}
