/*
 * Holds one drawable sprite: its position, size, anchor and clip insets, plus either a single
 * image with per-frame source rectangles or an array of whole frame images. drawAt turns an anchor
 * point into a top-left corner, sets the clip and draws; with frameRects, it shifts the image so
 * only the current frame's rectangle shows. advanceFrame steps through frameSequence on a tick
 * counter. It writes frameIndex, which picks from images, in frameMode 0, and animFrame, which
 * picks from frameRects, otherwise. setImages calls reset, so any settings must be applied after
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	public int x=0;
	public int y=0;
	/**
	 * width and height are the largest frame dimensions from setImages and drive anchoring and
	 * clipping.
	 */
	public int width=0;
	public int height=0;
	public int frameIndex=0;
	public int animFrame =0;
	public int[] frameSequence =null;
	public int frameDelay=0;
	/**
	 * Chooses how frameRects is read: 0 gives four entries per frame (x, y, width, height), 1 or 2
	 * one x offset per frame, and 3 two entries per frame (x, width). With frameRects set, any
	 * other value draws nothing.
	 */
	public int layoutMode=0;
	public int[] frameRects =null;
	public Image image=null;
	public Image[] images=null;
    public boolean clipped=false;
   public int anchor=0;
   public int frameMode=0;
   public int insetLeft=0;
   public int insetRight=0;
   public int insetTop=0;
   public int insetBottom=0;
   /**
    * The insets shrink the clip on each side only while hasInsets is true.
    */
   public boolean hasInsets=false;
   public int frameTimer=0;
   public int sequenceIndex=0;

	public Sprite(){
		
		image=null;
		images=null;
	

	}
	
	public void reset(){
	      	
    		image=null;
    		images=null;
    		frameSequence =null;
    		frameRects =null;

    		x=0;
    		y=0;
    		animFrame =0;
    		frameIndex=0;
    		frameTimer=0;
    		clipped=false;
    		
    		// Clears the timing, layout and inset settings too, leaving a sprite with no images,
    		// which drawAt skips.
    		frameMode=frameDelay=layoutMode=width=height=frameTimer=sequenceIndex=anchor=insetBottom=insetLeft=
    				insetRight=insetTop=0;

	}
	
	public void setImages(Image[] frames){
		
		reset();
		images=frames;
		
		// Example: frames of 20x30 and 24x28 give width 24 and height 30.
		for(int j=frames.length-1;j>=0;j--){
			
			if(width<frames[j].getWidth())width=frames[j].getWidth();
			if(height<frames[j].getHeight())height=frames[j].getHeight();

		}
		
	}

	public void draw(Graphics gfx){
		
		drawAt(gfx, x, y, anchor);
		
	
	}
	
	public void drawAt(Graphics gfx, int lx, int ly, int type){
		
		if(image!=null){
		
			if(frameRects ==null){
				
				// Example: centred at (120,160) with 40x60 gives top-left (100,130).
				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				// The clip changes only when clipped is set; otherwise drawing uses whatever clip
				// the Graphics already has.
				if(clipped)
					if(hasInsets) gfx.setClip(lx+insetLeft, ly+insetTop, width-insetLeft-insetRight, height-insetTop-insetBottom);
					else gfx.setClip(lx, ly, width, height);
				
					gfx.drawImage(image, lx, ly, 0);
					return;
				     
			} else if(layoutMode ==0){
			
				// Four entries per frame: animFrame 2 reads entries 8 to 11.
				int rectIndex= (animFrame <<2);

				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, frameRects [rectIndex+2]-insetRight-insetLeft, frameRects [rectIndex+3]-insetTop-insetBottom);
				else gfx.setClip(lx, ly, frameRects [rectIndex+2], frameRects[rectIndex+3]);
				// Drawing at minus the rectangle's origin puts that rectangle's top-left at (lx,
				// ly), and the clip hides the rest of the image.
				gfx.drawImage(image,lx-frameRects [rectIndex+0],ly-frameRects [rectIndex+1], 0);
				return;
			
			}else if(layoutMode ==1 || layoutMode ==2){
				
				
				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, width-insetLeft-insetRight, height-insetBottom-insetTop);
				else gfx.setClip(lx, ly, width, height);
				
				// One horizontal offset per frame; the full sprite height is shown.
				gfx.drawImage(image,lx-frameRects [animFrame +0],ly, 0);
				
			}else if(layoutMode ==3){
			
				// Two entries per frame, x and width: animFrame 3 reads entries 6 and 7.
				int rectIndex= (animFrame *2);
				
				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, frameRects [rectIndex+1]-insetLeft-insetRight, height-insetBottom-insetTop);
				else gfx.setClip(lx, ly, frameRects[rectIndex+1], height);
				
				gfx.drawImage(image,lx-frameRects [rectIndex+0],ly, 0);
				return;
			
			} 
						
			return;
			
		} else if(images!=null){
		
			if(frameRects ==null){
			
				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
		      
				if(clipped)
					if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, width-insetLeft-insetRight, height-insetTop-insetBottom);
					else gfx.setClip(lx, ly, width, height);
		 
					// frameIndex picks a whole image; under frameMode 0, advanceFrame sets it from
					// the values in frameSequence.
					gfx.drawImage(images[frameIndex], lx, ly, 0);
				
		        	return;
			
			} else if(layoutMode ==0){
		
				int rectIndex= (animFrame <<2);

				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, frameRects [rectIndex+2]-insetLeft-insetRight, frameRects [rectIndex+3]-insetTop-insetBottom);
				else gfx.setClip(lx, ly, frameRects [rectIndex+2], frameRects[rectIndex+3]);
				gfx.drawImage(images[frameIndex],lx-frameRects [rectIndex+0],ly-frameRects [rectIndex+1], 0);
		 
				return;
			
			} else if(layoutMode ==1 || layoutMode ==2){

				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, width-insetLeft-insetRight, height-insetBottom-insetTop);
				else gfx.setClip(lx, ly, width, height);
				
				
				gfx.drawImage(images[frameIndex],lx-frameRects [animFrame +0],ly, 0);
			
				return;
			
			} else if(layoutMode ==3){
			
				int rectIndex= (animFrame *2);
				
				if((type&Graphics.RIGHT)!=0)lx-=width;
				if((type&Graphics.HCENTER)!=0)lx-=(width>>1);
				if((type&Graphics.BOTTOM)!=0)ly-=height; 
				if((type&Graphics.VCENTER)!=0)ly-=(height>>1);
				
				if(hasInsets)gfx.setClip(lx+insetLeft, ly+insetTop, frameRects [rectIndex+1]-insetLeft-insetRight, height-insetBottom-insetTop);
				else gfx.setClip(lx, ly, frameRects[rectIndex+1], height);
				
				gfx.drawImage(images[frameIndex],lx-frameRects [rectIndex+0],ly, 0);
				
				return;
			
			}
			
		}
		
	}
	
	
	public void advanceFrame(){

		if(frameSequence ==null)return;
		

		if(frameMode==0) {
			
			frameTimer++;
		
			// Example with frameDelay 5 and sequence {0,1}: the fifth call moves to index 1 and
			// shows frame 1, and five calls later it wraps back to frame 0.
			if(frameTimer<frameDelay)
				return;
		
			sequenceIndex++;
		
			// This also resets an index left over from a longer sequence: index 1 on the one-frame
			// sequence {2} wraps to 0.
			if(sequenceIndex >=frameSequence.length)
				sequenceIndex=0;

	
			 frameIndex= frameSequence [sequenceIndex];
			
			 frameTimer=0;
	
		} else {
			
			frameTimer++;
		
			if(frameTimer<frameDelay)
				return;
		
			sequenceIndex++;
		
			if(sequenceIndex >=frameSequence.length)
				sequenceIndex=0;
	
			 // A non-zero frameMode drives animFrame instead, which selects the frameRects entry
			 // rather than the image.
			 animFrame = frameSequence [sequenceIndex];
			
			 frameTimer=0;
		}
		
	}

}
