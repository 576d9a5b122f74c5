/*
 * Hosts one of five tool fragments in a single container, chosen by a page index. onCreate opens
 * the page given by the intent's "page" extra with no animation and no back-stack entry. Later
 * calls with animate set to true slide the new fragment in and push it on the back stack, so back
 * returns to the previous one. onBackStackChanged shows the up arrow once the stack is not empty.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.fragment.FragmentCatalog;
import com.talbevik.app.talbevik.fragment.FragmentDisplayOptions;
import com.talbevik.app.talbevik.fragment.FragmentInstallation;
import com.talbevik.app.talbevik.fragment.FragmentPriceList;
import com.talbevik.app.talbevik.fragment.FragmentSubCatalog;

public class ToolsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    private String mCurrItemTag = null;
    /**
     * Page 4 assigns this array reference to the new FragmentSubCatalog's subCatalog field, so the
     * fragment sees whatever the activity has put in it.
     */
    public JsonArray globSubCatalog = new JsonArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.tools_activity);
        initToolbar(false, true);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // A missing "page" key yields 0 from getInt, which opens the catalog page.
        int page = getIntent().getExtras().getInt("page");
        boolean setAnimate = false;
        openFragPage(page, setAnimate);

    }

    /**
     * A page outside 0 to 4 leaves frag null, and nothing changes.
     */
    public void openFragPage(int page, boolean animate) {
        Fragment frag = null;
        switch (page) {
            case 0:
                // The tag names the fragment in the container and, for animated opens, also its
                // back-stack entry.
                mCurrItemTag = "FragmentCatalog";
                frag = new FragmentCatalog();
                break;
            case 1:
                mCurrItemTag = "FragmentDisplayOptions";
                frag = new FragmentDisplayOptions();
                break;
           case 2:
                mCurrItemTag = "FragmentPriceList";
                frag = new FragmentPriceList();
                break;
           case 3:
                mCurrItemTag = "FragmentInstallation";
                frag = new FragmentInstallation();
                break;
            case 4:
                mCurrItemTag = "FragmentSubCatalog";
                frag = new FragmentSubCatalog();
                ((FragmentSubCatalog) frag).subCatalog = globSubCatalog;
                break;
        }
        if(null != frag) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if(animate) {
                // The first two animations play on the forward replace; the last two play when the
                // back stack pops this entry.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // replace removes whatever fragment sits in the container before adding the new one.
            fragmentTransaction.replace(R.id.mainFragsContainer, frag, mCurrItemTag);
            // Only animated opens are pushed, so the page opened from onCreate is the root and a
            // back press from it leaves the activity.
            if(animate){
                fragmentTransaction.addToBackStack(mCurrItemTag);
            }
            try {
                // commit throws once the activity's state is saved, and a transaction commits only
                // once, so that case allows the state loss from the start.
                if(getSupportFragmentManager().isStateSaved()) {
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    fragmentTransaction.commit();
                }
                // Runs the committed transaction at once instead of on a later main-loop pass, so
                // the fragment is attached when this method returns.
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                // If commit or the immediate execution throws, the same transaction is committed
                // again allowing state loss and executed.
                fragmentTransaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Only a non-empty stack changes the up arrow; returning to the root leaves it as it was.
        boolean isRoot = getSupportFragmentManager().getBackStackEntryCount() == 0;
        if(!isRoot) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up goes through onBackPressed, which pops the fragment back stack before leaving the
            // activity; every item returns true.
            case android.R.id.home:
                onBackPressed();
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
