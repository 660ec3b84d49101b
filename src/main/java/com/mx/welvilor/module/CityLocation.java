/*
 * Parses city entries from a JSON array into beans that are sorted and grouped by their first
 * letter for a side letter bar. fromJson builds the beans, resetLetters drops entries with no name
 * and moves letters missing from SideBarView.LETTERS into the '#' group, and then the list is
 * sorted so that the '#' group comes last. CurrentCityBean holds one chosen city and can be
 * converted into a CityBean.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mx.welvilor.adapter.expand.LetterItem;
import com.mx.welvilor.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLocation {
    /**
     * Group marker for cities whose first letter is missing or not on the letter bar. compareTo
     * always sorts this group after all others.
     */
    private static final char SPECIAL_CHAR = '#';

    /**
     * One city with its coordinates kept as strings, plus the upper-cased first letter used for
     * grouping and sorting.
     */
    public static class CityBean implements LetterItem, Comparable<CityBean>, Parcelable {
        public String city;
        public String lat;
        public String lng;
        public char letterChar;

        public CityBean(String city, String lat, String lng) {
            this.city = city;
            this.lat = lat;
            this.lng = lng;
            // an empty city name gets the special letter; resetLetters drops such entries later
            this.letterChar = TextUtils.isEmpty(city) ? SPECIAL_CHAR : city.toUpperCase().charAt(0);
        }

        @Override
        public char letter() {
            return letterChar;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.city);
            dest.writeString(this.lat);
            dest.writeString(this.lng);
            // The letter char is written as an int, and CityBean(Parcel) casts it back to char.
            dest.writeInt(this.letterChar);
        }

        @Override
        public int compareTo(CityBean o) {
            if (this.letterChar == SPECIAL_CHAR && o.letterChar != SPECIAL_CHAR) {
                return 1;
            }

            if (this.letterChar != SPECIAL_CHAR && o.letterChar == SPECIAL_CHAR) {
                return -1;
            }

            return this.letterChar - o.letterChar;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected CityBean(Parcel in) {
            this.city = in.readString();
            this.lat = in.readString();
            this.lng = in.readString();
            this.letterChar = (char) in.readInt();
        }

        public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
            @Override
            public CityBean createFromParcel(Parcel source) {
                return new CityBean(source);
            }

            @Override
            public CityBean[] newArray(int size) {
                return new CityBean[size];
            }
        };
    }

    /**
     * Removes entries with an empty city name through the iterator, which is safe while iterating.
     * For each remaining entry it counts positions in SideBarView.LETTERS until it finds the
     * letter. A count that reaches LETTERS.length means the letter was not found, and the city is
     * moved to the '#' group.
     */
    private void resetLetters(List<CityBean> cities) {
        for (Iterator<CityBean> iterator = cities.iterator(); iterator.hasNext(); ) {
            CityBean bean = iterator.next();
            if (TextUtils.isEmpty(bean.city)) {
                iterator.remove();
            } else {
                // LETTERS holds Strings, so the char is turned into a String before it is
                // compared.
                String letterChar = String.valueOf(bean.letterChar);

                int letterIndex = 0;
                for (String letter : SideBarView.LETTERS) {
                    if (!letter.equals(letterChar)) {
                        letterIndex++;
                    } else {
                        break;
                    }
                }
                if (letterIndex == SideBarView.LETTERS.length) {
                    bean.letterChar = SPECIAL_CHAR;
                }
            }
        }
    }

    /**
     * A null or empty array returns null, not an empty list. optString yields "" for a missing
     * key, so entries without a city survive parsing and are removed later by resetLetters. A
     * JSONException stops the loop but keeps the beans already parsed.
     */
    public List<CityBean> fromJson(JSONArray cityJson) {
        if (cityJson != null && cityJson.length() > 0) {
            List<CityBean> beans = new ArrayList<>(cityJson.length());
            try {
                for (int i = 0; i < cityJson.length(); i++) {
                    JSONObject jsonObject = cityJson.getJSONObject(i);
                    beans.add(new CityBean(jsonObject.optString("city"), jsonObject.optString("lat"), jsonObject.optString("lng")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Grouping and sorting run only when something was parsed; the letters are reset
            // before the sort so that moved entries land in the '#' group.
            if (!beans.isEmpty()) {
                resetLetters(beans);
                Collections.sort(beans);
            }
            return beans;
        }
        return null;
    }

    /**
     * The selected city, holding name and coordinates only; its letter is derived only when
     * convert builds a CityBean from it.
     */
    public static class CurrentCityBean implements Parcelable {
        public String city;
        public String lat;
        public String lng;

        public CurrentCityBean(String city, String lat, String lng) {
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }

        /**
         * Builds a new CityBean, so the letter is computed from the city name by the CityBean
         * constructor.
         */
        public static CityBean convert(CurrentCityBean currentCity) {
            return new CityBean(currentCity.city, currentCity.lat, currentCity.lng);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.city);
            dest.writeString(this.lat);
            dest.writeString(this.lng);
        }

        protected CurrentCityBean(Parcel in) {
            this.city = in.readString();
            this.lat = in.readString();
            this.lng = in.readString();
        }

        public static final Parcelable.Creator<CurrentCityBean> CREATOR = new Parcelable.Creator<CurrentCityBean>() {
            @Override
            public CurrentCityBean createFromParcel(Parcel source) {
                return new CurrentCityBean(source);
            }

            @Override
            public CurrentCityBean[] newArray(int size) {
                return new CurrentCityBean[size];
            }
        };
    }
}
