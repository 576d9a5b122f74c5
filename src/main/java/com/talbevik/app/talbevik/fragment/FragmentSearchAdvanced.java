/*
 * Collects six free-text search criteria and opens SearchResultActivity with them in a bundle,
 * provided at least one field has text. The host must be a SearchActivity, whose openActivity
 * starts the result screen.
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

public class FragmentSearchAdvanced extends Fragment {
    public EditText saText;
    public EditText saSheetSize;
    public EditText saChipSize;
    public EditText saThickness;
    public EditText saMaterial;
    public EditText saSeries;
    public TextView saSearchBtn;
    public SearchActivity sAct;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is placed in any activity other than
        // SearchActivity.
        sAct = (SearchActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_advanced, null);
        saText = (EditText) view.findViewById(R.id.saText);
        saSheetSize = (EditText) view.findViewById(R.id.saSheetSize);
        saChipSize = (EditText) view.findViewById(R.id.saChipSize);
        saThickness = (EditText) view.findViewById(R.id.saThickness);
        saMaterial = (EditText) view.findViewById(R.id.saMaterial);
        saSeries = (EditText) view.findViewById(R.id.saSeries);
        saSearchBtn = (TextView) view.findViewById(R.id.saSearchBtn);

        //search button click
        saSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is refused only when all six fields are exactly empty. A single
                // filled field, such as thickness alone, is enough, and a field holding only
                // spaces counts as filled.
                if(    saText.getText().toString().equals("")
                    && saSheetSize.getText().toString().equals("")
                    && saChipSize.getText().toString().equals("")
                    && saThickness.getText().toString().equals("")
                    && saMaterial.getText().toString().equals("")
                    && saSeries.getText().toString().equals("")){
                    //all field is empty
                    //alert user
                    new Utils().showToast("Pleace enter search text");
                    // Returning here keeps the result screen from opening, so the user only sees
                    // the toast.
                    return;
                }
                // All six values go into the bundle even when empty. In the thickness-only
                // example, the result screen gets the thickness text and five empty strings. Keys
                // are lower-case, such as "sheetsize" and "chipsize".
                Bundle bundle = new Bundle();
                bundle.putString("text", saText.getText().toString());
                bundle.putString("sheetsize", saSheetSize.getText().toString());
                bundle.putString("chipsize", saChipSize.getText().toString());
                bundle.putString("thickness", saThickness.getText().toString());
                bundle.putString("material", saMaterial.getText().toString());
                bundle.putString("series", saSeries.getText().toString());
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
