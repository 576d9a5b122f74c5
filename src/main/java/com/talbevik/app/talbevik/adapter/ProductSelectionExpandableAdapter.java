/*
 * Backs an expandable filter list whose groups are material, color, usage area, shape and a
 * special flag, each with a single child row that holds that group's options as checkboxes. The
 * keys array and the titles list share one order, so a group position picks both its header text
 * and the JSON array it reads from items. Checking or unchecking a box calls addToFilter or
 * removeFromFilter, which record the option in one of five string lists. Those lists are the only
 * record of what is selected, because each child row is rebuilt from scratch and re-checks its
 * boxes from them. clearFilter empties the lists and redraws, and updateList swaps in new option
 * data.
 */
package com.talbevik.app.talbevik.adapter;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionExpandableAdapter extends BaseExpandableListAdapter {
    public BaseActivity mAct;
    public JsonObject items;
    /**
     * JSON keys of items in group order, from index 0 material to index 4 special. They match the
     * titles added in the constructor and the names addToFilter compares against.
     */
    public String[] keys;
    public List<String> titles;
    /**
     * Selected values per group: colors holds color names taken from the checkbox tag, and the
     * others hold checkbox labels. A value added twice is held twice, and removeFromFilter drops
     * only its first occurrence.
     */
    public ArrayList<String> materials;
    public ArrayList<String> area;
    public ArrayList<String> colors;
    public ArrayList<String> styles;
    public ArrayList<String> spec;

    public ProductSelectionExpandableAdapter(BaseActivity act, JsonObject result) {
        this.mAct = act;
        this.items = result;
        this.keys = new String[] {"material", "color", "usage_area", "style", "special"};

        area = new ArrayList<String>();
        materials = new ArrayList<String>();
        colors = new ArrayList<String>();
        styles = new ArrayList<String>();
        spec = new ArrayList<String>();

        titles = new ArrayList<String>();
        titles.add("Material type");
        titles.add("Color");
        titles.add("Usage area");
        titles.add("Shape");
        titles.add("Special");
    }

    @Override
    public int getGroupCount() { return this.items.size() + 1; }

    @Override
    public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, a single row that holds all of the group's
            // options.
            return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public JsonArray getChild(int groupPosition, int childPosition) {
        // Looks the array up by keys[childPosition]; getChildView passes the group position for
        // both arguments, so the index selects the group's own key. A missing key gives null,
        // which leaves the row without options.
        if(items.get(keys[childPosition]) != null) {
            return items.get(keys[childPosition]).getAsJsonArray();
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are reused when the list hands one back; only the title text changes per
        // group.
        if(convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)mAct.getSystemService(mAct.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.product_selection_list_header, null);
        }
        String title = getGroup(groupPosition);

        TextView tv = (TextView) convertView.findViewById(R.id.prodSelTitle);
        tv.setText(title);

        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows ignore convertView and inflate a fresh layout on every call, so no checkbox
        // survives a redraw and checked state comes only from the filter lists.
        LayoutInflater mInflater = (LayoutInflater) mAct.getSystemService(mAct.LAYOUT_INFLATER_SERVICE);

        View view = null;
        // The color group uses its own layout, whose psColors container receives the swatches;
        // every other group adds into prodSelRadioGroup.
        if(groupPosition == 1) {
            view = mInflater.inflate(R.layout.product_selection_for_colors, null);
        } else {
            view = mInflater.inflate(R.layout.product_selection_list_child, null);
        }

        JsonArray list = getChild(groupPosition, groupPosition);

        if(list != null) {
            for (int k = 0; k < list.size(); k++) {
                final AppCompatCheckBox cbTv = new AppCompatCheckBox(mAct);
                // type is the key for this group, captured by the listeners below so each change
                // is filed under the matching list in addToFilter.
                final String type = keys[groupPosition];
                cbTv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                // Material entries are plain strings, and the label itself is the stored filter
                // value.
                if(groupPosition == 0) {
                    cbTv.setText(list.get(k).getAsString());
                    if(groupPosition == 0) {
                        // setChecked runs before the listener is attached, so restoring a saved
                        // selection does not add it to the list a second time.
                        if(materials.size() > 0) {
                            if(materials.contains(list.get(k).getAsString())) {
                                cbTv.setChecked(true);
                            }
                        }
                    }
                    cbTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b == true) {
                                addToFilter(type, cbTv.getText().toString());
                            } else {
                                removeFromFilter(type, cbTv.getText().toString());
                            }
                        }
                    });
                    ((LinearLayout)view.findViewById(R.id.prodSelRadioGroup)).addView(cbTv);

                } else if(groupPosition == 1){ //colors
                    // Color entries are objects with r, g, b and name. The name goes in the tag
                    // because this box gets no text and its listener stores the tag.
                    JsonObject color = list.get(k).getAsJsonObject();
                    final int resourceColor = Color.rgb(
                            color.get("r").getAsInt(),
                            color.get("g").getAsInt(),
                            color.get("b").getAsInt()
                    );
                    cbTv.setTag(color.get("name").getAsString());
                    // The disabled and enabled states map to the same color, so the box is tinted
                    // the swatch color in either state; for r 255, g 0, b 0 it shows pure red.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_enabled}, //disabled
                                    new int[]{android.R.attr.state_enabled} //enabled
                            },
                            new int[] {
                                    resourceColor,
                                    resourceColor
                            }
                    );
                    cbTv.setSupportButtonTintList(colorStateList);
                    if(colors.size() > 0) {
                        if(colors.contains(color.get("name").getAsString())) {
                            cbTv.setChecked(true);
                        }
                    }
                    cbTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b == true) {
                                addToFilter(type, cbTv.getTag().toString());
                            } else {
                                removeFromFilter(type, cbTv.getTag().toString());
                            }
                        }
                    });
                    ((LinearLayout)view.findViewById(R.id.psColors)).addView(cbTv);
                } else {
                    // Usage area, shape and special entries are objects with name and img. Each
                    // becomes an inflated row pairing a checkbox labeled with the name and an
                    // image that Picasso loads from img and fits to the view.
                    JsonObject option = list.get(k).getAsJsonObject();
                    View viewItem = mInflater.inflate(R.layout.checkbox_with_img, null);
                    final AppCompatCheckBox chb = (AppCompatCheckBox)viewItem.findViewById(R.id.filterCB);
                    ImageView img = (ImageView) viewItem.findViewById(R.id.filterImg);
                    chb.setText(option.get("name").getAsString());
                    Picasso.with(mAct).load(option.get("img").getAsString()).fit().into(img);
                    // Only the usage area and shape groups restore checked boxes here; entries in
                    // the special group always start unchecked.
                    if(groupPosition == 2) {
                        if(area.size() > 0) {
                            if(area.contains(option.get("name").getAsString())) {
                                chb.setChecked(true);
                            }
                        }
                    } else if(groupPosition == 3) {
                        if(styles.size() > 0) {
                            if(styles.contains(option.get("name").getAsString())) {
                                chb.setChecked(true);
                            }
                        }
                    }

                    chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b == true) {
                                addToFilter(type, chb.getText().toString());
                            } else {
                                removeFromFilter(type, chb.getText().toString());
                            }
                        }
                    });
                    ((LinearLayout)view.findViewById(R.id.prodSelRadioGroup)).addView(viewItem);
                }
            }
        }
        // The special group also gets one extra box labeled Special, whether or not items has
        // special entries. It shows checked when spec holds anything, and it stores the label
        // Special under keys[4].
        if(groupPosition == 4) { //for custom item logic
            final AppCompatCheckBox cbTv = new AppCompatCheckBox(mAct);
            cbTv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            cbTv.setText("Special");
            if(spec.size() > 0) {
                cbTv.setChecked(true);
            }
            cbTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b == true) {
                        addToFilter(keys[4], cbTv.getText().toString());
                    } else {
                        removeFromFilter(keys[4], cbTv.getText().toString());
                    }
                }
            });
            ((LinearLayout)view.findViewById(R.id.prodSelRadioGroup)).addView(cbTv);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void updateList(JsonObject list) {
        // Replaces the option data but keeps the selected lists, so boxes whose values still
        // appear are re-checked on the next redraw.
        this.items = list;
        notifyDataSetChanged();
    }

    public void addToFilter(String group, String filter) {
        // Group names other than the five keys are ignored.
        if(group.equals("usage_area")) {
            area.add(filter);
        } else if(group.equals("material")) {
            materials.add(filter);
        } else if(group.equals("color")) {
            colors.add(filter);
        } else if(group.equals("style")) {
            styles.add(filter);
        } else if(group.equals("special")) {
            spec.add(filter);
        }
    }

    public void removeFromFilter(String group, String filter) {
        if(group.equals("usage_area")) {
            area.remove(filter);
        } else if(group.equals("material")) {
            materials.remove(filter);
        } else if(group.equals("color")) {
            colors.remove(filter);
        } else if(group.equals("style")) {
            styles.remove(filter);
        } else if(group.equals("special")) {
            spec.remove(filter);
        }
    }

    public void clearFilter() {
        // New empty lists replace the old ones, and notifyDataSetChanged then rebuilds the rows.
        // Since boxes are checked only from these lists, every box shows unchecked.
        area = new ArrayList<String>();
        materials = new ArrayList<String>();
        colors = new ArrayList<String>();
        styles = new ArrayList<String>();
        spec = new ArrayList<String>();
        notifyDataSetChanged();
    }
}
