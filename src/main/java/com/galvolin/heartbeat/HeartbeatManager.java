/*
 * Sends a heartbeat message over UDP at a fixed interval and listens for replies on the same
 * socket. startHeartbeat binds a socket to local port 9505, prepares one reusable receive packet,
 * starts a receiving thread and a timer; each timer tick hands sendMessage a task for the thread
 * pool, which resolves the heartbeat host and sends the message to its port 9505. The socket,
 * receive packet and running flag are shared by the caller's thread, the receive thread and pool
 * threads. stopHeartbeatLoop clears all three, and because startHeartbeat only proceeds while
 * socket is null, the heartbeat can be started again after a stop.
 */
package com.galvolin.heartbeat;

import android.content.Context;

import app.settings.PlatformConfig;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartbeatManager {
    private DatagramPacket packet;
    private DatagramSocket socket;
    /**
     * Backing store for the receive packet; its 1024 bytes cap how much of a reply is kept.
     */
    private final byte[] buffer = new byte[1024];
    private AntiAddictionTimer timer;
    /**
     * Guard for receiveLoop; set true before the thread starts and false by stopHeartbeatLoop.
     */
    private boolean running = false;
    private final ExecutorService executor;
    private Thread clientThread;


    public HeartbeatManager(Context context) {
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        Debug.d("HeartbeatManager", "cpuNumbers: " + cpuNumbers);
        // Pool size scales with cores: with 4 processors there are 20 threads for send tasks.
        executor = Executors.newFixedThreadPool(cpuNumbers * 5);
    }


    /**
     * Each call builds a fresh timer. The interval from DynamicConfig is multiplied by 1000, so 30
     * becomes 30000, and the first argument is a zero delay.
     */
    private void startTimer(final String message) {
        timer = new AntiAddictionTimer();
        timer.setCallback(new AntiAddictionTimer.TickListener() {
            @Override
            public void onTick() {
                Debug.d("HeartbeatManager", "timer is onSchedule...");
                sendMessage(message);
            }
        });
        timer.schedule(0L, DynamicConfig.getHeartbeatInterval() * 1000L);
    }

    private void receiveLoop() {
        while (running) {
            // A local copy is used so that a concurrent stop nulling the field cannot make receive
            // run on null; when the copy is null, receive is skipped for this pass.
            DatagramSocket current = socket;
            try {
                if (current != null) current.receive(packet);
                Debug.d("HeartbeatManager", "receive heartbeat packet success...");
            } catch (IOException e) {
                Debug.w("HeartbeatManager" , "receive heartbeat packet failed...");
                // Any receive failure tears the loop down. This includes the exception receive
                // throws when stopHeartbeatLoop closes the socket; a socket that a restart has
                // already replaced is left running.
                if (current == socket) {
                    stopHeartbeatLoop();
                }
                break;
            }

            // packet is set to null by stopHeartbeatLoop, so this check can see it cleared while
            // running is still being read.
            if (packet == null || packet.getLength() == 0) {
                Debug.d("HeartbeatManager", "heartbeat packet is empty");
                continue;
            }

            // Payload is decoded with the platform default charset and logged with the sender's
            // address and port.
            Debug.d("HeartbeatManager",
                    new String(packet.getData(), 0, packet.getLength()) +
                            " from " + packet.getAddress().getHostAddress() +
                            ":" + packet.getPort()
            );

            if (packet != null) {
                // receive shrinks the packet length to the size of the last datagram; restoring
                // the full buffer length lets the next receive take up to 1024 bytes again.
                packet.setLength(buffer.length);
            }
        }
    }

    private void startClientThread(final String message) {
        // A thread is only created when none exists, and running is set before start so the loop
        // does not exit at once.
        if (clientThread == null) {
            clientThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Debug.d(
                        "HeartbeatManager" ,
                        "clientThread is running..."
                    );

                    receiveLoop();
                }
            });

            running = true;
            clientThread.start();
        }
    }
    public String getHeartbeatHost() {
        // Prefixes "heartbeat." to the configured domain suffix; returns null when no suffix is
        // configured.
        String domainSuffix = PlatformConfig.domainSuffix;
        if (domainSuffix!=null){
            return "heartbeat." + domainSuffix;
        }else {
            return null;
        }
    }
    public void sendMessage(final String message) {
        // Each call queues one task. The socket is read when the task runs, so messages queued
        // after a stop are dropped. The message is sent from the bound port 9505, which is where
        // receiveLoop listens for replies.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DatagramSocket current = socket;
                if (current == null) {
                    return;
                }
                try {
                    String host = getHeartbeatHost();
                    // A null host makes getByName resolve to the loopback address; a lookup
                    // failure is an IOException and is only logged.
                    InetAddress address = InetAddress.getByName(host);
                    byte[] data = message.getBytes();
                    DatagramPacket packet =
                            new DatagramPacket(data, data.length, address, 9505);
                    current.send(packet);
                    Debug.d("HeartbeatManager", "sendMessage " + message);
                } catch (IOException e) {
                    Debug.w("HeartbeatManager" , e);
                }
            }
        });
    }

    public void stopHeartbeatLoop() {
        try {
            Debug.d("HeartbeatManager", "stopHeartbeatLoop");

            // Clearing running first stops the receive loop from starting another pass. Closing
            // the socket below makes a blocked receive throw; by then socket is null, so the
            // loop's identity check fails and it breaks without calling stop again.
            running = false;

            packet = null;

            if (clientThread != null) {
                // Interrupting does not end a blocking DatagramSocket receive; closing the socket
                // below does.
                clientThread.interrupt();
                clientThread = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            if (timer != null) {
                // The timer is cancelled but kept; startTimer replaces it on the next start.
                timer.cancel();
            }
        } catch (Exception e) {
            Debug.w("HeartbeatManager" , e);
        }
    }

    public void startHeartbeat(final String message) {
        // While a socket exists, repeated calls return here, so a different message passed to a
        // second call is ignored.
        if (socket != null) {
            return;
        }

        try {
            Debug.d("HeartbeatManager",
                    "heartbeat (re)started , send message: " + message +
                            " , interval: " + DynamicConfig.getHeartbeatInterval() + " s");

            // If binding fails, for example because the port is taken, the exception is logged,
            // nothing else starts, and socket stays null so a later call retries.
            socket = new DatagramSocket(9505);

            // packet is null on the first start and after every stop, so it is rebuilt around the
            // same buffer.
            if (packet == null) {
                packet = new DatagramPacket(buffer, buffer.length);
            }

            startClientThread(message);
            startTimer(message);
        } catch (Exception e) {
            Debug.w("HeartbeatManager" , e);
        }
    }
}
