package galvarix.jallelia.com.secondcanvas.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SCEventBroadcastReceiver extends BroadcastReceiver {

    public static final int SC_3DOBJECTDETAILVIEWED_EVENT = 0;
    public static final int SC_GIGAPIXELDETAILVIEWED_EVENT = 1;
    public static final int SC_GIGAPIXELDETAILSHARED_EVENT = 2;
    public static final int SC_3DOBJECTDETAILSHARED_EVENT = 3;
    public static final int SC_RELATEDARTWORKVIEWED_EVENT = 4;
    public static final int SC_AUDIOPLAYED_EVENT = 5;
    public static final int SC_AUDIOSTOPPED_EVENT = 6;
    public static final int SC_ERROR_EVENT = 7;

    public static final int SC_RELATED3DOBJECTVIEWED = 9;
    public static final int SC_ARTWORKVIEWED = 10;
    public static final int SC_3DOBJECTVIEWED = 11;

    public static final int SC_GIGAPIXELDETAILFINISHED_EVENT = 12;
    public static final int SC_ARTWORKVIEWED_DIFFERENT_MODE = 13;
    public static final int SC_GIGAPIXELSTORYTELLING_EVENT = 14;
    public static final int SC_GIGAPIXELINFO_EVENT = 15 ;
    public static final int SC_GIGAPIXELINFOFINISHED_EVENT = 16;
    public static final int SC_ARTWORKFINISHED = 17;

    /**
     * The concat adds no dot, so the action is
     * "galvarix.jallelia.com.secondcanvasSCEventBroadcastReceiver". Senders and the
     * receiver's intent filter must use this exact string.
     */
    public static String SC_BROADCASTRECEIVER_FILTER =
            "galvarix.jallelia.com.secondcanvas".concat("SCEventBroadcastReceiver");
    /**
     * Holds the int event code that onReceive switches on. Every other extra is read as a String.
     */
    public static String SC_BROADCASTRECEIVER_PARAM_EVENT_NAME = "eventName";
    public static String SC_BROADCASTRECEIVER_PARAM_EVENT_HASH = "eventHash" ;
    public static String SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE = "eventValue";
    /**
     * The error ID is read with getString, so senders must put it as a String. Any other type
     * reaches onSCError as null.
     */
    public static String SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_ID = "ID";
    public static String SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_DESC = "description";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Bundle.getInt returns 0 when the key is absent, so an intent without an event name
        // dispatches as a 3D object detail view.
        int event = intent.getExtras().getInt(SC_BROADCASTRECEIVER_PARAM_EVENT_NAME);

        // Each case maps one code to one handler. Codes must stay unique, or the switch will not
        // compile.
        switch (event ){
            case SC_3DOBJECTDETAILVIEWED_EVENT:
                // Send 3D Object Detail Viewed Event
                send3dObjectDetailViewedEvent(intent);
                break;

            case SC_GIGAPIXELDETAILVIEWED_EVENT:
                sendGigapixelDetailViewedEvent(intent);
                break;

            case SC_GIGAPIXELDETAILSHARED_EVENT:
                // Gigapixel detail shared
                sendGigapixelDetailSharedEvent(intent);
                break;

            case SC_3DOBJECTDETAILSHARED_EVENT:
                // 3d object detail shared
                send3dObjectDetailSharedEvent(intent);
                break;

            case SC_RELATEDARTWORKVIEWED_EVENT:
                sendRelatedArtworkViewedEvent(intent);
                break;

            case SC_AUDIOPLAYED_EVENT:
                // Play audio tour
                sendAudioTourPlayed(intent);
                break;

            case SC_AUDIOSTOPPED_EVENT:
                sendAudioTourStopped(intent);
                break;

            case SC_ERROR_EVENT:
                // Error
                sendError(intent);
                break;

            case SC_RELATED3DOBJECTVIEWED:
                // Related 3D Object viewed
                sendRelated3DObjectViewedEvent(intent);
                break;

            case SC_ARTWORKVIEWED:
                // Artwork viewed
                sendArtworkViewedEvent(intent);
                break;

            case SC_3DOBJECTVIEWED:
                // 3D Object Viewed
                send3DObjectViewedEvent(intent);
                break;

            case SC_GIGAPIXELDETAILFINISHED_EVENT:
                // Gigapixel Detail Finished
                sendGigapixelDetailFinishedEvent(intent);
                break;

            case SC_ARTWORKVIEWED_DIFFERENT_MODE:
                sendArtworkViewedDifferentMode(intent);
                break;

            case SC_GIGAPIXELSTORYTELLING_EVENT:
                // Gigapixel Storytelling viewed
                sendGigapixelStorytellingEvent(intent);
                break;

            case SC_GIGAPIXELINFO_EVENT:
                // Gigapixel Info viewed
                sendGigapixelInfoEvent(intent);
                break;

            case SC_GIGAPIXELINFOFINISHED_EVENT:
                // Gigapixel Info finished
                sendGigapixelInfoFinishedEvent(intent);
                break;

            case SC_ARTWORKFINISHED:
                // Artwork finished
                sendArtworkFinishedEvent(intent);
                break;
            // Unknown codes are dropped without calling any handler.
            default:
                break;
        }
    }


    /**
     * Send the related 3d object viewed event data
     * @param intent An Intent with the info
     */
    private void sendRelated3DObjectViewedEvent(Intent intent) {

        // Every forwarder passes the event hash extra first and the event value extra second. A
        // missing extra arrives as null.
        onSCRelated3DObjectViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    /**
     * Send the artwork viewed event data
     * @param intent An Intent with the info
     */
    private void sendArtworkViewedEvent(Intent intent) {

        onSCArtworkViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    private void sendArtworkFinishedEvent(Intent intent) {

        onSCArtworkFinished(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    /**
     * Send the 3d object viewed event data
     * @param intent An Intent with the info
     */
    private void send3DObjectViewedEvent(Intent intent) {

        onSC3DObjectViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }



    /**
     * Send the 3d object detail shared info
     * @param intent An Intent with the info
     */
    private void send3dObjectDetailSharedEvent(Intent intent) {

        onSC3DObjectDetailShared(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }


    /**
     * Send the gigapixel detail shared info
     * @param intent An Intent with the info
     */
    private void sendGigapixelDetailSharedEvent(Intent intent) {

        onSCGigapixelDetailShared(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }


    /**
     * Send the gigapixel detail finished info
     * @param intent An Intent with the info
     */
    private void sendGigapixelDetailFinishedEvent(Intent intent) {

        onSCGigapixelDetailFinished(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    /**
     * Send the 3d object detail viewed event data
     * @param intent An Intent with the info
     */
    private void send3dObjectDetailViewedEvent(Intent intent) {

        onSC3DObjectDetailViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                                    intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }








    /**
     * Send the related artwork viewed info
     * @param intent An Intent with the info
     */
    private void sendRelatedArtworkViewedEvent(Intent intent) {

        // The event hash is passed first and the event value second.
        String eventValue = intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE);

        onSCRelatedArtworkViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                eventValue);
    }


    /**
     * Send the audio tour played info
     * @param intent An Intent with the info
     */
    private void sendAudioTourPlayed(Intent intent) {

        onSCAudioPlayed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }


    /**
     * Send the audio tour stopped info
     * @param intent An Intent with the info
     */
    private void sendAudioTourStopped(Intent intent) {

        // Only the event hash is forwarded. Any event value on the intent is ignored.
        onSCAudioStopped(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH));
    }


    /**
     * Send Error info
     * @param intent An Intent with the info
     */
    private void sendError(Intent intent) {

        onSCError(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_ID),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_DESC));
    }


    /**
     * Send the Gigapixel detail viewed event data
     * @param intent An Intent with the info
     */
    private void sendGigapixelDetailViewedEvent(Intent intent) {
        onSCGigapixelDetailViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    private void sendGigapixelStorytellingEvent(Intent intent) {

        // Gigapixel storytelling events go to onSC3DObjectStorytellingViewed, with the event value
        // as the storytelling ID.
        onSC3DObjectStorytellingViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));
    }

    private void sendGigapixelInfoEvent(Intent intent) {

        // The event hash is passed in as gigaPixelDetailHash. No event value is read.
        onSCGigapixelInfoViewed(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH));
    }

    private void sendGigapixelInfoFinishedEvent(Intent intent) {

        // The event hash is passed in as artworkHash. No event value is read.
        onSCGigapixelInfoFinished(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH));
    }

    private void sendArtworkViewedDifferentMode(Intent intent) {

        // The event hash is passed in as modeName and the event value as hash.
        onArtworkViewedDifferentMode(intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_HASH),
                intent.getExtras().getString(SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE));

    }



    /**
     * Subclasses implement these callbacks. They run on whatever thread the receiver was
     * registered on, and any argument may be null when its extra is missing.
     */
    protected abstract void onSCRelated3DObjectViewed(String eventHash, String objectHash);

    protected abstract void onSCArtworkViewed(String eventHash, String artworkHash);

    protected abstract void onSCArtworkFinished(String eventHash, String artworkHash);

    protected abstract void onSC3DObjectViewed(String eventHash, String objectHash);

    protected abstract void onSC3DObjectDetailShared(String eventHash, String object_hash);

    protected abstract void onSCGigapixelDetailShared(String eventHash, String gigapixel_hash);

    protected abstract void onSCGigapixelDetailFinished(String eventHash, String artworkHash);

    protected abstract void onSC3DObjectDetailViewed(String eventHash, String objectDetailHash);

    protected abstract void onSCRelatedArtworkViewed(String eventHash, String relatedArtworkHash);

    protected abstract void onSCAudioPlayed(String eventHash, String audioHash);

    protected abstract void onSCAudioStopped(String eventHash);

    protected abstract void onSCError(String eventHash, String id, String message);

    protected abstract void onSCGigapixelDetailViewed(String eventHash, String gigaPixelDetailHash);

    protected abstract void onSC3DObjectStorytellingViewed(String eventHash, String storytellingID);

    /**
     * Receives the event hash, not a detail hash.
     */
    protected abstract void onSCGigapixelInfoViewed(String gigaPixelDetailHash);

    protected abstract void onSCGigapixelInfoFinished(String artworkHash);

    /**
     * Unlike the other callbacks this lacks the onSC prefix, and its first argument is the event
     * hash.
     */
    protected abstract void onArtworkViewedDifferentMode(String modeName, String hash);
}
