/*
 * Runs a windowed LWJGL program: run creates a display with the stored title and size, calls init
 * once, then loops update, render and a 60-per-second sync until a close is requested, and finally
 * destroys the display.
 */
package com.welvilix.graph3d;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public abstract class GLProgram
{
	private String title;
	private int width,height;
	
	public GLProgram(String title,int width,int height)
	{
		this.title=title;
		this.width=width;
		this.height=height;
	}
	
	public void run()
	{
		try
		{
			Display.setDisplayMode(new DisplayMode(width,height));
			Display.setTitle(title);
			Display.create();
		}
		catch(LWJGLException exc)
		{
			exc.printStackTrace();
			// If the display cannot be created, init and the loop are skipped.
			return;
		}
		
		init();
		
		long lastTime=System.nanoTime();
		
		while(!Display.isCloseRequested())
		{
			long time=System.nanoTime();
			// The first update gets the nanoseconds since just after init.
			update(time-lastTime);
			lastTime=time;
			
			render();
			
			Display.update();
			Display.sync(60);
		}
		
		Display.destroy();
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public abstract void init();
	
	public abstract void update(long timeElapsed);
	
	public abstract void render();
}
