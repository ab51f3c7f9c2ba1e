package de.fenlenex.asteroid.comm;

import java.net.DatagramPacket;

/**
 * This class represents a data structure to transfer all the work station's
 * keyboard input to the server in one packet.
 * 
 */
public class KeyPacket {

    private byte[]         payload; // offset 7 is ping, offset 6 is keys
    /**
     * Used only locally to decide when to send. It is never part of the payload.
     */
    private int            targetFrameNo;
    private DatagramPacket datagramPacket;


    public KeyPacket()
    {
        // A six-byte fixed header followed by keys and ping. '@' (64) matches the key state
        // Communicator starts with.
        payload = new byte[8];
        payload[0]='c';
        payload[1]='t';
        payload[2]='m';
        payload[3]='a';
        payload[4]='m';
        payload[5]='e';
        payload[6]='@';
        payload[7]='\0';
        // Wraps payload itself, so the setters change what is sent without rebuilding the
        // datagram.
        datagramPacket = new DatagramPacket(payload, payload.length);
    }


    /**
     * Returns the ping that is contained in the key packet.
     * 
     * @return The packet's ping.
     */
    public byte getPing()
    {
        return payload[7];
    }


    /**
     * Sets this packet's ping value.
     * 
     * @param ping
     *            The ping to be stored in the packet.
     */
    public void setPing(byte ping)
    {
        payload[7] = ping;
    }


    /**
     * Returns the callee's {@link DatagramPacket} that contains
     * the key packet data.
     * 
     * @return The callee's internal datagram packet.
     */
    public DatagramPacket getDatagramPacket()
    {
        return datagramPacket;
    }
    
    
    public byte getKeys()
    {
        return payload[6];
    }
    
    
    public void setKeys(byte keys)
    {
        payload[6] = keys;
    }
    
    
    public int getTargetFrameNo()
    {
        return targetFrameNo;
    }
    
    
    public void setTargetFrameNo(int targetFrameNo)
    {
        this.targetFrameNo = targetFrameNo;
    }
}
