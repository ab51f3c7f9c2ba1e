package de.fenlenex.asteroid.comm;

import de.fenlenex.asteroid.util.WorkerRunnable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Receives frame packets, hands them to the frame queue and answers each one with exactly one key
 * packet.
 */
public class Communicator
       implements WorkerRunnable, FramePacketProvider
{

    private ServerConnection srvConn;
    private List<FramePacket> fpQueue;
    private List<KeyPacket>   kpQueue;
    private int               expFrameNo;
    private int               realFrameNo;
    private byte              keys;
    private byte              ping;
    private int               latency;
    private byte[]            keyHistory;

    public Communicator(ServerConnection conn)
    {
        this.srvConn    = conn;
        this.fpQueue    = null;
        this.kpQueue    = null;
        // Indexed by ping & 0xff, so the 256 entries cover every 8-bit ping value.
        this.keyHistory = new byte[256];
    }


    public void setQueues(List<FramePacket> fpq, List<KeyPacket> kpq)
    {
        fpQueue = fpq;
        kpQueue = kpq;
    }


    public void workerInitialize()
    {
        System.out.println("Communicator started.");
        
        ping   = 0;
        // 64 is the same key state that flushKeyQueue resets to.
        keys   = 64;
        // Negative means no frame has been seen yet. The increment in receiveFramePacket makes it
        // -1, so getRealFrameNo takes the first packet's number as it is.
        expFrameNo = -2;
        latency = 0;
        KeyPacket kp = srvConn.getKeyPacket();
        kp.setKeys(keys);
        kp.setPing(ping);
        // Records the keys under ping 0, so the server's echo of this first ping finds them.
        keyHistory[0] = keys;
        srvConn.send(kp);
    }


    /**
     * Returns false when no packet arrived, either because the socket timed out or because
     * receiving failed.
     */
    public boolean workerMainLoop()
    {
        FramePacket fp = receiveFramePacket();
        if (fp != null) {
            enqueueFramePacket(fp);
            // Sending here ties the key packet rate to the server's frame rate.
            transmitKeyPacket();
            return true;
        } else {
            return false;
        }
    }


    public void workerFinalize()
    {
        System.out.printf("Communicator stopped after %d frames.\n", srvConn.getPacketsRcvd());
        System.out.printf("Max. packets used: %d (F) / %d (K)\n", srvConn.getFramePacketCount(), srvConn.getKeyPacketCount());
        System.out.printf("Packets transferred: %d (F) / %d (K)\n", srvConn.getPacketsRcvd(), srvConn.getPacketsSent());
    }


    public FramePacket receiveFramePacket()
    {
        FramePacket fp = null;
        try {
            fp = srvConn.receive();
        } catch (IOException e) {
            System.err.println("Failed to receive a packet, giving up ("+e.getMessage()+").");
        }
        if (fp != null) {
            // The increment makes the expectation "the frame after the last one". The expectation
            // is then resynced to the real number, so a skipped frame shifts all later
            // expectations.
            checkLatency(fp);
            expFrameNo++;
            realFrameNo = getRealFrameNo(fp);
            expFrameNo = realFrameNo;
        }
        return fp;
    }


    /**
     * Appends a received frame packet to the frame packet queue, or returns
     * it to the pool of the {@link ServerConnection} if no queue is set.
     * 
     * @param fp
     *            The frame packet received.
     */
    private void enqueueFramePacket(FramePacket fp)
    {
        if (fpQueue != null) {
            synchronized (fpQueue) {
                fpQueue.add(fp);
                // Wakes one thread waiting on the queue.
                fpQueue.notify();
            }
        } 
        else {
            // no queue set, recycle the packet
            srvConn.disposeFramePacket(fp);
        }
    }


    /**
     * Removes the first queued key packet if its target frame has been
     * reached, taking the latency into account.
     * 
     * @return The dequeued key packet, or <tt>null</tt> if none is due.
     */
    private KeyPacket dequeueKeyPacket()
    {
        KeyPacket kp = null;
        if (kpQueue != null) {
            synchronized (kpQueue) {
                // Only one packet is sent per frame, and only once it is due. For example, at
                // frame 100 with latency 3, a packet targeting frame 103 goes out now.
                if (    (!kpQueue.isEmpty())
                     && (realFrameNo + latency) >= (kpQueue.get(0).getTargetFrameNo()))
                {
                    kp = kpQueue.remove(0);
                    // These keys stay in effect for later frames that have no due packet, with
                    // their two lowest bits cleared.
                    keys = kp.getKeys();
                }
            }
        }
        return kp;
    }


    public void transmitKeyPacket()
    {
        KeyPacket kp = dequeueKeyPacket();
        if (kp == null) {
            kp = srvConn.getKeyPacket();
            // no queued keys are due: clear the two lowest key bits,
            // under the lock that flushKeyQueue resets them with
            synchronized (kpQueue != null ? kpQueue : this) {
                // For example, 0x47 becomes 0x44.
                keys &= ~3;
            }
            kp.setKeys(keys);
        }
        // The byte ping wraps from 127 to -128. Masking with 0xff maps it to slot 128, so the
        // history stays continuous.
        kp.setPing(++ping);
        keyHistory[ping & 0xff] = keys;
        srvConn.send(kp);
    }


    /**
     * Determines the continuous frame number of the given frame packet from
     * its 8-bit frame number and the expected frame number, and stores it
     * in the packet.
     * 
     * @param fp
     *            The frame packet received.
     * @return The continuous frame number of the packet.
     */
    private int getRealFrameNo(FramePacket fp)
    {
        int fpFrameNo = fp.getFrameNo() & 0xff;
        
        if (expFrameNo < 0) {
            // this is the first frame packet received
            expFrameNo = fpFrameNo;
        } else if ((expFrameNo & 0xff) == fpFrameNo) {
            // expected frame number arrived in time
            fpFrameNo = expFrameNo;
        } else {
            // The difference is folded into -128..127 so the numbering carries across the 8-bit
            // wrap. For example, expected 255 and received 0 gives -255 + 256 = 1, so the real
            // number is the expected one plus 1.
            int offset = fp.getFrameNo() - (expFrameNo & 0xff);
            if (offset < -128) {
                offset += 256;
            } else if (offset > 127) {
                offset -= 256;
            }
            fpFrameNo = expFrameNo + offset;
            System.out.printf("Expected frame number %d but received %d\n", expFrameNo, fpFrameNo);
        }
        fp.setRealFrameNo(fpFrameNo);
        return fpFrameNo;
    }


    /**
     * Calculates the current latency as the difference between the last
     * ping sent by this client and the ping echoed in the given frame packet.
     * Additionally, stores the keys that were sent with the echoed ping
     * in the given frame packet object.
     * 
     * @param fp
     *            The frame packet to check the latency of and to store
     *            the keys with.
     */
    private void checkLatency(FramePacket fp)
    {
        int fpPing = fp.getPing();
        
        // store keys in frame packet for later retrieval
        fp.setKeys(keyHistory[fpPing & 0xff]);
        
        // This counts key packets sent since the echoed one, folded into -128..127. For example,
        // ping 2 with an echoed ping of -2 (byte 254) gives 4.
        int lat = ping - fpPing;
        if (lat < -128) {
            lat += 256;
        } else if (lat > 127) {
            lat -= 256;
        }
        if (lat != latency) {
            // update client latency
            latency = lat;
        }
    }


    public int getLatency()
    {
        return latency;
    }


    public int getPendingFrames()
    {
        if (fpQueue != null) {
            synchronized (fpQueue) {
                return fpQueue.size();
            }
        } else {
            // -1 distinguishes "no queue set" from an empty queue.
            return -1;
        }
    }


    public void recycle(FramePacket fp)
    {
        srvConn.disposeFramePacket(fp);
    }


    public KeyPacket getKeyPacket()
    {
        return srvConn.getKeyPacket();
    }


    public void disposeKeyPacket(KeyPacket kp)
    {
        srvConn.disposeKeyPacket(kp);
    }


    /**
     * Holds the kpQueue lock, the same lock transmitKeyPacket takes to clear key bits, so a reset
     * is never overwritten halfway.
     */
    public void flushKeyQueue()
    {
        if (kpQueue != null) {
            synchronized (kpQueue) {
                while (!kpQueue.isEmpty()) {
                    srvConn.disposeKeyPacket(kpQueue.remove(0));
                }
                // reset the key state
                keys = 64;
            }
        }
    }


    public void dumpKeyQueue()
    {
        // Requires setQueues to have set a key queue, otherwise synchronizing on null throws a
        // NullPointerException.
        synchronized (kpQueue) {
            System.out.printf("Key queue has %d elements", kpQueue.size());
            Iterator<KeyPacket> it = kpQueue.iterator();
            while (it.hasNext()) {
                KeyPacket kp = it.next();
                System.out.printf("%5d: %02x", kp.getTargetFrameNo(), kp.getKeys());
            }
        }
    }

}
