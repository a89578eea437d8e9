/*
 * Keeps a list of per-user settings entries and converts it to and from JSON text, which is also
 * the only thing written into an Android Parcel. Each entry holds an id, a username and a tree of
 * inner objects: five sections (weather, news, numbers, fortune, trash), where trash holds seven
 * day objects and each day holds nine category objects. Every level has the same three methods:
 * parseJson fills only the fields whose keys are present, asJson writes every field, and
 * addNewUser fills a fresh subtree with defaults. JSON keys come from the private enum constant
 * names, so those names define the wire format.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api Class to hold customize settings data.
 */
public class NewsCustomizeSettings implements Parcelable {

    /**
     * Key of the top-level object; its name() string "settings_array" is the key that parseJson
     * reads and asJson writes for the list of entries.
     */
    private enum NewsCustomizeSettingsEnum {
        settings_array,
    }
    /**
     * Keys of one list entry. Renaming a constant changes the JSON key and stops older JSON text
     * from being read back into that field.
     */
    private enum NewsCustomizeSettingsArrayEnum {
        id,
        username,
        settings,
    }

    /**
     * Keys of the five sections inside an entry's settings object, in the order that parseJson
     * checks and asJson writes them.
     */
    private enum NewsSettingsEnum {
        weather,
        news,
        numbers,
        fortune,
        trash,
    }
    /**
     * Keys of the weather section; the two int keys are read with optInt and the flag with
     * optBoolean.
     */
    private enum NewsSettingsWeatherEnum {
        order,
        is_used_gps,
        area_code,
    }
    private enum NewsSettingsNewsEnum {
        order,
    }
    /**
     * Keys of the numbers section: an order value and four boolean flags.
     */
    private enum NewsSettingsNumbersEnum {
        order,
        is_read,
        umbrella,
        laundry,
        parasol,
    }
    /**
     * Keys of the fortune section, which pairs a read flag with an int code.
     */
    private enum NewsSettingsFortuneEnum {
        order,
        is_read,
        fortune_code,
    }
    /**
     * Keys of the trash section: order and read flag, then one key per weekday, each mapping to a
     * nested day object.
     */
    private enum NewsSettingsTrashEnum {
        order,
        is_read,
        sunday,
        monday,
        tuesday,
        wednesday,
        thursday,
        friday,
        saturday,
    }
    /**
     * Keys inside one day object. The first two map to the type that also carries a key field; the
     * other seven map to the type without it.
     */
    private enum NewsSettingsWeekEnum {
        burnable,
        burning,
        resources,
        coarse,
        toxic,
        bottles,
        cans,
        pet,
        other,
    }
    /**
     * Fields of a category in the first group of a day object.
     */
    private enum NewsSettingsSystemEnum {
        key, // only using for system part of the week
        name,
        frequency,
        trash_order,
    }
    /**
     * Fields of a category in the second group of a day object; this is the same as the set above
     * without key.
     */
    private enum NewsSettingsOtherEnum {
        name,
        frequency,
        trash_order,
    }

