package bhvr.QuadeLin.PushNotification;

import android.content.Context;
import android.os.Bundle;

import com.ralnevan.rn.RichNotificationManger;
import com.ralnevan.sdk.api.RalnevanBroadcastReceiver;

/**
 * Receives Ralnevan push callbacks; the registration and error callbacks are left empty.
 */
public class C2DMReceiver extends RalnevanBroadcastReceiver 
{
    //OPTIONAL. Implement this method if you need the C2DM's registration id.
    //This method will be called whenever C2DM has assigned a new registration id for your device/application.
    @Override
    protected void onRegistered(Context ctx) 
    {
    }

    //OPTIONAL. Implement this method if you need access to C2DM error callback.
	//This method is called if there is any error during the C2DM registration process.
    @Override
    protected void onC2dmError(Context ctx, String error) 
    {
    }

    //Util classes for processing/generating notifications
    //It required by Ralnevan SDK in order to process push messages.

    @Override
    protected void onMessage(Context mContext, Bundle extras) 
    {
        // Every push payload goes to the Ralnevan rich-notification handler unchanged; nothing here
        // inspects the extras.
        RichNotificationManger.processNotifExtras(mContext,extras);
    }
}
