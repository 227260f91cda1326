/*
 * Sends each audio part as its own HTTP POST and returns the server's text reply synchronously in
 * a SentenceResult. The constructor fixes the signature, area number and session start time.
 * getResult builds the query string, opens a connection with timeouts and an encrypted S-COOKIE
 * header, writes the body and reads the reply. The final part goes out with a negative sequence
 * number, which also selects the longer read timeout. setSessionId replaces the target URL, and
 * setStatus recomputes the area number from the current sourceId and serviceMode.
 */
package com.evrovan.speech.longasr.main.imple.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.speech.longasr.api.AudioPart;
import com.evrovan.speech.longasr.api.SessionContext;
import com.evrovan.speech.longasr.main.imple.DeviceInfo;
import com.evrovan.speech.longasr.util.DeviceUtils;
import com.evrovan.speech.longasr.util.LogUtil;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import vendor.sdk.core.device.ClientParams;
import vendor.sdk.core.security.SecurityInitializer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SogouTrPenProtocol implements SessionContext {

    /**
     * Size of the output buffer that encryptSource writes into in buildCookie.
     */
    private static int bufferSize = 1024 + 1;
    private static int connectTimeout = 20*1000; //20s
    private static int readTimeout = 8*1000; //8s
    /**
     * Read timeout for the final, negative-sequence request, longer than readTimeout.
     */
    private static int cancelReadTimeout = 20*1000; // 20s

    /**
     * Error codes placed in SentenceResult: httpErrorCode for a non-200 reply, ioErrorCode for any
     * exception.
     */
    public static int httpErrorCode = -2004;
    public static int ioErrorCode = -2005;

    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;

    private final Context context;

    private final String packageCode;

    /**
     * Base URL for every POST; set from the session argument and replaceable through setSessionId.
     */
    private String postUrl;
    /**
     * Holds the value buildSignature returns and is sent as imei_no.
     */
    private String imeiNumber;
    private final int frameSize;

    private String hardwareSn = "";
    private String appVersion = "";

    private int sourceId = 0;

    /**
     * Taken once here and sent with every request of this instance.
     */
    private long sessionStartTime = 0;

    private int areaNo = 0;// 功能号, sent as the area parameter

    private int tokenType;

    private int serviceMode = 1;

    private ClientParams deviceParams;

    public SogouTrPenProtocol(long timeout, int type, String session, Context context, int frameSizePerPartBytes, int tokenType, int sourceId, String sn, String av, int serviceMode) {

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        this.sourceId = sourceId;
        this.serviceMode = serviceMode;
        postUrl = session;

        this.context = context;

        this.packageCode = "16416";

        // resolveAreaNo reads sourceId and serviceMode, so both are assigned above before it runs.
        areaNo = resolveAreaNo(type);

        hardwareSn = sn;
        appVersion = av;

        this.frameSize = frameSizePerPartBytes;

        this.tokenType = tokenType;

        LogUtil.log("xq", "SogouTRPenProtocl type "+type+" mAreaNo "+areaNo+"  si "+sourceId);


        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.sourceId = sourceId;

        deviceParams = new ClientParams(DeviceUtils.getDeviceModel(context), DeviceUtils.getOsVersion(context), DeviceUtils.getCpuModel(context), DeviceUtils.getScreenResolution(context));
        imeiNumber = deviceParams.buildSignature(context);

        sessionStartTime = System.currentTimeMillis();

        SecurityInitializer.init();
    }

    /**
     * Reads up to 2600 chars at a time until read returns -1 or 0, then closes the reader, which
     * also closes the stream, and returns the text.
     */
    private String readStream(InputStream inStream, String encode) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = new InputStreamReader(inStream, encode);
        char[] buffer = new char[2600];

        while (true) {
            int realCount = streamReader.read(buffer);
            if (realCount <= 0) {
                break;
            }
            builder.append(buffer, 0, realCount);
        }
        streamReader.close();
        return builder.toString();
    }

    /**
     * Only types 0 and 2 map to an area; any other type or sourceId gives 0. For example, type 0
     * with sourceId 0 gives 997 when serviceMode is 2 and 800 otherwise, and type 2 with sourceId
     * 1 gives 902.
     */
    private int resolveAreaNo(int type) {
        int area = 0;
        switch (type) {
            case 0:
                if (sourceId == 0) {
                    if (serviceMode == 2) {
                        area = 997;
                    } else {
                        area = 800;
                    }
                } else if (sourceId == 1) {
                    area = 900;
                }
                break;
            case 2:
                if (sourceId == 0) {
                    area = 802;
                } else if (sourceId == 1) {
                    area = 902;
                }
                break;
        }
        return area;
    }


    /**
     * Placeholders are filled in order, so v receives tokenType, token gets the part's
     * sentence-begin value and action_time gets sessionStartTime. voice_length is this part's byte
     * length, and partSeq is already negative for the final part. Locale.US keeps the numbers in
     * ASCII digits.
     */
    private String buildQueryString(AudioPart audioPacket, int partSeq) {

        String uriSuffix;
        String imeiNumberValue = imeiNumber;
        ClientParams deviceParams = this.deviceParams;

        if (!TextUtils.isEmpty(deviceParams.deviceModel)) {
            String deviceModel = deviceParams.deviceModel;
        }
        if (!TextUtils.isEmpty(deviceParams.osVersion)) {
            String osVersion = deviceParams.osVersion;
        }
        if (!TextUtils.isEmpty(deviceParams.cpuModel)) {
            String cpuModel = deviceParams.cpuModel;
        }
        if (!TextUtils.isEmpty(deviceParams.screenResolution)) {
            String screenResolution = deviceParams.screenResolution;
        }

        String timeString = String.valueOf(audioPacket.getStartTime());

        uriSuffix = String.format(Locale.US,
                "chuosign=1&imei_no=%s&type_no=%s&area=%d&base_no=%s&start_time=%s&sequence_no=%d&voice_length=%d&result_amount=%d&cancel=%d&v=%d&net_type=wifi&partial=1&package_name=com.sohu.inputmethod.sogou&input_type=0&action_type=0&token=%d&action_time=%s&hardwaresn=%s&appversion=%s",
                imeiNumberValue, packageCode, areaNo, "", timeString, partSeq, audioPacket.getData().length, 5, 0, tokenType, audioPacket.getSentenceBegin(), sessionStartTime, hardwareSn, appVersion);

        LogUtil.log("xq", "sn:" + partSeq + ", uriSuffix:" + uriSuffix);

        return uriSuffix;
    }

    /**
     * Passes the device parameter bytes to encryptSource, which fills a 1025-byte buffer and
     * returns a length; the buffer is decoded with the default charset and cut to that many
     * characters.
     */
    private String buildCookie() {
        int length = 0;
        String params = DeviceInfo.getDeviceParams(context, telephonyManager, connectivityManager);
        EncryptIMEInterface eimei = EncryptIMEInterface.getInterface();

        byte[] encryptSrcbyte = params.getBytes();
        byte[] encrypt = new byte[bufferSize];
        length = eimei.encryptSource(encryptSrcbyte, encrypt);
        String cookie = new String(encrypt).substring(0, length);
        return cookie;
    }

    @Override
    public SessionContext.SentenceResult getResult(AudioPart audioPacket) {
        String text = "";
        int sequence = audioPacket.getPartSeq();
        boolean result = false;
        int httpCode = -1;
        int errorCode = -1;
        Exception exception = null;
        HttpURLConnection httpUrlConnection = null;
        // For the final part the sequence is forced negative: 7 becomes -7, and -7 stays -7.
        if (audioPacket.isLastPackage()) {
            sequence = Math.abs(sequence) * -1;
        }
        byte[] audioData = audioPacket.getData();
        try {

            String uriSuffix = buildQueryString(audioPacket, sequence);
            String postUri = postUrl + "?" + uriSuffix;
            LogUtil.log("postUri:" + postUri);

            URL url = new URL(postUri);

            httpUrlConnection = openPostConnection(url, sequence);

            DataOutputStream ds = new DataOutputStream(httpUrlConnection.getOutputStream());
            // The body is the literal prefix voice_content= followed by the raw audio bytes.
            ds.writeBytes("voice_content=");
            if (audioData != null && audioData.length > 0) {
                ds.write(audioData);
            }
            ds.flush();
            ds.close();

            httpCode = httpUrlConnection.getResponseCode();
            // result becomes true once a status code is read, even for a non-200 reply, which is
            // flagged only through errorCode; text stays empty in that case.
            result = true;
            if (httpCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = httpUrlConnection.getInputStream();
                text = readStream(inputStream, "utf-8");
                inputStream.close();
            } else {
                errorCode = httpErrorCode;
            }

        } catch (Exception e) {
            // Any failure, including in URL building or connect, gives ioErrorCode with result
            // false; httpCode stays -1 if no status was read.
            exception = e;
            errorCode = ioErrorCode;
            result = false;

        } finally {
            // Disconnect runs on every path, success or failure.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return new SentenceResult(result, httpCode, errorCode, exception, text);
    }


    @Override
    public int getVoicePartSize() {
        return frameSize;
    }

    @Override
    public int getMaxPartCount(long microphoneListenerTimeoutMs) {
        // For example, 30000 ms with 1600-byte parts gives (90000 - 1) / 1600 + 1 = 57.
        return ((int) (microphoneListenerTimeoutMs / 1000) * 3000 - 1) / frameSize + 1;
    }

    /**
     * Returns an already connected POST connection, so the caller can write the body at once. The
     * cookie is rebuilt for each request, and redirects are not followed.
     */
    private HttpURLConnection openPostConnection(URL url, int sequence) throws IOException {
        HttpURLConnection httpUrlConnection;
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            if (sequence < 0) {
                httpUrlConnection.setReadTimeout(cancelReadTimeout);
            } else {
                httpUrlConnection.setReadTimeout(readTimeout);
            }
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setInstanceFollowRedirects(false);
            httpUrlConnection.addRequestProperty("Accept-Charset", "utf-8");
            httpUrlConnection.addRequestProperty("S-COOKIE", buildCookie());
            httpUrlConnection.connect();
        return httpUrlConnection;
    }

    @Override
    public void setStatus(int direction) {
        // The direction is passed as the type to resolveAreaNo, so only 0 and 2 give a non-zero
        // area.
        areaNo = resolveAreaNo(direction);
    }

    @Override
    public void setSessionId(String id) {
        // The id becomes the base URL for every later POST.
        postUrl = id;
    }

    @Override
    public void putHeader(String key, String value) {

    }
}
