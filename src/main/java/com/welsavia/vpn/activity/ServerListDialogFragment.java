/*
 * Bottom sheet that builds a plain ListView of the stored servers' country names when its view is
 * created. A tapped row sends that server to MainActivity the same way the best-server pick does,
 * then dismisses the sheet.
 */
package com.welsavia.vpn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsavia.vpn.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the stored servers; the tapped one goes to MainActivity as the picked server.
 */
public class ServerListDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "ServerListDialogFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        // The list is read once per view creation. Positions in names match servers because names
        // is filled from servers in a single pass, in getServers' insertion order.
        final List<Server> servers = activity.dbHelper.getServers();
        List<String> names = new ArrayList<>();
        for (Server server : servers) {
            names.add(server.getCountryName());
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses request code 101 and the "server" extra, so MainActivity handles a tap
                // exactly like the best-server pick. Server is Serializable, which lets it travel
                // inside the Intent.
                activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("server", servers.get(position)));
                dismiss();
            }
        });
        return list;
    }
}
