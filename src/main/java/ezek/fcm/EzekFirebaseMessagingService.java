package ezek.fcm;

import ezek.bean.PublicVars;
import push.PushService;

/** The app's side of the push service: the device token that the server's requests carry. */
public class EzekFirebaseMessagingService {
    /** Asks the push service for this install's token and keeps it in PublicVars. */
    public static void getFCMToken() {
        PublicVars.getInstance().setFcmToken(PushService.getToken());
    }
}
