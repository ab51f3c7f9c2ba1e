/*
 * Lets callers trigger sending one key packet without knowing the sender's type.
 */
package de.fenlenex.asteroid.comm;

public interface KeyPacketConsumer {

    void transmitKeyPacket();
    
}
