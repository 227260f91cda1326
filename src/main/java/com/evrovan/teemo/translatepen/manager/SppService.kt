/*
 * Keeps one Bluetooth serial-port (RFCOMM) link to a single device, using two worker threads.
 * connect() starts a ConnectThread that opens the socket off the caller's thread; on success it
 * calls connected(), which hands the socket to a ConnectedThread that reads in a loop and passes
 * each chunk to readListener, while write() sends through that same thread. mState is shared
 * between the threads and the synchronized methods, and each updateState reports the last and
 * current state to listener once mDevice is set. A failed connect or a read error resets the state
 * to STATE_NONE and then tears down both threads through start().
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

class SppService(var context: Context, var adapter: BluetoothAdapter,
                 var listener: SppServiceListener, var readListener: ((ByteArray, Int) -> Unit)) {
    /**
     * State codes reported to SppServiceListener; this class assigns only STATE_NONE,
     * STATE_CONNECTING and STATE_CONNECTED to mState.
     */
    val STATE_LISTEN = 1
    val STATE_CONNECTING = 2
    val STATE_CONNECTED = 3
    var STATE_NONE = 0
        private set

    /**
     * Well-known Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    private val sppUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private val mAdapter: BluetoothAdapter = adapter
    private var mConnectThread: ConnectThread? = null
    private var mConnectedThread: ConnectedThread? = null
    private var mState: Int = STATE_NONE
    private var mLastState = mState
    var mDevice: BluetoothDevice? = null

    /**
     * mLastState advances even while mDevice is null, so the first reported transition starts from
     * whatever was last recorded.
     */
    private fun updateState() {
        d("$mLastState -> $mState")
        if (mDevice != null) {
            listener.onStateChanged(mDevice!!, mLastState, mState)
        }
        mLastState = mState
    }

    /**
     * Leaves mState unchanged, so when called from connectionFailed or connectionLost the listener
     * sees a second report such as 0 -> 0.
     */
    @Synchronized
    fun start() {
        d("release")

        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }

        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }

        updateState()
    }

    /**
     * Does not call updateState, so STATE_CONNECTING goes unreported; after a successful connect,
     * the next report from connected() is 0 -> 3.
     */
    @Synchronized
    fun connect(device: BluetoothDevice) {
        d("connect to: " + device.name)
        mDevice = device

        // Cancel any thread attempting to make a connection
        if (mState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread!!.cancel()
                mConnectThread = null
            }
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }

        // Start the thread to connect with the given device
        val thread = ConnectThread(device)
        thread.start()
        mConnectThread = thread
    }

    @Synchronized
    fun connected(socket: BluetoothSocket, device: BluetoothDevice) {
        d("call connected")

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }

        // Start the thread to manage the connection and perform transmissions
        val thread = ConnectedThread(socket)
        thread.start()
        mConnectedThread = thread

        updateState()
    }

    /**
     * Not synchronized; data is dropped silently when there is no live connection, and write
     * errors are only logged.
     */
    fun write(buffer: ByteArray) {
        val conn = mConnectedThread ?: return
        conn.write(buffer)
    }

    @Synchronized
    fun stop() {
        d("call stop")

        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }

        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }

        mState = STATE_NONE
        updateState()
    }

    /**
     * The state is reset before start() so that start's report does not carry the old state.
     */
    private fun connectionFailed() {
        mState = STATE_NONE
        updateState()

        start()
    }

    private fun connectionLost() {
        mState = STATE_NONE
        updateState()

        start()
    }

    /**
     * Its init runs inside the synchronized connect(), so setting mState there happens under the
     * lock.
     */
    private inner class ConnectThread(private val mmDevice: BluetoothDevice) : Thread() {
        private val mmSocket: BluetoothSocket?

        init {
            var tmp: BluetoothSocket? = null
            try {
                tmp = mmDevice.createRfcommSocketToServiceRecord(sppUUID)
            } catch (e: IOException) {
                e.printStackTrace()
                this.e("create() failed " + e)
            }

            mmSocket = tmp
            mState = STATE_CONNECTING
        }

        override fun run() {
            d("BEGIN mConnectThread ")

            // An ongoing discovery slows down an RFCOMM connect, so it is stopped first.
            mAdapter.cancelDiscovery()
            try {
                // A socket that could not be created is handled the same way as a failed connect.
                mmSocket?.connect() ?: throw IOException("socket not created")
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    mmSocket?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                    this.e("unable to close() socket during connection failure " + e2)
                }

                synchronized(this@SppService) {
                    // Only the current attempt may reset state; a cancelled or replaced attempt
                    // exits quietly.
                    if (mConnectThread === this) connectionFailed()
                }
                return
            }

            synchronized(this@SppService) {
                mConnectThread = null
            }

            connected(mmSocket!!, mmDevice)
        }

        fun cancel() {
            try {
                mmSocket?.close()
            } catch (e: IOException) {
                this.e("close() of connect socket failed " + e)
            }

        }
    }

    /**
     * Owns the connected socket; readListener is called on this thread.
     */
    private inner class ConnectedThread(private val mmSocket: BluetoothSocket) : Thread() {
        private val mmInStream: (InputStream)?
        private val mmOutStream: (OutputStream)?

        init {
            d("create ConnectedThread: " + mState)

            var tmpIn: (InputStream)? = null
            var tmpOut: (OutputStream)? = null

            try {
                tmpIn = BufferedInputStream(mmSocket.inputStream)
                tmpOut = mmSocket.outputStream
            } catch (e: IOException) {
                e.printStackTrace()
                this.e("temp sockets not created")
            }

            mmInStream = tmpIn
            mmOutStream = tmpOut
            d("mState  " + mState + " -> " + STATE_CONNECTED)
            mState = STATE_CONNECTED
        }

        override fun run() {
            d("BEGIN mConnectedThread")

            // The same 90-byte array is reused on every read, so the listener must consume or copy
            // it before returning and use only the first count bytes.
            val buffer = ByteArray(90)
            var bytes = 0
            // A blocked read is ended by cancel() closing the socket, which raises the IOException
            // below.
            while (mState == STATE_CONNECTED) {
                try {
                    bytes = this.mmInStream!!.read(buffer)
                    readListener(buffer, bytes)
                } catch (e: IOException) {
                    this.e("disconnected")
                    synchronized(this@SppService) {
                        // After cancel(), mConnectedThread is already null or points to a newer
                        // thread, so a deliberate close does not trigger connectionLost.
                        if (mConnectedThread === this) connectionLost()
                    }
                    break
                }
            }
        }

        fun write(buffer: ByteArray) {
            try {
                mmOutStream!!.write(buffer)
            } catch (e: IOException) {
                this.e("Exception during write")
            }
        }

        /**
         * Closing the socket also ends run(), because the pending read fails.
         */
        fun cancel() {
            try {
                mmSocket.close()
            } catch (e: IOException) {
                this.e("close() of connect socket failed")
            }

        }
    }
}
