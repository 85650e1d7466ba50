/*
 * Draws a simple animated surface: a worker thread repaints this SurfaceView once a second with a
 * background colour, a white square and a running counter. The view registers itself as its
 * holder's callback. It starts a fresh drawing thread each time the surface is created. It clears
 * that thread's run flag when the surface is destroyed, so the loop ends after its current frame.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ScanView extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder holder;
	private ScanThread scanThread;
	
	public ScanView(Context context){
		super(context);
		
		holder = getHolder();
		holder.addCallback(this);
		
		// This thread is never started; surfaceCreated replaces it before any drawing happens.
		scanThread = new ScanThread(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// A thread starts only once, so each new surface gets a new one.
		scanThread = new ScanThread(holder);
		scanThread.isRun = true;
		scanThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// This only stops the loop, so the thread still finishes the frame it is drawing.
		scanThread.isRun = false;
	}
	
	class ScanThread extends Thread {
		private SurfaceHolder holder;
		public boolean isRun;
		
		public ScanThread(SurfaceHolder holder){
			this.holder = holder;
			this.isRun = true;
		}
		
		@Override
		public void run(){
			int count = 0;
			while(isRun){
				Canvas c = null;
				try {
					// 锁定canvas
					synchronized(this.holder){
						// lockCanvas can return null while the surface is not ready; drawColor
						// then throws, the catch logs it, and the loop tries again at once.
						c = this.holder.lockCanvas();
						
						// 设置背景颜色
						c.drawColor(Color.parseColor("#5877cd"));  
						
						Paint p = new Paint();
						p.setColor(Color.WHITE);
						
						Rect rb = new Rect(100, 50, 300, 250);
						c.drawRect(rb, p);
						// count is read before it is incremented, so the first frame shows 0, the
						// next 1, and so on.
						c.drawText("这是第"+count++ +"秒", 100.0F, 310.0F, p);
						
						// The sleep sets the frame period, and the canvas stays locked during it.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null){
						// Posting in finally releases the lock even when drawing throws.
						this.holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
