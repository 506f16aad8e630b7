package SRC;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class mid extends MIDlet {

	public static GameCanvas game;

	public mid() {

		game= new GameCanvas(this);
    
	}

	public void destroyApp(boolean unconditional) {
		// After the host has destroyed the app, the run loop ends and calls this once more.
		if(game==null)return;
		// Marks the canvas as exited, so its run loop stops before sprites and players are
		// released.
		game.state=GameCanvas.EXITED;
        
       	game.release();
        	game=null;
       	 System.gc();
        
	    	notifyDestroyed();
        
   

	}

	public void pauseApp() {
		
		GameCanvas.pause();
		

	}

	public void startApp() {       
       game.resume();
        
         
	}

}
