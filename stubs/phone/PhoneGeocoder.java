/*
 * Gives every position exactly one address, that of the closest entry in SEATS. Closeness is
 * squared distance, with longitude differences scaled by the cosine of the latitude. A real
 * Geocoder asks a geocoding service instead, and can return several matches or none.
 */
package phone;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 電話の代役の一部: 住所を引く Geocoder（Robolectric の Geocoder は住所を持たない）。<br>
 * Stands in for the phone's geocoder: any position gets the address of the nearest prefecture seat,
 * laid out as a Japanese phone gives it: address line 0 the country ("日本"), line 1 the prefecture
 * and the city (ContentsManager reads lines 1.. and looks for the prefecture's name). Registered as a
 * shadow of Geocoder (PhoneRunner adds it).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    /** 都道府県（JIS 順）、県庁所在地、緯度、経度。 */
    private static final Object[][] SEATS = {
            {"北海道", "札幌市", 43.064, 141.347}, {"青森県", "青森市", 40.824, 140.740}, {"岩手県", "盛岡市", 39.704, 141.153},
            {"宮城県", "仙台市", 38.269, 140.872}, {"秋田県", "秋田市", 39.719, 140.102}, {"山形県", "山形市", 38.240, 140.363},
            {"福島県", "福島市", 37.750, 140.468}, {"茨城県", "水戸市", 36.342, 140.447}, {"栃木県", "宇都宮市", 36.566, 139.884},
            {"群馬県", "前橋市", 36.391, 139.061}, {"埼玉県", "さいたま市", 35.857, 139.649}, {"千葉県", "千葉市", 35.605, 140.123},
            {"東京都", "新宿区", 35.690, 139.692}, {"神奈川県", "横浜市", 35.448, 139.643}, {"新潟県", "新潟市", 37.902, 139.023},
            {"富山県", "富山市", 36.695, 137.211}, {"石川県", "金沢市", 36.594, 136.626}, {"福井県", "福井市", 36.065, 136.222},
            {"山梨県", "甲府市", 35.664, 138.568}, {"長野県", "長野市", 36.651, 138.181}, {"岐阜県", "岐阜市", 35.391, 136.722},
            {"静岡県", "静岡市", 34.977, 138.383}, {"愛知県", "名古屋市", 35.180, 136.907}, {"三重県", "津市", 34.730, 136.509},
            {"滋賀県", "大津市", 35.004, 135.869}, {"京都府", "京都市", 35.021, 135.756}, {"大阪府", "大阪市", 34.686, 135.520},
            {"兵庫県", "神戸市", 34.691, 135.183}, {"奈良県", "奈良市", 34.685, 135.833}, {"和歌山県", "和歌山市", 34.226, 135.168},
            {"鳥取県", "鳥取市", 35.504, 134.238}, {"島根県", "松江市", 35.472, 133.051}, {"岡山県", "岡山市", 34.662, 133.935},
            {"広島県", "広島市", 34.397, 132.460}, {"山口県", "山口市", 34.186, 131.471}, {"徳島県", "徳島市", 34.066, 134.559},
            {"香川県", "高松市", 34.340, 134.043}, {"愛媛県", "松山市", 33.842, 132.766}, {"高知県", "高知市", 33.560, 133.531},
            {"福岡県", "福岡市", 33.607, 130.418}, {"佐賀県", "佐賀市", 33.249, 130.299}, {"長崎県", "長崎市", 32.745, 129.874},
            {"熊本県", "熊本市", 32.790, 130.742}, {"大分県", "大分市", 33.238, 131.613}, {"宮崎県", "宮崎市", 31.911, 131.424},
            {"鹿児島県", "鹿児島市", 31.560, 130.558}, {"沖縄県", "那覇市", 26.212, 127.681},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<>();
        // Returns at most one address for any maxResults above zero, and never throws the
        // IOException a real Geocoder raises when its service fails.
        if (maxResults > 0) {
            out.add(nearestSeat(latitude, longitude));
        }
        return out;
    }

    /** いちばん近い県庁所在地の住所。 */
    public static Address nearestSeat(double latitude, double longitude) {
        Object[] best = SEATS[0];
        double bestD = Double.MAX_VALUE;
        for (Object[] s : SEATS) {
            double dy = (double) s[2] - latitude;
            double dx = ((double) s[3] - longitude) * Math.cos(Math.toRadians(latitude));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = s;
            }
        }
        Address a = new Address(Locale.JAPAN);
        a.setAddressLine(0, "日本");
        a.setAddressLine(1, best[0] + (String) best[1]);
        a.setCountryName("日本");
        a.setCountryCode("JP");
        a.setAdminArea((String) best[0]);
        a.setLocality((String) best[1]);
        a.setLatitude((double) best[2]);
        a.setLongitude((double) best[3]);
        return a;
    }
}
