/*
 * Static helpers for the game: loadResource reads one resource into resourceData, and createImages
 * cuts images out of it using parallel offset and length arrays. fillRect paints with an optional
 * clip, and an array of MMAPI players is created, started, stopped and closed by index.
 * initPlayers must run before any player call, because each player method indexes the array it
 * allocates. When initPlayers is asked to save data, each player's bytes, type, flags and volume
 * are kept, so playPlayer can rebuild a player that is not ready to start.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaManager{
	
    public static char[][] textRows=null;
    public static char[][] textCache=null;
    private static int textOffset = 0;
    private static long lastTick=0;
    private static int pendingCount=0;
    /**
     * Filled by loadResource; callers read images and sound bytes from it by offset.
     */
    public static byte[] resourceData;
    
    public static int[] pageOffsets={0,28,57,67,80,84};
    
    public static char[] punctuation=
    {
      '.',
      ',',
      ':',
      ';',
      '/',
      '\\',
      '(',
      ')',
      '[',
      ']',
      '<',
      '>',
      '-',
      '+',
      '=',
      '*',
      '_',
      '%',
      '?',
      '#',
      '$',
      '?',
      '?',
      '!',
      '?',
      '@',
      '~'
    };
    
    public static Sprite currentSprite = null;
    
    public static int fontScale = 1;
    public static char[] textBuffer=null;
    public static int textPos=0;
    public static int textLength=0;
    private static StringBuffer textBuilder=new StringBuffer();
    public static char[] charBuffer=new char[100];
    private static char[] charSource=charBuffer;
    public static int textColumn=0;
   
    public static boolean textEnabled=true;
    
    private static Sprite lastSprite= null;
    private static int textLine=0;
    
    private static Image[] images=null;
    private static int loadedCount=0;
    private static int loopIndex = 0;
    public static final int MIDI = 1,
    						WAV = 2,
    						AMR = 3;

    // player variables
    private static Player[] players;
    private static byte[][] playerData = null;
    private static int[] playerTypes = null;
    private static int[] playerFlags = null;
    private static int[] playerVolumes = null;
    /**
     * -1 means no player has been started yet, so playPlayer skips the stop.
     */
    private static int activePlayer = -1;
    private static int lastPlayer = -1;

    public final static Image createImage(byte[] array,int offset, int length){return Image.createImage(array,offset,length);}

    public final static Image[] createImages(byte[] source,int[] offsets, int[] lengths){
    
    	// The result holds one image per offset, in the same order as offsets.
    	Image[] m=new Image[offsets.length];
    	
    	for(int j=0;j<offsets.length;j++){
    		
    		m[j]=createImage(source,offsets[j],lengths[j]);
    	
    	}
    	
    return m;}
    
    public final static void loadResource(String file, int length){
    	
    	
    	// The buffer is sized from the caller's length, not from the stream, and is replaced on
    	// each call; on a read error it keeps whatever bytes arrived.
    	resourceData= new byte[length];
		InputStream stream;
		
		try{
		
			// file.getClass() is String's class; an absolute path such as "/r" resolves from the
			// root of the application's resources.
			stream=file.getClass().getResourceAsStream(file);
		
			// A read may return fewer bytes than asked for, so reading goes on until length or the end.
			for(int n=0,r;n<length&&(r=stream.read(resourceData,n,length-n))>0;n+=r);
			stream.close();
			stream=null;
			System.gc();

		}catch(Exception e){}
		
    }
   
    public final static void fillScreen(Graphics gfx, int color, int width, int height, boolean hasClip){
    	
    	fillRect(gfx,color, 0, 0, width, height, hasClip);
}
    
    public final static void fillRect(Graphics gfx,int color, int x, int y, int width, int height, boolean hasClip){
    	
    	// setClip replaces the clip, so later drawing on gfx stays inside this rectangle until the
    	// clip is set again.
    	if(hasClip)gfx.setClip(x,y,width,height);
    	
    	gfx.setColor(color);
    	gfx.fillRect(x,y,width,height);
    	
    	
    }
    
    
    public final static void initPlayers(int size, boolean saveData){
    	
    		players= new Player[size];
    		
    		playerVolumes = new int[size];

    		// Without saveData the saved arrays stay null, so createPlayer records nothing and
    		// playPlayer never rebuilds.
    		if(saveData) { 
    			playerData = new byte[size][];
    			playerTypes = new int[size];
    			playerFlags = new int[size];
    			
    		}
    	}

    public final static void createPlayer(int index, byte[] data, int type, int flags, int volume) throws Exception {

    	// The MIME type passed to Manager follows type; any other type returns without creating or
    	// recording a player.
    	if(type==MIDI) {
	    	players[index] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
	    	
    	}
    		else if(type==WAV) {
    		
	    	players[index] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/wav");
	    	
    		}
    		else if(type==AMR) {
    		
	    	players[index] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/amr");
	    	
    		}
    			else return;

    		// The volume is recorded only in this block, so without saved data playerVolumes keeps
    		// its zero entries.
    		if(playerData!=null){
    			playerData[index] = data;
    			playerTypes[index] = type;
    			playerFlags[index] = flags;
    			playerVolumes[index] = volume;
    			
    		}
    			
		// Bit 16 realizes and bit 1 prefetches the player at creation.
		if((flags&16)!=0) {
	    	players[index].realize();	    		
			
		}

		if((flags&1)!=0) {
		   	players[index].prefetch();			
		}
   
	
    }

    public final static void createPlayerFromRange(
    		int index, byte[] data, int offset, int length, int type, int flags, int volume) throws Exception {

    		// Copying the range gives the player and any saved data their own array.
    		byte[] tempData = new byte[length];
    	
    		System.arraycopy(data, offset, tempData, 0, length);
    		createPlayer(index, tempData, type, flags, volume);
    
    	}

    public final static void reloadPlayer(int index, byte[] data, int type, int flags) throws Exception {
    	
    		// The old player is released before its slot is rebuilt from the saved bytes with the
    		// saved volume.
    		players[index].deallocate();
    		players[index].close();
    	
    		players[index] = null;
    
    		createPlayer(index, data, type, flags, playerVolumes[index]);
    	
    	}
    		
    	//loop count of -1 = infinite loop.
    	//media time in MICROSECONDS
    	//volume is a level from 0 to 100

    public final static void playPlayer(int index, int loopCount, 
    										  boolean stopPlaying, int mediaTime, 
    										  		int volume) throws Exception {
    	
    		if(players[index] == null) 
    			return;
    		
    		if(stopPlaying) { 
    			if(activePlayer!=-1)
    				stopPlayer(activePlayer); 
    		}
    		
    		activePlayer = index ;

    		if(playerData!=null) {
    		
	    		// A started or prefetched player is reused; in any other state it is closed and
	    		// rebuilt from saved data before starting.
	    		if(players[index].getState()==Player.STARTED 
	    						|| players[index].getState()==Player.PREFETCHED) {
	    			
	    				
	    			 }
	    			else reloadPlayer(activePlayer, 
					    		playerData[activePlayer], 
								playerTypes[activePlayer], 
										playerFlags[activePlayer]);
    		
    		}
    		
			// The stored volume value is tested as bits here: bit 1 enables setLoopCount and bit
			// 16 setMediaTime; initSound stores 17, so both run.
			if((playerVolumes[index]&1)!=0)
			  	players[index].setLoopCount(loopCount);
			
	    	if((playerVolumes[index]&16)!=0)
	    		players[index].setMediaTime(mediaTime);
	    		
    		((VolumeControl)players[index].getControl("VolumeControl")).setLevel(volume);
    		
    		players[index].start();
    		
    	}

    	public final static void stopPlayer(int index) throws Exception {
    	
    		// Stopping a started player leaves it PREFETCHED, so a later playPlayer starts it
    		// without rebuilding.
    		players[index].stop();
    	}

    	public final static void closePlayer(int index) {
    		
    		players[index].deallocate();
    		players[index].close();
    		
    		players[index]=null;
    	}

    	public final static void closeAllPlayers() {
    		
    		// Slots that are already null are skipped; players must already have been allocated by
    		// initPlayers.
    		for(int j=0;j<players.length;j++)
    			if(players[j]!=null) closePlayer(j);
    	}

    	
}
