import java.util.Random;
import java.util.Vector;

/** 
* Contains a group of up to n patterns held in patternBank and their placements throughout the rhythm held in the integer array score.  Contains an array indicating the timing (held in timingArray).  
*/
public class Rhythm extends SerialCloneable
{

	/**Creates a rhythm and populates the bank and score
	* @param randomSeed seed for the random generator
	* @param newTimeSignature the number of patterns
	* @param newDensity the probability of a note appearing
	*/
	Rhythm(long randomSeed, int newTimeSignature, int newDensity)
	{
		// timeSignature must be at least 1; score[0] and nextInt(timeSignature) fail otherwise.
		r = new Random(randomSeed);
		timeSignature = newTimeSignature; 
		density = newDensity;
		score = new int[timeSignature];				//How to play the patterns
		patternBank = new Pattern[timeSignature];	//Number of possible patterns to play
		
		fillRhythm();
		
		//If you end up with a blank Rhythm, put a hit on the first beat
		if(isEmpty()){
			// The pattern may recur in the score, so the hit appears at every place it is used.
			patternBank[score[0]].setBit(0, true);
		}
	}//END Rhythm constructor	

	/** Randomizes the patterns and their playing order.
	* @param mutationRate the probability of altering the score
	* @param newDensity the probability of one of the notes in a pattern being on
	*/
	public void mutateScore(int mutationRate, int newDensity)
	{	
		//if rhythm is mutating, push to each pattern to mutate
		for(int i = 0; i < patternBank.length; i++)
		{
			// A note changes only if both its pattern and the note are picked. Example: rate 50
			// gives 0.5 × 0.5 = 25% per note.
			if(r.nextDouble() < (mutationRate/100.0))
			{
				patternBank[i].mutateScore(mutationRate, newDensity);
			}
		}//END for i
		
		//Randomly rearrange the playing order if necessary
		for(int i = 0; i < score.length; i++)
		{
			if(r.nextDouble() < (mutationRate/100.0))
			{
				// Any bank index may be chosen here, including patterns that fillRhythm left out.
				score[i] = r.nextInt(timeSignature);	
			}
		}//END for i
	}//END method mutateScore
	
	/** Alter the velocities of the notes
	* @param mutationRate the probability of altering the velocity
	*/
	public void mutateVelocities(int mutationRate)
	{		
		//if rhythm is mutating, push to each pattern to mutate
		for(int i = 0; i < patternBank.length; i++)
		{
			if(r.nextDouble() < (mutationRate/100.0))
			{
				patternBank[i].mutateVelocities(mutationRate);
			}
		}//END for i
	}//END method mutateVelocities
	
	/**
	*Returns the array of notes on or off
	*Order is matched with getVelocities()
	*i.e.
	* for(int i = 0; i < getScore().length; i++){
	*		if(getScore()[i] == true){
	*			int velocity = getVelocities()[i];
	*		}
	* }
	*Never null; 
	*@return boolean array containing true if a beat is on and false otherwise
	*@see #getVelocities()
	*/
	public boolean[] getScore()
	{
		// Each pattern adds 4 notes. Example: timeSignature 3 gives 12 entries, and score[1]'s
		// pattern fills 4 to 7.
		boolean[] out = new boolean[timeSignature * 4];
		
		int marker = 0;
		for(int i = 0; i < score.length; i++){
			boolean[] chunk = patternBank[score[i]].returnArray();
			for(int k = 0; k < chunk.length; k++){
				out[marker+k] = chunk[k];
			}
			marker+=chunk.length;
		}
		
		return out;
	}
	
	/**
	*Returns the array of note velocities
	*Order is matched with getScore()
	*@return int array of velocities
	*@see #getScore()
	*/	
	public int[] getVelocities()
	{
		int[] out = new int[timeSignature * 4];
		
		int marker = 0;
		for(int i = 0; i < score.length; i++){
			int[] chunk = patternBank[score[i]].getVelocities();
			for(int k = 0; k < chunk.length; k++){
				out[marker+k] = chunk[k];
			}
			marker+=chunk.length;
		}
		
		return out;
	}
	
	/**
	*Returns the time signature
	*@return number of patterns in a measure
	*/
	public int getTimeSignature()
	{
		return timeSignature;
	}//END method getTimeSignature


	static final long serialVersionUID = -4203998807472501789L;

	//Automatic Rhythm Generation//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void fillRhythm()
	{
		
		//Fill Pattern Bank with patterns
		for(int i = 0; i < timeSignature; i++)
		{
			patternBank[i] = new Pattern(r.nextLong(), density);			
		}//END for
	
		//determine how many distinct patterns in the rhythm
		int numOfPatternsInRhythm=r.nextInt(timeSignature)+1;
	
	    //temporary pattern bank			
		Vector tempPatternBank = new Vector(timeSignature);
		//fill tempPatternBank with the indexes of the actual patternBank
		for(int i = 0; i<timeSignature; i++)
		{
			tempPatternBank.add(new Integer(i));
		}//END for
		//Reduce tempPatternbank to size numOfPatternsInRhythm
		
		for(int i = 0; i<(timeSignature-numOfPatternsInRhythm); i++)
		{
			// Random removals leave numOfPatternsInRhythm distinct indices. Example: timeSignature
			// 4 with 2 kept removes 2 indices.
			tempPatternBank.remove(r.nextInt(tempPatternBank.size()));	
		}//END for
		
		//Set score to random patterns
		for(int i = 0; i < timeSignature; i++)
		{
			// Picks from the survivors with repetition, so the score may use fewer than that many
			// patterns.
			score[i] = ((Integer)tempPatternBank.get(r.nextInt(tempPatternBank.size()))).intValue();
		}//END for
		
		// Choose the level of the rhythm
		int whichLevel=r.nextInt(3);
		if(whichLevel==0)
		{
			levelOne(); // Level one is where we remove 2, 3, and 4 in all beats
		}//END if
		if(whichLevel==1)
		{
			levelTwo(); // Level two is where we remove 2 and 4 in all beats	
		}//END if
		//level three is where we don't remove any
	}

	private void levelOne()
	{
		// Level one is where we remove 2, 3, and 4 in all beats
		for (int i=0;i<patternBank.length;i++)
		{
			patternBank[i].setBit(1,false);
			patternBank[i].setBit(2,false);
			patternBank[i].setBit(3,false);
		}//END for i
	}
	
	private void levelTwo()
	{
		// Level two is where we remove 2 and 4 in all beats	
		for (int i=0;i<patternBank.length;i++)
		{
			patternBank[i].setBit(1,false);
			patternBank[i].setBit(3,false);
		}//END for i
	}

	private boolean isEmpty(){
		// Checks the score as played, so bank patterns not in the score are ignored.
		boolean[] playedScore = getScore();
		
		boolean out = false;
		for(int i = 0; i < playedScore.length; i++){
			out = out || playedScore[i];
		}
		
		return !out;
	}


	//INSTANCE FIELDS////////////////////////////////////
	private Random r;
	
	private int timeSignature;								//number of patterns in a measure
	private int density;										// density of notes in the patterns
	private int[] score;										//the score of the rhythm
	private Pattern[] patternBank;								//the list of possible patterns
	private double[] timingArray;
}
