import java.util.Random;

/** 
* A group of up to four notes and their associated velocities. 
*/
public class Pattern extends SerialCloneable 
{
	/**Creates a pattern of four notes (velocity defaults to 64/127)
	* @param randomSeed seed for the random generator
	* @param newDensity chance of a note being present out of 100
	*/
	Pattern(long randomSeed, int newDensity) 
	{
		// Each pattern owns its Random, so the same seed rebuilds the same notes and velocities.
		r = new Random(randomSeed);
		
		// nextInt(100) gives 0 to 99, so a density of 0 never sets a note and 100 always does.
		patternArray[0] = r.nextInt(100)<newDensity;
		patternArray[1] = r.nextInt(100)<newDensity;
		patternArray[2] = r.nextInt(100)<newDensity;
		patternArray[3] = r.nextInt(100)<newDensity;
		
		for(int i = 0; i<PATTERN_LENGTH; i++) {
			velocityArray[i] = 64;	
		}
	}//END method Pattern


	/**Creates a pattern from four boolean values (velocity defaults to 64/127)
	* @param first is the first note on?
	* @param second is the second note on?
	* @param third is the third note on?
	* @param fourth is the fourth note on?
	* @param randomSeed seed for the random generator
	*/
	Pattern(boolean first, boolean second, boolean third, boolean fourth, long randomSeed) 
	{	
		patternArray[0] = first;
		patternArray[1] = second;
		patternArray[2] = third;
		patternArray[3] = fourth;
		
		r = new Random(randomSeed);
		
		for(int i = 0; i < PATTERN_LENGTH; i++) {
			velocityArray[i] = 64;
		}
	}//END method Pattern

	/** Randomizes the values in the pattern.
	* @param mutationRate the probability of altering the score
	* @param newDensity the probability of one of the notes in a pattern being on
	*/	
    public void mutateScore(int mutationRate, int newDensity) 
    {
		//If score is mutating, randomize the score
 		for(int i = 0; i < patternArray.length; i++) 
 		{
  				// nextDouble is below 1.0, so a rate of 100 redraws every note. The redrawn value
  				// may equal the old one.
  				if(r.nextDouble() < (mutationRate/100.0)) 
  				{
  					patternArray[i] = r.nextInt(100) < newDensity;
  				}
 		}//END for
    }//END method mutateScore	
	
	/** Alters the velocities in the pattern
	* @param mutationRate the probability of altering the velocity
	*/	
    public void mutateVelocities(int mutationRate) 
    {	
 		for(int i = 0; i < velocityArray.length; i++) 
 		{
  				if(r.nextDouble() < (mutationRate/100.0)) 
				{
  				//mutate velocity
					if(r.nextBoolean()){
						// The factor lies in [1, 1+rate/100). Example: rate 50 and a draw of 0.5
						// give 1.25, so 64 becomes 80 or 51.
						velocityArray[i] = (int)(velocityArray[i] * (1 + ((mutationRate/100.0)*r.nextDouble())));
					} else {
						velocityArray[i] = (int)(velocityArray[i] / (1 + ((mutationRate/100.0)*r.nextDouble())));
					}	
					// Only the top is clamped. Repeated division can truncate a velocity to 0, and
					// multiplying then keeps it at 0.
					if(velocityArray[i] > 127)
					{
						velocityArray[i] = 127;
					}//END if velocityArray
 				}//END if mutation rate
 		}//END for

    }//END method mutateVelocities

	/** 
	* Returns the patternArray Boolean array of notes.
	* @return boolean True if a note is on. Otherwise false
	*/	
    public boolean[] returnArray() 
	{    
    	// Returns the internal array, so setBit and any caller edits are seen by Rhythm.getScore.
    	return patternArray;
	}//END method returnArray 
	
	/** 
	* Returns the velocityArray int array of velocities.
	* @return int array of velocities
	*/	
    public int[] getVelocities() 
    {
		return velocityArray;
    }//END method getVelocities
    
    /** 
	* Sets one particular note to on or off.
	* @param index The index of the note
	* @param value true=on false=off
	*/	
    public void setBit(int index, boolean value) 
    {
    	patternArray[index] = value;
    }//END method setBit    
    
    static final long serialVersionUID = 1115762254558329733L;
    
	private static final int PATTERN_LENGTH = 4;
	private boolean[] patternArray = new boolean[PATTERN_LENGTH];		//Pattern on or off
	private int[] velocityArray = new int[PATTERN_LENGTH];				// Velocity of the pattern
	private Random r;												
}//END Pattern
