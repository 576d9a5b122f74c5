/*
 * Holds a user's account and contact details, strings holding JSON text for related lists,
 * optional map coordinates, and integer settings such as the enable flags and a discount. Each of
 * the three full constructors fills a different subset of fields, and any field it skips keeps its
 * declared default of null, 0 or 0.0. toString gives a readable dump, toJsonString builds a JSON
 * object by hand with quote escaping the plain strings, and writeToParcel and the Parcel
 * constructor carry every field in one fixed order. MenuItem builds on the two-argument
 * constructor.
 */
package com.talbevik.app.talbevik.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonPrimitive;

public class User implements Parcelable {

    /**
     * These initializers run before every constructor body, the Parcel one included, so any field
     * a constructor doesn't assign keeps the value given here.
     */
    public String token = null;
    public int id = 0;
    public String name = null;
    public String login = null;
    public String photo = null;
    public String phone = null;
    public String company = null;
    public String city = null;
    public String country = null;
    public String email = null;
    public String fax = null;
    public String state = null;
    public String zip = null;
    public String address = null;
    public String status = null;
    public String note = null;
    public String type = null;
    public String dealers = null;
    public String subDealers = null;
    public String showroom = null;
    public String ordersManager = null;
    public String cart = null;
    public String orders = null;
    /**
     * A null lat means no coordinates: the Parcel form then writes only a zero flag byte and no
     * doubles for either lat or lng.
     */
    public Double lat = null;
    public Double lng = null;
    /**
     * Only the second full constructor sets the three enable values, extra and extra_value, and
     * only the third sets discount.
     */
    public int enable_discount = 0;
    public int enable_price = 0;
    public int enable_order = 0;
    public int extra = 0;
    /**
     * Unlike lat and lng, this Double is written with writeDouble, which unboxes it, so it must
     * not be null when parceling. The default 0.0 meets that, but the second full constructor
     * assigns whatever it is given.
     */
    public Double extra_value = 0.0;
    public int discount = 0;

    public User() {
    }

    /**
     * Sets only name and photo; every other field keeps its default.
     */
    public User(String name, String photo) {
        this.name = name;
        this.photo = photo;
    }

    /**
     * Leaves login, ordersManager, the coordinates, the enable values, extra, extra_value and
     * discount at their defaults.
     */
    public User(String token, int id, String name, String photo, String phone, String company,
                String city, String country, String email, String fax, String state, String zip,
                String address, String status, String note, String type, String showroom, String cart,
                String orders, String dealers, String subDealers) {
        this.token        = token;
        this.id           = id;
        this.name         = name;
        this.photo        = photo;
        this.phone        = phone;
        this.company      = company;
        this.city         = city;
        this.country      = country;
        this.email        = email;
        this.fax          = fax;
        this.state        = state;
        this.zip          = zip;
        this.address      = address;
        this.status       = status;
        this.note         = note;
        this.type         = type;
        this.showroom     = showroom;
        this.cart         = cart;
        this.orders       = orders;
        this.dealers      = dealers;
        this.subDealers   = subDealers;
    }

    /**
     * Takes coordinates and settings but not dealers, subDealers, login, ordersManager or
     * discount, which stay at their defaults.
     */
    public User(String token, int id, String name, String photo, String phone, String company,
                String city, String country, String email, String fax, String state, String zip,
                String address, String status, String note, String type, String showroom, String cart,
                String orders, Double lat, Double lng,
                int enable_discount, int enable_price, int enable_order, int extra, Double extra_value) {
        this.token              = token;
        this.id                 = id;
        this.name               = name;
        this.photo              = photo;
        this.phone              = phone;
        this.company            = company;
        this.city               = city;
        this.country            = country;
        this.email              = email;
        this.fax                = fax;
        this.state              = state;
        this.zip                = zip;
        this.address            = address;
        this.status             = status;
        this.note               = note;
        this.type               = type;
        this.showroom           = showroom;
        this.cart               = cart;
        this.orders             = orders;
        this.lat                = lat;
        this.lng                = lng;
        this.enable_discount    = enable_discount;
        this.enable_price       = enable_price;
        this.enable_order       = enable_order;
        this.extra              = extra;
        this.extra_value        = extra_value;
    }

