package unnamed;

/**
 * Each offset is the previous offset plus its size. The frames end at 1151+218=1369.
 */
public class ResourceTable {

		/* 
		 * Byte offsets and lengths of the sprite frame images in the resource data
		 */
		
	public final static int[] 
			frameOffsets={
							0,239,459,689,913,1151,
			
							},
			
			frameSizes={
							239,220,230,224,238,218
					
					};
			
		/**
		 * Byte offsets and lengths of the player images in the resource data
		 */
		
	public final static int[]  playerOffsets={1695, 2715},
				
			playerSizes={1020, 1284};
	
}