    /**
     * One element per user. parseJson and addNewUser only append to it, so it starts empty and is
     * never cleared by this class.
     */
    public ArrayList<NewsSettingsArray> settings_array = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, so a Parcel round trip is asJsonString
        // followed by parseJson, and it inherits the preconditions of asJsonString.
        dest.writeString(this.asJsonString());
    }

    /**
     * Default empty Constructor
     */
    public NewsCustomizeSettings() {
    }

    /* Creator for Parcelable */
    public static final Parcelable.Creator<NewsCustomizeSettings> CREATOR = new Parcelable.Creator<NewsCustomizeSettings>() {
        // Rebuilds an instance by reading back the single string that writeToParcel wrote.
        public NewsCustomizeSettings createFromParcel(Parcel in) {
            return new NewsCustomizeSettings(in);
        }
        public NewsCustomizeSettings[] newArray(int size) {
            return new NewsCustomizeSettings[size];
        }
    };

    /**
     * Starts from the empty list created by the field initializer, then appends whatever entries
     * the string yields.
     */
    private NewsCustomizeSettings(Parcel in) {
        this.parseJson(in.readString());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds only a string and no file descriptors.
        return 0;
    }

    /**
     * Parses a Json string and adds its settings entries to the list.
     * @param json String Json Object.
     */
    public void parseJson(String json) {
        // Malformed text makes the JSONObject constructor throw; the catch below then leaves the
        // list unchanged, so a bad string yields an empty or partly filled object rather than an
        // exception.
        try {
            JSONObject j = new JSONObject(json);
            // With no settings_array key nothing is added. Because entries are appended, calling
            // parseJson twice with the same text gives every user twice.
            if (j.has(NewsCustomizeSettingsEnum.settings_array.name())) {
                JSONArray sArray = j.optJSONArray(NewsCustomizeSettingsEnum.settings_array.name());
                // Each array element becomes a new entry in array order; for example a two-element
                // array adds two entries after any that were already in the list.
                for (int i=0; i<sArray.length(); i++) {
                    NewsSettingsArray nsa = new NewsSettingsArray();
                    nsa.parseJson(sArray.optJSONObject(i));
                    this.settings_array.add(nsa);
                }
            }
        } catch (JSONException e) {
            // The error is only printed; the caller gets no signal that parsing failed.
            e.printStackTrace();
        }
    }

    /**
     * Include to output json as a string.
     * @return String of Json object
     */
    public String asJsonString() {
        // Builds {"settings_array":[...]} with one object per entry, in list order; an empty list
        // yields an empty array.
        JSONObject obj = new JSONObject();
        try {
            JSONArray sArray = new JSONArray();
            for (NewsSettingsArray nsa : this.settings_array) {
                sArray.put(nsa.asJson());
            }
            // The array is added after it is filled; adding it earlier would also work because the
            // same JSONArray object is referenced.
            obj.put(NewsCustomizeSettingsEnum.settings_array.name(), sArray);
        } catch (Exception e) {
            // Any failure from a nested asJson, including an exception thrown for a child that was
            // never set, is rethrown unchecked, so callers of asJsonString and writeToParcel do
            // not have to handle checked exceptions.
            throw new RuntimeException(e);
        }
        return obj.toString();
    }

    /**
     * Use to add a new user to the list of settings.
     * @param user_id String user id
     * @param username String username
     */
    public void addNewUser(String user_id, String username) {
        // Creating the entry here lets this instance serve as its enclosing object; code outside
        // must write outer.new NewsSettingsArray().
        NewsSettingsArray nsa = new NewsSettingsArray();
        nsa.addNewUser(user_id, username);
        this.settings_array.add(nsa);
    }



    /**
     * Class that wraps around the settings.
     */
    public class NewsSettingsArray {
        /**
         * Filled only from the id key or from addNewUser; if it is null, JSONObject.put drops the
         * key, so the id key is left out of the output.
         */
        public String id;
        public String username;
        public NewsSettings settings;

        /**
         * Reads id, username and settings, each only if its key exists, so missing keys leave the
         * current values in place.
         */
        public void parseJson(JSONObject j) throws JSONException {
            // optString turns a non-string value such as a number into its text form, so an id
            // stored as 42 becomes "42".
            if (j.has(NewsCustomizeSettingsArrayEnum.id.name())) {
                this.id = j.optString(NewsCustomizeSettingsArrayEnum.id.name());
            }
            if (j.has(NewsCustomizeSettingsArrayEnum.username.name())) {
                this.username = j.optString(NewsCustomizeSettingsArrayEnum.username.name());
            }
            // A new NewsSettings replaces any earlier one, and only the sections present in this
            // JSON are then filled in it.
            if (j.has(NewsCustomizeSettingsArrayEnum.settings.name())) {
                NewsSettings nSettings = new NewsSettings();
                nSettings.parseJson(j.optJSONObject(NewsCustomizeSettingsArrayEnum.settings.name()));
                this.settings = nSettings;
            }
        }
        /**
         * Writes id, username and the whole settings tree; settings must have been set by
         * parseJson or addNewUser before this is called.
         */
        public JSONObject asJson() throws JSONException {
            JSONObject obj = new JSONObject();
            try {
                // A null id or username makes put remove the key rather than write a JSON null.
                obj.put(NewsCustomizeSettingsArrayEnum.id.name(), this.id);
                obj.put(NewsCustomizeSettingsArrayEnum.username.name(), this.username);
                // Calling asJson on settings serializes the full subtree; the catch turns any
                // failure there into a RuntimeException.
                obj.put(NewsCustomizeSettingsArrayEnum.settings.name(), this.settings.asJson());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return obj;
        }
        /**
         * Sets up a complete default entry whose asJson has every nested object in place.
         */
        public void addNewUser(String user_id, String user_name) {
            // The settings object must exist before its addNewUser call below, which fills all
            // five sections.
            this.settings = new NewsSettings();
            this.id = user_id;
            this.username = user_name;
            this.settings.addNewUser();
        }

        /**
         * Main class to wrap around all the settings.
         */
        public class NewsSettings {
            /**
             * Each section field stays null until parseJson finds its key or addNewUser creates
             * it.
             */
            public NewsSettingsWeather weather;
            public NewsSettingsNews news;
            public NewsSettingsNumbers numbers;
            public NewsSettingsFortune fortune;
            public NewsSettingsTrash trash;

            /**
             * Each present section gets a new object that replaces the old one; a section whose
             * key is absent keeps its earlier value, which is null on a new object.
             */
            public void parseJson(JSONObject j) throws JSONException {
                if (j.has(NewsSettingsEnum.weather.name())) {
                    NewsSettingsWeather sWeather = new NewsSettingsWeather();
                    sWeather.parseJson(j.optJSONObject(NewsSettingsEnum.weather.name()));
                    this.weather = sWeather;
                }
                if (j.has(NewsSettingsEnum.news.name())) {
                    NewsSettingsNews sNews = new NewsSettingsNews();
                    sNews.parseJson(j.optJSONObject(NewsSettingsEnum.news.name()));
                    this.news = sNews;
                }
                if (j.has(NewsSettingsEnum.numbers.name())) {
                    NewsSettingsNumbers sNumbers = new NewsSettingsNumbers();
                    sNumbers.parseJson(j.optJSONObject(NewsSettingsEnum.numbers.name()));
                    this.numbers = sNumbers;
                }
                if (j.has(NewsSettingsEnum.fortune.name())) {
                    NewsSettingsFortune sFortune = new NewsSettingsFortune();
                    sFortune.parseJson(j.optJSONObject(NewsSettingsEnum.fortune.name()));
                    this.fortune = sFortune;
                }
                // The trash section is parsed like the others; its parseJson in turn builds the
                // seven day objects.
                if (j.has(NewsSettingsEnum.trash.name())) {
                    NewsSettingsTrash wThu = new NewsSettingsTrash();
                    wThu.parseJson(j.optJSONObject(NewsSettingsEnum.trash.name()));
                    this.trash = wThu;
                }
            }
            /**
             * Serializes the five sections in a fixed order, and every section must be non-null
             * when this is called.
             */
            public JSONObject asJson() throws JSONException {
                JSONObject obj = new JSONObject();
                try {
                    // Each put nests the section's own JSONObject, so the output mirrors the field
                    // tree one level per class.
                    obj.put(NewsSettingsEnum.weather.name(), this.weather.asJson());
                    obj.put(NewsSettingsEnum.news.name(), this.news.asJson());
                    obj.put(NewsSettingsEnum.numbers.name(), this.numbers.asJson());
                    obj.put(NewsSettingsEnum.fortune.name(), this.fortune.asJson());
                    obj.put(NewsSettingsEnum.trash.name(), this.trash.asJson());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return obj;
            }
            /**
             * Creates all five sections first, then fills each with its defaults, so no section is
             * left null for asJson.
             */
            public void addNewUser() {
                this.weather = new NewsSettingsWeather();
                this.news = new NewsSettingsNews();
                this.numbers = new NewsSettingsNumbers();
                this.fortune = new NewsSettingsFortune();
                this.trash = new NewsSettingsTrash();
                // The defaults give the sections order values 1 to 5 in the sequence weather,
                // news, numbers, fortune, trash.
                this.weather.addNewUser();
                this.news.addNewUser();
                this.numbers.addNewUser();
                this.fortune.addNewUser();
                this.trash.addNewUser();
            }

            /**
             * Weather section: an order value, a boolean flag and an int area code.
             */
            public class NewsSettingsWeather {
                public int order;
                public boolean is_used_gps;
                public int area_code;

                /**
                 * Keys that are absent are skipped, so the int and boolean fields keep their Java
                 * defaults of 0 and false on a new object.
                 */
                public void parseJson(JSONObject j) throws JSONException {
                    if (j.has(NewsSettingsWeatherEnum.order.name())) {
                        // optInt converts numeric strings and truncates doubles, so "3" and 3.9
                        // both give 3; a value that cannot be read as a number gives 0.
                        this.order = j.optInt(NewsSettingsWeatherEnum.order.name());
                    }
                    if (j.has(NewsSettingsWeatherEnum.is_used_gps.name())) {
                        // optBoolean also accepts the strings "true" and "false"; any other value
                        // gives false.
                        this.is_used_gps = j.optBoolean(NewsSettingsWeatherEnum.is_used_gps.name());
                    }
                    if (j.has(NewsSettingsWeatherEnum.area_code.name())) {
                        this.area_code = j.optInt(NewsSettingsWeatherEnum.area_code.name());
                    }
                }
                /**
                 * Always writes all three keys, since primitives cannot be null.
                 */
                public JSONObject asJson() throws JSONException {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(NewsSettingsWeatherEnum.order.name(), this.order);
                        obj.put(NewsSettingsWeatherEnum.is_used_gps.name(), this.is_used_gps);
                        obj.put(NewsSettingsWeatherEnum.area_code.name(), this.area_code);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
                /**
                 * Default weather values for a new user: order 1, the GPS flag on, and area code
                 * 13.
                 */
                public void addNewUser() {
                    this.order = 1;
                    this.is_used_gps = true;
                    this.area_code = 13;      // default area code
                }
            }
            /**
             * News section, which holds only an order value.
             */
            public class NewsSettingsNews {
                public int order;
                public void parseJson(JSONObject j) throws JSONException {
                    if (j.has(NewsSettingsNewsEnum.order.name())) {
                        this.order = j.optInt(NewsSettingsNewsEnum.order.name());
                    }
                }
                public JSONObject asJson() throws JSONException {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(NewsSettingsNewsEnum.order.name(), this.order);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
                /**
                 * Default order 2 places news after weather in the default sequence.
                 */
                public void addNewUser() {
                    this.order = 2;
                }
            }
            /**
             * Numbers section: order plus four independent flags, each read only when its key is
             * present.
             */
            public class NewsSettingsNumbers {
                public int order;
                public boolean is_read;
                public boolean umbrella;
                public boolean laundry;
                public boolean parasol;
                /**
                 * Each key is read separately, so partial JSON updates only the listed flags and
                 * leaves the rest as they were.
                 */
                public void parseJson(JSONObject j) throws JSONException {
                    if (j.has(NewsSettingsNumbersEnum.order.name())) {
                        this.order = j.optInt(NewsSettingsNumbersEnum.order.name());
                    }
                    if (j.has(NewsSettingsNumbersEnum.is_read.name())) {
                        this.is_read = j.optBoolean(NewsSettingsNumbersEnum.is_read.name());
                    }
                    if (j.has(NewsSettingsNumbersEnum.umbrella.name())) {
                        this.umbrella = j.optBoolean(NewsSettingsNumbersEnum.umbrella.name());
                    }
                    if (j.has(NewsSettingsNumbersEnum.laundry.name())) {
                        this.laundry = j.optBoolean(NewsSettingsNumbersEnum.laundry.name());
                    }
                    if (j.has(NewsSettingsNumbersEnum.parasol.name())) {
                        this.parasol = j.optBoolean(NewsSettingsNumbersEnum.parasol.name());
                    }
                }
                public JSONObject asJson() throws JSONException {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(NewsSettingsNumbersEnum.order.name(), this.order);
                        obj.put(NewsSettingsNumbersEnum.is_read.name(), this.is_read);
                        obj.put(NewsSettingsNumbersEnum.umbrella.name(), this.umbrella);
                        obj.put(NewsSettingsNumbersEnum.laundry.name(), this.laundry);
                        obj.put(NewsSettingsNumbersEnum.parasol.name(), this.parasol);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
                /**
                 * Default order 3, with all four flags on.
                 */
                public void addNewUser() {
                    this.order = 3;
                    this.is_read=true;
                    this.umbrella=true;
                    this.laundry=true;
                    this.parasol=true;
                }
            }
            /**
             * Fortune section: order, a read flag and an int code.
             */
            public class NewsSettingsFortune {
                public int order;
                public boolean is_read;
                public int fortune_code;
                public void parseJson(JSONObject j) throws JSONException {
                    if (j.has(NewsSettingsFortuneEnum.order.name())) {
                        this.order = j.optInt(NewsSettingsFortuneEnum.order.name());
                    }
                    if (j.has(NewsSettingsFortuneEnum.is_read.name())) {
                        this.is_read = j.optBoolean(NewsSettingsFortuneEnum.is_read.name());
                    }
                    if (j.has(NewsSettingsFortuneEnum.fortune_code.name())) {
                        this.fortune_code = j.optInt(NewsSettingsFortuneEnum.fortune_code.name());
                    }
                }
                public JSONObject asJson() throws JSONException {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(NewsSettingsFortuneEnum.order.name(), this.order);
                        obj.put(NewsSettingsFortuneEnum.is_read.name(), this.is_read);
                        obj.put(NewsSettingsFortuneEnum.fortune_code.name(), this.fortune_code);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
                /**
                 * Default order 4 with the read flag on.
                 */
                public void addNewUser() {
                    this.order = 4;
                    this.is_read=true;
                    // The default code is 0, which is also what optInt gives for a value that
                    // cannot be parsed, so those two cases cannot be told apart after parsing.
                    this.fortune_code=0;
                }
            }
            /**
             * Trash section: order, a read flag and one day object per weekday, from Sunday to
             * Saturday.
             */
            public class NewsSettingsTrash {
                public int order;
                public boolean is_read;
                /**
                 * Each day field stays null until its key is parsed or addNewUser creates it, and
                 * asJson needs all seven.
                 */
                public NewsSettingsWeek sunday;
                public NewsSettingsWeek monday;
                public NewsSettingsWeek tuesday;
                public NewsSettingsWeek wednesday;
                public NewsSettingsWeek thursday;
                public NewsSettingsWeek friday;
                public NewsSettingsWeek saturday;

                /**
                 * Describes one day's categories: two of the type with a key field and seven of
                 * the type without it.
                 */
                public class NewsSettingsWeek {
                    /**
                     * The first two categories use NewsSettingsSystem, which also serializes key;
                     * the rest use NewsSettingsOther.
                     */
                    public NewsSettingsSystem burnable;
                    public NewsSettingsSystem burning;
                    /**
                     * From here on the categories hold only name, frequency and trash_order.
                     */
                    public NewsSettingsOther resources;
                    public NewsSettingsOther coarse;
                    public NewsSettingsOther toxic;
                    public NewsSettingsOther bottles;
                    public NewsSettingsOther cans;
                    public NewsSettingsOther pet;
                    public NewsSettingsOther other;

                    /**
                     * One category entry that carries a key in addition to name, frequency and
                     * trash_order.
                     */
                    public class NewsSettingsSystem {
                        public String key;
                        public String name;
                        public int frequency;
                        public int trash_order;
                        /**
                         * Reads the four fields, each only if its key is present.
                         */
                        public void parseJson(JSONObject j) throws JSONException {
                            if (j.has(NewsSettingsSystemEnum.key.name())) {
                                this.key = j.optString(NewsSettingsSystemEnum.key.name());
                            }
                            if (j.has(NewsSettingsSystemEnum.name.name())) {
                                this.name = j.optString(NewsSettingsSystemEnum.name.name());
                            }
                            if (j.has(NewsSettingsSystemEnum.frequency.name())) {
                                this.frequency = j.optInt(NewsSettingsSystemEnum.frequency.name());
                            }
                            if (j.has(NewsSettingsSystemEnum.trash_order.name())) {
                                this.trash_order = j.optInt(NewsSettingsSystemEnum.trash_order.name());
                            }
                        }
                        /**
                         * Writes all four keys; a null key or name makes put remove that entry, so
                         * it is missing from the output.
                         */
                        public JSONObject asJson() throws JSONException {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put(NewsSettingsSystemEnum.key.name(), this.key);
                                obj.put(NewsSettingsSystemEnum.name.name(), this.name);
                                obj.put(NewsSettingsSystemEnum.frequency.name(), this.frequency);
                                obj.put(NewsSettingsSystemEnum.trash_order.name(), this.trash_order);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            return obj;
                        }
                        /**
                         * Defaults are empty strings and zeros, so asJson writes all four keys for
                         * a new user.
                         */
                        public void addNewUser() {
                            this.key = "";
                            this.name = "";
                            this.frequency = 0;
                            this.trash_order = 0;
                        }
                    }
                    /**
                     * One category entry with name, frequency and trash_order, and no key field.
                     */
                    public class NewsSettingsOther {
                        public String name;
                        public int frequency;
                        public int trash_order;
                        public void parseJson(JSONObject j) throws JSONException {
                            if (j.has(NewsSettingsOtherEnum.name.name())) {
                                this.name = j.optString(NewsSettingsOtherEnum.name.name());
                            }
                            if (j.has(NewsSettingsOtherEnum.frequency.name())) {
                                this.frequency = j.optInt(NewsSettingsOtherEnum.frequency.name());
                            }
                            if (j.has(NewsSettingsOtherEnum.trash_order.name())) {
                                this.trash_order = j.optInt(NewsSettingsOtherEnum.trash_order.name());
                            }
                        }
                        public JSONObject asJson() throws JSONException {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put(NewsSettingsOtherEnum.name.name(), this.name);
                                obj.put(NewsSettingsOtherEnum.frequency.name(), this.frequency);
                                obj.put(NewsSettingsOtherEnum.trash_order.name(), this.trash_order);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            return obj;
                        }
                        /**
                         * Empty name and zero counts; a non-null name makes asJson write all three
                         * keys.
                         */
                        public void addNewUser() {
                            this.name = "";
                            this.frequency = 0;
                            this.trash_order = 0;
                        }
                    }

                    /**
                     * Each present category key gets a new object of the matching type; absent
                     * categories keep their earlier value.
                     */
                    public void parseJson(JSONObject j) throws JSONException {
                        if (j.has(NewsSettingsWeekEnum.burnable.name())) {
                            // burnable and burning are parsed as NewsSettingsSystem, so their key
                            // field is read; a key in the other seven is ignored.
                            NewsSettingsSystem wBub = new NewsSettingsSystem();
                            wBub.parseJson(j.optJSONObject(NewsSettingsWeekEnum.burnable.name()));
                            this.burnable = wBub;
                        }
                        if (j.has(NewsSettingsWeekEnum.burning.name())) {
                            NewsSettingsSystem wBun = new NewsSettingsSystem();
                            wBun.parseJson(j.optJSONObject(NewsSettingsWeekEnum.burning.name()));
                            this.burning = wBun;
                        }
                        if (j.has(NewsSettingsWeekEnum.resources.name())) {
                            NewsSettingsOther wBun = new NewsSettingsOther();
                            wBun.parseJson(j.optJSONObject(NewsSettingsWeekEnum.resources.name()));
                            this.resources = wBun;
                        }
                        if (j.has(NewsSettingsWeekEnum.coarse.name())) {
                            NewsSettingsOther wCoa = new NewsSettingsOther();
                            wCoa.parseJson(j.optJSONObject(NewsSettingsWeekEnum.coarse.name()));
                            this.coarse = wCoa;
                        }
                        if (j.has(NewsSettingsWeekEnum.toxic.name())) {
                            NewsSettingsOther wTox = new NewsSettingsOther();
                            wTox.parseJson(j.optJSONObject(NewsSettingsWeekEnum.toxic.name()));
                            this.toxic = wTox;
                        }
                        if (j.has(NewsSettingsWeekEnum.bottles.name())) {
                            NewsSettingsOther wBot = new NewsSettingsOther();
                            wBot.parseJson(j.optJSONObject(NewsSettingsWeekEnum.bottles.name()));
                            this.bottles = wBot;
                        }
                        if (j.has(NewsSettingsWeekEnum.cans.name())) {
                            NewsSettingsOther wCan = new NewsSettingsOther();
                            wCan.parseJson(j.optJSONObject(NewsSettingsWeekEnum.cans.name()));
                            this.cans = wCan;
                        }
                        if (j.has(NewsSettingsWeekEnum.pet.name())) {
                            NewsSettingsOther wPet = new NewsSettingsOther();
                            wPet.parseJson(j.optJSONObject(NewsSettingsWeekEnum.pet.name()));
                            this.pet = wPet;
                        }
                        if (j.has(NewsSettingsWeekEnum.other.name())) {
                            NewsSettingsOther wOther = new NewsSettingsOther();
                            wOther.parseJson(j.optJSONObject(NewsSettingsWeekEnum.other.name()));
                            this.other = wOther;
                        }
                    }
                    /**
                     * Serializes all nine categories in enum order; every category must be
                     * non-null, which addNewUser ensures.
                     */
                    public JSONObject asJson() throws JSONException {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put(NewsSettingsWeekEnum.burnable.name(), this.burnable.asJson());
                            obj.put(NewsSettingsWeekEnum.burning.name(), this.burning.asJson());
                            obj.put(NewsSettingsWeekEnum.resources.name(), this.resources.asJson());
                            obj.put(NewsSettingsWeekEnum.coarse.name(), this.coarse.asJson());
                            obj.put(NewsSettingsWeekEnum.toxic.name(), this.toxic.asJson());
                            obj.put(NewsSettingsWeekEnum.bottles.name(), this.bottles.asJson());
                            obj.put(NewsSettingsWeekEnum.cans.name(), this.cans.asJson());
                            obj.put(NewsSettingsWeekEnum.pet.name(), this.pet.asJson());
                            obj.put(NewsSettingsWeekEnum.other.name(), this.other.asJson());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return obj;
                    }
                    /**
                     * Creates the nine category objects first and then fills each with defaults,
                     * so none is left null for asJson.
                     */
                    public void addNewUser() {
                        this.burnable = new NewsSettingsSystem();
                        this.burning = new NewsSettingsSystem();
                        this.resources = new NewsSettingsOther();
                        this.coarse = new NewsSettingsOther();
                        this.toxic = new NewsSettingsOther();
                        this.bottles = new NewsSettingsOther();
                        this.cans = new NewsSettingsOther();
                        this.pet = new NewsSettingsOther();
                        this.other = new NewsSettingsOther();
                        // After this block every category has empty strings and zero counts.
                        this.burnable.addNewUser();
                        this.burning.addNewUser();
                        this.resources.addNewUser();
                        this.coarse.addNewUser();
                        this.toxic.addNewUser();
                        this.bottles.addNewUser();
                        this.cans.addNewUser();
                        this.pet.addNewUser();
                        this.other.addNewUser();
                    }
                }

                /**
                 * Reads order and the read flag, then the seven day objects, each only if its key
                 * is present.
                 */
                public void parseJson(JSONObject j) throws JSONException {
                    if (j.has(NewsSettingsTrashEnum.order.name())) {
                        this.order = j.optInt(NewsSettingsTrashEnum.order.name());
                    }
                    if (j.has(NewsSettingsTrashEnum.is_read.name())) {
                        this.is_read = j.optBoolean(NewsSettingsTrashEnum.is_read.name());
                    }
                    // A present day key builds a new NewsSettingsWeek, which parses its own nine
                    // categories from the nested object.
                    if (j.has(NewsSettingsTrashEnum.sunday.name())) {
                        NewsSettingsWeek wSun = new NewsSettingsWeek();
                        wSun.parseJson(j.optJSONObject(NewsSettingsTrashEnum.sunday.name()));
                        this.sunday = wSun;
                    }
                    if (j.has(NewsSettingsTrashEnum.monday.name())) {
                        NewsSettingsWeek wMon = new NewsSettingsWeek();
                        wMon.parseJson(j.optJSONObject(NewsSettingsTrashEnum.monday.name()));
                        this.monday = wMon;
                    }
                    if (j.has(NewsSettingsTrashEnum.tuesday.name())) {
                        NewsSettingsWeek wTue = new NewsSettingsWeek();
                        wTue.parseJson(j.optJSONObject(NewsSettingsTrashEnum.tuesday.name()));
                        this.tuesday = wTue;
                    }
                    if (j.has(NewsSettingsTrashEnum.wednesday.name())) {
                        NewsSettingsWeek wWed = new NewsSettingsWeek();
                        wWed.parseJson(j.optJSONObject(NewsSettingsTrashEnum.wednesday.name()));
                        this.wednesday = wWed;
                    }
                    if (j.has(NewsSettingsTrashEnum.thursday.name())) {
                        NewsSettingsWeek wThu = new NewsSettingsWeek();
                        wThu.parseJson(j.optJSONObject(NewsSettingsTrashEnum.thursday.name()));
                        this.thursday = wThu;
                    }
                    if (j.has(NewsSettingsTrashEnum.friday.name())) {
                        NewsSettingsWeek wFri = new NewsSettingsWeek();
                        wFri.parseJson(j.optJSONObject(NewsSettingsTrashEnum.friday.name()));
                        this.friday = wFri;
                    }
                    if (j.has(NewsSettingsTrashEnum.saturday.name())) {
                        NewsSettingsWeek wSat = new NewsSettingsWeek();
                        wSat.parseJson(j.optJSONObject(NewsSettingsTrashEnum.saturday.name()));
                        this.saturday = wSat;
                    }
                }
                /**
                 * Writes order, the read flag and all seven days; every day must be non-null, as
                 * it is after addNewUser.
                 */
                public JSONObject asJson() throws JSONException {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(NewsSettingsTrashEnum.order.name(), this.order);
                        obj.put(NewsSettingsTrashEnum.is_read.name(), this.is_read);
                        // Each day nests its nine category objects, so one trash section
                        // serializes 7 × 9 = 63 category objects.
                        obj.put(NewsSettingsTrashEnum.sunday.name(), this.sunday.asJson());
                        obj.put(NewsSettingsTrashEnum.monday.name(), this.monday.asJson());
                        obj.put(NewsSettingsTrashEnum.tuesday.name(), this.tuesday.asJson());
                        obj.put(NewsSettingsTrashEnum.wednesday.name(), this.wednesday.asJson());
                        obj.put(NewsSettingsTrashEnum.thursday.name(), this.thursday.asJson());
                        obj.put(NewsSettingsTrashEnum.friday.name(), this.friday.asJson());
                        obj.put(NewsSettingsTrashEnum.saturday.name(), this.saturday.asJson());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return obj;
                }
                /**
                 * Default order 5, the read flag on, and seven fully filled default days.
                 */
                public void addNewUser() {
                    this.order = 5;
                    this.is_read=true;
                    // All seven days are created before any is filled, matching the
                    // create-then-fill pattern used at every level.
                    this.sunday = new NewsSettingsWeek();
                    this.monday = new NewsSettingsWeek();
                    this.tuesday = new NewsSettingsWeek();
                    this.wednesday = new NewsSettingsWeek();
                    this.thursday = new NewsSettingsWeek();
                    this.friday = new NewsSettingsWeek();
                    this.saturday = new NewsSettingsWeek();
                    // Each day is filled separately, so after this call the seven days are equal
                    // in value but are distinct objects.
                    this.sunday.addNewUser();
                    this.monday.addNewUser();
                    this.tuesday.addNewUser();
                    this.wednesday.addNewUser();
                    this.thursday.addNewUser();
                    this.friday.addNewUser();
                    this.saturday.addNewUser();
                }
            }
        }
    }
}
