package com.evrovan.teemo.translatepen;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.evrovan.standin.StandInServers;
import com.evrovan.standin.pen.TypedPen;
import com.evrovan.standin.pen.WifiPen;
import com.evrovan.teemo.bluetooth.BlueManager;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState;
import com.evrovan.teemo.wifi.ServerSocketManager;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 38: the pen test screen (TRTestActivity) runs its Wi-Fi speed test against a connected Wi-Fi pen. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {
    @BeforeClass
    public static void servers() throws Exception { StandInServers.start(); }

    @Test
    public void speedTestShowsRateOfPenPackets() throws Exception {
        RuntimeEnvironment.getApplication();
        TypedPen c2 = TypedPen.c2();
        BlueManager.getInstance().setChannelName(c2.sn);
        WifiPen pen = new WifiPen(c2);
        assertTrue(pen.connectBlocking(5, TimeUnit.SECONDS));
        Seed.idle(10000, () -> ServerSocketManager.Companion.getInstance().getState() == SocketState.STATE_CONNECTED);
        TRTestActivity a = Robolectric.buildActivity(TRTestActivity.class).setup().get();
        TextView show = a.findViewById(R.id.test_show);
        Button start = a.findViewById(R.id.btn_test_speed);
        ((EditText) a.findViewById(R.id.et_packageSize)).setText("80");
        start.performClick();
        Seed.idle(10000, () -> show.getText().toString().contains("rate"));
        assertTrue(pen.received.contains(100));
        String t = show.getText().toString();
        assertTrue(t, t.contains("packageSize: 80") && t.matches("(?s).*receivePackageCount: [23]0.*"));
        start.performClick();
        assertEquals("开始测速", start.getText().toString());
    }
}
