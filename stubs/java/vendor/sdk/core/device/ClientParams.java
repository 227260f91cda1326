// Stand-in for the speech vendor's device-parameter class vendor.sdk.core.device.ClientParams (no registry serves it):
// keeps the device fields and signs them with an MD5 digest of the fields and the app's package name.
package vendor.sdk.core.device;

import android.content.Context;
import java.security.MessageDigest;

public class ClientParams {
    public final String deviceModel, osVersion, cpuModel, screenResolution;

    public ClientParams(String deviceModel, String osVersion, String cpuModel, String screenResolution) {
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.cpuModel = cpuModel;
        this.screenResolution = screenResolution;
    }

    public String buildSignature(Context context) {
        String text = deviceModel + "|" + osVersion + "|" + cpuModel + "|" + screenResolution + "|" + context.getPackageName();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
