/*
 * Shows a rotatable 3D set of coordinate axes with text labels in an 800x800 window. init uploads
 * eleven PNG textures: three axis letters and eight numerals, one per octant. update turns
 * left-button mouse drags into three rotation angles, resets them on R and toggles a grid on S.
 * render draws the rotated axes, the optional grid and the textured label quads. init must run
 * before render, since render binds the texture ids that init creates.
 */
package com.welvilix.graph3d;

import static org.lwjgl.input.Keyboard.KEY_R;
import static org.lwjgl.input.Keyboard.KEY_S;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import de.matthiasmann.twl.utils.PNGDecoder;

public class Graph3DViewer extends GLProgram
{
	public static void main(String[] args)
	{
		// The native library path is set before the viewer is built, so the natives load from the
		// libs folder under the working directory.
		System.setProperty("org.lwjgl.librarypath", System.getProperty("user.dir")+"/libs");
		
		new Graph3DViewer().run();
	}
	
	/**
	 * Texture ids of the three axis letter labels, assigned in init.
	 */
	private int X,Y,Z;
	/**
	 * Texture ids of the eight numeral labels; index a holds the image named names[a].
	 */
	private int nums[] = new int[8];
	
	/**
	 * Rotation angles in degrees; R restores these start values.
	 */
	private float yRot=45,xRot=-10,zRot=-10;
	
	private boolean showGrid;
	
	public Graph3DViewer()
	{
		super("3D Graph Viewer",800,800);
	}
	
