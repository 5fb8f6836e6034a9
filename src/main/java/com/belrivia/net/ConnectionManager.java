/*
 * Holds the IOTC session to the device named by uid and pass, and relays everything the device
 * sends to the UI thread. connect() initialises the library, opens a session and starts an AV
 * client channel; on success it also starts a readThread that polls IO-control messages. Both
 * status codes and received data travel through mHandler to the RecDataCallBackListener as byte
 * arrays. sendHeart and sendQuery run background send loops while their flags are true. stop()
 * clears those flags, interrupts the audio threads and closes channels, then the session, then the
 * library. The instance is a lazily created singleton, and the static sid and mAVIndexOut are
 * shared with the audio classes.
 */
package com.belrivia.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

public class ConnectionManager {
    
	private Thread mAudioStreamInThread,mAudioStreamOutThread;
	/**
	 * Copied from the session mode when it is 0, 1 or 2; any other mode leaves it unchanged.
	 */
	public int mConnectStatus;
	public int mCurrentSid;
	/**
	 * AV server channel index written by AudioStreamOut; -1 means none is open.
	 */
	public static int mAVIndexOut = -1;

	/**
	 * IOTC session id, or -1 when there is none. It is reset on a failed connect and in stop.
	 */
	public static int sid = -1;
	/**
	 * Loop flags: readSuccess keeps readThread running, and querySuccess and heartSuccess keep the
	 * sendQuery and sendHeart loops alive. stop clears them only when a readThread exists.
	 */
	public boolean readSuccess = false;
	public boolean querySuccess = false;
	public boolean heartSuccess = false;
	public int mAVIndexIn = -1;
	public String uid = null;
	public String pass = null;
	/**
	 * Result of the latest avSendIOCtrl. It is written by sendData's worker thread and read after
	 * the join.
	 */
	private int ret;
	/**
	 * number counts consecutive failed heartbeats; connect counts how many loss reports have been
	 * sent since the last success.
	 */
	private int number = 0,connect = 0;
	private RecDataCallBackListener listener;
	private static ConnectionManager mConnectionManager;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static ConnectionManager getInstance()
	{
		if(mConnectionManager==null)
		{
			mConnectionManager = new ConnectionManager();
		}
		return mConnectionManager;
	}
	/**
	 * One-byte status sent with what = 1. The codes are 1 (session connect failed), 2 (AV login
	 * wrong account or password), 3 (other AV start error), 4 (connected), 5 (first heartbeat
	 * loss) and 6 (later losses). The same array is reused for every status message.
	 */
	private byte[] statusBuf = new byte[1];
	public void setRecDataCallBackListener(RecDataCallBackListener recDataCallBackListener){
		this.listener = recDataCallBackListener;

	}
	/**
	 * The whole sequence runs on a new thread, so the caller returns at once. Nothing further
	 * happens unless uid is set and a non-negative session id is obtained.
	 */
	public void connect()
	{

		new Thread(){
			public void run() {

				int ret = IOTCAPIs.IOTC_Initialize2(Consts.RandomPort);
				Log.v("zk", "ret = "+ret);
				// An already-initialised library counts as success, so a repeated connect call
				// still proceeds.
				if (ret == 0 || ret == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED){
					AVAPIs.avInitialize(9);
					sid = IOTCAPIs.IOTC_Get_SessionID();   //获取SID
					Log.v("zk", "sid = "+sid+"    uid = "+uid);
					if (sid >= 0 && uid!=null) {
						// runing stays false while the parallel connect call blocks and becomes
						// true once it returns.
						runing = false;
						mCurrentSid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid,sid);
						runing = true;

						if (mCurrentSid >= 0) {
							Log.v("zk", "连接成功");
							s_Info = new St_SInfo();      //IOTC session 信息「本地端使用」
							IOTCAPIs.IOTC_Session_Check(mCurrentSid, s_Info);     //取得IOTC session 信息

							switch(s_Info.Mode){
							case 0:	mConnectStatus = 0;
							break;
							case 1:	mConnectStatus = 1;
							break;
							case 2:	mConnectStatus = 2;
							break;
							}
							// avClientStart, with a 20000 timeout, runs on a helper thread that is
							// joined at once, so this thread waits for its result. If the join is
							// interrupted, the thread returns without posting any status.
							Thread t2 = new Thread(new Runnable() {

								@Override
								public void run() {
									int n[] = new int[1];
									mAVIndexIn = AVAPIs.avClientStart(sid, "admin", pass, 20000, n, 0);
								} 
							});
							t2.start();
							try {
								t2.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
							Log.v("zk","mAVIndexIn = "+mAVIndexIn);
							if(mAVIndexIn<0)
							{
								if(mAVIndexIn==AVAPIs.AV_ER_WRONG_VIEWACCorPWD)
								{
									statusBuf[0] = 2;
									Message msg = new Message();
									msg.what = 1;
									msg.obj = statusBuf;
									mHandler.sendMessage(msg);
								}
								else
								{
									statusBuf[0] = 3;
									Message msg = new Message();
									msg.what = 1;
									msg.obj = statusBuf;
									mHandler.sendMessage(msg);
								}
							}
							else
							{
								statusBuf[0] = 4;
								Message msg = new Message();
								msg.what = 1;
								msg.obj = statusBuf;
								mHandler.sendMessage(msg);
						
								// readSuccess must be true before start, or the read loop would
								// exit on its first check.
								readSuccess = true;
								read = new readThread();
								read.start();
						
							}
						}	
						else
						{
							Log.v("zk", "连接失败"+mCurrentSid);
							sid = -1;
							statusBuf[0] = 1;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = statusBuf;
							mHandler.sendMessage(msg);
						}
					}
				}
			};
		}.start();
	}
	private readThread read;
	private St_SInfo s_Info;
	/**
	 * About every 100 ms, receives one IO-control message with a 5000 timeout. It copies the
	 * payload into an array sized by command id, appends the id as 4 little-endian bytes and posts
	 * it with what = id. The loop stops when readSuccess is false or when read no longer refers to
	 * this thread, so nulling or replacing read ends an old reader.
	 */
	private class readThread extends Thread {
		public readThread(){
			this.setPriority(Thread.MAX_PRIORITY);	//提升优先权
		}
		public void run()
		{
			while(readSuccess && read == this)
			{
				synchronized (this) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] recvBuffer = new byte[Consts.MAX_SIZE_IOCTRL_BUF];
					int[] frameNumber  = new int[1];
					int ret = AVAPIs.avRecvIOCtrl(mAVIndexIn,frameNumber,recvBuffer,Consts.MAX_SIZE_IOCTRL_BUF,5000);
					if(ret>=0)
					{
					//将命令号附加在数据末尾
					byte[] frame_num = intToBytes(frameNumber[0]);
					byte[] data = null;
					// For command 2161 with ret = 20, only 12 bytes are copied and the id goes at
					// offsets 12 to 15, giving 16 bytes; a shorter payload leaves zeros before the
					// id. Unlisted ids keep 16 payload bytes, and 833 keeps all ret bytes.
					switch (frameNumber[0]) {
					
					case 819:
						data = new byte[12];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 8));
						System.arraycopy(frame_num, 0, data, 8, frame_num.length);
						break;
					case 833:
						data = new byte[ret+4];
						System.arraycopy(recvBuffer, 0, data, 0, ret);
						System.arraycopy(frame_num, 0, data, ret, frame_num.length);
						break;
					case 835:
						data = new byte[12];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 8));
						System.arraycopy(frame_num, 0, data, 8, frame_num.length);
						break;
					case 1635:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 1637:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 1911:
						Log.v("zk", "ret = "+ret);
						// Data is built only when at least 24 bytes arrived. Otherwise data stays
						// null and the handler drops the message. The log covers the whole
						// 1024-byte buffer, not just ret bytes.
						if(ret>=24)
						{
							String log = "语义获取回复 buflen:"+recvBuffer.length;
							for(int i=0;i<recvBuffer.length;i++)
								log += " "+Integer.toHexString(recvBuffer[i] & 0xff);
							Log.v("zk", log);
							data = new byte[28];
							System.arraycopy(recvBuffer, 0, data, 0, 24);
							System.arraycopy(frame_num, 0, data, 24, frame_num.length);
						}
						break;
					case 1913:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2161:
						data = new byte[16];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 12));
						System.arraycopy(frame_num, 0, data, 12, frame_num.length);
						break;
					case 2177:
						data = new byte[12];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 8));
						System.arraycopy(frame_num, 0, data, 8, frame_num.length);
						break;
					case 2179:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2185:
						data = new byte[24];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 20));
						System.arraycopy(frame_num, 0, data, 20, frame_num.length);
						break;
					case 2193:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2417:
						data = new byte[16];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 12));
						System.arraycopy(frame_num, 0, data, 12, frame_num.length);
						break;
					case 2433:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2435:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2437:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2439:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 2441:
						data = new byte[72];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 68));
						System.arraycopy(frame_num, 0, data, 68, frame_num.length);
						break;
					case 2673:
						data = new byte[12];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 8));
						System.arraycopy(frame_num, 0, data, 8, frame_num.length);
						break;
					case 2929:
						data = new byte[12];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 8));
						System.arraycopy(frame_num, 0, data, 8, frame_num.length);
						break;
					case 3185:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 3441:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					case 3697:
						data = new byte[8];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 4));
						System.arraycopy(frame_num, 0, data, 4, frame_num.length);
						break;
					default:
						data = new byte[20];
						System.arraycopy(recvBuffer, 0, data, 0, Math.min(ret, 16));
						System.arraycopy(frame_num, 0, data, 16, frame_num.length);
						break;
					}   
					Message msg = new Message();
					msg.what = frameNumber[0];
					msg.obj = data;
					mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	
	public boolean runing = true;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The what value is not checked, so status bytes and command data reach the same
			// callback. Messages whose obj is null are skipped.
			byte[] recbuf = (byte[])msg.obj;
			if(listener!=null && recbuf!=null)
			{
				listener.onReceiveData(recbuf);
			}
		}
	};
	/**
	 * Once a second, sends command 1648 with 16 zero bytes. Failures raise number; the first
	 * report goes out on the sixth consecutive failure, when number has reached 5, and then on
	 * every fifth failure after that (11th, 16th and so on). The first report sends status 5 and
	 * later ones send 6, while any success resets both counters.
	 */
	public void sendHeart(){
		
		new Thread(){
			public void run() {
				
				while(heartSuccess){

					int send = sendData(1648, new byte[16], 16);
					if (send < 0) {					
						if(number ==5){
							connect++;
							if(connect==1){
								statusBuf[0] = 5;
							}else{
								statusBuf[0] = 6;
							}
							number = 0;
							Message ms = new Message();
							ms.what = 1;
							ms.obj = statusBuf;
							mHandler.sendMessage(ms);
						}
						number++;

					}else{
						number = 0;
						connect = 0;
					}
					
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();

	}
	/**
	 * Sends command 2160 with 16 zero bytes every 500 ms; the send result is ignored.
	 */
	public void sendQuery(){

		new Thread(){
			public void run() {

				while(querySuccess){

					sendData(2160, new byte[16], 16);
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();

	}
	/**
	 * Little-endian order, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public byte[] intToBytes(int a) {
		byte[] src = new byte[4];
		src[3] =  (byte) ((a>>24) & 0xFF);
		src[2] =  (byte) ((a>>16) & 0xFF);
		src[1] =  (byte) ((a>>8)  & 0xFF);
		src[0] =  (byte) (a & 0xFF);
		return src;
	}
	/**
	 * Synchronized, so callers such as the heartbeat and query loops take turns on the shared ret
	 * field. Each send runs on its own thread while the caller blocks on join.
	 */
	public synchronized int sendData(final int frameNumber,final  byte[] data,final int length){

		Thread t = new Thread(){
			public void run() {
				ret = AVAPIs.avSendIOCtrl(mAVIndexIn, frameNumber, data, length);
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Stops the loops and interrupts the audio threads without waiting for them. It then stops the
	 * AV client and server channels, closes the session and deinitialises the library. All indexes
	 * are reset to -1, so a later call skips the channel and session steps.
	 */
	public void stop()
	{
		if(read!=null)
		{
			heartSuccess = false;
			readSuccess = false;
			querySuccess = false;
			read=null;
		}
		if(mAudioStreamInThread!=null)
		{
			mAudioStreamInThread.interrupt();
			mAudioStreamInThread = null;
		}
		if(mAudioStreamOutThread!=null)
		{
			mAudioStreamOutThread.interrupt();
			mAudioStreamOutThread= null;
		}		
		if(mAVIndexIn >=0)
		AVAPIs.avClientStop(mAVIndexIn);
		if(mAVIndexOut >=0)
		AVAPIs.avServStop(mAVIndexOut);
		if(sid >=0)
		{
			IOTCAPIs.IOTC_Session_Close(sid);
			IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
		}
		IOTCAPIs.IOTC_DeInitialize();
		mAVIndexIn = -1;
		mAVIndexOut = -1;
		sid = -1;
	}
}
