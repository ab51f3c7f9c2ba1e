package de.fenlenex.asteroid.comm;

/**
 * Interface for components capable of providing a frame packet in response
 * to a request. 
 */
public interface FramePacketProvider {

    /**
     * Returns the next frame packet, or <tt>null</tt> if none was received.
     */
    FramePacket receiveFramePacket();
    
}