    /**
     * Takes dealers, subDealers, coordinates, login, discount and ordersManager, and leaves the
     * enable values and extra at 0 and extra_value at 0.0.
     */
    public User(String token, int id, String name, String photo, String phone, String company,
                String city, String country, String email, String fax, String state, String zip,
                String address, String status, String note, String type, String showroom, String cart,
                String orders, String dealers, String subDealers, Double lat, Double lng,
                String login, int discount, String ordersManager) {
        this.token        = token;
        this.id           = id;
        this.name         = name;
        this.login        = login;
        this.photo        = photo;
        this.phone        = phone;
        this.company      = company;
        this.city         = city;
        this.country      = country;
        this.email        = email;
        this.fax          = fax;
        this.state        = state;
        this.zip          = zip;
        this.address      = address;
        this.status       = status;
        this.note         = note;
        this.type         = type;
        this.showroom     = showroom;
        this.cart         = cart;
        this.orders       = orders;
        this.dealers      = dealers;
        this.subDealers   = subDealers;
        this.lat          = lat;
        this.lng          = lng;
        this.discount     = discount;
        this.ordersManager = ordersManager;
    }

    @Override
    public String toString() {
        // Every value, numbers included, is wrapped in single quotes except discount, and strings
        // are not escaped, so the output is not valid JSON. The token appears in full.
        return "{" +
                "token='" + token + '\'' +
                " ,id='" + id + '\'' +
                " ,name='" + name + '\'' +
                " ,login='" + login + '\'' +
                " ,photo='" + photo + '\'' +
                " ,phone='" + phone + '\'' +
                " ,company='" + company + '\'' +
                " ,city='" + city + '\'' +
                " ,country='" + country + '\'' +
                " ,email='" + email + '\'' +
                " ,fax='" + fax + '\'' +
                " ,state='" + state + '\'' +
                " ,zip='" + zip + '\'' +
                " ,address='" + address + '\'' +
                " ,status='" + status + '\'' +
                " ,note='" + note + '\'' +
                " ,type='" + type + '\'' +
                " ,showroom='" + showroom + '\'' +
                " ,cart='" + cart + '\'' +
                " ,orders='" + orders + '\'' +
                " ,dealers='" + dealers + '\'' +
                " ,subDealers='" + subDealers + '\'' +
                " ,ordersManager='" + ordersManager + '\'' +
                " ,lat='" + lat + '\'' +
                " ,lng='" + lng + '\'' +
                " ,enable_discount='" + enable_discount + '\'' +
                " ,enable_price='" + enable_price + '\'' +
                " ,enable_order='" + enable_order + '\'' +
                " ,extra='" + extra + '\'' +
                " ,extra_value='" + extra_value + '\'' +
                " ,discount=" + discount +
                '}';
    }


