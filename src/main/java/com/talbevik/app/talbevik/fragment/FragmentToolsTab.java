/*
 * Shows four buttons that open ToolsActivity at a chosen page. The fragment is the single click
 * listener for all four. onClick maps the clicked button's id to a page number from 0 to 3 and
 * puts it in a Bundle under "page". It then calls openActivity on the host, which must be an
 * AboutActivity.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talbevik.app.talbevik.AboutActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.ToolsActivity;

public class FragmentToolsTab extends android.support.v4.app.Fragment implements View.OnClickListener {
    Button btnCatalogs, btnDisplayOptions, btnPriceList, btnInstallationGuides;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools_tab, null);

        btnCatalogs = (Button) view.findViewById(R.id.btnCatalogs);
        btnDisplayOptions = (Button) view.findViewById(R.id.btnDisplayOptions);
        btnPriceList = (Button) view.findViewById(R.id.btnPriceList);
        btnInstallationGuides = (Button) view.findViewById(R.id.btnInstallationGuides);


        // One listener serves all four buttons; onClick tells them apart by view id.
        btnCatalogs.setOnClickListener(this);
        btnDisplayOptions.setOnClickListener(this);
        btnPriceList.setOnClickListener(this);
        btnInstallationGuides.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // Page 0 covers btnCatalogs and any other id. Display options map to 1, the price list to
        // 2 and the installation guides to 3; tapping btnPriceList, for example, sends page 2.
        int page = 0;
        if (v.getId() == R.id.btnDisplayOptions) {
            page = 1;
        } else if (v.getId() == R.id.btnPriceList) {
            page = 2;
        } else if (v.getId() == R.id.btnInstallationGuides)
            page = 3;
        // The cast below throws ClassCastException if the host is not an AboutActivity.
        Bundle args = new Bundle();
        args.putInt("page", page);
        ((AboutActivity) getActivity()).openActivity(ToolsActivity.class, args);
    }
}
