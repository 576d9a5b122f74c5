/*
 * Shows the signed-in user's profile screen with a left navigation drawer and buttons that lead to
 * dealer, order, map and logout screens. onCreate reads the user from UserSingleton once, builds
 * the drawer list and avatar, and wires each button to an openActivity call. onResume reads the
 * singleton again, so the name and address reflect edits made elsewhere, such as on the edit
 * screen opened from the options menu. changePage maps a page index to a screen and then closes
 * the drawer. The receiver registered in onCreate is unregistered in onDestroy, so the two calls
 * stay paired.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends BaseActivity{

    public DrawerLayout drawer;
    public RecyclerView drawerMenu;
    public RelativeLayout drawerWrapper;
    public ImageView profAvatar;
    public TextView profName;
    public TextView profAddress;
    public User user;
    MenuAdapter menuAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the "set_product" cache entry to an empty string each time this screen is
        // created.
        CacheSingletone.getInstance().saveCache("set_product", "");
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_profile);
        initToolbar();
        initFooter();
        // Kept in a field because the orders button passes this same object along; onResume reads
        // the singleton again instead of using it.
        user = UserSingleton.getInstance().getUser();
        // The drawer toggle is built in a posted runnable, which runs after this onCreate pass has
        // finished and drawer has been assigned further down; calling initDrawerMenu directly here
        // would hand the toggle a null drawer.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                initDrawerMenu();
            }
        });
        //left menu

        drawerMenu = (RecyclerView) findViewById(R.id.leftDrawerRecyclerview);
        drawerMenu.setHasFixedSize(true);
        LinearLayoutManager layouManager = new LinearLayoutManager(this);
        layouManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerMenu.setLayoutManager(layouManager);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuAdapter = new MenuAdapter(this);
        drawerMenu.setAdapter(menuAdapter);
        //--end left menu

        profAvatar = (ImageView) findViewById(R.id.profAvatar);
        profName = (TextView) findViewById(R.id.profName);
        profAddress = (TextView) findViewById(R.id.profAddress);
        // Picasso's fit() scales the photo to the avatar view's measured size, which is why it is
        // loaded after the view is found.
        Picasso.with(this).load(user.photo).fit().into(profAvatar);

        findViewById(R.id.addDealler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AddDeallerActivity.class);
            }
        });

        findViewById(R.id.deallers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(DealersActivity.class);
            }
        });

        findViewById(R.id.orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The user object goes into the bundle as a Parcelable under the "user" key for
                // OrdersActivity to read.
                bundle.putParcelable("user", user);
                openActivity(OrdersActivity.class, bundle);
            }
        });

        findViewById(R.id.goToMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MapsActivity.class);
            }
        });

        findViewById(R.id.manageLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when cleanUser reports success are the open screens closed and the login
                // screen opened; on false the user stays on this screen.
                if (UserSingleton.getInstance().cleanUser()) {
                    closeAllActivities();
                    openActivity(LoginActivity.class);
                }
            }
        });
    }

    public void initDrawerMenu() {
        // The toggle links the drawer to the toolbar's navigation button and uses the two string
        // resources to describe the open and closed states for accessibility.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(actionBarDrawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit action opens a screen, but every item is reported as handled by returning
        // true.
        if (item.getItemId() == R.id.action_edit) {
            openActivity(EditProfileActivity.class);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer and only leaves the screen when the drawer is
        // already closed.
        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void changePage(int i) {
        switch (i){
            case 1:
                openActivity(ShopActivity.class);
                break;
            case 2:
                openActivity(QRScannerActivity.class);
                break;
            case 3:
                openActivity(CalculatorActivity.class);
                break;
            case 4:
                // With no user the login screen opens; a user whose type is "manager" reopens this
                // profile screen, and any other type goes to dealer details.
                if (UserSingleton.getInstance().getUser() != null) {
                    if (UserSingleton.getInstance().getUser().type.equals("manager")) {
                        openActivity(ProfileActivity.class);
                    } else {
                        openActivity(DeallerDetailsActivity.class);
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case 5:
                openActivity(AboutActivity.class);
                break;
        }
        drawer.closeDrawer(Gravity.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the current user on every resume so that changes saved elsewhere show up; this
        // local shadows the field.
        User user = UserSingleton.getInstance().getUser();
        profName.setText(user.name);
        profAddress.setText(user.address);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
