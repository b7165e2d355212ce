/*
 * Turns a JSON array of storytelling objects into SCStorytelling instances, keeping the array
 * order. Each element's numeric type decides how its "travels" array is read. For the Travels type
 * each entry becomes an SCTravel in details, for the AudioGuia type each becomes an SCAudioTour in
 * audioTravels, and for any other type the array is ignored. Travel entries are handed back to the
 * Gson context, so they go through whatever mapping Gson has for those classes.
 */
package galvarix.jallelia.com.secondcanvas.deserializerjson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCAudioTour;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;

/**
 * Convierte una lista de objetos json de relatos en una lista de SCStorytelling
 */
public class SCStorytellingDeserializer implements JsonDeserializer<List<SCStorytelling>> {

    @Override
    public List<SCStorytelling> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A null element yields null, not an empty list.
        if (json == null)
            return null;

        List<SCStorytelling> OSCStoryTelling = new ArrayList<>();

        // Gson throws if the element is not an array, and likewise below if an entry is not an
        // object.
        JsonArray jsonArray = json.getAsJsonArray();
        for (JsonElement jElem : jsonArray) {
            JsonObject jStorytelling = jElem.getAsJsonObject();
            // "type" and "title" are required, because a missing key makes get return null and the
            // getAs call then fails.
            int type = jStorytelling.get("type").getAsInt();
            SCStorytelling mSCStorytelling = new SCStorytelling();

            mSCStorytelling.Title = jStorytelling.get("title").getAsString();
            mSCStorytelling.type = type;

            // Optional fields are read only when present and otherwise keep SCStorytelling's
            // defaults.
            if (jStorytelling.has("audio")) mSCStorytelling.audio = jStorytelling.get("audio").getAsString();
            if (jStorytelling.has("idStorytelling")) mSCStorytelling.idStorytelling = jStorytelling.get("idStorytelling").getAsInt();
            // Example: type equal to Travels.Value() with two travel entries gives details of size
            // 2 and leaves audioTravels untouched.
            if (type == Enumerations.TypeMultiStorytelling.Travels.Value()){
                ArrayList<SCTravel> oSCTravel = new ArrayList<>();
                JsonArray jsonArrayTravels = jStorytelling.get("travels").getAsJsonArray();
                for (JsonElement jElemTravel : jsonArrayTravels) {
                    SCTravel mSCTravel = (SCTravel) context.deserialize(jElemTravel, SCTravel.class);
                    oSCTravel.add(mSCTravel);
                }
                mSCStorytelling.details = oSCTravel;
            } else if (type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()) {
                ArrayList<SCAudioTour> oSCAudioTour = new ArrayList<>();
                JsonArray jsonArrayTravels = jStorytelling.get("travels").getAsJsonArray();
                for (JsonElement jElemTravel : jsonArrayTravels) {
                    SCAudioTour mSCAudioTour = (SCAudioTour) context.deserialize(jElemTravel, SCAudioTour.class);
                    oSCAudioTour.add(mSCAudioTour);
                }
                mSCStorytelling.audioTravels = oSCAudioTour;
            }

            // Entries are appended in input order. An empty input array gives an empty list.
            OSCStoryTelling.add(mSCStorytelling);
        }

        return OSCStoryTelling ;
    }
}