	public void init()
	{
		// The x and y range of -1.2 to 1.2 leaves room for the unit-length axes and the labels
		// that reach 1.1.
		glOrtho(-1.2,1.2,-1.2,1.2,1.5,-1.5);
		glClearColor(0,0,0,0);
		glColor3f(1,1,1);
		
		X=glGenTextures();
		uploadTex(X,"X.png");
		Y=glGenTextures();
		uploadTex(Y,"Y.png");
		Z=glGenTextures();
		uploadTex(Z,"Z.png");
		
		String names[]={"I","II","III","IV","V","VI","VII","VIII"};
		
		for(int a=0;a<nums.length;a++)
		{
			nums[a]=glGenTextures();
			uploadTex(nums[a],names[a]+".png");
		}
		
		// Alpha blending lets the transparent parts of each label image show what lies behind it.
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA,GL_ONE_MINUS_SRC_ALPHA);
	}
	
	private void uploadTex(int tex,String file)
	{
		// The image name is resolved relative to this class's package.
		try(InputStream in=getClass().getResourceAsStream(file))
		{
			glBindTexture(GL_TEXTURE_2D,tex);
			
			PNGDecoder decoder=new PNGDecoder(in);
			
			// Four bytes per RGBA pixel, so a 32x32 image needs 4096 bytes.
			ByteBuffer buffer=BufferUtils.createByteBuffer(decoder.getWidth()*decoder.getHeight()*4);
			
			decoder.decode(buffer,decoder.getWidth()*4,PNGDecoder.Format.RGBA);
			
			// flip moves the position back to 0 so glTexImage2D reads the decoded pixels from the
			// start.
			buffer.flip();
			
			glTexImage2D(GL_TEXTURE_2D,0,GL_RGBA,decoder.getWidth(),decoder.getHeight(),0,GL_RGBA,GL_UNSIGNED_BYTE,buffer);
			glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_MIN_FILTER,GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_MAG_FILTER,GL_LINEAR);
			glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_WRAP_S,GL_CLAMP_TO_EDGE);
			glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_WRAP_T,GL_CLAMP_TO_EDGE);
			// MODULATE multiplies each texel by the current colour, so the glColor set in render
			// tints the labels.
			glTexEnvi(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE,GL_MODULATE);
		}
		catch(Exception exc)
		{
			System.out.println(file);
			exc.printStackTrace();
		}
	}
	
	public void update(long timeElapsed)
	{
		if(Mouse.isButtonDown(0))
		{
			int dy=Mouse.getDY();
			
			yRot-=Mouse.getDX();
			
			// Vertical drag is split by mouse x. At x=200 of 800 the fraction is .25, so dy=4 adds
			// 4*.25=1 to xRot and 4*(-.25)=-1 to zRot; at the centre only xRot changes.
			xRot+=dy*(.5f-Math.abs((float)Mouse.getX()/getWidth()-.5f));
			zRot+=dy*((float)Mouse.getX()/getWidth()-.5f);
			
			// Java's % keeps the sign, so each angle stays strictly between -360 and 360.
			yRot%=360;
			xRot%=360;
			zRot%=360;
		}
		
		// Held keys are polled here, so reset repeats harmlessly, while S goes through the event
		// queue so one press toggles once.
		if(Keyboard.isKeyDown(KEY_R))
		{
			yRot=45;
			xRot=-10;
			zRot=-10;
		}
		
		while(Keyboard.next())
		{
			if(Keyboard.getEventKeyState() && Keyboard.getEventKey()==KEY_S)
				showGrid=!showGrid;
		}
	}
	
	public void render()
	{
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		// Pushing the matrix and popping it at the end keeps each frame's rotations from adding
		// onto the last frame's.
		glPushMatrix();
		
			glRotatef(yRot, 0, 1, 0);
			glRotatef(xRot, 1, 0, 0);
			glRotatef(zRot, 0, 0, 1);
			
			glLineWidth(3);
			
			glBegin(GL_LINES);
			glColor3f(1,0,0);
			glVertex3f(-1,0,0);
			glVertex3f(1,0,0);
			glColor3f(0,1,0);
			glVertex3f(0,-1,0);
			glVertex3f(0,1,0);
			glColor3f(0,0,1);
			glVertex3f(0,0,-1);
			glVertex3f(0,0,1);
			glEnd();
			
			if(showGrid)
			{
				glLineWidth(1);
				glBegin(GL_LINES);
				glColor3f(1,0,0);
				
				// a runs from -10 to 10 and skips 0, where the axes already lie, giving lines
				// every 0.1 in the y=0 plane.
				for(int a=-10;a<11;a++)
				{
					if(a==0)
						continue;
					
					glVertex3f(-1,0,a/10f);
					glVertex3f(1,0,a/10f);
					glVertex3f(a/10f,0,-1);
					glVertex3f(a/10f,0,1);
				}
				
				glColor3f(0,1,0);
				
				// Same spacing, in the z=0 plane.
				for(int a=-10;a<11;a++)
				{
					if(a==0)
						continue;
					
					glVertex3f(a/10f,-1,0);
					glVertex3f(a/10f,1,0);
					glVertex3f(-1,a/10f,0);
					glVertex3f(1,a/10f,0);
				}
				
				glColor3f(0,0,1);
				
				// Same spacing, in the x=0 plane.
				for(int a=-10;a<11;a++)
				{
					if(a==0)
						continue;
					
					glVertex3f(0,-1,a/10f);
					glVertex3f(0,1,a/10f);
					glVertex3f(0,a/10f,-1);
					glVertex3f(0,a/10f,1);
				}
				
				glEnd();
			}
			
			glEnable(GL_TEXTURE_2D);
			
			glBindTexture(GL_TEXTURE_2D,Y);
			glColor3f(1,0,1);
			glBegin(GL_QUADS);
				glTexCoord2f(0,0);
				glVertex3f(1,.15f,0);
				glTexCoord2f(1,0);
				glVertex3f(1.1f,.15f,0);
				glTexCoord2f(1,1);
				glVertex3f(1.1f,.05f,0);
				glTexCoord2f(0,1);
				glVertex3f(1,.05f,0);
			glEnd();
			
			glBindTexture(GL_TEXTURE_2D,Z);
			glColor3f(1,0,1);
			glBegin(GL_QUADS);
				glTexCoord2f(0,0);
				glVertex3f(.05f,1.1f,0);
				glTexCoord2f(1,0);
				glVertex3f(.15f,1.1f,0);
				glTexCoord2f(1,1);
				glVertex3f(.15f,1,0);
				glTexCoord2f(0,1);
				glVertex3f(.05f,1,0);
			glEnd();
			
			glBindTexture(GL_TEXTURE_2D,X);
			glColor3f(1,0,1);
			glBegin(GL_QUADS);
				glTexCoord2f(0,0);
				glVertex3f(0,.15f,-1.1f);
				glTexCoord2f(1,0);
				glVertex3f(0,.15f,-1);
				glTexCoord2f(1,1);
				glVertex3f(0,.05f,-1);
				glTexCoord2f(0,1);
				glVertex3f(0,.05f,-1.1f);
			glEnd();
			
			glColor3f(1,1,1);
			
			//Top Right
			for(int a=0,b=-1;a<2;a++,b+=2)
			{
				// b is -1 then 1, so nums[0] sits at z=-.5 and nums[1] at z=.5.
				glBindTexture(GL_TEXTURE_2D,nums[a]);
				
				glBegin(GL_QUADS);
					glTexCoord2f(0,0);
					glVertex3f(.4f,.6f,b*.5f);
					glTexCoord2f(1,0);
					glVertex3f(.6f,.6f,b*.5f);
					glTexCoord2f(1,1);
					glVertex3f(.6f,.4f,b*.5f);
					glTexCoord2f(0,1);
					glVertex3f(.4f,.4f,b*.5f);
				glEnd();
			}
			
			//Top Left
			for(int a=2,b=1;a<4;a++,b-=2)
			{
				// b starts at 1, so nums[2] sits at z=.5 and nums[3] at z=-.5.
				glBindTexture(GL_TEXTURE_2D,nums[a]);
				
				glBegin(GL_QUADS);
					glTexCoord2f(0,0);
					glVertex3f(-.6f,.6f,b*.5f);
					glTexCoord2f(1,0);
					glVertex3f(-.4f,.6f,b*.5f);
					glTexCoord2f(1,1);
					glVertex3f(-.4f,.4f,b*.5f);
					glTexCoord2f(0,1);
					glVertex3f(-.6f,.4f,b*.5f);
				glEnd();
			}
			
			//Bottom Right
			for(int a=4,b=-1;a<6;a++,b+=2)
			{
				glBindTexture(GL_TEXTURE_2D,nums[a]);
				
				glBegin(GL_QUADS);
					glTexCoord2f(0,0);
					glVertex3f(.4f,-.4f,b*.5f);
					glTexCoord2f(1,0);
					glVertex3f(.6f,-.4f,b*.5f);
					glTexCoord2f(1,1);
					glVertex3f(.6f,-.6f,b*.5f);
					glTexCoord2f(0,1);
					glVertex3f(.4f,-.6f,b*.5f);
				glEnd();
			}
			
			//Bottom Left
			for(int a=6,b=1;a<8;a++,b-=2)
			{
				glBindTexture(GL_TEXTURE_2D,nums[a]);
				
				glBegin(GL_QUADS);
					glTexCoord2f(0,0);
					glVertex3f(-.6f,-.4f,b*.5f);
					glTexCoord2f(1,0);
					glVertex3f(-.4f,-.4f,b*.5f);
					glTexCoord2f(1,1);
					glVertex3f(-.4f,-.6f,b*.5f);
					glTexCoord2f(0,1);
					glVertex3f(-.6f,-.6f,b*.5f);
				glEnd();
			}
			
			// Texturing is switched off so the next frame's axes and grid draw as plain coloured
			// lines.
			glDisable(GL_TEXTURE_2D);
		
		glPopMatrix();
	}
}
