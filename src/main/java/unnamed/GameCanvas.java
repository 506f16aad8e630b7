/*
 * Runs a small animation game on an LCDUI canvas: a thread repaints roughly every 50 ms, and paint
 * dispatches on the static state. It first loads images and sound, then plays an intro where two
 * sprites walk to the centred player figure and drop away, then shows the main scene. There the
 * Start and Stop commands switch between sprites that bounce between the screen edges and sprites
 * that stop on touching the player, fall off the bottom and respawn. Sprites move inside painting,
 * so their speed follows the repaint rate. Exit sets state to EXITED, which ends the thread loop.
 */
package unnamed;

import SRC.mid;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
	implements Runnable, CommandListener{
	
	public static mid midlet;
	/**
	 * Set from the host's pause callback and read by the render thread, hence volatile.
	 */
	public static volatile boolean paused= false;
	/**
	 * state holds LOADING, INIT, GAME or EXITED; scw and sch are the screen size, read once in the
	 * constructor.
	 */
	public static volatile int state,scw=0,sch=0;
	public Thread thread;

	public Command start, stop, exit;
	
	/**
	 * All ten sprites share one set of frame images; only the first max are updated and drawn.
	 */
	public Sprite[] set= new Sprite[10];
	
	/**
	 * isFacingRight treats sequences starting with 4 or 3 as right-facing, so row 1 walks right,
	 * row 0 walks left, row 3 idles right and row 2 idles left.
	 */
	public int[][] frames= {{0,1},{4,5},{2},{3}};

	public Random rand= new Random();
	/**
	 * Count of active sprites in set: 2 during the intro, 5 to 9 after spawnSprites.
	 */
	public int max=0;
	public Sprite player= new Sprite();
	/**
	 * Turned on by Start and off by Stop; drawGame uses it to choose between updateSprites and
	 * moveSprites.
	 */
	public boolean game=false;
	
	public GameCanvas(mid parent){
		
		super();
		state=LOADING;
		paused=false;
		midlet=parent;
		scw=getWidth();
		sch=getHeight();
		start=new Command("Start",Command.ITEM,1);
		
		stop=new Command("Stop",Command.ITEM,1);
		exit=new Command("Exit",Command.ITEM,1);
		// paused is false here, so this makes the canvas current before the thread starts.
		resume();
		
		thread=new Thread(this);
		thread.start();
		
		addCommand(exit);
		addCommand(start);
		setCommandListener(this);
		
		
	}
	public void resume(){
		try{
			// After a pause this only clears the flag; the canvas is made current only when it was
			// not paused.
			if(!paused){
				Display.getDisplay(midlet).setCurrent(this);
				
			}
			paused=false;
		}catch(Exception e){
			System.out.println("Start: "+e.toString());
		}

	}
	public void hideNotify(){}
    
	public void showNotify(){
		
	}
	public static void pause(){
		paused = true;
	
	}
	
	public void run(){
		
		// While paused or hidden nothing is repainted, but the loop keeps spinning until state is
		// EXITED.
		while(state!=EXITED){
			if(!paused){
				if(isShown()){
					Thread.yield();
					repaint();
					synchronized(this){
						try{
							// Waits up to 50 ms between frames; a notify on this canvas would end
							// the wait early.
							wait(50);
						}catch(Exception e){}
					}
					serviceRepaints();
				}
					
			}
		}
		// Reached on this thread after Exit; destroyApp clears its reference, so the later call
		// from the host returns early.
		midlet.destroyApp(true);
		
	}
	public static final void setState(int s){
		state=s;
	}
	public void paint(Graphics g){
		try{
			
			// Exceptions from updating or drawing are dropped, so one bad frame does not end
			// painting.
			render(g);
			
		}catch(Exception e){
		
		}
	}
	/**
	 * The absolute remainder by 2 is 0 or 1, so only the two walking sequences are picked.
	 */
	public int[] pickFrameSet(){ return frames[Math.abs(rand.nextInt()%2)];}
	
	public void placeSprite(Sprite s){
		
		// Example: with scw 240, x falls in 0 to 239; y keeps the whole sprite above the bottom
		// edge.
		s.x=Math.abs(rand.nextInt()%scw);
		s.y=Math.abs(rand.nextInt()%(sch-s.height));
		
	}
	public int[] idleFrames(int[] s){
		
		return isFacingRight(s)? frames[3] : frames[2];
		
	}
	public void checkBounds(Sprite s){
		
		// A sprite past the right edge turns to walk left (row 0); one fully past the left edge
		// turns to walk right (row 1).
		if(s.x>scw){
			
			// With frameDelay 5, a frameTimer of 5 makes the next advanceFrame switch frame at
			// once.
			s.frameIndex=s.sequenceIndex=0;s.frameTimer=5;
			s.frameSequence=frames[0];
			
		}
		if(s.x+s.width<0){
			
			s.frameIndex=s.sequenceIndex=0;s.frameTimer=5;
			
			s.frameSequence=frames[1];
			
		}
		
	}
	public void flipDirection(Sprite s){
		
		if(isFacingRight(s.frameSequence))
			s.frameSequence=frames[0];
		else s.frameSequence=frames[1];
		
	}
	public boolean isIdleFrames(int[] s){ return ((s[0]==2)||(s[0]==3)); }
	public boolean isFacingRight(int[] s){ return ((s[0]==4)||(s[0]==3)); }
	
	public void spawnSprites(){

		// set.length-5 is 5, so the remainder 0 to 4 plus 5 gives 5 to 9 sprites.
		max=Math.abs(rand.nextInt()%(set.length-5))+5;
		
		for(int j=0;j<max;j++){
			
			set[j].frameSequence=pickFrameSet();
			placeSprite(set[j]);
		}
		
	}
	public void moveSprites(){

		
		for(int j=0;j<max;j++){
			
			if(isFacingRight(set[j].frameSequence))set[j].x++;
			else set[j].x--;
			
			checkBounds(set[j]);
			
		}
		
		
	}
	
	/**
	 * Sets up the intro: set[0] at the left edge walking right, set[1] at the right edge walking
	 * left, both with their bottoms at mid-screen.
	 */
	public void resetPair(){
		
		max=2;
		set[0].x=0;
		set[1].y=set[0].y=(sch/2)-set[0].height;
		set[1].x=scw-set[1].width;
		set[0].frameSequence=frames[1];
		set[1].frameSequence=frames[0];
		
	}
	
	public void updateDuel(){
		
		if(!isIdleFrames(set[0].frameSequence)){
			
			set[0].x++;
		
			// set[0] stops when its right edge meets the player's left edge; with scw 240 and a
			// player 40 wide, that is when x+width equals 100.
			if((set[0].x+set[0].width)==((scw>>1)-(player.width>>1))){
				
				set[0].frameSequence=idleFrames(set[0].frameSequence);
				
			}
		}
			else {
				
				// An idle sprite falls 5 pixels per frame.
				set[0].y+=5;
				
				
			}
		
		if(!isIdleFrames(set[1].frameSequence)){
			set[1].x--;
			if(set[1].x==((scw>>1)+(player.width>>1))){
				set[1].frameSequence=idleFrames(set[1].frameSequence);
			}
		}
		else{
			
			set[1].y+=5;
			// The intro ends when set[1] falls past the bottom: a random crowd replaces max and
			// state moves to GAME.
			if(set[1].y>sch){
				spawnSprites();setState(GameCanvas.GAME);
			}
			
		}
		
		
	}
 	public void updateSprites(){
		
 		
		for(int j=0;j<max;j++){
			if(!isIdleFrames(set[j].frameSequence)){
 			 
				
 				if(isFacingRight(set[j].frameSequence)){
 					
 					// A right-walker stops when its right edge reaches the player's left edge
 					// while it overlaps the player's vertical span.
 					if( ((set[j].x+set[j].width)==(scw>>1)-(player.width>>1)) &&
 						((set[j].y+set[j].height)>(sch>>1) -(player.height>>1)) &&
 						(set[j].y<(sch>>1)+(player.height>>1))){
 						
 			 		
 					set[j].frameSequence=idleFrames(set[j].frameSequence);
 					
 					}
 				
 					else{
 						
 					 set[j].x++;
 					
 					 // A walker leaving the right side gets a new random y, is placed at the right
 					 // edge and turned back to the left.
 					 if(set[j].x>scw){
 						
 					  placeSprite(set[j]);
 					  set[j].x=scw;
 					  flipDirection(set[j]);

 					  }
 					}
 				}
 				else {
 					
 					if( 
 							(set[j].x==(scw>>1)+(player.width>>1)) && 
 							((set[j].y+set[j].height)>(sch>>1)-(player.height>>1)) && 
 							(set[j].y<((sch>>1)+(player.height>>1)))){
 		 				
 		 				set[j].frameSequence=idleFrames(set[j].frameSequence);
 		 		 		
 					} 
 					else{
 						
 							set[j].x--;
 							if(set[j].x<-set[j].width){
 			
 								placeSprite(set[j]);
 								set[j].x=-set[j].width;
 								flipDirection(set[j]);

 							}
 					}
 				}
 				
 			
 			}
			
			else{
 				
 				set[j].y+=5;
 				// Once below the screen, a fallen sprite gets a new walk and starts just outside
 				// the edge it walks in from.
 				if(set[j].y>sch) {
 					set[j].frameSequence=pickFrameSet();
 					placeSprite(set[j]);
 					
 					if(isFacingRight(set[j].frameSequence)){
 		 				set[j].x=-set[j].width;
 		 			}
 					else {
 		 				set[j].x=scw;
 		 				
 		 				}
 				}
				
 			} 			
 	
		}
 	
 	}
 
 	/**
 	 * Each sprite is drawn with its current frame before its frame timer advances.
 	 */
 	public void drawSprites(Graphics g){ for(int j=0;j<max;j++) {  set[j].draw(g);set[j].advanceFrame(); } }
 	
 	
	public final void render(Graphics g){
		switch(state){

		case LOADING:
			// Nothing is drawn on this pass; loadAssets moves state to INIT only on success.
			loadAssets();
		break;
		case INIT:

			drawIntro(g);
		break;
		case GAME:
		
			drawGame(g);
		break;
			
	

		}
	}

	
	// sets up the sound player from a slice of the resource data
	public final void initSound(){
		
		try{
			
			MediaManager.initPlayers(1,true);
			// Player 0 is built from a byte range of the resource data as AMR; flags 17 set bits
			// 16 and 1, so createPlayer realizes and prefetches it.
			MediaManager.createPlayerFromRange(0, MediaManager.resourceData, 1369, 326, MediaManager.AMR, 17, 17);
		
		}catch(Exception e){}
	}
	public final void loadAssets(){
		
		try{
			MediaManager.loadResource("/r", 4387-388);
			Image[] m=MediaManager.createImages(MediaManager.resourceData, ResourceTable.frameOffsets, ResourceTable.frameSizes);
			
			for(int j=0;j<set.length;j++){
				
				set[j]= new Sprite();
				set[j].setImages(m);
				set[j].frameMode=0;
				set[j].frameDelay=5;
				// setImages resets the sprite, so these settings must come after it.
				set[j].clipped=true;
					
				
			}
			player.setImages(MediaManager.createImages(MediaManager.resourceData, ResourceTable.playerOffsets, ResourceTable.playerSizes));
			player.frameMode=0;
			player.clipped=true;
			
			
			resetPair();
			
			initSound();
		
			// Any exception above skips this, leaving state LOADING so the next paint tries
			// loading again.
			setState(INIT);

		}catch(Exception e){
			

		}
		
	}

	public final void drawGame(Graphics g){
		
		MediaManager.fillScreen(g, 0x00FFFFFF, scw, sch, true);
		
		// With game on, sprites are drawn under the player's frame 0; with it off, they bounce and
		// are drawn over the player's frame 1.
		if(game==true){
			
		 updateSprites();
		 drawSprites(g);
		
		 player.frameIndex=0;
		 player.drawAt(g, (scw>>1), (sch>>1), Graphics.HCENTER|Graphics.VCENTER);
		
		
		}else{
		
			moveSprites();
		 	
		 	player.frameIndex=1;
		 	player.drawAt(g, (scw>>1), (sch>>1), Graphics.HCENTER|Graphics.VCENTER);
		 	drawSprites(g);
		 	
		 
		}
		
		
	}
	public final void drawIntro(Graphics g){
		
		MediaManager.fillScreen(g, 0x00FFFFFF, scw, sch, true);
		
		updateDuel();
		
		drawSprites(g);
		
		player.frameIndex=0;
		player.drawAt(g, (scw>>1), (sch>>1), Graphics.HCENTER|Graphics.VCENTER);

		
	}
	
	public void release(){
		
		try{
			
			for(int j=0;j<set.length;j++)
				if(set[j]!=null)set[j].reset();
			
			MediaManager.closeAllPlayers();
			
		
		}catch(Exception e){}
	}

	public void commandAction(Command c, Displayable d){
		if(c==start){
			

			game=true;
			
			try{
			
				// Loop count -1 repeats without end; true stops the active player first.
				MediaManager.playPlayer(0, -1, true, -1, 10);

				
				
			}catch(Exception e){
			
				
			}
								
				removeCommand(start);
				addCommand(stop);

			}
		if(c==stop){

				try{
					MediaManager.stopPlayer(0);
					
					
				}catch(Exception e){

									}

					game=false;
					
					removeCommand(stop);
					addCommand(start);
					
				}

		if(c==exit){
			 
			// The run loop sees EXITED on its next check and calls destroyApp.
			setState(EXITED);
		}
	}

		
	public static final int LOADING=-1,
							INIT=0,
							GAME=1,
							EXITED=-2;
	
}
