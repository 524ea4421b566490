/*
 * Tests the viewer end to end by starting its main method on a background thread, then using an
 * AWT Robot to press keys, drag the mouse and capture the 800-by-800 area at the display's
 * position. beforeDrag carries the pre-drag image from the drag test to the reset test, so the
 * name order matters. The last test closes the window through X11 and expects the program thread
 * to end.
 */
package com.welvilix.graph3d;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.opengl.Display;

import com.sun.jna.NativeLong;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

// Drives the one window that Graph3DViewer.main opens, with real X input, in the order the tests are named.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Graph3DViewerTest
{
	private static Thread program;
	private static Robot robot;
	private static int[] beforeDrag;
	
	@BeforeClass
	public static void start() throws Exception
	{
		program=new Thread(() -> Graph3DViewer.main(new String[0]));
		program.start();
		
		// Polls up to 300 times at 100 ms, about 30 seconds, and carries on even if no display
		// appears.
		for(int a=0;a<300 && !Display.isCreated();a++)
			Thread.sleep(100);
		
		robot=new Robot();
		robot.delay(1000);
		// Parks the pointer at the centre of the captured area so every capture starts from a
		// fixed cursor position.
		robot.mouseMove(Display.getX()+400,Display.getY()+400);
		robot.delay(500);
	}
	
	private static int[] shot()
	{
		robot.delay(500);
		BufferedImage image=robot.createScreenCapture(new Rectangle(Display.getX(),Display.getY(),800,800));
		return image.getRGB(0,0,800,800,null,0,800);
	}
	
	// Counts the red, green, blue, white and magenta pixels.
	private static int[] count(int[] pixels)
	{
		int counts[]=new int[5];
		
		for(int p:pixels)
		{
			int r=p>>16&255,g=p>>8&255,b=p&255;
			
			// White is tested first and magenta before plain red, since both also have red above
			// 200; each pixel lands in at most one bucket, and dark ones in none.
			if(r>200 && g>200 && b>200)
				counts[3]++;
			else if(r>200 && b>200)
				counts[4]++;
			else if(r>200)
				counts[0]++;
			else if(g>200)
				counts[1]++;
			else if(b>200)
				counts[2]++;
		}
		
		return counts;
	}
	
	private static int colored()
	{
		int counts[]=count(shot());
		return counts[0]+counts[1]+counts[2];
	}
	
	private static void key(int key,int millis)
	{
		robot.keyPress(key);
		robot.delay(millis);
		robot.keyRelease(key);
	}
	
	@Test
	public void a_startShowsAxesAndBlankLabels()
	{
		int counts[]=count(shot());
		
		assertTrue(Arrays.toString(counts),counts[0]>0 && counts[1]>0 && counts[2]>0);
		assertEquals("white squares",0,counts[3]);
		assertEquals("magenta squares",0,counts[4]);
	}
	
	@Test
	public void b_sTogglesGridOncePerPress()
	{
		// Axes alone give the baseline; a shown grid must push the coloured count above three
		// times it, and a second press must restore it exactly.
		int axes=colored();
		
		robot.keyPress(KeyEvent.VK_S);
		
		// Past the key-repeat delay the grid must stay on.
		for(int a=0;a<4;a++)
			assertTrue(colored()>3*axes);
		
		robot.keyRelease(KeyEvent.VK_S);
		assertTrue(colored()>3*axes);
		
		key(KeyEvent.VK_S,100);
		assertEquals(axes,colored());
	}
	
	@Test
	public void c_leftDragRotates()
	{
		beforeDrag=shot();
		
		// The drag starts 100 pixels right of centre and moves 5 right and 3 down per step, 100 by
		// 60 pixels over 20 steps.
		robot.mouseMove(Display.getX()+500,Display.getY()+400);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		
		for(int a=1;a<=20;a++)
		{
			robot.mouseMove(Display.getX()+500+a*5,Display.getY()+400+a*3);
			robot.delay(20);
		}
		
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertFalse(Arrays.equals(beforeDrag,shot()));
	}
	
	@Test
	public void d_rResetsView()
	{
		key(KeyEvent.VK_R,300);
		// Must match, pixel for pixel, the image taken before the drag.
		assertArrayEquals(beforeDrag,shot());
	}
	
	@Test
	public void e_closeRequestEndsProgram() throws Exception
	{
		X11 x=X11.INSTANCE;
		X11.Display display=x.XOpenDisplay(null);
		X11.Window window=find(x,display,x.XDefaultRootWindow(display));
		assertNotNull(window);
		
		X11.XEvent event=new X11.XEvent();
		event.setType(X11.XClientMessageEvent.class);
		event.xclient.type=X11.ClientMessage;
		event.xclient.window=window;
		event.xclient.message_type=x.XInternAtom(display,"WM_PROTOCOLS",false);
		event.xclient.format=32;
		event.xclient.data.setType(NativeLong[].class);
		// Format 32 makes data a long array; its first entry holds the WM_DELETE_WINDOW atom, the
		// message a window manager sends when a window is closed.
		event.xclient.data.l[0]=new NativeLong(x.XInternAtom(display,"WM_DELETE_WINDOW",false).longValue());
		x.XSendEvent(display,window,0,new NativeLong(0),event);
		x.XCloseDisplay(display);
		
		// Allows up to 10 seconds for main to return.
		program.join(10000);
		assertFalse(program.isAlive());
	}
	
	// The window titled "3D Graph Viewer" under the given one.
	private static X11.Window find(X11 x,X11.Display display,X11.Window parent)
	{
		PointerByReference name=new PointerByReference();
		
		if(x.XFetchName(display,parent,name)!=0 && name.getValue()!=null)
		{
			boolean found=name.getValue().getString(0).equals("3D Graph Viewer");
			x.XFree(name.getValue());
			
			if(found)
				return parent;
		}
		
		PointerByReference children=new PointerByReference();
		IntByReference count=new IntByReference();
		// Depth-first over the child windows, read as an array of native longs, one window id
		// each.
		x.XQueryTree(display,parent,new X11.WindowByReference(),new X11.WindowByReference(),children,count);
		
		for(int a=0;a<count.getValue();a++)
		{
			X11.Window window=find(x,display,new X11.Window(children.getValue().getNativeLong(a*NativeLong.SIZE).longValue()));
			
			if(window!=null)
				return window;
		}
		
		return null;
	}
}
