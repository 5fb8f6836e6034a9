/*
 * Abstract base for a peer endpoint: holds a peer type, AV and IOTC API handles, and outgoing and
 * incoming AV channel indexes. Subclasses supply init, start and stop plus per-index stream start
 * and stop.
 */
package com.belrivia.bean;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

public abstract class Peer {

	protected int mPeerType;
    protected AVAPIs mAVAPI;
    protected IOTCAPIs mIOTCAPI;
    
    /**
     * Both indexes stay -1 until a setter stores a channel.
     */
    public int mAVIndexOut = -1;
    public int mAVIndexIn = -1;
    
    public abstract boolean init();
    public abstract boolean start();
    public abstract boolean stop();
    
    public void setAVIndexOut(int index) { mAVIndexOut = index; }
    public void setAVIndexIn(int index) { mAVIndexIn = index; }
    
    public AVAPIs getAVAPI() { return mAVAPI; }
    public IOTCAPIs getIOTCAPI() { return mIOTCAPI; }
    public int getAVIndexOut() { return mAVIndexOut; }
    public int getAVIndexIn() { return mAVIndexIn; }
    
    public abstract boolean startIpcamStream(int index);
    public abstract boolean startOpcamStream(int index);
    public abstract boolean stopIpcamStream(int index);
    public abstract boolean stopOpcamStream(int index);
    
}
