/*
 * Holds one list entry, with a title, an image, ids, a show value and two strings named child and
 * products, and can be passed between components as a Parcel. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, so a change to either must be mirrored in the
 * other.
 */
package com.talbevik.app.talbevik.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ListTypeItem implements Parcelable{
    public String itemTitle;
    public String itemImg;
    public Integer itemId;
    public Integer itemParentId;
    public Integer itemShow;
    public String child;
    public String products;

    public ListTypeItem() {
    }

    public ListTypeItem(Integer itemId, Integer itemParentId, Integer itemShow, String itemTitle, String itemImg, String child, String products) {
        this.itemId = itemId;
        this.itemParentId = itemParentId;
        this.itemShow = itemShow;
        this.itemTitle = itemTitle;
        this.itemImg = itemImg;
        this.child = child;
        this.products = products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemTitle);
        dest.writeString(itemImg);
        // writeInt unboxes each Integer, so itemId, itemParentId and itemShow must be set before
        // parceling. The no-argument constructor leaves them null, which would throw
        // NullPointerException here.
        dest.writeInt(itemId);
        dest.writeInt(itemParentId);
        dest.writeInt(itemShow);
        dest.writeString(child);
        dest.writeString(products);
    }

    public static final Parcelable.Creator<ListTypeItem> CREATOR = new Parcelable.Creator<ListTypeItem>() {
        @Override
        public ListTypeItem createFromParcel(Parcel p) {
            return new ListTypeItem(p);
        }

        @Override
        public ListTypeItem[] newArray(int size) {
            return new ListTypeItem[size];
        }
    };

    protected ListTypeItem(Parcel p) {
        itemTitle = p.readString();
        itemImg = p.readString();
        // A read int is boxed, so after a round trip these three fields are never null.
        itemId = p.readInt();
        itemParentId = p.readInt();
        itemShow = p.readInt();
        child = p.readString();
        products = p.readString();
    }

}
