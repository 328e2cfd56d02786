/*
 * Probes one TCP address once, by default on port 8557: on a successful connect it clears
 * MainActivity.isLock, sets socketChk to 2 and servePort to the probed port, then closes the
 * socket. setRemoteIP must run before start to change the target. If SocketCheckThread also runs,
 * whichever connects last leaves its values.
 */
package com.velrolia;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class SocketCheckThread2 extends Thread {
	public Socket socket = null;
	public boolean cruning = true;
	private String mRemoteIP = "192.168.43.1";
	private int SERVERPORT = 8557;
	
	@Override 
	public void run() 
	{
		try {
			socket = new Socket();
    		 
    		SocketAddress remotAddrr = new InetSocketAddress(mRemoteIP, SERVERPORT);
    		// connect has no timeout and blocks until it succeeds or throws. A failure is logged
    		// below and leaves MainActivity untouched; stopThread closing the socket also ends the
    		// wait.
    		socket.connect(remotAddrr);  
    		
    		if (socket.isConnected())
    		{
    			MainActivity.isLock = false;
    			MainActivity.socketChk = 2;
    			MainActivity.servePort = SERVERPORT;

    			socket.close();
    		}
    		else
    		{
    			socket.close();
    		}
		} 
		catch (UnknownHostException e) 
		{
		    Log.e("SocketCheckThread2", "UnknownHostException", e); 
		} 
		catch (IOException e) 
		{
			Log.e("SocketCheckThread2", "IOException", e);  
		}
		catch(Exception e)
		{
			Log.e("SocketCheckThread2", "Exception", e);
		}
	}
	
	public void setRemoteIP(String IP, int port)
	{
		mRemoteIP = IP;
		SERVERPORT = port;
	}
	
	public void stopThread() 
	{
		cruning = false;

		if (socket != null ) 
		{
			try {
				socket.close();
			} catch (IOException e) {}
    		socket=null;
        }
		
		this.interrupt();
	}
	
}
