/*
 * Shows a dealer's profile screen with contact details, a horizontal strip of showroom images with
 * a zoom pager, and links to notes, orders, sub-dealers, directions and logout. The signed-in
 * account comes from UserSingleton. When that account is not a dealer and the launching intent has
 * extras, the screen shows the dealer parcelled under "user" instead, while userMain keeps the
 * signed-in account for every server call. New showroom images come from a gallery or camera pick
 * and are uploaded. Deleting from the zoom popup takes the same reload path: updateShowRoom
 * refetches the account, saves it and hands fresh data to both adapters. The progress view
 * deallerPB is shown before each upload or deletion and hidden again by the request callbacks.
 */
package com.talbevik.app.talbevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.DeallerDetailsProductAdapter;
import com.talbevik.app.talbevik.adapter.DeallerShowRoomZoomAdapter;
import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.FileUtils;
import com.talbevik.app.talbevik.utils.GPSTracker;
import com.talbevik.app.talbevik.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeallerDetailsActivity extends BaseActivity {

    /**
     * Reference to this activity so anonymous listeners and callbacks can pass it as a Context, as
     * the zoom adapter and the "Dealer deleted" dialog do.
     */
    public DeallerDetailsActivity dAct;

    /**
     * The signed-in account. Its id and token go with every request here, and its type alone
     * decides the manager layout and how the edit action behaves.
     */
    public User userMain;
    /**
     * The profile on display. It is the signed-in account, or the dealer handed in by a non-dealer
     * caller, and it is replaced after every showroom reload.
     */
    public User user;
    public TextView ddName, ddNumber, ddEmail, ddSite, ddGetDirection, addSubDealer, ddSubDealers, ddAddr, ddNotes, ddDelete, ddManagerOrders, ddOrders, ddLogout;
    public ImageView ddAva, addDealerImg;
    public RecyclerView list;
    public DeallerDetailsProductAdapter adapter;
    public TextView badge;
    public LinearLayout ddSiteWrap, editDealer, deallerPB;
    /**
     * Parsed showroom entries. It is an empty JsonArray whenever the stored showroom string is
     * empty or parses to no elements.
     */
    public JsonArray sr;
    /**
     * Tag string of the image being deleted, read from the current zoom page by deletePhoto and
     * sent to the server.
     */
    public String imgSrc;

    public LinearLayout imgZoomPopup;
    public TextView prodImgDelete, imgZoomClose;
    public ViewPager imgZoomViewPager;
    public DeallerShowRoomZoomAdapter popupAdapter;

    /**
     * The viewer's own position. Both values are filled together and only for managers whose
     * location is available; while userLat is null, the directions link shows a toast instead.
     */
    public Double userLat = null, userLng = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that every listener and callback created below already sees a non-null
        // dAct.
        dAct = this;

        // Paired with unRegisterBaseActivityReceiver in onDestroy; both are defined in
        // BaseActivity.
        registerBaseActivityReceiver();

        user = UserSingleton.getInstance().getUser();
        // Both fields start as the same object; later steps may replace user, but userMain keeps
        // the signed-in account.
        userMain = UserSingleton.getInstance().getUser();
        Bundle bundle = getIntent().getExtras();

        // A dealer always sees their own profile. Any other type sees the parcelled "user" when
        // extras exist, and its own account when there are none.
        if (!user.type.toLowerCase().equals("dealer") && bundle != null) {
            user = bundle.getParcelable("user");
        }

        setContentView(R.layout.dealler_details_activity);

        // Only dealers get the footer and navigation drawer. For everyone else drawer stays null,
        // which onBackPressed relies on to fall through to the default back behaviour.
        if(user.type.equals("dealer")) {

            initToolbar();
            initFooter();

            // Posted so the toggle is built after the toolbar is attached; drawer is assigned
            // further down in this same onCreate, before the Runnable runs.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    initDrawerMenu();
                }
            });

            drawerMenu = (RecyclerView) findViewById(R.id.leftDrawerRecyclerview);
            drawerMenu.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            drawerMenu.setLayoutManager(linearLayoutManager);

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            menuAdapter = new MenuAdapter(this);
            drawerMenu.setAdapter(menuAdapter);

        }else{

            initToolbar(false, true);

        }

        setTitle("Dealer Profile");

        ddSiteWrap = (LinearLayout) findViewById(R.id.ddSiteWrap);
        editDealer = (LinearLayout) findViewById(R.id.editDealer);
        ddName = (TextView) findViewById(R.id.ddName);
        ddNumber = (TextView) findViewById(R.id.ddNumber);
        ddEmail = (TextView) findViewById(R.id.ddEmail);
        ddSite = (TextView) findViewById(R.id.ddSite);
        ddGetDirection = (TextView) findViewById(R.id.ddGetDirections);
        addSubDealer = (TextView) findViewById(R.id.addSubDealer);
        ddSubDealers = (TextView) findViewById(R.id.subDealer);
        ddDelete = (TextView) findViewById(R.id.ddDelete);
        ddManagerOrders = (TextView) findViewById(R.id.ddManagerOrders);
        addDealerImg = (ImageView) findViewById(R.id.addDealerImg);

        deallerPB = (LinearLayout) findViewById(R.id.deallerPB);

        imgZoomPopup = (LinearLayout) findViewById(R.id.prodZoomPopup);
        prodImgDelete = (TextView) findViewById(R.id.prodImgDelete);
        imgZoomClose = (TextView) findViewById(R.id.prodZoomClose);
        imgZoomViewPager = (ViewPager) findViewById(R.id.prodZoomViewPager);

        imgZoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgZoomPopup.setVisibility(View.GONE);
            }
        });

        // Deletion needs confirmation. On "Delete" the popup is hidden and progress shown before
        // deletePhoto starts its request, and the reload it triggers hides progress again.
        prodImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
                alert.setTitle("");
                alert.setMessage("Are you sure you want to delete this image?");
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        imgZoomPopup.setVisibility(View.GONE);
                        deallerPB.setVisibility(View.VISIBLE);
                        deletePhoto();
                    }
                });
                alert.show();
            }
        });

        addDealerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        list = (RecyclerView) findViewById(R.id.ddProductsList);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(linearLayoutManager);

        // An empty string and an empty parsed array both yield a fresh empty JsonArray; otherwise
        // the string is parsed a second time for the result. Gson's getAsJsonArray throws
        // IllegalStateException if the text is not a JSON array.
        sr = user.showroom.equals("") || new JsonParser().parse(user.showroom).getAsJsonArray().size() == 0 ? new JsonArray() : new JsonParser().parse(user.showroom).getAsJsonArray();
        adapter = new DeallerDetailsProductAdapter(this, sr);
        list.setAdapter(adapter);

        // Built with only the activity. updateShowRoom installs a new instance after each reload.
        popupAdapter = new DeallerShowRoomZoomAdapter(dAct);
        imgZoomViewPager.setAdapter(popupAdapter);

        ddAva = (ImageView) findViewById(R.id.ddAvatar);
        // fit() makes Picasso resize the photo to the avatar view's measured size.
        Picasso.with(this).load(user.photo).fit().into(ddAva);

        ddNotes = (TextView) findViewById(R.id.ddNotes);
        ddNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // NotesActivity receives only the id as a string, while the orders, sub-dealer and
                // add-sub-dealer screens receive the whole parcelled user.
                bundle.putString("userId", Integer.toString(user.id));
                openActivity(NotesActivity.class, bundle);
            }
        });

        ddOrders = (TextView) findViewById(R.id.ddOrders);
        ddOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                openActivity(OrdersActivity.class, bundle);
            }
        });

        ddManagerOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                openActivity(OrdersManagerActivity.class, bundle);
            }
        });

        ddGetDirection.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Only the latitudes are tested, and userLat and userLng are always assigned
                // together. A stored dealer latitude of exactly 0 counts as no location, so it
                // shows the same toast as a missing one.
                if(userLat!=null && user.lat!=null && user.lat!=0){

                    // Locale.ENGLISH keeps a dot as the decimal separator, so a comma locale
                    // cannot split the coordinate pairs; %f prints six decimals, so a latitude of
                    // 59.91 becomes "59.910000".
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", userLat, userLng, user.name, user.lat, user.lng, user.name);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Limits the intent to that one maps package so no app chooser appears.
                    // Android's startActivity throws ActivityNotFoundException when no activity in
                    // it handles the intent.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);

                }else{

                    new Utils().showToast("Dealer location is empty");

                }
            }
        });

        addSubDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                openActivity(AddSubDealerActivity.class, bundle);
            }
        });

        ddSubDealers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                openActivity(SubDealersActivity.class, bundle);
            }
        });

        // The inline edit row is always hidden; editing goes through the toolbar's action_edit
        // item instead.
        editDealer.setVisibility(View.GONE);

        ddLogout = (TextView) findViewById(R.id.ddLogout);
        ddLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Other activities are closed and login opened only when cleanUser reports
                // success; otherwise the click does nothing.
                if(UserSingleton.getInstance().cleanUser()){
                    closeAllActivities();
                    openActivity(LoginActivity.class);
                }

            }
        });

        // Managers lose the add-sub-dealer, logout, manager-orders and delete rows, gain the notes
        // and directions rows and the add-image button, and are asked for their own location for
        // directions.
        if(userMain.type.equals("manager")) {

            ((TableRow) findViewById(R.id.addSubDealerWrap)).setVisibility(View.GONE); //add subdealers
            ((TextView) findViewById(R.id.addDealerDivider)).setVisibility(View.GONE);

            ((TableRow) findViewById(R.id.ddLogoutWrap)).setVisibility(View.GONE); //Logout
            ((TableRow) findViewById(R.id.managerOrdersWrap)).setVisibility(View.GONE); //Orders From Manager
            ((TextView) findViewById(R.id.managerOrdersDivider)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.notesDivider)).setVisibility(View.VISIBLE); //Send Notes
            ((TableRow) findViewById(R.id.notesWrapp)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.directDivider)).setVisibility(View.VISIBLE); //Get Direction
            ((TableRow) findViewById(R.id.directWrapp)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.deleteDivider)).setVisibility(View.GONE); //Delete
            ((TableRow) findViewById(R.id.deleteWrap)).setVisibility(View.GONE);

            addDealerImg.setVisibility(View.VISIBLE);

            GPSTracker gps = new GPSTracker(this);
            // Without location access the settings prompt appears and userLat stays null, so a
            // directions tap shows the toast.
            if(!gps.canGetLocation()){
                gps.showSettingsAlert();
            }else{
                userLat = gps.getLatitude();
                userLng = gps.getLongitude();
            }

        }

        UserSingleton.getInstance().updateUser();

    }

    public DrawerLayout drawer;
    public RecyclerView drawerMenu;
    MenuAdapter menuAdapter;

    /**
     * Links the toolbar's navigation toggle to the drawer. It is only reached through the Runnable
     * posted for dealers, after drawer has been assigned.
     */
    public void initDrawerMenu(){
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(actionBarDrawerToggle);
    }


    /**
     * Search, the cart badge and the cart action show only when the displayed user is a dealer.
     * Save is always hidden and edit always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cart_menu, menu);

        if(user.type.equals("dealer")){
            menu.findItem(R.id.action_search).setVisible(true);
        }else{
            menu.findItem(R.id.action_search).setVisible(false);
        }

        menu.findItem(R.id.action_save).setVisible(false);


        // The badge is kept in a field so onResume can refresh it; for non-dealers it is never
        // assigned and stays null.
        if(user.type.equals("dealer")) {

            View view = menu.findItem(R.id.action_cart).getActionView();
            badge = (TextView) view.findViewById(R.id.cartBadge);

            // The cached "cartTotal" string drives the badge: an empty value hides it, any other
            // value is shown as its text.
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }

            if (UserSingleton.getInstance().getUser() == null) {
                menu.findItem(R.id.action_cart).setVisible(false);
            }

            RelativeLayout cartBtn = (RelativeLayout) view.findViewById(R.id.cartIco);
            // Re-checks the singleton on every tap, so a user who signed out after the menu was
            // built is sent to login instead of the cart.
            cartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSingleton.getInstance().getUser() != null) {
                        openActivity(CartActivity.class);
                    } else {
                        openActivity(LoginActivity.class);
                    }
                }
            });

            menu.findItem(R.id.action_edit).setVisible(true);

        }else{

            menu.findItem(R.id.action_cart).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);

        }

        return true;
    }


    /**
     * For a manager, edit passes the displayed profile as "dealer"; everyone else opens the editor
     * on their own account. Whatever case ran, the return value comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:

                if (userMain.type.equals("manager")) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("dealer", user);
                    openActivity(EditProfileActivity.class, bundle);
                }else {
                    openActivity(EditProfileActivity.class);
                }

                break;
            case R.id.action_search:
                openActivity(SearchActivity.class);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only here, mirroring the registration in onCreate.
        unRegisterBaseActivityReceiver();

    }


    /**
     * An open drawer is closed first and a second press leaves. Without a drawer, which is the
     * case for non-dealers, back leaves at once.
     */
    @Override
    public void onBackPressed() {

        if(drawer!=null){
            if(drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }else{
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Asks the server, under userMain's id and token, to delete the displayed user, passing 1 as
     * given. Every answer hides progress. A non-empty errorMessage is toasted; an empty one
     * refreshes the stored account and leaves through onBackPressed.
     */
    void deleteUser(){

        Call<JsonObject> call = MMApp.httpService.deleteUser(userMain.id, userMain.token, user.id, 1);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseData = response.body();
                deallerPB.setVisibility(View.GONE);
                if (!responseData.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(responseData.get("errorMessage").getAsString());
                } else {
                    UserSingleton.getInstance().updateUser();

                    AlertDialog.Builder alert = new AlertDialog.Builder(dAct);
                    alert.setTitle("");
                    alert.setMessage("Dealer deleted");
                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openActivity(ProfileActivity.class);
                        }
                    });
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }


    /**
     * Maps page numbers to screens: 1 shop, 2 scanner, 3 calculator, 4 profile, 5 about. Any other
     * number opens nothing, but the drawer is still closed.
     */
    @Override
    public void changePage(int page){

        switch (page) {
            case 1:
                //products
                openActivity(ShopActivity.class);
                break;
            case 2:
                //qrscanner
                openActivity(QRScannerActivity.class);
                break;
            case 3:
                //calculator
                openActivity(CalculatorActivity.class);
                break;
            case 4:
                //profile
                if (UserSingleton.getInstance().getUser() == null) {
                    openActivity(LoginActivity.class);
                } else {
                    // Managers get ProfileActivity. Any other signed-in type opens a new copy of
                    // this activity on its own account.
                    if (UserSingleton.getInstance().getUser().type.equals("manager")) {
                        openActivity(ProfileActivity.class);
                    } else {
                        openActivity(DeallerDetailsActivity.class);
                    }
                }
                break;
            case 5:
                //about
                openActivity(AboutActivity.class);
                break;
        }

        drawer.closeDrawer(GravityCompat.START);

    }



    /**
     * Re-applies name, phone and email each time the screen returns, reading the current user,
     * which a reload may have replaced. An empty phone or email leaves the text the view already
     * holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ddName.setText(user.name);

        if (!user.phone.equals("")) {
            ddNumber.setText(user.phone);
        }

        if (!user.email.equals("")) {
            ddEmail.setText((user.email));
        }

        // The badge exists only once a dealer's menu has been created, so the first onResume
        // before the menu skips this step.
        if (badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }


    /*
    * ADD NEW DEALER SHOWROOM IMG
    * */
    public void pickImage(){

        // "Gallery" is the positive button and "Camera" the negative one. Each cancels the dialog
        // before starting its picker.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage("Select mode");
        alert.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                // Request code 1 is the gallery and 2 is the camera. onActivityResult uploads the
                // picked image's data.getData(), or the camera's "data" Bitmap when there is none.
                startActivityForResult(i, 1);
            }
        });
        alert.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 2);
            }
        });
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return before progress is shown, so nothing needs hiding.
        if(resultCode != RESULT_OK)  {
            return;
        }

        // Both request codes share one path: show progress, resolve a Uri, upload.
        if(requestCode == 1 || requestCode == 2) {
            deallerPB.setVisibility(View.VISIBLE);
            Uri selectedImage = data.getData();
            // The camera is given no output location, so it returns only a small Bitmap.
            if (selectedImage == null) {
                // saveBitmap turns the camera thumbnail into a Uri so uploadFile handles both
                // sources the same way.
                selectedImage = FileUtils.saveBitmap(this, (Bitmap) data.getParcelableExtra("data"));
            }
            uploadFile(selectedImage);
        }
    }


    /**
     * Resolves the Uri to a File, sends it as the multipart part "img" with its own file name, and
     * posts it for the displayed user under userMain's credentials. A failure only hides progress,
     * without any message.
     */
    private void uploadFile(Uri fileUri) {

        File file = FileUtils.getFile(this, fileUri);

        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part img = MultipartBody.Part.createFormData("img", file.getName(), reqFile);

        Call<JsonObject> call = MMApp.httpService.uploadImg(userMain.id, userMain.token, user.id, img);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                deallerPB.setVisibility(View.GONE);
                // A non-null "data" field counts as success: its text is toasted and the showroom
                // reloaded. Otherwise the server's errorMessage is toasted and the images stay
                // unchanged.
                if (!response.body().get("data").isJsonNull()) {
                    new Utils().showToast(response.body().get("data").getAsString());
                    updateShowRoom();
                } else {
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
            }
        });
    }


    /*
    *  DELLETE DEALER SHOWROOM IMG
    * */
    public void deletePhoto() {
        // The lookup expects the current pager page to be tagged "sr-" plus its position, so page
        // 2 is found under "sr-2". The TouchImageView inside it holds the image's source string as
        // its own tag, and that string is sent for deletion.
        imgSrc = ((TouchImageView) imgZoomViewPager.findViewWithTag("sr-" + imgZoomViewPager.getCurrentItem()).findViewById(R.id.gallDetPopupImg)).getTag().toString();
        Call<JsonObject> call = MMApp.httpService.deleteDealerSR(userMain.id, userMain.token, user.id, imgSrc);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Any answer triggers a reload (an error status goes to onFailure). The reload also
                // hides the progress view shown before deletion.
                updateShowRoom();

            }
            // On a failed request the progress view is hidden here, because no reload runs, and
            // the failure message is toasted.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }


    /**
     * Refetches the signed-in account, builds a User from the first element of the "data" array,
     * saves it and repoints user, then reloads both showroom views.
     */
    public void updateShowRoom() {

        Call<JsonObject> call = MMApp.httpService.getUser(userMain.id, userMain.token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject obj = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();

                User usr = new User();
                usr.token = userMain.token;
                usr.id = obj.get("id").getAsInt();
                usr.name = obj.get("name").getAsString();
                usr.login = obj.get("login").getAsString();
                usr.photo = obj.get("img").getAsString();
                usr.phone = obj.get("phone").getAsString();
                // Optional text fields become "" when the key is absent, so checks such as the
                // phone and email tests in onResume compare against "" rather than null.
                usr.company = obj.get("company") != null ? obj.get("company").getAsString() : "";
                usr.city = obj.get("city") != null ? obj.get("city").getAsString() : "";
                usr.country = obj.get("country") != null ? obj.get("country").getAsString() : "";
                usr.email = obj.get("email") != null ? obj.get("email").getAsString() : "";
                usr.fax = obj.get("fax") != null ? obj.get("fax").getAsString() : "";
                usr.state = obj.get("state") != null ? obj.get("state").getAsString() : "";
                usr.zip = obj.get("zip") != null ? obj.get("zip").getAsString() : "";
                usr.address = obj.get("address") != null ? obj.get("address").getAsString() : "";
                usr.status = obj.get("status") != null ? obj.get("status").getAsString() : "";
                usr.note = obj.get("note") != null ? obj.get("note").getAsString() : "";
                // Lowercased here, so the exact comparisons with "dealer" and "manager" elsewhere
                // match whatever casing the server sends.
                usr.type = obj.get("type") != null ? obj.get("type").getAsString().toLowerCase() : "";
                // Array fields are stored back as JSON text, so an absent "showroom" key becomes
                // "[]" and later parses to an empty array.
                usr.showroom = (obj.get("showroom") != null ? obj.get("showroom").getAsJsonArray() : new JsonArray()).toString();
                usr.cart = (obj.get("cart") != null ? obj.get("cart").getAsJsonArray() : new JsonArray()).toString();
                usr.orders = (obj.get("orders") != null ? obj.get("orders").getAsJsonArray() : new JsonArray()).toString();
                usr.ordersManager = (obj.get("orders_manager") != null ? obj.get("orders_manager").getAsJsonArray() : new JsonArray()).toString();
                usr.dealers = (obj.get("dealers") != null ? obj.get("dealers").getAsJsonArray() : new JsonArray()).toString();
                usr.subDealers = (obj.get("subDealers") != null ? obj.get("subDealers").getAsJsonArray() : new JsonArray()).toString();

                // Coordinates are copied only when present and not JSON null; otherwise the new
                // User keeps its own defaults for them.
                if(obj.get("lat") != null && !obj.get("lat").isJsonNull()){
                    usr.lat = obj.get("lat").getAsDouble();
                }
                if(obj.get("lng") != null && !obj.get("lng").isJsonNull()){
                    usr.lng = obj.get("lng").getAsDouble();
                }
                // The discount is copied only when the key exists.
                if(obj.has("discount") && obj.get("discount")!=null){
                    usr.discount = obj.get("discount").getAsInt();
                }

                UserSingleton.getInstance().saveUser(usr);
                // From here on, user is the refreshed record: the signed-in user on their own
                // profile, else whatever getDealer returns for the same id. Every later screen
                // action reads the refreshed object.
                user = user.id == usr.id ? usr : UserSingleton.getInstance().getDealer(user.id);

                // Any non-empty string, including "[]", takes this branch. A new zoom adapter
                // replaces the old one so the pager drops pages of removed images, and the strip
                // receives its own freshly parsed array through updateSR.
                if (!user.showroom.equals("")) {
                    sr = new JsonParser().parse(user.showroom).getAsJsonArray();
                    popupAdapter = new DeallerShowRoomZoomAdapter(dAct);
                    imgZoomViewPager.setAdapter(popupAdapter);
                    imgZoomViewPager.getAdapter().notifyDataSetChanged();
                    adapter.updateSR(new JsonParser().parse(user.showroom).getAsJsonArray());
                } else {
                    // An empty showroom string resets both sr and the strip to an empty array; the
                    // zoom adapter is left as it was.
                    sr =new JsonArray();
                    adapter.updateSR(new JsonArray());
                }
                // Hides progress only after the views are refreshed, which also ends the wait
                // started by an upload or deletion.
                deallerPB.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed reload keeps the old user and images on screen and hides only the
                // progress view.
                deallerPB.setVisibility(View.GONE);
            }
        });
    }
}
