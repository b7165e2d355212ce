/*
 * Turns a JSON array of travel objects into a list of SCTravel, skipping every entry whose numeric
 * type equals TipoVideo.Offline. Each kept entry is passed whole to the Gson context for ordinary
 * deserialization, so only "type" is read here.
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
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;

/**
 * Convierte una lista de objetos json de relatos en una lista de SCTravel
 */
public class SCTravelsDeserializer implements JsonDeserializer<List<SCTravel>> {

    @Override
    public List<SCTravel> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A null element returns null instead of an empty list.
        if (json == null)
            return null;

        List<SCTravel> oSCTravel = new ArrayList<>();

        JsonArray jsonArray = json.getAsJsonArray();
        for (JsonElement jTravel : jsonArray) {
            JsonObject jTravelItem = jTravel.getAsJsonObject();
            // Every entry needs a "type" key, because a missing one makes get return null and
            // getAsInt then fails.
            int type = jTravelItem.get("type").getAsInt();

            // Example: three entries, one of them Offline, produce a list of two, with the
            // survivors keeping their relative order.
            if (type != Enumerations.TipoVideo.Offline.Value()) { //Se omiten los de tipo 7
                SCTravel mSCTravel = (SCTravel) context.deserialize(jTravel, SCTravel.class);
                oSCTravel.add(mSCTravel);
            }
        }

        // If the input is empty or every entry is filtered out, an empty list is returned, never
        // null.
        return oSCTravel ;
    }

}
