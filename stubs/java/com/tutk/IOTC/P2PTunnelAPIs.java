// Stand-in for the TUTK P2P tunnel library: a tunnel to the NAS stand-in (setting nas.uid) maps a local port on 127.0.0.1 to it with a TCP forwarder.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Like the library, the agent state is process-wide: every instance works on the same sessions and
 * port mappings. Only the device whose id equals the setting nas.uid can be reached; it is the NAS
 * stand-in at nas.host, where remote port 80 is its HTTP server (nas.port) and any other remote
 * port is the same port number.
 */
public class P2PTunnelAPIs {
    public static final int TUNNEL_ER_NOT_INITIALIZED = -30000;
    public static final int TUNNEL_ER_ALREADY_INITIALIZED = -30001;
    public static final int TUNNEL_ER_UID_NOT_FOUND = -30002;
    public static final int TUNNEL_ER_EXCEED_MAX_SESSION = -30003;
    public static final int TUNNEL_ER_BIND_LOCAL_PORT = -30004;
    public static final int TUNNEL_ER_INVALID_SID = -30005;
    public static final int TUNNEL_ER_DISCONNECTED = -30006;
    public static final int TUNNEL_ER_INVALID_ARG = -30007;

    private static final int DEFAULT_BUF_SIZE = 8 * 1024;

    private static final Object lock = new Object();
    private static boolean initialized;
    private static int maxSessions;
    /** session id -> buffer size of its forwarders */
    private static final Map<Integer, Integer> sessions = new HashMap<>();
    private static final Map<Integer, Mapping> mappings = new HashMap<>();
    private static int nextMapIndex;

