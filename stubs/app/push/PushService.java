// Stand-in for the push service's client (Firebase Cloud Messaging), which needs Google's servers:
// it gives this install of the app one random device token.
package push;

import java.util.UUID;

public final class PushService {
    private static final String token = UUID.randomUUID().toString();

    public static String getToken() {
        return token;
    }
}
