package app.gamesdk;

import android.content.Context;

// settings a game fills before GameSdk.init
public class GameSdkConfig {
    public Context context;
    public String appId;
    public String appKey;
    public String appSecret;
    // "eur", "jp" or "usa"
    public String region;
    // "sandbox", anything else is production
    public String environment;
    public String licenseKey;
    public String supportUrl;
    public String udidSeed;

    public boolean isValid() {
        return context != null && appId != null && appKey != null && appSecret != null
                && region != null && environment != null;
    }
}
