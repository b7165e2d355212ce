/*
 * Gson fills these four public strings from the JSON keys named in their annotations, and leaves a
 * field null when its key is missing.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json;

import com.google.gson.annotations.SerializedName;

public class Vimeo {


    @SerializedName("thumbnail_small")
    public String thumbnail_small;
    @SerializedName("thumbnail_medium")
    public String thumbnail_medium;
    @SerializedName("thumbnail_large")
    public String thumbnail_large;
    @SerializedName("url")
    public String url;

}
