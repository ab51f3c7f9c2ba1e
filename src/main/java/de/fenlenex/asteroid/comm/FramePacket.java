package de.fenlenex.asteroid.comm;

import java.net.DatagramPacket;

/**
 * A frame packet received from the server: 1024 bytes of RAM data followed
 * by the frame number (offset 1024) and the ping (offset 1025).
 */
public class FramePacket {

    /** Size of a frame packet in bytes. */
    public static final int SIZE = 1026;
    
    /**
     * Backs datagramPacket, so every receive into this object overwrites these bytes in place.
     */
    private byte[]         payload;
    private DatagramPacket datagramPacket;
    
    private int            realFrameNo;
    private long           timeStamp;
    /**
     * Holds the keys that were sent with the ping the server echoed, filled in by Communicator.
     */
    private byte           keys;
    
    public FramePacket()
    {
        payload = new byte[SIZE];
        datagramPacket = new DatagramPacket(payload, payload.length);
    }
    
    public DatagramPacket getDatagramPacket()
    {
        return datagramPacket;
    }
    
    /**
     * Raw signed byte. Callers mask it with 0xff to get 0..255.
     */
    public byte getFrameNo()
    {
        return payload[1024];
    }
    
    public byte getPing()
    {
        return payload[1025];
    }
    
    public int getRealFrameNo()
    {
        return realFrameNo;
    }


    public void setRealFrameNo(int frameNo)
    {
        this.realFrameNo = frameNo;
    }


    /**
     * @return the timeStamp
     */
    public long getTimeStamp()
    {
        return timeStamp;
    }


    /**
     * @param stamp the timeStamp to set
     */
    public void setTimeStamp(long stamp)
    {
        this.timeStamp = stamp;
    }


    /**
     * Returns the little-endian 16-bit word at the given word index.
     * 
     * @param index the word index into the RAM data
     * @return the word value
     */
    public int getRamAt(int index)
    {
        // Indices 0..511 cover the 1024 RAM bytes. For example, bytes 0x34 and 0x12 give 0x1234.
        return ((payload[2*index] & 0xff) | ((payload[(2*index)+1] & 0xff) << 8));
    }
    
    
    public byte getKeys() 
    {
        return keys;
    }
    
    
    public void setKeys(byte keyState)
    {
        keys = keyState;
    }
    
}
