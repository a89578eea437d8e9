/*
 * Holds a weather response, a status code plus a Data block with date, area, an integer weather
 * value and its name, a high and low Temperature, a rain probability and error fields, and carries
 * it through a Parcel as one JSON string. writeToParcel serialises through asJsonString, and the
 * CREATOR's Parcel constructor parses the string back with parseJson, descending from Weather to
 * Data to Temperature. The JSON keys are the enum constant names, so the snake_case constants must
 * match the input keys exactly.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather implements Parcelable {
    private enum WeatherEnum {
        status,
        data
    }
    private enum DataEnum {
        date,
        area,
        weather,
        weather_name,
        temperature,
        rain_probability,
        error_code,
        error_message
    }
    private enum TemperatureEnum {
        high,
        low
    }

    public int status;
    public Data data;
    public Weather() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    private Weather(Parcel in){
        parseJson(in.readString());
    }

    /**
     * Reads only keys that exist, so a missing status stays 0 and missing data stays null; text
     * that is not valid JSON is logged and changes nothing. The value under data is expected to be
     * an object, because optJSONObject returns null otherwise.
     */
    public void parseJson(String str) {
        JSONObject json;
        try {
            json = new JSONObject(str);
            if (json.has(WeatherEnum.status.name())) {
                status = json.optInt(WeatherEnum.status.name());
            }
            if (json.has(WeatherEnum.data.name())) {
                Data d = new Data();
                d.parseJson(json.optJSONObject(WeatherEnum.data.name()));
                data = d;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs data to be non-null.
     */
    public String asJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(WeatherEnum.status.name(), status);
            json.put(WeatherEnum.data.name(), data.asJson());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    /**
     * Inner class tied to its Weather, created from outside as weather.new Data(). Int fields stay
     * 0 when their keys are absent and errorCode stays -1, so -1 means the input had no error_code
     * key.
     */
    public class Data {
        public int date;
        public int area;
        public int weather;
        public String weather_name;
        public Temperature temperature;
        public int rain_probability;
        public int errorCode = -1;
        public String errorMessage;
        public void parseJson(JSONObject json) throws JSONException {
            if (json.has(DataEnum.date.name())) {
                date = json.optInt(DataEnum.date.name());
            }
            if (json.has(DataEnum.area.name())) {
                area = json.optInt(DataEnum.area.name());
            }
            if (json.has(DataEnum.weather.name())) {
                weather = json.optInt(DataEnum.weather.name());
            }
            if (json.has(DataEnum.weather_name.name())) {
                weather_name = json.optString(DataEnum.weather_name.name());
            }
            // Temperature is created only when its key exists, so it stays null otherwise.
            if (json.has(DataEnum.temperature.name())) {
                Temperature t = new Temperature();
                t.parseJson(json.optJSONObject(DataEnum.temperature.name()));
                temperature = t;
            }
            if (json.has(DataEnum.rain_probability.name())) {
                rain_probability = json.optInt(DataEnum.rain_probability.name());
            }
            if (json.has(DataEnum.error_code.name())) {
                errorCode = json.optInt(DataEnum.error_code.name());
            }
            if (json.has(DataEnum.error_message.name())) {
                errorMessage = json.optString(DataEnum.error_message.name());
            }
        }
        /**
         * Primitive fields are always written, but a null temperature, weather_name or
         * errorMessage is put as null, which removes the key; parsing the output then leaves those
         * fields null again, so a Data with no temperature round-trips without that key.
         */
        public JSONObject asJson() throws JSONException {
            JSONObject json = new JSONObject();
            try {
                json.put(DataEnum.date.name(), date);
                json.put(DataEnum.area.name(), area);
                json.put(DataEnum.weather.name(), weather);
                json.put(DataEnum.weather_name.name(), weather_name);
                json.put(DataEnum.temperature.name(), temperature == null ? null : temperature.asJson());
                json.put(DataEnum.rain_probability.name(), rain_probability);
                json.put(DataEnum.error_code.name(), errorCode);
                json.put(DataEnum.error_message.name(), errorMessage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return json;
        }
        /**
         * Both bounds stay 0 when their keys are missing, so after parsing a real 0 looks the same
         * as an absent value.
         */
        public class Temperature {
            public int high;
            public int low;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(TemperatureEnum.high.name())) {
                    high = json.optInt(TemperatureEnum.high.name());
                }
                if (json.has(TemperatureEnum.low.name())) {
                    low = json.optInt(TemperatureEnum.low.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(TemperatureEnum.high.name(), high);
                    json.put(TemperatureEnum.low.name(), low);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
    }
}