    /**
     * With id 7, name A"B and lat null, the text starts {"token":"null" ,"id":7 ,"name":"A\"B" and
     * later holds "lat":null. Doubles go through their own toString, so an extra_value of 1.0E7 is
     * written as 1.0E7, which JSON still reads as a number.
     */
    public String toJsonString() {
        // String fields go in as JSON strings, quotes, backslashes and line breaks escaped, and a
        // null name yields "name":"null". showroom, cart, orders, dealers, subDealers and ordersManager
        // go in unquoted, so they must already hold JSON text such as an array or object, and null
        // becomes the literal null.
        return "{"+
                "\"token\":" + quote(token) +
                " ,\"id\":" + id +
                " ,\"name\":" + quote(name) +
                " ,\"login\":" + quote(login) +
                " ,\"photo\":" + quote(photo) +
                " ,\"phone\":" + quote(phone) +
                " ,\"company\":" + quote(company) +
                " ,\"city\":" + quote(city) +
                " ,\"country\":" + quote(country) +
                " ,\"email\":" + quote(email) +
                " ,\"fax\":" + quote(fax) +
                " ,\"state\":" + quote(state) +
                " ,\"zip\":" + quote(zip) +
                " ,\"address\":" + quote(address) +
                " ,\"status\":" + quote(status) +
                " ,\"note\":" + quote(note) +
                " ,\"type\":" + quote(type) +
                " ,\"showroom\":" + showroom +
                " ,\"cart\":" + cart +
                " ,\"orders\":" + orders +
                " ,\"dealers\":" + dealers +
                " ,\"subDealers\":" + subDealers +
                " ,\"ordersManager\":" + ordersManager +
                " ,\"lat\":" + lat +
                " ,\"lng\":" + lng +
                " ,\"discount\":" + discount +
                " ,\"enable_discount\":" + enable_discount +
                " ,\"enable_price\":" + enable_price +
                " ,\"enable_order\":" + enable_order +
                " ,\"extra\":" + extra +
                " ,\"extra_value\":" + extra_value +
                "}";
    }

    /** The text as a JSON string, quotes included; null becomes "null". */
    private static String quote(String text) {
        // JsonPrimitive does not accept a null string, so String.valueOf first turns null into the
        // four-letter text.
        return new JsonPrimitive(String.valueOf(text)).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, because a mismatch
        // shifts every later read.
        dest.writeString(token);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeString(photo);
        dest.writeString(phone);
        dest.writeString(company);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(email);
        dest.writeString(fax);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(address);
        dest.writeString(status);
        dest.writeString(note);
        dest.writeString(type);
        dest.writeString(showroom);
        dest.writeString(cart);
        dest.writeString(orders);
        dest.writeString(dealers);
        // dealers and subDealers travel as plain strings, so any JSON text they hold comes back
        // unchanged.
        dest.writeString(subDealers);
        dest.writeString(ordersManager);
        // Flag tells the reader whether coordinates follow
        dest.writeByte((byte) (lat != null ? 1 : 0));
        // Only lat is tested, so lng must be set whenever lat is, or unboxing it throws
        // NullPointerException. A set lng with a null lat is dropped.
        if(lat!=null) {
            dest.writeDouble(lat);
            dest.writeDouble(lng);
        }
        dest.writeInt(enable_discount);
        dest.writeInt(enable_price);
        dest.writeInt(enable_order);
        dest.writeInt(extra);
        dest.writeDouble(extra_value);
        dest.writeInt(discount);
    }

    /**
     * createFromParcel always returns a plain User built by the Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel p) {
            return new User(p);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    protected User(Parcel p) {
        token       = p.readString();
        id          = p.readInt();
        name        = p.readString();
        login       = p.readString();
        photo       = p.readString();
        phone       = p.readString();
        company     = p.readString();
        city        = p.readString();
        country     = p.readString();
        email       = p.readString();
        fax         = p.readString();
        state       = p.readString();
        zip         = p.readString();
        address     = p.readString();
        status      = p.readString();
        note        = p.readString();
        type        = p.readString();
        showroom    = p.readString();
        cart        = p.readString();
        orders      = p.readString();
        dealers     = p.readString();
        subDealers  = p.readString();
        ordersManager  = p.readString();
        // When the flag byte is 0, both coordinates keep the null set by their initializers, so
        // the rebuilt object matches the one written.
        if (p.readByte() != 0) {
            lat         = p.readDouble();
            lng         = p.readDouble();
        }
        enable_discount = p.readInt();
        enable_price = p.readInt();
        enable_order = p.readInt();
        extra = p.readInt();
        // readDouble returns a primitive that is boxed here, so extra_value is never null after a
        // round trip.
        extra_value = p.readDouble();
        discount = p.readInt();
    }
}
