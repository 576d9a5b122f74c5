/*
 * Builds the navigation drawer list: a first entry created from two empty strings, whose name and
 * photo are filled in from UserSingleton's user when there is one, followed by five titled
 * entries. The constructor and updateMenu build the same list, so updateMenu must be called after
 * the user changes for the first row to show it. Each MenuItem's menuItemType ordinal is the
 * RecyclerView view type, and onCreateViewHolder, the ViewHolder constructor and onBindViewHolder
 * all branch on it to pick the layout, the views to look up and what to fill in. Taps on any row
 * except position 0 pass that position to BaseActivity.changePage.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.entities.MenuItem;
import com.talbevik.app.talbevik.entities.MenuItemType;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private BaseActivity mAct;
    private ArrayList<MenuItem> menuItems;

    public MenuAdapter(BaseActivity ma) {
        this.mAct = ma;

        // With no user, the first entry keeps the values its constructor gave it.
        User user = UserSingleton.getInstance().getUser();

        // An anonymous ArrayList subclass with an instance initializer adds the entries in order;
        // since a tap sends its index as the page number, reordering them changes which page each
        // title opens.
        menuItems = new ArrayList<MenuItem>(){
            {
                add(new MenuItem("",""));
                add(new MenuItem("Our products"));
                add(new MenuItem("Code Scanner"));
                add(new MenuItem("Calculator"));
                add(new MenuItem("Profile"));
                add(new MenuItem("Info"));
            }
        };

        if (user != null) {
            MenuItem header = menuItems.get(0);
            // This block only runs when user is non-null, so the name and photo always come from
            // the user.
            header.name = ((user != null) ? user.name : "Mir Mosaic");
            header.photo = ((user != null) ? user.photo : "");
        }
    }

    /**
     * Builds a fresh list in place of the old one, and notifyDataSetChanged then makes
     * RecyclerView bind every row again, including the name and avatar.
     */
    public void updateMenu() {
        User user = UserSingleton.getInstance().getUser();

        menuItems = new ArrayList<MenuItem>(){
            {
                add(new MenuItem("",""));
                add(new MenuItem("Our products"));
                add(new MenuItem("Code Scanner"));
                add(new MenuItem("Calculator"));
                add(new MenuItem("Profile"));
                add(new MenuItem("Info"));
            }
        };

        if (user != null) {
            MenuItem header = menuItems.get(0);
            header.name = ((user != null) ? user.name : "Mir Mosaic");
            header.photo = ((user != null) ? user.photo : "");
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;

        // Header
        ImageView avatar;
        TextView fullName;

        // Items
        TextView menuTitle;

        // Footer
        ImageButton settingsBtn, powerBtn;


        /**
         * Only the fields for this view type are looked up and the rest stay null, so a holder can
         * only be bound as the type it was created with.
         */
        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);
            // The whole row is the listener target, so a tap anywhere on it reaches onClick below.
            v.setOnClickListener(this);

            if (viewType == MenuItemType.HEADAER.ordinal()) {
                avatar = (ImageView) v.findViewById(R.id.avatar);
                fullName = (TextView) v.findViewById(R.id.full_name);
            } else if (viewType == MenuItemType.ITEM.ordinal()){
                menuTitle = (TextView) v.findViewById(R.id.menuItemTitle);
            } else if (viewType == MenuItemType.FOOTER.ordinal()) {
                powerBtn = (ImageButton) v.findViewById(R.id.powerBtn);
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the header and ignores clicks. Other positions are passed on
            // unchanged to this row's activity, so "Our products" at index 1 asks for page 1.
            if (getLayoutPosition() != 0) {
                ((BaseActivity) context).changePage(getLayoutPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three types each inflate their own layout, and the holder constructor then finds the
        // views that belong to that same type.
        if (viewType == MenuItemType.HEADAER.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header_main, parent, false);
            return new ViewHolder(v, viewType, mAct);
        } else if (viewType == MenuItemType.ITEM.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item, parent, false);
            return new ViewHolder(v, viewType, mAct);
        } else if (viewType == MenuItemType.FOOTER.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_footer, parent, false);
            return new ViewHolder(v, viewType, mAct);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final MenuItem item = menuItems.get(position);

        // The holder's type came from getItemViewType for the position it was created for, so this
        // branch matches the fields its constructor filled.
        if (holder.getItemViewType() == MenuItemType.HEADAER.ordinal()) {
            holder.fullName.setText(item.name);
            // An empty photo skips the load, so the avatar keeps whatever the layout or an earlier
            // bind put there.
            if (!item.photo.equals("")) {
                Picasso.with(mAct).load(item.photo).fit().into(holder.avatar);
            }
        } else if (holder.getItemViewType() == MenuItemType.ITEM.ordinal()) {
            holder.menuTitle.setText(item.title);
        } else if (holder.getItemViewType() == MenuItemType.FOOTER.ordinal()) {
            holder.powerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            holder.settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so the integers follow the declaration order of
        // MenuItemType's constants.
        return menuItems.get(position).menuItemType.ordinal();
    }
}
