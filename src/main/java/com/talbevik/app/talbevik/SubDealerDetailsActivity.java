/*
 * Shows one sub-dealer's profile: contact details, read-only permission switches, a horizontal
 * showroom image strip with a zoom pager, and links to notes, orders, directions and deletion.
 * onCreate keeps the signed-in user (userMain) apart from the shown record (user, taken from the
 * "user" intent extra when present), and userMain's type decides the drawer, the toolbar and which
 * rows are visible. Adding an image goes through pickImage, onActivityResult and uploadFile, and
 * deleting one goes through deletePhoto; both then call updateShowRoom, which reloads the
 * signed-in user and rebuilds the showroom from it. deallerPB is shown before the delete, upload
 * and photo-delete requests and hidden in their callbacks or at the end of the reload.
 */
package com.talbevik.app.talbevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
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
import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.adapter.SubDealerDetailsProductAdapter;
import com.talbevik.app.talbevik.adapter.SubDealerShowRoomZoomAdapter;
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

public class SubDealerDetailsActivity extends BaseActivity{
    public TextView ddName, ddNumber, ddEmail, ddAddr, ddSite, ddNotes, ddOrders, ddGetDirection, ddDelete, ddLogout;
    public ImageView ddAva, addDealerImg;
    public LinearLayout imgZoomPopup, deallerPB, ddSiteWrap, editDealer;
    public RecyclerView list;
    public ViewPager imgZoomViewPager;
    public SubDealerShowRoomZoomAdapter popupAdapter;
    public SubDealerDetailsProductAdapter adapter;
    public TextView prodImgDelete;
    public TextView imgZoomClose;
    /**
     * Image source of the showroom picture last sent for deletion, read from the zoom page's image
     * tag in deletePhoto.
     */
    public String imgSrc;
    /**
     * Same object as this, kept so anonymous listeners and callbacks can hand the activity to
     * dialogs and adapters.
     */
    public SubDealerDetailsActivity dAct;
    /**
     * Showroom images of the shown record as a JSON array; empty when the record has none, and
     * replaced by updateShowRoom.
     */
    public JsonArray sr;

    /**
     * The drawer views are set only when the signed-in user is a sub-dealer; drawer stays null
     * otherwise, which onBackPressed checks.
     */
    public RecyclerView drawerMenu;
    public DrawerLayout drawer;
    MenuAdapter menuAdapter;
    public RelativeLayout drawerWrapper;

    public SwitchCompat sddShowDiscount, sddShowPrice, sddEnableOrder;

    /**
     * Device position, filled only for a signed-in dealer whose GPS or network can give a
     * location; while null, directions are refused.
     */
    public Double userLat = null;
    public Double userLng = null;

    /**
     * Cart count view from the menu's cart action, set only when the menu is built for a
     * sub-dealer record; null until then, so onResume checks it.
     */
    public TextView badge;

    /**
     * The record on screen: the signed-in user by default or the parcelable "user" extra, later
     * replaced by updateShowRoom.
     */
    public User user;
    /**
     * The signed-in user; its id and token go with every request, and its type decides which
     * controls appear.
     */
    public User userMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dAct = this;

        registerBaseActivityReceiver();
        user = UserSingleton.getInstance().getUser();
        userMain = UserSingleton.getInstance().getUser();
        // When another user's record is opened, the extra replaces user while userMain stays the
        // signed-in account.
        if( getIntent().hasExtra( "user" ))
        {
            user = getIntent().getExtras().getParcelable( "user" ) ;
        }

        setContentView(R.layout.activity_sub_dealer_details);

