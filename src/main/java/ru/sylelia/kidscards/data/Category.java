/*
 * Describes a card category loaded from the config.json asset, with its cards, lock state and the
 * product ID that unlocks it. The static getArrayList parses the asset once and caches the list.
 * It needs init(Context) and Preferences.init to have run first, since it reads the asset through
 * the stored context and checks owned SKUs and the paid-all flag. Categories can be passed between
 * components as Parcelables.
 */
package ru.sylelia.kidscards.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.sylelia.kidscards.core.Preferences;

public class Category implements Parcelable {
    public String key;
    public boolean voiced;
    public boolean locked;
    public boolean soon;
    public boolean translate;
    public boolean has_label;
    public ArrayList<Card> cards;
    public String productID;
    private static ArrayList<Category> categories;
    private static Context context;

    /**
     * Field order and the one-byte booleans must match writeToParcel exactly; the cards are read
     * with Card.CREATOR.
     */
    protected Category(Parcel in) {
        key = in.readString();
        voiced = in.readByte() != 0;
        locked = in.readByte() != 0;
        soon = in.readByte() != 0;
        translate = in.readByte() != 0;
        has_label = in.readByte() != 0;
        cards = in.createTypedArrayList(Card.CREATOR);
        productID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeByte((byte) (voiced ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (soon ? 1 : 0));
        dest.writeByte((byte) (translate ? 1 : 0));
        dest.writeByte((byte) (has_label ? 1 : 0));
        dest.writeTypedList(cards);
        dest.writeString(productID);
    }

    public static void init(Context c) {
        context = c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Category(JSONObject json) throws JSONException {
        key = json.getString("data_key");
        voiced = json.getBoolean("voiced");
        locked = json.getBoolean("locked");
        soon = json.getBoolean("soon");

        // An absent "translate" counts as true; the other flags and productID are required and
        // throw JSONException when missing.
        translate = json.has("translate") ? json.getBoolean("translate") : true;

        // has_label is the opposite of "hasNoLabel" and is passed to the cards as their labeled
        // flag.
        has_label = !json.getBoolean("hasNoLabel");
        productID = json.getString("productID");

        cards = Card.getArrayList(json.getJSONArray("cards"), voiced,
                has_label, translate);
    }

    
    /**
     * Only the first call reads the asset. Later calls return the same list object, even when that
     * first read failed and left the list empty or partly filled.
     */
    public static ArrayList<Category> getArrayList() {
        if (categories == null) {
            categories = new ArrayList<>();
            try {
                InputStream is = context.getAssets().open("config.json");
                // The buffer size comes from available(), and a single read call fills it; the
                // bytes are then decoded as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                JSONArray array = new JSONArray(new String(buffer, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    Category category = new Category(array.getJSONObject(i));
                    // A category is unlocked when its product ID is among the owned SKUs or
                    // everything is marked paid. This check runs only at this first load, so SKUs
                    // added later do not change the cached entries here.
                    if (Preferences.getSku().contains(category.productID) || Preferences.getSettingsPaidAll()) {
                        category.locked = false;
                    }
                    categories.add(category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
