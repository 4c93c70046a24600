/*
 * Holds one card of a category: its data key, animation repeat count and duration, and three
 * display flags that come from the owning category rather than the card's own JSON. getArrayList
 * builds cards from the config JSON in bulk, and cards can be passed between components as
 * Parcelables.
 */
package ru.sylelia.kidscards.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card implements Parcelable {
    public String key;
    public int repeat;
    public double duration;
    public boolean voiced;
    public boolean labeled;
    public boolean translate;

    /**
     * Expects data_key and an animation object with repeat and duration; a missing field throws
     * JSONException.
     */
    public Card(JSONObject json, boolean voiced, boolean labeled, boolean translate) throws JSONException {
        key = json.getString("data_key");
        repeat = json.getJSONObject("animation").getInt("repeat");
        duration = json.getJSONObject("animation").getDouble("duration");
        this.voiced = voiced;
        this.labeled = labeled;
        this.translate = translate;
    }

    /**
     * Parses in order and stops at the first bad entry, returning the cards built before it, so an
     * error at index 3 gives a list of three.
     */
    public static ArrayList<Card> getArrayList(JSONArray array, boolean voiced, boolean labeled, boolean translate) {
        ArrayList<Card> cards = new ArrayList<Card>();
        try {
            for (int i = 0; i < array.length(); i++) {
                cards.add(new Card(array.getJSONObject(i), voiced, labeled, translate));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cards;
    }

    public static final Parcelable.Creator<Card> CREATOR = new Creator<Card>() {

        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public Card(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with booleans as ints where 1
     * means true; changing one order without the other mixes up the fields.
     */
    private void readFromParcel(Parcel parcel) {
        key = parcel.readString();
        repeat = parcel.readInt();
        duration = parcel.readDouble();
        voiced = parcel.readInt() == 1;
        labeled = parcel.readInt() == 1;
        translate = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(repeat);
        dest.writeDouble(duration);
        dest.writeInt(voiced ? 1 : 0);
        dest.writeInt(labeled ? 1 : 0);
        dest.writeInt(translate ? 1 : 0);
    }
}
