/*
 * Holds a product's ids, category ids, status, price, code, name, image and material, and can be
 * passed between components as a Parcel. The two filled constructors differ only in whether
 * prodParentCatId is set, and the no-argument one leaves every field null. Parceling writes four
 * Integer fields with writeInt and the optional parent category with writeValue, and the Parcel
 * constructor reads them back in that order.
 */
package com.talbevik.app.talbevik.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    public Integer prodId;
    public Integer prodCatId;
    public Integer prodParentCatId;
    public Integer prodSts;
    public Integer prodPrice;
    public String prodCode;
    public String prodName;
    public String prodImg;
    public String prodMaterial;

    public Product() {
    }

    public Product(Integer prodId, Integer prodCatId, String prodCode, String prodName, String prodImg, String prodMaterial, Integer prodPrice, Integer prodSts) {
        this.prodId = prodId;
        this.prodCatId = prodCatId;
        this.prodCode = prodCode;
        this.prodName = prodName;
        this.prodImg = prodImg;
        this.prodMaterial = prodMaterial;
        this.prodPrice = prodPrice;
        this.prodSts = prodSts;
    }

    /**
     * Same as the eight-argument constructor but also sets the parent category, which the other
     * constructor leaves null.
     */
    public Product(Integer prodId, Integer prodCatId, String prodCode, String prodName, String prodImg, String prodMaterial, Integer prodPrice, Integer prodSts, Integer prodParentCatId) {
        this.prodId = prodId;
        this.prodCatId = prodCatId;
        this.prodCode = prodCode;
        this.prodName = prodName;
        this.prodImg = prodImg;
        this.prodMaterial = prodMaterial;
        this.prodPrice = prodPrice;
        this.prodSts = prodSts;
        this.prodParentCatId = prodParentCatId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes each Integer, so the first four Integer fields must be set before
        // parceling. prodParentCatId, which the eight-argument constructor leaves null, is
        // written as a value and may stay null.
        dest.writeInt(prodId);
        dest.writeInt(prodCatId);
        dest.writeString(prodCode);
        dest.writeString(prodName);
        dest.writeString(prodImg);
        dest.writeString(prodMaterial);
        dest.writeInt(prodPrice);
        dest.writeInt(prodSts);
        // writeValue puts a type tag before the number, so a null is written as just the tag and
        // comes back as null.
        dest.writeValue(prodParentCatId);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel p) {
            return new Product(p);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    // Reads fields in the same order writeToParcel writes them
    protected Product(Parcel p) {
        prodId = p.readInt();
        prodCatId = p.readInt();
        prodCode = p.readString();
        prodName = p.readString();
        prodImg = p.readString();
        prodMaterial = p.readString();
        prodPrice = p.readInt();
        prodSts = p.readInt();
        // readValue is given Integer's class loader and its result is cast, yielding an Integer or
        // null for what writeValue wrote.
        prodParentCatId = (Integer) p.readValue(Integer.class.getClassLoader());
    }
}
