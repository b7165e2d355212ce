/*
 * Pairs a language name with its iso code, and cannot be put into a Parcel.
 */
package galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas;

public class SCLanguage {

    public String language;

    public String iso;
}
