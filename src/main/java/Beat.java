/*
 * Holds eight channels of drum playback, each with a Rhythm score, a mute flag, an instrument from
 * the drum list, a pan and a level. The constructor fills every channel from a Random seeded by
 * the caller. mutate then rewrites the groups of properties the caller selects, each channel
 * changing with a chance of mutationRate percent. Every random choice draws from the single field
 * r, so the same seed and the same order of calls give the same beat. The getters return the field
 * arrays themselves.
 */
import java.util.Random;
import java.util.Vector;

//
//Beats are collections of rhythms, instruments, levels and pans that can be
//mutated to produce musical or stochastic beats. 
//
public class Beat extends SerialCloneable {
	static final long serialVersionUID = -5763085527343195350L;

	/**
	 * Shared by the constructor and mutate; randomize replaces it with a freshly seeded generator.
	 */
	private Random  r; 
	private String [] drumList; 
	private int timeSignature; 	
	private String loop;
	private int density; 
	private boolean [] chanelMutes;
	private Rhythm [] chanels;
	private String [] chanelInstruments;
	private double [] pans;
	private double [] levels;
	private int effectsLevel;  
	/**
	 * The field initializer runs before the constructor body, so this count sizes every
	 * per-channel array.
	 */
	private int numOfChanels = 8; 



	Beat(long rSeed, String[] drumFiles, Vector effectsVector, int newDensity, int newEffectsLevel, int newTimeSignature) { 
		r = new Random(rSeed); 
		chanelMutes = new boolean [numOfChanels];
		chanels = new Rhythm [numOfChanels];
		chanelInstruments = new String [numOfChanels];
		pans = new double [numOfChanels];
		levels = new double [numOfChanels];
		drumList = drumFiles; 
		density = newDensity; 
		effectsLevel = newEffectsLevel;
		timeSignature = newTimeSignature; 
		boolean atLeatOneIsPlaying = false; 
		for (int i = 0; i < numOfChanels; i++) {
			chanels[i] = new Rhythm(r.nextLong(), timeSignature, density);
			// A true flag marks a channel that plays, as the check on atLeatOneIsPlaying shows.
			chanelMutes[i] =  r.nextBoolean();
			if (chanelMutes[i] ) {
				atLeatOneIsPlaying = true; 
			}
			chanelInstruments[i] = drumList[r.nextInt(drumList.length)];
			if (r.nextBoolean()) {
				// Squaring a uniform value pulls pans toward the centre 0.5 within the range 0 to
				// 1; a draw of 0.5 gives 0.625 on this side or 0.375 on the other.
				pans[i] = .5 + .5 * Math.pow(r.nextDouble(), 2 );  
			} else {
				pans[i] = .5 - .5 * Math.pow(r.nextDouble(), 2 );   
			}
			levels[i] = 1;
		}
		// Ensures that at least one channel plays by turning on one channel chosen at random.
		if (!atLeatOneIsPlaying) {
			chanelMutes[r.nextInt(chanelMutes.length)] = true; 
		}
	}

	public void mutate (int mutationRate, int newDensity, int newEffectsLevel, Vector effectsVector, 
			boolean muMutes, boolean muScores, boolean muInstruments, boolean muPans, boolean muLevels, boolean muVelocities, boolean muEffects) { 
		density = newDensity; 
		effectsLevel = newEffectsLevel;
		if (muMutes) {
			for (int i = 0; i < chanelMutes.length; i++) {
				// The chance is mutationRate percent, so a rate of 30 mutates each channel with
				// probability 0.3.
				if (r.nextDouble() < mutationRate / 100.0) {
					// A mutated channel plays with a chance of newDensity percent.
					chanelMutes[i] =  r.nextInt(100) < newDensity;
				}
			}
			boolean atLeatOneIsPlaying = false; 
			for (int i = 0; i < numOfChanels; i++) {
				if (chanelMutes[i] ) {
					atLeatOneIsPlaying = true; 
				}
			}
			if (!atLeatOneIsPlaying) {
				chanelMutes[r.nextInt(chanelMutes.length)] = true; 
			}
		}

		if (muScores) {
			for (int i = 0; i < numOfChanels; i++) {
				if (r.nextDouble() < mutationRate / 100.0) {
					chanels[i].mutateScore(mutationRate, newDensity);
				}
			}
		}

		if (muVelocities) {
			for (int i = 0; i <numOfChanels; i++) {
				if (r.nextDouble() < mutationRate / 100.0) {
					chanels[i].mutateVelocities(mutationRate);
				}
			}
		}

		if (muInstruments) {
			for (int i = 0; i <numOfChanels; i++) {
				if (r.nextDouble() < mutationRate / 100.0) {
					chanelInstruments[i] = drumList[r.nextInt(drumList.length)];
				}
			}
		}

		if (muPans) {
			for (int i = 0; i <numOfChanels; i++) {
				if (r.nextDouble() < mutationRate / 100.0) {
					if (r.nextBoolean()) {
						pans[i] = .5 + .5 * Math.pow(r.nextDouble(), 2 );  
					} else {
						pans[i] = .5 - .5 * Math.pow(r.nextDouble(), 2 );   
					}
				}
			}
		}

		if (muLevels) {
			for (int i = 0; i <numOfChanels; i++) {
				if (r.nextDouble() < mutationRate / 100.0) {
					if (r.nextBoolean()) { 
						// The level grows or shrinks by a factor between 1 and 1 + rate/100; with
						// a rate of 50 and a draw of 0.4, it is multiplied or divided by 1.2.
						levels[i] *=  1 + (mutationRate / 100.0) * r.nextDouble() ;
					} else { 
						levels[i] /=  1 + (mutationRate / 100.0) * r.nextDouble();

					}
					// Keeps the level within 0.25 to 4 after repeated mutations.
					if (levels[i] > 4) {
						levels[i] = 4;
					} 
					if (levels[i] < .25) {
						levels[i] = .25;
					} 
				}
			}
		}
	}

	/**
	 * Reseeds only the generator and leaves all channel data unchanged.
	 */
	public void randomize(long rSeed) { 
		r = new Random(rSeed); 
	}

	public Rhythm [] getChanels() {
		return chanels; 
	}

	public String [] getChanelInstruments() {
		return chanelInstruments; 
	}

	public String getLoop() {
		return loop; 
	}

	public boolean[] getChanelMutes() {
		return chanelMutes; 
	}

	public double [] getPans() {
		return pans; 
	}

	public double [] getLevels() {
		return levels; 
	}

	public int getTimeSignature() {
		return timeSignature; 
	}

	public void setDrumList(String[] newDrumList) { 
		drumList = newDrumList; 
	}

	public void setLoop(String newLoop) {
		loop = newLoop; 
	}
}
