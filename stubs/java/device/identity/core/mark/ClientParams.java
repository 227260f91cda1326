// Stand-in for the device-identity class device.identity.core.mark.ClientParams (no registry serves it):
// keeps the identifiers and derives the device mark from them (the device id, else an MD5 of all of them).
package device.identity.core.mark;

import android.content.Context;
import android.text.TextUtils;
import java.security.MessageDigest;

public class ClientParams {
    public final String deviceId, subscriberId, macAddress, androidId;

    public ClientParams(String deviceId, String subscriberId, String macAddress, String androidId) {
        this.deviceId = deviceId;
        this.subscriberId = subscriberId;
        this.macAddress = macAddress;
        this.androidId = androidId;
    }

    public String getImei(Context context) {
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        String text = subscriberId + "|" + macAddress + "|" + androidId + "|" + context.getPackageName();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ClientParams{deviceId=" + deviceId + ", subscriberId=" + subscriberId + ", macAddress=" + macAddress + ", androidId=" + androidId + "}";
    }
}
