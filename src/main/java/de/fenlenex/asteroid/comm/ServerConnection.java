package de.fenlenex.asteroid.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

/**
 * A UDP link to the server. It pools frame and key packet objects so packets are reused instead of
 * being allocated per frame.
 */
public class ServerConnection 
                 extends Thread {

    public static final int SERVER_PORT = 1979;
    
    private DatagramSocket   socket;
    private InetAddress      address;
    private List<FramePacket> fpPool;
    private List<KeyPacket>   kpPool;
    /**
     * These count objects ever created, which equals the peak number held outside the pools at
     * once.
     */
    private int              fpCount;
    private int              kpCount;
    /**
     * Each counter is updated without synchronization by the thread that sends or receives.
     */
    private int              packetsSent;
    private int              packetsRcvd;


    /**
     * Creates an instance of this class that can be used to connect with and
     * exchange data with the game system.
     * 
     * @throws SocketException
     *             if a new {@link DatagramSocket} cannot be created.
     */
    public ServerConnection()
            throws SocketException
    {
        socket      = new DatagramSocket();
        // Leaves room for 20 frame packets (20,520 bytes), so frames arriving while the receiver
        // is busy can wait in the socket.
        socket.setReceiveBufferSize(FramePacket.SIZE * 20);
        // receive() returns null once the server has sent nothing for a second
        socket.setSoTimeout(1000);
        fpPool      = new LinkedList<FramePacket>();
        kpPool      = new LinkedList<KeyPacket>();
        fpCount     = 0;
        kpCount     = 0;
        packetsSent = 0;
        packetsRcvd = 0;
    }


    /**
     * Connects to the server.
     * 
     * @throws UnknownHostException
     *             if the server specified does not exist.
     */
    public void connect(String serverName)
            throws UnknownHostException
    {
        address = InetAddress.getByName(serverName);
        // KeyPacket datagrams carry no address, so send relies on this connect having happened
        // first. The connected socket also accepts only datagrams from this server and port.
        socket.connect(address, SERVER_PORT);
    }


    /**
     * Closes the connection between the work station and the server.
     */
    public void disconnect()
    {
        // A receive blocked on this socket then fails with an IOException, which receive rethrows.
        socket.close();
    }


    /**
     * Returns a temporarily unused or new frame packet object.
     * 
     * @return A frame packet object ready for use, either taken from the
     *         pool filled by {@link #disposeFramePacket(FramePacket)}
     *         or newly created.
     */
    private FramePacket getFramePacket()
    {
        // pool access is synchronized as the pool may be shared between threads
        synchronized (fpPool) {
            if (fpPool.isEmpty()) {
                fpCount++;
                return new FramePacket();
            } else {
                return fpPool.remove(0);
            }
        }
    }


    /**
     * Returns a frame packet received from the server to the frame packet
     * pool of this instance. Use this method once a received frame packet
     * is no longer required.
     * 
     * @param fp
     *            The frame packet that is no longer required.
     */
    public void disposeFramePacket(FramePacket fp)
    {
        // pool access is synchronized as the pool may be shared between threads
        synchronized (fpPool) {
            fpPool.add(fp);
        }
    }


    /**
     * Returns a temporarily unused or new key packet object.
     * 
     * @return A key packet object ready for use, either taken from the
     *         pool filled by {@link #disposeKeyPacket(KeyPacket)}
     *         or newly created.
     */
    public KeyPacket getKeyPacket()
    {
        // pool access is synchronized as the pool may be shared between threads
        synchronized (kpPool) {
            if (kpPool.isEmpty()) {
                kpCount++;
                return new KeyPacket();
            } else {
                return kpPool.remove(0);
            }
        }
    }


    /**
     * Returns a key packet to the key packet pool of this instance.
     * Use this method once a key packet is no longer required.
     * 
     * @param kp
     *            The key packet that is no longer required.
     */
    public void disposeKeyPacket(KeyPacket kp)
    {
        // pool access is synchronized as the pool may be shared between threads
        synchronized (kpPool) {
            kpPool.add(kp);
        }
    }


    /**
     * Waits for the next frame packet at the socket.
     * 
     * @return The frame packet received, or <tt>null</tt> if the socket
     *         timed out.
     * @throws IOException
     *             if the client has been disconnected from the server or
     *             another error has occurred.
     */
    public FramePacket receive()
            throws IOException
    {
        // The packet is taken from the pool before waiting. A timeout returns it to the pool.
        FramePacket     fp = getFramePacket();
        DatagramPacket dp = fp.getDatagramPacket();
        try {
            socket.receive(dp);
            // nanoTime is useful only for measuring intervals between packets, not wall-clock
            // time.
            fp.setTimeStamp(System.nanoTime());
            packetsRcvd++;
            return fp;
        } catch (SocketTimeoutException se) {
            disposeFramePacket(fp);
            return null;
        } catch (IOException ie) {
            System.err.println("Error receiving a frame packet: "+ie.getMessage());
            throw ie;
        }
    }

    /**
     * Sends the given user input data to the server.
     * 
     * @param kp
     *            The user's keyboard input to be sent.
     * @return <tt>null</tt> if the data has been sent,
     *         <tt>kp</tt> if an error occurred.
     */
    public KeyPacket send(KeyPacket kp)
    {
        try {
            // On success the packet goes back to the pool, so the caller must not use it
            // afterwards. On failure the caller keeps it.
            socket.send(kp.getDatagramPacket());
            packetsSent++;
            disposeKeyPacket(kp);
        } catch (IOException e) {
            System.err.println("Error sending a keys packet: "+e.getMessage());
            // return the packet if it was not sent
            return kp;
        }
        return null;
    }


    /**
     * Returns the total number of client packets sent so far.
     * 
     * @return The total number of packets transmitted to the server.
     */
    public int getPacketsSent()
    {
        return packetsSent;
    }


    /**
     * Returns the total number of server packets received so far.
     * 
     * @return The total number of packets received from the server.
     */
    public int getPacketsRcvd()
    {
        return packetsRcvd;
    }


    /**
     * @return The number of frame packet objects created.
     */
    public int getFramePacketCount()
    {
        return fpCount;
    }


    /**
     * @return The number of key packet objects created.
     */
    public int getKeyPacketCount()
    {
        return kpCount;
    }

}
