/*
 * Takes one search phrase and opens SearchResultActivity with it, after checking that the field is
 * not empty.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.SearchActivity;
import com.talbevik.app.talbevik.SearchResultActivity;
import com.talbevik.app.talbevik.utils.Utils;

public class FragmentSearchNormal extends Fragment {


    public TextView snSearchBtn;
    public EditText snText;
    public SearchActivity sAct;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a SearchActivity host; otherwise the cast throws ClassCastException. That
        // activity's openActivity starts the result screen.
        sAct = (SearchActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_normal, null);
        snText = (EditText) view.findViewById(R.id.snText);
        snSearchBtn = (TextView) view.findViewById(R.id.snSearchBtn);

        snSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces passes the
                // check and is sent as the query.
                if(snText.getText().toString().equals("")){
                    //search field is empty
                    //alert user
                    new Utils().showToast("Pleace enter search text");
                    return;
                }
                Bundle bundle = new Bundle();
                // The phrase is sent under "searchQuery", a different key from the "text" key used
                // by the advanced search form.
                bundle.putString("searchQuery", snText.getText().toString());
                sAct.openActivity(SearchResultActivity.class, bundle);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
