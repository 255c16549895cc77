/*
 * Keeps one TCP connection to address:port open and reconnects it when it drops, passing received
 * data, status updates and errors to a ResultReceiver as result codes 3, 2 and 1. startClient
 * starts a reader thread that connects, starts the writer thread and then reads in one of three
 * modes: MessagePack values when useProtocolStar is set, otherwise raw character chunks when
 * remoteControl is set, otherwise text frames ending in "###". The sendMessage calls only queue
 * work for the writer thread, which writes it through sendMessageImpl. After each connect a
 * keep-alive task is posted on the app's normal-priority handler; for identifiers containing
 * "56900" it sends a handshake every 8 seconds and closes the socket if nothing arrives within 3,
 * so the reader fails and reconnects. stopClient clears mRun, interrupts both threads, closes the
 * streams and joins the threads.
 */
package it.obderix.sealux.protocol;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import it.obderix.sealux.ArcaApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ImmutableValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPClient {

    /**
     * Failures allowed before isUnreachable is set; see the reader's catch block for how retries
     * grows.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Milliseconds; the retry wait is retries times this value.
     */
    private static final int RETRY_INTERVAL = 1000;

    /**
     * Milliseconds; bounds each socket connect and how long pushMessage waits for queue room
     * before the writer has started.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Seconds between keep-alive handshakes, and from a connect to the first one.
     */
    private static final int KEEPALIVE_FREQUENCY = 8;

    /**
     * Seconds a keep-alive may go without any received data before the socket is closed.
     */
    private static final int KEEPALIVE_TIMEOUT = 3;

    private static Logger Log = LoggerFactory.getLogger(TCPClient.class.getSimpleName());

    private String address;

    private int port;

    /**
     * Tags every Bundle sent to the receiver: address and port joined by ":", with ":*" added in
     * protocol star mode, e.g. "host:5000:*".
     */
    private String tcpIdentifier;

    private SocketAddress socketAddress;

    private Socket socket;

    /**
     * Shared by both threads: the reader creates it on each connect, the writer writes to it, and
     * stopClient or the writer's exit close it.
     */
    BufferedOutputStream out;

    InputStreamReader in;

    private TCPClientWriter mWriter;

    private TCPClientReader mReader;

    /**
     * Loop condition for both threads; stopClient clears it so neither starts another pass.
     */
    private boolean mRun = false;

    private ResultReceiver receiver;

    private final int BUFFER_SIZE = 2048;

    /**
     * Remote-control mode only: free space left in the read buffer after pos characters.
     */
    private int room = 2048;

    private int pos;

    private int last_scan;

    /**
     * 1 once a connection is up, 2 while connecting, after a failure and after the reader exits.
     */
    private int tcpStatus;

    private boolean useProtocolStar;

    private boolean remoteControl;

    private int retries;

    /**
     * Set once retries passes MAX_RETRY_COUNT and cleared on the next successful connect.
     */
    private boolean isUnreachable;

    public TCPClient(String address, int port, ResultReceiver receiver, boolean useProtocolStar) {

        init(address, port, receiver, useProtocolStar, false);
    }

    public TCPClient(String address, int port, ResultReceiver receiver, boolean useProtocolStar, boolean remoteControl) {

        init(address, port, receiver, useProtocolStar, remoteControl);
    }

    private static void DEBUG(String msg) {

        Log.debug(msg);
    }

    private static void DEBUG(String msg, Throwable t) {

        Log.debug(msg, t);
    }

    private static void ERROR(String msg) {

        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable t) {

        Log.error(msg, t);
    }

    /**
     * tcpStatus starts at 2 because no connection exists until the reader thread connects.
     */
    private void init(String address, int port, ResultReceiver receiver, boolean useProtocolStar, boolean remoteControl) {

        this.tcpStatus = 2;
        this.address = address;
        this.port = port;
        this.useProtocolStar = useProtocolStar;
        this.remoteControl = remoteControl;
        this.tcpIdentifier = address + ":" + port;
        if (this.useProtocolStar)
            this.tcpIdentifier += ":*";
        this.receiver = receiver;
    }

    /**
     * Dropped silently when mWriter is null, that is before startClient or after stopClient.
     */
    public void sendMessage(String msg) {

        if (mWriter != null) {
            mWriter.pushMessage(new StringMessage(msg));
        }
    }

    /**
     * The callback runs on the writer thread once the write attempt has returned.
     */
    public void sendMessageWithCallback(String msg, Runnable callback) {

        if (mWriter != null) {
            mWriter.pushMessage(new StringMessageWithCallback(msg, callback));
        }
    }

    public void sendMessage(byte[] msg) {

        if (mWriter != null) {
            mWriter.pushMessage(new BytesMessage(msg));
        }
    }

    /**
     * Runs on the writer thread; an IOException is logged and swallowed, so callers cannot tell
     * whether the bytes went out.
     */
    public void sendMessageImpl(String msg) {

        try {
            if (this.out != null) {
                byte[] bytes = msg.getBytes();
                this.out.write(bytes, 0, bytes.length);
                this.out.flush();
                if (ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("[" + this + "-" + tcpIdentifier + "] Sent Message: " + msg);
            } else {
                if (ArcaApp.ENABLE_LOGS_PROTOCOL)
                    DEBUG("[" + this + "-" + tcpIdentifier + "] Message was not sent because client is disconnected.");
            }
        } catch (IOException ex) {
            ERROR("[" + this + "-" + tcpIdentifier + "] sendMessageImpl exception: ", ex);
        }
    }

    public void sendMessageImpl(byte[] msg) {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] Start sendMessageImpl" + this.out);
        try {
            if (this.out != null) {

                this.out.write(msg, 0, msg.length);
                this.out.flush();

                // Builds an uppercase hex copy of the sent bytes for logging only; each byte gives
                // two digits, e.g. 0x1F becomes "1F" via hexArray[1] and hexArray[15].
                char[] hexChars;
                final char[] hexArray = "0123456789ABCDEF".toCharArray();

                hexChars = new char[msg.length * 2];
                for (int j = 0; j < msg.length; j++) {
                    int v = msg[j] & 0xFF;
                    hexChars[j * 2] = hexArray[v >>> 4];
                    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                }

                String encfrom;
                encfrom = new String(hexChars);

                if (ArcaApp.ENABLE_LOGS_PROTOCOL)
                    DEBUG("[" + this + "-" + tcpIdentifier + "] >>>>>>>>>>>>>>>>>>>>>>>>>>> Sent Message: " + encfrom);
            } else {
                if (ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("[" + this + "-" + tcpIdentifier + "] Message was not sent because client is disconnected.");
            }
        } catch (IOException ex) {
            ERROR("I/O Exception " + ex);
            ex.printStackTrace();
        }
        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] End sendMessageImpl");
    }

    public void startClient() {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] Start startClient()");
        mRun = true;
        // The writer must exist before the reader starts: the reader starts it on connect.
        mWriter = new TCPClientWriter();
        mReader = new TCPClientReader();
        mReader.start();
        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] End startClient()");
    }

    /**
     * Order matters: mRun is cleared first so the loops end, the queue is emptied so no queued
     * message is written, interrupts wake a writer blocked in take(), and closing the socket
     * unblocks a reader blocked in a read.
     */
    public void stopClient() {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] Start stopClient()");
        mRun = false;
        if (mWriter != null) {
            mWriter.cleanQueue();
            mWriter.interrupt();
        }
        if (mReader != null) {
            mReader.interrupt();
        }

        try {

            if (socket != null) {

                socket.close();
            }
            if (in != null) {

                in.close();
            }
            if (out != null) {

                out.close();
            }
            in = null;
            out = null;
            socket = null;
        } catch (Throwable e) {

            ERROR("[" + this + "-" + tcpIdentifier + "] Stop Client exception", e);
        }

        if (mWriter != null) {

            try {

                // Each join waits at most 20 seconds, so stopClient can block the caller for up to
                // 40 seconds in total.
                mWriter.join(TimeUnit.SECONDS.toMillis(20));
            } catch (Throwable e) {

                ERROR("[" + this + "-" + tcpIdentifier + "] Exception on join", e);
            }
            mWriter = null;
        }
        if (mReader != null) {

            try {

                mReader.join(TimeUnit.SECONDS.toMillis(20));
            } catch (Throwable e) {

                ERROR("[" + this + "-" + tcpIdentifier + "] Exception on join", e);
            }
            mReader = null;
        }
        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] End stopClient()");
    }

    /**
     * Clears receiver first so that sendError and sendUpdateWithStatusCode skip their callbacks
     * while the client shuts down.
     */
    public void forceStopClient() {

        this.receiver = null;
        stopClient();
    }

    /**
     * Reports to the receiver with result code 1.
     */
    private void sendError(String msg) {

        ERROR(msg);
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putString("tcpID", tcpIdentifier);
            b.putString("error", msg);
            receiver.send(1, b);
        }
    }

    /**
     * Reports with result code 2; callers pass tcpStatus, which the receiver reads under
     * "statusCode".
     */
    private void sendUpdateWithStatusCode(String msg, int statusCode) {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] sendUpdateWithStatusCode:" + msg);
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putString("update", msg);
            b.putString("tcpID", tcpIdentifier);
            b.putInt("statusCode", statusCode);
            receiver.send(2, b);
        }
    }

    /**
     * Handles at most one frame per call: it finds the first "###" and sends everything up to and
     * including it. For "abc###de", endIndex becomes 3 + 3 = 6, "abc###" goes out with code 3, and
     * the method returns 6. If there is no terminator it returns -1 and sends nothing.
     */
    private int processProtocolFrame(StringBuilder buf) {

        int lastIndex = -1;
        final String EOM = "###";

        int endIndex = buf.indexOf(EOM);
        if (endIndex != -1) {
            endIndex += EOM.length();
            String msg = buf.substring(0, endIndex);
            if (ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("[" + this + "-" + tcpIdentifier + "] Received Message: " + msg);
            if (receiver != null) {
                Bundle b = new Bundle();
                b.putString("tcpID", tcpIdentifier);
                b.putString("msg", msg);
                b.putBoolean("useProtocolStar", useProtocolStar);
                receiver.send(3, b);
            }
            lastIndex = endIndex;
        }
        return lastIndex;
    }

    /**
     * Carries a partial frame over from one read to the next; the reader clears it on each new
     * connection.
     */
    private StringBuilder readBuffer = new StringBuilder();

    /**
     * Appends the new characters and then removes frames from the front until none is complete.
     * With "de" left over and "f###" read in, "def###" is sent and the buffer ends up empty.
     */
    private void processBuffer(StringBuilder mCache, char[] buffer, int end) {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] processBuffer()");

        readBuffer.append(buffer, 0, end);

        int lastIndex;
        do {
            lastIndex = processProtocolFrame(readBuffer);
            if (lastIndex != -1) {
                readBuffer.delete(0, lastIndex);
            }
        } while (lastIndex != -1);

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] End processBuffer()");
    }

    private interface Message {
    }

    private class TCPClientWriter extends Thread {

        /**
         * Holds at most 10 messages. While the writer runs, an eleventh message waits for room.
         * Before it starts (no connection yet), the eleventh waits no longer than one connection
         * attempt and is then dropped, instead of blocking the caller while the host is
         * unreachable.
         */
        private ArrayBlockingQueue<Message> writerQueue = new ArrayBlockingQueue<Message>(10);

        /**
         * The name includes the outer instance and identifier so each connection's thread can be
         * told apart in logs.
         */
        TCPClientWriter() {

            setName("TCPClientWriter [" + TCPClient.this + "-" + tcpIdentifier + "]");
        }

        @Override
        public void run() {
            try {
                if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Start run(" + mRun + ")");
                while (mRun) {
                    // Blocks until a message arrives; stopClient's interrupt turns this into an
                    // InterruptedException, which ends the loop.
                    Message msg = writerQueue.take();
                    if (msg != null) {
                        if (msg instanceof StringMessage) {
                            StringMessage m = (StringMessage) msg;
                            sendMessageImpl(m.getMessage());
                        } else if (msg instanceof StringMessageWithCallback) {
                            StringMessageWithCallback m = (StringMessageWithCallback) msg;
                            sendMessageImpl(m.getMessage());
                            // Runs even if the write failed or out was null, because
                            // sendMessageImpl does not report failure.
                            m.getCallback().run();
                        } else if (msg instanceof BytesMessage) {
                            BytesMessage m = (BytesMessage) msg;
                            sendMessageImpl(m.getMessage());
                        } else if (msg instanceof StopMessage) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException ex) {
                if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Exception on TCPClientWriter ", ex);
            } catch (Throwable t) {
                ERROR("Exception on TCPClientWriter", t);
            } finally {
                // Closing out here also affects the reader, which created that stream and shares
                // the field.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable t2) {
                }
            }
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("End run()");
        }

        public void pushMessage(Message msg) {

            try {
                // A started writer that is still running gets a blocking put; a writer that is not
                // running (not started yet or already ended) gets a bounded offer, as the field
                // comment describes.
                if (isAlive())
                    writerQueue.put(msg);
                else if (!writerQueue.offer(msg, CONNECT_TIMEOUT, TimeUnit.MILLISECONDS))
                    ERROR("Queue full, message dropped: " + msg);
            } catch (Throwable t) {
                // An interrupt while waiting lands here, and that message is dropped after
                // logging.
                ERROR("Exception while pushMessage" + msg, t);
            }
        }

        public void cleanQueue() {
            writerQueue.clear();
        }
    }

    private class StopMessage implements Message {
    }

    private class BytesMessage implements Message {

        private byte[] mMessage = new byte[0];

        /**
         * Copies the array so later changes by the caller do not alter the bytes waiting in the
         * queue.
         */
        BytesMessage(byte[] msg) {

            this.mMessage = Arrays.copyOf(msg, msg.length);
        }

        public byte[] getMessage() {

            return mMessage;
        }
    }

    private class StringMessageWithCallback implements Message {

        private String mMessage;

        private Runnable mCallback;

        StringMessageWithCallback(String msg, Runnable callback) {

            this.mMessage = msg;
            this.mCallback = callback;
        }

        public String getMessage() {

            return mMessage;
        }

        public Runnable getCallback() {

            return mCallback;
        }

        public void reset() {

            this.mCallback = null;
        }
    }

    private class StringMessage implements Message {

        private String mMessage;

        StringMessage(String msg) {

            this.mMessage = msg;
        }

        public String getMessage() {

            return mMessage;
        }
    }

    private class TCPClientReader extends Thread {

        TCPClientReader() {

            // The thread's own toString is placed before the name so the log line identifies this
            // reader thread.
            setName(this + ": TCPClientReader [" + TCPClient.this + "-" + tcpIdentifier + "]");
        }

        @Override
        public void run() {

            // The count carries over between passes of the loop below and is reset only here and
            // when a host is declared unreachable, not on a successful connect.
            retries = 0;
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Start run()");
            char[] buffer = new char[BUFFER_SIZE];
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("   use pstar:" + useProtocolStar);
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("   mRun:" + mRun);
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("   Thread.interrupted:" + Thread.interrupted());

            try {
                // reconnect loop: each pass opens a new socket and reads until it closes
                while (mRun && !Thread.interrupted()) {
                    try {
                        tcpStatus = 2;
                        // Closes a socket left over from an earlier pass and waits 100 ms before
                        // opening a new one.
                        if (socket != null && socket.isConnected()) {
                            socket.close();
                            socket = null;
                            SystemClock.sleep(100);
                        }
                        socket = new Socket();
                        // The host name is resolved again on every pass, so a changed address is
                        // used on the next reconnect.
                        socketAddress = new InetSocketAddress(InetAddress.getByName(address), port);
                        socket.connect(socketAddress, CONNECT_TIMEOUT);
                        socket.setKeepAlive(true);
                        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("socket connected.");
                        tcpStatus = 1;
                        // Cancels any pending timeout from the previous connection, then schedules
                        // the first keep-alive KEEPALIVE_FREQUENCY seconds after this connect.
                        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                        ArcaApp.get().getNormalPriorityHandler().postDelayed(mKeepAliveRetryTask, TimeUnit.SECONDS.toMillis(KEEPALIVE_FREQUENCY));
                        isUnreachable = false;

                        out = new BufferedOutputStream(new DataOutputStream(socket.getOutputStream()));
                        // The writer thread is created in startClient but only started here, after
                        // the first successful connect, and replaced here if it has ended. Until then,
                        // messages wait in its queue.
                        TCPClientWriter writer = mWriter;
                        // A writer that has ended cannot be started again, so its pending messages
                        // move into a new writer, which then replaces mWriter.
                        if (writer != null && writer.getState() == Thread.State.TERMINATED) {
                            TCPClientWriter fresh = new TCPClientWriter();
                            writer.writerQueue.drainTo(fresh.writerQueue);
                            mWriter = fresh;
                            writer = fresh;
                        }
                        if (writer != null && !writer.isAlive()) {
                            writer.start();
                        }

                        // protocol star frames arrive as MessagePack values
                        if (useProtocolStar) {

                            sendUpdateWithStatusCode("TCPClient: connected, in/out ready", tcpStatus);
                            // Each value is read from the stream as it arrives; end of stream or a
                            // read error throws out of this loop into the catch below, which leads
                            // to a reconnect.
                            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(socket.getInputStream());
                            while (mRun) {

                                ImmutableValue value = unpacker.unpackValue();
                                ByteArrayOutputStream rawStream = new ByteArrayOutputStream();
                                // Packs the decoded value again, so raw_msg holds a MessagePack
                                // encoding of the value rather than the bytes exactly as received.
                                MessagePack.newDefaultPacker(rawStream).packValue(value).flush();
                                String strloc = value.toString();
                                Bundle b = new Bundle();
                                b.putString("msg", strloc);
                                b.putByteArray("raw_msg", rawStream.toByteArray());
                                b.putBoolean("useProtocolStar", useProtocolStar);
                                b.putString("tcpID", tcpIdentifier);
                                if (ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("<<<<<<<<<<<<<<<<<<<<<<<<<<< Received Message: " + strloc);
                                // Any received value counts as a keep-alive reply, so the pending
                                // timeout is cancelled before delivery.
                                ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                                receiver.send(3, b);
                            }
                            unpacker.close();
                        }
                        else if (remoteControl) {

                            // Starts each connection with an empty buffer: nothing stored yet and
                            // all 2048 characters free.
                            pos = 0;
                            room = BUFFER_SIZE;
                            last_scan = 0;

                            in = new InputStreamReader(socket.getInputStream());
                            while (mRun) {

                                tcpStatus = 1;
                                // Runs before every read, so the receiver gets a connected update
                                // each time round the loop, not only once.
                                sendUpdateWithStatusCode("TCPClient: connected, in/out ready", tcpStatus);

                                int recvd = in.read(buffer, pos, room);
                                if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("1----------------recvd: " + Integer.toString(recvd));

                                if (recvd == -1) {

                                    if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Socket closed.");
                                    break;
                                } else {

                                    // Example: reads of 1 and then 1 character leave pos at 2 and
                                    // room at 2046 with nothing sent; a further 3 characters make
                                    // pos 5, all 5 are sent together, and pos and room go back to
                                    // 0 and 2048.
                                    pos += recvd;
                                    room -= recvd;
                                    String strloc = null;

                                    // Delivery waits until more than 2 characters in total have
                                    // been received since the last delivery.
                                    if (pos > 2) {

                                        if (receiver != null) {

                                            strloc = String.valueOf(Arrays.copyOfRange(buffer, 0, pos));
                                            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("<<<<<<<<<<<<<<<<<<<<<<<<<<< Received Message: " + strloc);
                                            ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                                            Bundle b = new Bundle();
                                            b.putString("msg", strloc);
                                            b.putString("tcpID", tcpIdentifier);
                                            receiver.send(3, b);
                                        }
                                        pos = 0;
                                        room = BUFFER_SIZE;
                                    }
                                }
                            }
                        }
                        // text frames terminated by "###"
                        else {

                            in = new InputStreamReader(socket.getInputStream());
                            tcpStatus = 1;
                            sendUpdateWithStatusCode("TCPClient: connected, in/out ready", tcpStatus);

                            // Drops any partial frame left over from the previous connection so it
                            // cannot join the new stream's data.
                            readBuffer.setLength(0);
                            while (mRun) {

                                int recvd = in.read(buffer, 0, BUFFER_SIZE);
                                if (recvd == -1) {

                                    if (ArcaApp.ENABLE_LOGS_PROTOCOL) DEBUG("Socket closed. recvd:-1");
                                    break;
                                }
                                // Cancelling the timeout after every read means any incoming data
                                // counts as a keep-alive reply.
                                processBuffer(readBuffer, buffer, recvd);
                                ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                            }
                        }
                    } catch (Throwable e) {

                        // When mRun is already false the error came from a stop in progress, so
                        // nothing is retried or reported.
                        if (mRun) {

                            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Connection error (maybe no network?) retries:" + retries);
                            if (needRetry) {
                                // Waits grow by RETRY_INTERVAL: 1 s, 2 s and 3 s after the first
                                // three failures; the fourth makes retries 4, which exceeds 3, so
                                // retries goes back to 0, isUnreachable is set and the next pass
                                // starts without a wait.
                                retries++;
                                if (retries > MAX_RETRY_COUNT) {
                                    if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("  declared unreachable:");
                                    retries = 0;
                                    isUnreachable = true;
                                }
                                SystemClock.sleep(retries * RETRY_INTERVAL);
                                tcpStatus = 2;
                            } else {
                                // With retries turned off, a single connection failure stops the
                                // client.
                                stopClient();
                            }
                            // The text is the same as the connect update, so only statusCode (2
                            // after a retry wait) tells the two apart.
                            sendUpdateWithStatusCode("TCPClient: connected, in/out ready", tcpStatus);
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        in = null;
                        if (socket != null) {
                            socket.close();
                        }
                        socket = null;
                        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveRetryTask);
                        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                    }
                }
                // Reached once mRun is false or the thread has been interrupted; the final update
                // reports status 2.
                tcpStatus = 2;
                sendUpdateWithStatusCode("TCPClient thread exiting", tcpStatus);
            } catch (Exception e) {
                ERROR("Exception on: " + tcpIdentifier, e);
                sendError(e.toString());
            } finally {
                if (socket != null) {
                    try {
                        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("Socket Definitely Closed; mRun = " + mRun);
                        socket.close();
                    } catch (Exception ignoreEx) {
                    }
                }
            }
            if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("End run()");
        }
    }

    /**
     * Posted by the keep-alive task and cancelled by any received data; if it runs, closing the
     * socket makes the blocked read throw, and the reader then reconnects.
     */
    private Runnable mKeepAliveTimeoutTask = new Runnable() {

        @Override
        public void run() {

            ERROR("Timeout on connection found " + tcpIdentifier);
            try {
                socket.close();
            } catch (Throwable t) {
                ERROR("Exception on closing InputStreamReader due to timeout", t);
            }
        }
    };

    /**
     * Sends a handshake, arms the timeout and reposts itself, so once started it repeats every
     * KEEPALIVE_FREQUENCY seconds until the reader's finally block removes it.
     */
    private Runnable mKeepAliveRetryTask = new Runnable() {

        @Override
        public void run() {

            try {
                // This return comes before the repost, so for other identifiers the task runs once
                // and never repeats.
                if (!tcpIdentifier.contains("56900")) return;
                ERROR("Keep alive retry task: " + tcpIdentifier);
                if (useProtocolStar) {
                    JSONObject msgObj = new JSONObject();
                    msgObj.put("ver", "9.2");
                    // Takes the shared sequence number and increments it for the next frame.
                    msgObj.put("numseq", ProtocolEngine.numseq++);
                    msgObj.put("type", 0);
                    msgObj.put("handshake", 1);
                    msgObj.put("count", 1);
                    JSONObject cmdObj = new JSONObject();
                    cmdObj.put("cmd_type", 101);
                    cmdObj.put("subcmd_type", 0);
                    JSONArray cmdArr = new JSONArray();
                    cmdArr.put(cmdObj);
                    msgObj.put("commands", cmdArr);
                    ProtocolRawFrame mRawFrame = new ProtocolRawFrame(msgObj);
                    sendMessage(mRawFrame.formatAsProtocolStar());
                } else {
                    // The text frame ends with "###", the same terminator processProtocolFrame
                    // waits for.
                    sendMessage("@@@type:0|handshake:1|count:1|cmd_type:101|subcmd_type:0!###");
                }

                ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mKeepAliveTimeoutTask);
                // The old timeout is removed before a new one is posted, so at most one is
                // pending; it fires only if nothing is received in the next KEEPALIVE_TIMEOUT
                // seconds.
                ArcaApp.get().getNormalPriorityHandler().postDelayed(mKeepAliveTimeoutTask, TimeUnit.SECONDS.toMillis(KEEPALIVE_TIMEOUT));
                ArcaApp.get().getNormalPriorityHandler().postDelayed(mKeepAliveRetryTask, TimeUnit.SECONDS.toMillis(KEEPALIVE_FREQUENCY));
            } catch (Throwable t) {
                ERROR("Exception on keep alive retry task", t);
            }
        }
    };

    public boolean isRunning() {

        return mRun;
    }

    public String getAddress() {

        return address;
    }

    public int getPort() {

        return port;
    }

    public boolean isUseProtocolStar() {

        return useProtocolStar;
    }

    public boolean isRemoteControl() {

        return remoteControl;
    }

    public int getTcpStatus() {

        return tcpStatus;
    }

    /**
     * When false, the reader stops the client on a connection error instead of waiting and
     * reconnecting.
     */
    private boolean needRetry = true;

    public void setNeedRetry(boolean retry) {

        this.needRetry = retry;
    }

    public boolean isUnreachable() {

        if (ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED) DEBUG("[" + this + "-" + tcpIdentifier + "] isUnreachable: " + isUnreachable);
        return isUnreachable;
    }
}