        // userMain.type is read without a null check, so the screen needs a signed-in user with a
        // type.
        if(userMain.type.equals("subdealer")){
            initToolbar();
            initFooter();

            // Posted so it runs after onCreate returns; by then drawer has been assigned below,
            // which initDrawerMenu needs.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    initDrawerMenu();
                }
            });

            drawerMenu = (RecyclerView)findViewById(R.id.leftDrawerRecyclerview);
            drawerMenu.setHasFixedSize(true);
            LinearLayoutManager menuLayoutManager = new LinearLayoutManager(this);
            menuLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            drawerMenu.setLayoutManager(menuLayoutManager);

            drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
            menuAdapter = new MenuAdapter(this);
            drawerMenu.setAdapter(menuAdapter);
        }else{
            // Other signed-in types get the two-flag toolbar and no drawer, so drawer stays null.
            initToolbar(false, true);
        }

        setTitle("Sub Dealer Profile");

        ddSiteWrap = (LinearLayout)findViewById(R.id.ddSiteWrap);
        editDealer = (LinearLayout)findViewById(R.id.editDealer);
        ddName = (TextView)findViewById(R.id.ddName);
        ddNumber = (TextView)findViewById(R.id.ddNumber);
        ddEmail = (TextView)findViewById(R.id.ddEmail);
        ddSite = (TextView)findViewById(R.id.ddSite);
        ddGetDirection = (TextView)findViewById(R.id.ddGetDirections);
        ddDelete = (TextView)findViewById(R.id.ddDelete);
        addDealerImg = (ImageView)findViewById(R.id.addDealerImg);
        deallerPB = (LinearLayout)findViewById(R.id.deallerPB);

        sddShowDiscount = (SwitchCompat)findViewById(R.id.sddShowDiscount);
        sddShowPrice    = (SwitchCompat)findViewById(R.id.sddShowPrice);
        sddEnableOrder  = (SwitchCompat)findViewById(R.id.sddEnableOrder);

        // The switches only display the record's flags; each is checked when its flag equals 1 and
        // left unchecked for any other value.
        sddShowDiscount.setEnabled(false);
        sddShowPrice.setEnabled(false);
        sddEnableOrder.setEnabled(false);

        if(user.enable_discount == 1){
            sddShowDiscount.setChecked(true);
        }
        if(user.enable_price == 1){
            sddShowPrice.setChecked(true);
        }
        if(user.enable_order == 1){
            sddEnableOrder.setChecked(true);
        }

        imgZoomPopup = (LinearLayout)findViewById(R.id.prodZoomPopup);

        prodImgDelete = (TextView)findViewById(R.id.prodImgDelete);
        imgZoomClose = (TextView)findViewById(R.id.prodZoomClose);
        imgZoomViewPager = (ViewPager)findViewById(R.id.prodZoomViewPager);

        imgZoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgZoomPopup.setVisibility(View.GONE);
            }
        });

        // Deletion asks for confirmation first; only the Delete button hides the popup and starts
        // deletePhoto.
        prodImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setTitle("");
                builder.setMessage("Are you sure you want to delete this image?");
                builder.setNegativeButton( "Cancel",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imgZoomPopup.setVisibility(View.GONE);
                        // The progress bar stays visible until the showroom reload finishes or
                        // the delete fails.
                        deallerPB.setVisibility(View.VISIBLE);
                        deletePhoto();
                    }
                });
                builder.show();
            }
        });

        // Opens the gallery or camera chooser; this button is made visible only for a signed-in
        // dealer.
        addDealerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        list = (RecyclerView)findViewById(R.id.ddProductsList);
        list.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(mLayoutManager);

        // An empty showroom string or an empty parsed array gives a fresh JsonArray; otherwise the
        // string is parsed again, so a text holding a two-element JSON array gives sr of size 2.
        // The string must be empty or JSON array text.
        sr = (user.showroom.equals("") || new JsonParser().parse(user.showroom).getAsJsonArray().size() == 0) ? new JsonArray() : new JsonParser().parse(user.showroom).getAsJsonArray();

        adapter = new SubDealerDetailsProductAdapter(this, sr);
        list.setAdapter(adapter);

        popupAdapter = new SubDealerShowRoomZoomAdapter(this);
        imgZoomViewPager.setAdapter(popupAdapter);

        ddAva   = (ImageView)findViewById(R.id.ddAvatar);
        Picasso.with(this).load(user.photo).fit().into(ddAva);

        ddNotes = (TextView)findViewById(R.id.ddNotes);
        ddNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Notes receives only the id as a decimal string, for example id 42 becomes "42";
                // Orders below receives the whole record.
                b.putString("userId", Integer.toString(user.id));
                openActivity(NotesActivity.class, b);
            }
        });
        ddOrders = (TextView)findViewById(R.id.ddOrders);
        ddOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putParcelable("user", user);
                openActivity(OrdersActivity.class, b);
            }
        });

        ddGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Directions need both ends: userLat is set only for a signed-in dealer with a
                // location, and a null or zero dealer latitude counts as no location.
                if (userLat == null || user.lat == null || user.lat == 0){
                    new Utils().showToast("Dealer location is empty");
                }else{

                    // Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of 59.91
                    // is written 59.910000 rather than 59,910000 under a comma locale. The intent
                    // is pinned to the Maps app package.
                    String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", userLat, userLng, user.name, user.lat, user.lng, user.name);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            }
        });

        // The edit row is hidden for every user type; editing goes through the toolbar's edit
        // action instead.
        editDealer.setVisibility(View.GONE);

        // The delete row, shown to the dealer, removes the sub-dealer.
        ddDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress stays up until deleteUser's callback hides it.
                deallerPB.setVisibility(View.VISIBLE);
                deleteUser();
            }
        });

        ddLogout = (TextView)findViewById(R.id.ddLogout);
        ddLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when cleanUser reports success are the open activities closed and the login
                // screen opened; on false nothing happens.
                if(UserSingleton.getInstance().cleanUser()){
                    closeAllActivities();
                    openActivity(LoginActivity.class);
                }
            }
        });
        // Dealers and managers get no logout row here; other signed-in types keep it.
        if(userMain.type.equals("dealer") || userMain.type.equals("manager")){
            ((TableRow)findViewById(R.id.ddLogoutWrap)).setVisibility(View.GONE);
        }
        // Only a signed-in dealer gets the notes, directions, delete and three switch rows set
        // visible, plus the add-image button and a location read for directions.
        if(userMain.type.equals("dealer")){
            ((TextView)findViewById(R.id.notesDivider)).setVisibility(View.VISIBLE);
            ((TableRow)findViewById(R.id.notesWrapp)).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.directDivider)).setVisibility(View.VISIBLE);
            ((TableRow)findViewById(R.id.directWrapp)).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.deleteDivider)).setVisibility(View.VISIBLE);
            ((TableRow)findViewById(R.id.deleteWrap)).setVisibility(View.VISIBLE);

            ((TableRow)findViewById(R.id.sdWrap)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.sdDivider)).setVisibility(View.VISIBLE);

            ((TableRow)findViewById(R.id.spWrap)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.spDivider)).setVisibility(View.VISIBLE);

            ((TableRow)findViewById(R.id.soWrap)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.soDivider)).setVisibility(View.VISIBLE);

            addDealerImg.setVisibility(View.VISIBLE);

            // Location is read once, here; later movement doesn't change userLat and userLng.
            GPSTracker gps = new GPSTracker(this);

            // Check if GPS enabled
            if(gps.canGetLocation()) {
                userLat = gps.getLatitude();
                userLng = gps.getLongitude();

            } else {
                // Can't get location.
                // GPS or network is not enabled.
                // Ask user to enable GPS/network in settings.
                gps.showSettingsAlert();
            }
        }
    }

    /**
     * Links the drawer to the toolbar's navigation button; both drawer and toolbar must already be
     * set, hence the post in onCreate.
     */
    public void initDrawerMenu(){

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // Save is always hidden. The branch below follows the shown record's type, not the
        // signed-in user's.
        menu.findItem(R.id.action_save).setVisible(false);
        if(user!= null && user.type.equals("subdealer")){
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_cart).setVisible(false);

            // The cart action view is set up even while hidden, so the badge shows the cached
            // cartTotal; an empty cached value hides the badge.
            View cart = menu.findItem(R.id.action_cart).getActionView();

            badge = (TextView)cart.findViewById(R.id.cartBadge);
            if(CacheSingletone.getInstance().getCache("cartTotal").equals("")){
                badge.setVisibility(View.GONE);
            }else{
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }

            if(UserSingleton.getInstance().getUser() == null){
                menu.findItem(R.id.action_cart).setVisible(false);
            }

            cart.findViewById(R.id.cartIco).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserSingleton.getInstance().getUser()!=null){
                        openActivity(CartActivity.class);
                    }else{
                        openActivity(LoginActivity.class);
                    }
                }
            });
        }else{
            // For any other record type the edit action shows, but onOptionsItemSelected acts on
            // it only for a signed-in dealer.
            menu.findItem(R.id.action_search).setVisible(false);

            menu.findItem(R.id.action_cart).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:

                // Edit passes the shown record under "subDealer"; for any other signed-in type the
                // tap does nothing.
                if(userMain.type.equals("dealer")){
                    Bundle b = new Bundle();
                    b.putParcelable("subDealer", user);
                    openActivity(EditProfileActivity.class, b);
                }
                break;
            case R.id.action_search:
                openActivity(SearchActivity.class);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

        @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and only the next back press leaves the screen; with no
        // drawer, back leaves at once.
        if(drawer != null){
            if( drawer.isDrawerOpen(Gravity.START)){
                drawer.closeDrawer(Gravity.START);
            }else {
                super.onBackPressed();
            }
        } else{
            super.onBackPressed();
        }
    }

    void deleteUser(){
        // Sends the signed-in user's id and token together with the shown record's id.
        MMApp.httpService.deleteUser(userMain.id, userMain.token, user.id, 1).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                deallerPB.setVisibility(View.GONE);
                // An empty errorMessage marks success: the signed-in user is refreshed through
                // updateUser and the screen is left via onBackPressed; otherwise the server's
                // message is shown as a toast.
                if(body.get("errorMessage").getAsString().equals("")){
                    UserSingleton.getInstance().updateUser();

                    AlertDialog.Builder builder = new AlertDialog.Builder(dAct);
                    builder.setTitle("");
                    builder.setMessage("Dealer deleted");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openActivity(ProfileActivity.class);
                        }
                    });
                    onBackPressed();

                }else{
                    new Utils().showToast(body.get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
                // On a network failure the toast shows the throwable's message.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    public void changePage(int pos){
        // Drawer positions 1 to 5 open shop, QR scanner, calculator, profile and about; any other
        // value only closes the drawer.
        switch (pos){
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
                // Position 4 opens login when nobody is signed in, ProfileActivity for a manager
                // and DeallerDetailsActivity for anyone else.
                if(UserSingleton.getInstance().getUser() == null){
                    openActivity(LoginActivity.class);
                }else if(UserSingleton.getInstance().getUser().type.equals("manager")){
                    openActivity(ProfileActivity.class);
                }else{
                    openActivity(DeallerDetailsActivity.class);
                }

                break;
            case 5:
                openActivity(AboutActivity.class);
                break;
            default:
                break;
        }
        // Closes the drawer whatever was chosen; drawer is set only when the signed-in user is a
        // sub-dealer.
        drawer.closeDrawer(Gravity.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen, refilling name, phone and email
        // from user; an empty phone or email leaves the view's earlier text in place.
        ddName.setText(user.name);

        if(!user.phone.equals("")) {
            ddNumber.setText(user.phone);
        }
        if(!user.email.equals("")){
            ddEmail.setText(user.email);
        }

        // badge stays null until the menu has been built for a sub-dealer record.
        if(badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }

    /**
     * Request code 1 is gallery and 2 is camera. onActivityResult uploads the picked image of
     * either.
     */
    public void pickImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("Select mode");
        builder.setPositiveButton( "Gallery",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 2);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK continues, so a cancelled pick or capture shows no progress and uploads
        // nothing.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case 1:
                    case 2:

                        deallerPB.setVisibility(View.VISIBLE);
                        // The gallery returns the chosen image as a Uri in the result data.
                        Uri image = data.getData();
                        // The camera is given no output Uri, so it returns only a small Bitmap.
                        if (image == null) {
                            image = FileUtils.saveBitmap(this, (Bitmap) data.getParcelableExtra("data"));
                        }
                        // Both sources end as a Uri handed to uploadFile, whose callback hides the
                        // progress.
                        uploadFile(image);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void uploadFile(Uri fileUri) {
        // FileUtils.getFile turns the Uri into a File whose bytes become the request body.
        File file = FileUtils.getFile(this, fileUri);

        RequestBody requestFile =  RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file
        );

        // Sent as the multipart field "img" under the file's own name.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("img", file.getName(), requestFile);

        // On success the reply holds a message in "data", which is toasted before updateShowRoom
        // redraws the strip; JSON null in "data" means an error, and errorMessage is toasted
        // instead. The progress is already hidden before the reload starts.
        MMApp.httpService.uploadImg(userMain.id, userMain.token, user.id, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                deallerPB.setVisibility(View.GONE);
                if(!response.body().get("data").isJsonNull()){
                    new Utils().showToast(response.body().get("data").getAsString());
                    updateShowRoom();
                }else{
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress, with no message.
                deallerPB.setVisibility(View.GONE);
            }
        });
    }

    public void deletePhoto(){
        // Finds the current zoom page by its tag, "sr-" plus the pager position (the third page is
        // "sr-2"), then reads the image source stored as the tag of its gallDetPopupImg view. That
        // page view must exist in the pager.
        imgSrc = ((TouchImageView)imgZoomViewPager.findViewWithTag("sr-"+imgZoomViewPager.getCurrentItem()).findViewById(R.id.gallDetPopupImg)).getTag().toString();

        MMApp.httpService.deleteDealerSR(userMain.id, userMain.token, user.id, imgSrc).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Reloads on any reply, whether the server deleted the image or reported an error.
                updateShowRoom();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Reloads the signed-in user from the server, stores it, and rebuilds the showroom lists from
     * the sub-dealer record found in it.
     */
    public void updateShowRoom(){
        MMApp.httpService.getUser(userMain.id, userMain.token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The first element of the data array is taken as the signed-in user's record; the
                // reply has no token, so it is carried over from userMain.
                JsonObject d = response.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                User u = new User();
                u.token = userMain.token;

                // id, name, img and phone must be present; the optional text fields below fall
                // back to an empty string when absent.
                u.id = d.get("id").getAsInt();
                u.name = d.get("name").getAsString();
                u.photo = d.get("img").getAsString();

                u.phone = d.get("phone").getAsString();

                u.company = d.get("company") != null ? d.get("company").getAsString() : "";
                u.city = d.get("city") != null ? d.get("city").getAsString() : "";
                u.country = d.get("country") != null ? d.get("country").getAsString() : "";
                u.email = d.get("email") != null ? d.get("email").getAsString() : "";
                u.fax = d.get("fax") != null ? d.get("fax").getAsString() : "";
                u.state = d.get("state") != null ? d.get("state").getAsString() : "";
                u.zip = d.get("zip") != null ? d.get("zip").getAsString() : "";
                u.address = d.get("address") != null ? d.get("address").getAsString() : "";
                u.status = d.get("status") != null ? d.get("status").getAsString() : "";
                u.note = d.get("note") != null ? d.get("note").getAsString() : "";
                // type is lowercased, so "Dealer" becomes "dealer" and matches the comparisons in
                // this class.
                u.type = d.get("type") != null ? d.get("type").getAsString().toLowerCase() : "";
                // Array fields are kept as JSON text, "[]" when absent, so a missing showroom
                // later parses to an empty array.
                u.showroom = d.get("showroom") != null ? d.get("showroom").getAsJsonArray().toString() : (new JsonArray()).toString();
                u.cart = d.get("cart") != null ? d.get("cart").getAsJsonArray().toString() : (new JsonArray()).toString();
                u.orders = d.get("orders") != null ? d.get("orders").getAsJsonArray().toString() : (new JsonArray()).toString();
                u.ordersManager = d.get("orders_manager") != null ? d.get("orders_manager").getAsJsonArray().toString() : (new JsonArray()).toString();
                u.dealers = d.get("dealers") != null ? d.get("dealers").getAsJsonArray().toString() : (new JsonArray()).toString();
                u.subDealers = d.get("subDealers") != null ? d.get("subDealers").getAsJsonArray().toString() : (new JsonArray()).toString();

                // Coordinates are copied only when present and not JSON null; otherwise u keeps
                // User's default values.
                if(d.get("lat") != null && !d.get("lat").isJsonNull()){
                    u.lat = d.get("lat").getAsDouble();
                }
                if(d.get("lng") != null && !d.get("lng").isJsonNull()){
                    u.lng = d.get("lng").getAsDouble();
                }

                // The fresh signed-in user is saved before getSubDealer looks up the shown
                // sub-dealer. In the other order, the lookup could return the old showroom.
                UserSingleton.getInstance().saveUser(u);

                // From here on, user is the refreshed record: the signed-in user on their own
                // profile, else the sub-dealer record found in the refreshed signed-in user, not
                // the one passed in the intent.
                user = user.id == u.id ? u : UserSingleton.getInstance().getSubDealer(user.id);

                // A non-empty showroom rebuilds the zoom adapter and refreshes the strip from a
                // fresh parse; an empty string clears sr and the strip and leaves the zoom adapter
                // as it was.
                if(!user.showroom.equals("")) {
                    sr = new JsonParser().parse(user.showroom).getAsJsonArray();
                    popupAdapter = new SubDealerShowRoomZoomAdapter(dAct);
                    imgZoomViewPager.setAdapter(popupAdapter);
                    imgZoomViewPager.getAdapter().notifyDataSetChanged();

                    adapter.updateSR(new JsonParser().parse(user.showroom).getAsJsonArray());
                }else{
                    sr = new JsonArray();
                    adapter.updateSR(new JsonArray());
                }
                // Hidden on both branches, which also ends the progress started by a photo delete.
                deallerPB.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                deallerPB.setVisibility(View.GONE);
            }
        });
    }
}
