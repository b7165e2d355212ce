/*
 * Gson fills these public string fields from a JSON object whose keys match their annotation
 * values; the numbered thumbnail fields each hold a separate URL string, and any key missing from
 * the JSON leaves its field null.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json;

import com.google.gson.annotations.SerializedName;

public class DailyMotion {

    @SerializedName("thumbnail_url")
    public String thumbnail_url;
    @SerializedName("thumbnail_60_url")
    public String thumbnail_60_url;
    @SerializedName("thumbnail_120_url")
    public String thumbnail_120_url;
    @SerializedName("thumbnail_180_url")
    public String thumbnail_180_url;
    @SerializedName("thumbnail_240_url")
    public String thumbnail_240_url;
    @SerializedName("thumbnail_360_url")
    public String thumbnail_360_url;
    @SerializedName("thumbnail_480_url")
    public String thumbnail_480_url;
    @SerializedName("thumbnail_720_url")
    public String thumbnail_720_url;
    @SerializedName("url")
    public String url;

}