    /** The stand-in's sessions never drop on their own, so status changes are never reported. */
    private final IP2PTunnelCallback callback;

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int nErrCode, int nSID);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo tunnelSessionInfo);
    }

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    static boolean isSessionOpen(int sid) {
        synchronized (lock) {
            return sessions.containsKey(sid);
        }
    }

    public int P2PTunnelAgentInitialize(int maxClientCount) {
        synchronized (lock) {
            if (initialized) {
                return TUNNEL_ER_ALREADY_INITIALIZED;
            }
            initialized = true;
            maxSessions = maxClientCount;
            return 0;
        }
    }

    public int P2PTunnelAgentDeInitialize() {
        synchronized (lock) {
            if (!initialized) {
                return TUNNEL_ER_NOT_INITIALIZED;
            }
            for (Integer sid : new ArrayList<>(sessions.keySet())) {
                closeSession(sid);
            }
            initialized = false;
            return 0;
        }
    }

    /**
     * Returns the new session id (lowest free id from 0), or a negative error code. The connect
     * is done when this returns; the device-side error in errFromDevice is 0 on success.
     */
    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
        synchronized (lock) {
            if (!initialized) {
                return TUNNEL_ER_NOT_INITIALIZED;
            }
            if (uid == null || !uid.equals(System.getProperty("nas.uid", "NASSTUB0000000000001"))) {
                return TUNNEL_ER_UID_NOT_FOUND;
            }
            if (sessions.size() >= maxSessions) {
                return TUNNEL_ER_EXCEED_MAX_SESSION;
            }
            int sid = 0;
            while (sessions.containsKey(sid)) {
                sid++;
            }
            sessions.put(sid, DEFAULT_BUF_SIZE);
            if (errFromDevice != null && errFromDevice.length > 0) {
                errFromDevice[0] = 0;
            }
            return sid;
        }
    }

    /**
     * Connects finish inside P2PTunnelAgent_Connect, so there is never a pending one to stop.
     */
    public int P2PTunnelAgent_Connect_Stop(String uid) {
        synchronized (lock) {
            return initialized ? 0 : TUNNEL_ER_NOT_INITIALIZED;
        }
    }

    public int P2PTunnel_SetBufSize(int sid, int bufSize) {
        synchronized (lock) {
            if (!sessions.containsKey(sid)) {
                return TUNNEL_ER_INVALID_SID;
            }
            if (bufSize <= 0) {
                return TUNNEL_ER_INVALID_ARG;
            }
            sessions.put(sid, bufSize);
            return 0;
        }
    }

    /**
     * Listens on 127.0.0.1:localPort and forwards each accepted connection to the device's
     * remotePort. Returns the mapping index, or a negative error code.
     */
    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        synchronized (lock) {
            if (!sessions.containsKey(sid)) {
                return TUNNEL_ER_INVALID_SID;
            }
            String host = System.getProperty("nas.host", "127.0.0.2");
            int port = remotePort == 80 ? Integer.getInteger("nas.port", 8080) : remotePort;
            Mapping mapping;
            try {
                mapping = new Mapping(sid, localPort, host, port, sessions.get(sid));
            } catch (IOException e) {
                return TUNNEL_ER_BIND_LOCAL_PORT;
            }
            int index = nextMapIndex++;
            mappings.put(index, mapping);
            mapping.start();
            return index;
        }
    }

    public void P2PTunnelAgent_StopPortMapping(int mapIndex) {
        synchronized (lock) {
            Mapping mapping = mappings.remove(mapIndex);
            if (mapping != null) {
                mapping.close();
            }
        }
    }

    public int P2PTunnelAgent_Disconnect(int sid) {
        synchronized (lock) {
            if (!sessions.containsKey(sid)) {
                return TUNNEL_ER_INVALID_SID;
            }
            closeSession(sid);
            return 0;
        }
    }

    /**
     * Same as a disconnect here: the session and its mappings are closed at once.
     */
    public int P2PTunnelAgent_Abort(int sid) {
        return P2PTunnelAgent_Disconnect(sid);
    }

    private static void closeSession(int sid) {
        for (Map.Entry<Integer, Mapping> entry : new ArrayList<>(mappings.entrySet())) {
            if (entry.getValue().sid == sid) {
                mappings.remove(entry.getKey());
                entry.getValue().close();
            }
        }
        sessions.remove(sid);
    }

    /**
     * One local listening socket plus the connections it forwards.
     */
    private static class Mapping extends Thread {
        final int sid;
        private final ServerSocket server;
        private final String host;
        private final int port;
        private final int bufSize;
        private final List<Socket> sockets = new ArrayList<>();
        private volatile boolean closed;

        Mapping(int sid, int localPort, String host, int port, int bufSize) throws IOException {
            super("P2PTunnel-map-" + localPort);
            setDaemon(true);
            this.sid = sid;
            this.host = host;
            this.port = port;
            this.bufSize = bufSize;
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
        }

        @Override
        public void run() {
            while (!closed) {
                Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    break;
                }
                Socket device = new Socket();
                try {
                    device.connect(new InetSocketAddress(host, port), 5000);
                } catch (IOException e) {
                    closeQuietly(client);
                    closeQuietly(device);
                    continue;
                }
                synchronized (sockets) {
                    if (closed) {
                        closeQuietly(client);
                        closeQuietly(device);
                        break;
                    }
                    sockets.add(client);
                    sockets.add(device);
                }
                pump(client, device);
                pump(device, client);
            }
        }

        /**
         * Copies one direction; when it ends, the write side is shut down so the other side sees
         * the end of the stream, and both sockets close once neither direction is left.
         */
        private void pump(final Socket from, final Socket to) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[bufSize];
                    try {
                        InputStream in = from.getInputStream();
                        OutputStream out = to.getOutputStream();
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                        to.shutdownOutput();
                    } catch (IOException e) {
                        closeQuietly(from);
                        closeQuietly(to);
                    }
                    if (from.isOutputShutdown() || from.isClosed()) {
                        closeQuietly(from);
                        closeQuietly(to);
                        synchronized (sockets) {
                            sockets.remove(from);
                            sockets.remove(to);
                        }
                    }
                }
            }, getName() + "-pump");
            t.setDaemon(true);
            t.start();
        }

        void close() {
            closed = true;
            closeQuietly(server);
            synchronized (sockets) {
                for (Socket socket : sockets) {
                    closeQuietly(socket);
                }
                sockets.clear();
            }
        }

        private static void closeQuietly(java.io.Closeable closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
