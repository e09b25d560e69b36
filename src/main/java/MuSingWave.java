/*
 * Runs an interactive drum-beat evolver. It keeps a population of five Beat objects and renders
 * each one on demand to interleaved 16-bit stereo int samples. These are played through one shared
 * SourceDataLine by ThreadPlay or ThreadPlayAll. A new generation is bred by cloning the chosen
 * beat and mutating the clones with values read from SettingsFrame. renderedBeatArray caches one
 * rendering per population slot, so any change to a beat, the loop or the population must null the
 * matching entries before the next play or save re-renders them. An optional loop file sets the
 * beat length in sample frames and is mixed under the drum channels; without one, the settings
 * tempo value is the length.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;

/**
 * MuSingWave.
 * A Genetic Sound Mutator.
 */
public class MuSingWave
{
    /**
     * Preferences object that is either read by loadPrefs or built by newPrefs; its registration
     * flag is copied into registered, and saveState writes it back to disk.
     */
    public GNFX_Prefs prefs;
    public String osName;
    /**
     * When true, the constructor builds fresh preferences instead of reading the saved file.
     */
    public boolean isTesting = false;
    public String appName = "MuSingWave";
    public String versionNumber = "1.0.7";
    public String copyright = "2003";
    public boolean registered = false;
    /**
     * File name under the data folder, shared by saveState and loadPrefs so both use the same
     * path.
     */
    public String stateName = "Prefs";
    public String copyright_str = "Copyright 2003 by Alex Morgan";
    public String thanks_str = "Thanks to: Sam, Lee, Kim, Jo & Max.";
    /**
     * Passed to the GNFX_Prefs constructor whenever default preferences are created.
     */
    public long key = 9679053L;
    //demo mode parameters
    private final boolean isDemo = false;
    private int saveNumber = 1;
    private final int VERSION_A = 1;
    private final int VERSION_B = 0;
    private final int VERSION_C = 7;

    /**
     * Relative to the working directory, with a trailing separator so that saveDirectory plus a
     * name forms a path directly.
     */
    public final String drumDirectory =
            "drums" + System.getProperty("file.separator");
    public final String saveDirectory =
            "saved" + System.getProperty("file.separator");
    /**
     * Folder scanned by loadEffects; it has no trailing separator because it is used directly as a
     * File.
     */
    public final String effectsDirectory = "effects";

    /**
     * One Random source serves beat seeds, mutation seeds and session ID characters.
     */
    private Random r = new Random();

    //setup1:  General AudioFormat
    private final AudioFormat stereoFormat = new AudioFormat(
            44100.0f, 16, 2, true, true);
    /**
     * Used for single-channel renderings: playRhythm and the per-channel stems written by save.
     */
    private final AudioFormat monoFormat = new AudioFormat(
            44100.0f, 16, 1, true, true);

    //setup2:  Specifics of the line, setup to default for a playable stereo wav and start playing.
    private DataLine.Info lineInfo;
    /**
     * The one output line used by all playback; initSDL replaces it with a freshly opened line in
     * the requested format, so each play thread gets the reference current when it starts.
     */
    private SourceDataLine theSDL;

    private AudioInputStream ourSoundFile;
    /**
     * Drum file paths refreshed from the settings before a population is created or evolved, then
     * handed to each Beat.
     */
    private String[] drumFiles;
    /**
     * Class objects loaded by loadEffects and passed to new Beats and to mutate; it is assigned
     * nowhere else, so it stays null unless loadEffects has run.
     */
    private Vector effectsVector;

    /**
     * Size of the population; beatVector, renderedBeatArray and the loops over them are all sized
     * by it.
     */
    private final int POPULATION_NUM = 5;

    /**
     * Holds POPULATION_NUM beats whose indices line up with renderedBeatArray and activeBeatIndex.
     */
    private Vector beatVector = new Vector(POPULATION_NUM);
    /**
     * Cache of interleaved stereo renderings, one per slot; a null entry means that slot must be
     * rendered before it is played or saved.
     */
    private int[][] renderedBeatArray = new int[POPULATION_NUM][];
    private int activeBeatIndex = 0;	//start w/ the first beat
    private Beat activeBeat;
    /**
     * Set by playBeat(int) when a click on the beat that is already playing stops it instead of
     * restarting it.
     */
    private boolean beatWasStopped = false;
    /**
     * Toggles playAll between starting the play-all thread and stopping it.
     */
    public boolean playAllWasClicked = false;
    private ThreadPlayAll tpa;
    private ThreadPlay tp;

    /**
     * Absolute path of the loop file, or null when no loop is loaded; loopData caches its decoded
     * samples (interleaved if multichannel) and is reset to null whenever the loop changes.
     */
    public String loop = null;
    public int[] loopData = null;
    public int generationNumber = 1;

    /**
     * Starting location for the open-beat chooser; replaced by the file chosen last.
     */
    private File beatFileLocation = new File(saveDirectory + ".empty");
    private File loopFileLocation = new File("loops" + File.separator + ".empty");

    /**
     * ef and sf are built during field initialisation, so they receive this before the constructor
     * body has loaded prefs or opened the audio line.
     */
    private JFrame jf = new JFrame("MuSingWave");
    private EvolveFrame ef = new EvolveFrame(this);
    private SettingsFrame sf = new SettingsFrame(this);

    /**
     * These values make up the folder and file names used by save: day of year, a counter
     * incremented per session, a random ID, and a per-session save counter.
     */
    private String sessionDay, sessionID;
    private int sessionNumber = 0;
    private int sessionSaveNumber;

    public static void main(String[] args)
    {
        new MuSingWave();
    }

    MuSingWave()
    {
        // Blocks the calling thread for five seconds while the splash window is shown.
        showSplash(5000);
        osName = System.getProperty("os.name");

        if (isTesting)
        {
            newPrefs();
        }
        else
        {
            loadPrefs();
        }

        //setup2 (continued)
        lineInfo = new DataLine.Info (SourceDataLine.class, stereoFormat);

        // If opening fails, only an error dialog is shown and construction continues.
        try
        {
            theSDL = (SourceDataLine) AudioSystem.getLine(lineInfo);
            theSDL.open();
        }
        catch (Exception e)
        {
            showError("Unable to open proper audio resources.");
        }

        // Filling the population must happen before the UI is built and beat 0 is shown, because
        // both read beatVector.
        startOver();
        createUI();
        ef.showBeat(0);

    }

    /**
     * Writes the active beat under saveDirectory/<session folder>. The mix is written as
     * <name>.<ext>. In the subfolder <name> go the loopless mix (only when a loop is set), one
     * mono file per rendered channel, and the serialized Beat as .musg. Each call takes the next
     * name from generateName, so repeated saves in a session get distinct names.
     */
    public void save()
    {
        boolean canSave = true;

        if (canSave)
        {
            AudioFileFormat.Type saveFormat = null;
            // The settings string serves both as the file extension and as the key that selects
            // the AudioFileFormat type.
            String saveExtension = sf.getSaveFormat();

            if (saveExtension.equals("AIFF"))
            {
                saveFormat = AudioFileFormat.Type.AIFF;
            }
            if (saveExtension.equals("AU"))
            {
                saveFormat = AudioFileFormat.Type.AU;
            }
            if (saveExtension.equals("WAVE"))
            {
                saveFormat = AudioFileFormat.Type.WAVE;
            }

            Beat b = activeBeat;

            String outName = generateName();
            String sep = System.getProperty("file.separator");

            try
            {
                String mainFolder = saveDirectory + generateMainFolder();
                File saveFolder = new File(mainFolder + sep + outName);
                // mkdirs creates both the session folder and the per-save subfolder that the later
                // files are written into.
                saveFolder.mkdirs();

                BufferedOutputStream saveDemo;
                saveDemo = new BufferedOutputStream(
                        new FileOutputStream(
                        mainFolder + sep +
                        outName + "." + saveExtension));


                //if the beat has not been rendered, do that now
                if (renderedBeatArray[activeBeatIndex] == null)
                {
                    if (activeBeat == null)
                    {
                        activeBeat = (Beat) beatVector.get(activeBeatIndex);
                    }
                    // The rendering includes the loop and is cached, so a later playBeat reuses
                    // it.
                    renderedBeatArray[activeBeatIndex] = renderBeat(activeBeat, true);
                }

                //write beat file
                AudioSystem.write(SoundUtilities.intArrayToAudioInputStream(renderedBeatArray[activeBeatIndex], stereoFormat), saveFormat, saveDemo);
                saveDemo.close();

                //save sessions
                if (loop != null)
                {
                    // The loopless mix is rendered fresh and not cached, because the cache slot
                    // holds the version with the loop.
                    BufferedOutputStream savePlainDemo = new BufferedOutputStream(
                            new FileOutputStream(
                            mainFolder + sep +
                            outName +
                            sep +
                            outName + "_nl" + "." + saveExtension));

                    //save loopless beat file
                    AudioSystem.write(SoundUtilities.intArrayToAudioInputStream(renderBeat(activeBeat, false), stereoFormat), saveFormat, savePlainDemo);

                    savePlainDemo.close();
                }

                // Converts the interleaved stereo length to frames per channel (e.g. 88200 ints
                // become 44100 frames), so each stem has the mix's length.
                int beatLength = renderedBeatArray[activeBeatIndex].length / 2;

                //save chanels
                Rhythm[] chanels = b.getChanels();
                String[] chanelInstruments = b.getChanelInstruments();
                boolean[] chanelMutes = b.getChanelMutes();

                for (int i = 0; i < chanels.length; i++) //cycle chanels
                {
                    // A true entry in chanelMutes marks a channel that is rendered, as in
                    // renderBeat, so stems are written only for channels heard in the mix.
                    if (chanelMutes[i])
                    {
                        int[] holder = renderRhythm(chanels[i], chanelInstruments[i], beatLength);

                        BufferedOutputStream saveChannel = new BufferedOutputStream(
                                new FileOutputStream(
                                mainFolder + sep +
                                outName + sep +
                                outName + "_ch" + i + "." + saveExtension));

                        AudioSystem.write(SoundUtilities.intArrayToAudioInputStream(holder, monoFormat), saveFormat, saveChannel);
                        saveChannel.close();
                    }
                }

                //save beat object
                FileOutputStream saveObject = new FileOutputStream(
                        mainFolder + File.separator + outName +
                        sep +
                        outName + ".musg");

                BufferedOutputStream bufObjOut = new BufferedOutputStream(saveObject);
                ObjectOutputStream objOut = new ObjectOutputStream(bufObjOut);


                objOut.writeObject(b);

                //flush buffers
                objOut.close();
                // Closing the ObjectOutputStream already flushes and closes the streams beneath
                // it; these later closes repeat that.
                bufObjOut.close();
                saveObject.close();
            }
            catch (IOException e)
            {
                // The reported name has already been consumed by generateName, so the next save
                // uses the following number.
                showError("Problems were encountered while attempting to save session " + outName + ".\n\n" + e.getMessage());
            }
        }
    }

    //if playing, interrupt.
    //or if alreay playing same drum, then interrupt that then done.
    public void playBeat(int b)
    {
        // The line's activity is sampled before stop() halts it. A second click on the beat that
        // is playing therefore only stops it, while any other click switches the active beat,
        // renders it if needed and plays it with the configured repeat count.
        boolean wasPlaying = theSDL.isActive();
        stop();
        if (wasPlaying && b == activeBeatIndex)
        {
            beatWasStopped = true;
        }
        else
        {
            beatWasStopped = false;
            activeBeatIndex = b;
            activeBeat = (Beat) beatVector.get(activeBeatIndex);
            if (renderedBeatArray[b] == null)
            {
                renderedBeatArray[b] = renderBeat(activeBeat, true);
            }
            playIntArray(renderedBeatArray[b], sf.getRepeats(), stereoFormat);
        }
    }

    /**
     * Plays the active beat, rendering and caching it first if its slot is empty; if activeBeat is
     * null, it is taken from beatVector.
     */
    public void playBeat()
    {
        if (renderedBeatArray[activeBeatIndex] == null)
        {
            //give time for SDL to stop;
            try
            {
                Thread.sleep(10);
            }
            catch (Exception e)
            {
            }

            if (activeBeat == null)
            {
                activeBeat = (Beat) beatVector.get(activeBeatIndex);
            }
            renderedBeatArray[activeBeatIndex] = renderBeat(activeBeat, true);
        }

        //give time for SDL to stop;
        try
        {
            Thread.sleep(10);
        }
        catch (Exception e)
        {
        }

        playIntArray(renderedBeatArray[activeBeatIndex], sf.getRepeats(), stereoFormat);
    }

    /**
     * Plays channel n of the active beat alone in mono. The length rule matches renderBeat: with a
     * loop it is frames per loop channel (a stereo loop of 176400 ints gives 88200), otherwise the
     * settings tempo value.
     */
    public void playRhythm(int n)
    {
        // Stays 1 only if loading the loop fails, giving a one-frame rendering.
        int beatLength = 1;
        //get beat length/tempo information
        if (loop != null)
        {
            try
            {
                File d = new File(loop);
                // The file is opened even when loopData is cached, because the channel count comes
                // from the stream's format.
                AudioInputStream instStream = AudioSystem.getAudioInputStream(d);

                if (loopData == null)
                {
                    loopData = SoundUtilities.audioInputStreamToIntArray(instStream);
                }
                int channelNum = instStream.getFormat().getChannels();
                instStream.close();

                beatLength = loopData.length / channelNum;
            }
            catch (Exception e)
            {
                showError("Problem loading loop:  " + e.getMessage());
            }
        }
        else
        {
            beatLength = sf.getTempo();
        }

        Beat tempBeat = (Beat) beatVector.get(activeBeatIndex);
        String[] insts = tempBeat.getChanelInstruments();
        Rhythm[] chanels = tempBeat.getChanels();

        playIntArray(renderRhythm(chanels[n], insts[n], beatLength), sf.getRepeats(), monoFormat);
    }

    public void playAll()
    {
        // Starts when the line is idle or when the previous click was a stop; otherwise the click
        // stops play-all.
        if (!theSDL.isActive() || !playAllWasClicked)
        {
            playAllWasClicked = true;

            // All five slots are rendered before the thread starts, so it receives a complete
            // array.
            for (int i = 0; i < POPULATION_NUM; i++)
            {
                if (renderedBeatArray[i] == null)
                {
                    renderedBeatArray[i] = renderBeat((Beat) beatVector.get(i), true);
                }
            }

            //setup3b - set format, build line, get line (SourceDataLine), open line
            //reset SDL object for the given format.
            initSDL(stereoFormat);

            stop();
            tpa = new ThreadPlayAll(this, renderedBeatArray, sf.getRepeats(), theSDL, ef);
            tpa.start();
        }
        else
        {
            // A click while play-all is running clears the flag so that the next click starts it
            // again.
            playAllWasClicked = false;
            stop();
        }
    }

    /**
     * Acts only while the line is active. It signals whichever play threads exist to finish, then
     * flushes to drop queued samples before stopping, so nothing left over plays when the line
     * restarts.
     */
    public void stop()
    {
        if (theSDL.isActive())
        {
            if (tpa != null)
            {
                tpa.stopPlaying();
            }
            if (tp != null)
            {
                tp.stop = true;
            }

            theSDL.flush();
            theSDL.stop();
        }
    }

    /**
     * Keeps the active beat in its slot and replaces every other slot with a clone of it. Each
     * clone is reseeded, given the current drum list and mutated with the settings levels and
     * per-aspect flags. Only those slots' renderings are cleared; the active slot's cached audio
     * stays valid.
     */
    public void evolve()
    {
        stop();

        //clone current
        Beat theChosen = activeBeat;
        drumFiles = sf.getDrumPaths();
        //replace all
        for (int i = 0; i < beatVector.size(); i++)
        {
            if (i != activeBeatIndex)
            {
                beatVector.set(i, theChosen.clone());
                //mutate new clone
                ((Beat) beatVector.get(i)).randomize(r.nextLong());
                ((Beat) beatVector.get(i)).setDrumList(drumFiles);
                ((Beat) beatVector.get(i)).mutate(sf.getMuLevel(),
                sf.getDensityLevel(),
                sf.getEffectsLevel(),
                effectsVector,
                sf.getMuMutes(),
                sf.getMuScores(),
                sf.getMuInstruments(),
                sf.getMuPans(),
                sf.getMuLevels(),
                sf.getMuVelocities(),
                false);
                renderedBeatArray[i] = null;
            }
        }

        // The counter is also updated in the evolve view so the display matches.
        generationNumber++;
        ef.setGeneration(generationNumber);
    }

    /**
     * Makes slot index the parent before evolving; the new active beat's rendering, if cached, is
     * kept.
     */
    public void evolve(int index)
    {
        activeBeatIndex = index;
        activeBeat = (Beat) beatVector.get(activeBeatIndex);
        evolve();
    }

    /**
     * On approval, stores the chosen path, pushes it to every beat, and drops the cached loop
     * samples and renderings so the next render decodes the new file.
     */
    public void loadLoop()
    {
        JFileChooser chooser = new JFileChooser(loopFileLocation);
        chooser.setFileFilter(new AudioFileFilter());

        int option = chooser.showOpenDialog(jf);
        if (option == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                loopFileLocation = chooser.getSelectedFile();
                loop = loopFileLocation.getAbsolutePath();
                for (int i = 0; i < beatVector.size(); i++)
                {
                    ((Beat) beatVector.get(i)).setLoop(loop);
                }
                loopData = null;
                clearRenderedBeatArray();
            }
            catch (Exception e)
            {
                showError("Problem loading loop: \n" + e.getMessage());
            }
        }
        clearRenderedBeatArray();
    }

    /**
     * Clears the loop and its cache, then pushes null to every beat so their stored loop matches.
     */
    public void unloadLoop()
    {
        loop = null;
        loopData = null;
        clearRenderedBeatArray();
        for (int i = 0; i < beatVector.size(); i++)
        {
            ((Beat) beatVector.get(i)).setLoop(loop);
        }
    }

    /**
     * Reads a serialized Beat into slot 0 and evolves the other slots from it. The generation is
     * reset to 1 afterwards, because setActiveBeat's evolve has already incremented it.
     */
    public void openBeat()
    {
        stop();
        JFileChooser chooser = new JFileChooser(beatFileLocation);
        chooser.setFileFilter(new MusgFilter());

        int option = chooser.showOpenDialog(jf);
        if (option == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                beatFileLocation = chooser.getSelectedFile();
                ObjectInputStream in = new ObjectInputStream(
                        new BufferedInputStream(
                        new FileInputStream(beatFileLocation)));

                Beat newActiveBeat = (Beat) in.readObject();
                in.close();

                setActiveBeat(newActiveBeat);
                ef.startOver();
                ef.setGeneration(1);
                generationNumber = 1;
                loopData = null;
                // Slot 0 now holds the loaded beat, so the loop path saved with it becomes
                // current; loopData was reset so that file is decoded on the next render.
                loop = ((Beat) beatVector.get(0)).getLoop();
            }
            catch (Exception e)
            {
                showError("Problem loading beat: \n" + e.getMessage());
            }
        }
    }

    /**
     * Builds a new random population from the current settings. Every slot gets its own seed, the
     * current drum list, the density and the time signature, plus the current loop. It then clears
     * all renderings, selects slot 0, and starts a new save session.
     */
    public void startOver()
    {
        stop();
        // The time signature is fixed in the settings first, so the beats below are all built with
        // the same one.
        sf.setTimeSignature();
        drumFiles = sf.getDrumPaths();
        beatVector.clear();

        for (int i = 0; i < POPULATION_NUM; i++)
        {
            beatVector.add(
                    new Beat(
                    r.nextLong(),
                    drumFiles,
                    effectsVector,
                    sf.getDensityLevel(),
                    20,
                    sf.getTimeSignature()));

            ((Beat) beatVector.get(i)).setLoop(loop);
            renderedBeatArray[i] = null;
        }
        activeBeatIndex = 0;
        activeBeat = (Beat) beatVector.get(0);
        // Starts a new session: sessionNumber is incremented and the per-session save counter
        // returns to 1.
        initSession();
        generationNumber = 1;
        ef.setGeneration(generationNumber);
    }

    /**
     * Puts b in slot 0 as the parent and regenerates the rest; every rendering is cleared because
     * slot 0 itself changed.
     */
    public void setActiveBeat(Beat b)
    {
        activeBeat = b;
        activeBeatIndex = 0;
        beatVector.set(activeBeatIndex, b);
        clearRenderedBeatArray();
        evolve();
    }

    public void clearRenderedBeatArray()
    {
        for (int i = 0; i < POPULATION_NUM; i++)
        {
            renderedBeatArray[i] = null;
        }
    }

    private void initSession()
    {
        GregorianCalendar c = new GregorianCalendar();
        int day = c.get(Calendar.DAY_OF_YEAR);

        sessionDay = "";
        // Zero-pads the day to three digits: day 7 gets both zeros (007), day 45 one (045), day
        // 200 none.
        if (day < 10) sessionDay += "0";
        if (day < 100) sessionDay += "0";
        sessionDay += day;

        // There are 36 symbols, so four random picks give 36^4 = 1,679,616 possible IDs.
        char[] idCharacters =
        {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
        };
        sessionID = "";
        sessionID += idCharacters[r.nextInt(idCharacters.length)];
        sessionID += idCharacters[r.nextInt(idCharacters.length)];
        sessionID += idCharacters[r.nextInt(idCharacters.length)];
        sessionID += idCharacters[r.nextInt(idCharacters.length)];

        sessionNumber++;

        sessionSaveNumber = 1;
    }

    /**
     * Lists the class files in the effects folder through FilterEffectFiles and loads each through
     * a URLClassLoader rooted at that folder. Names are plain file names, so they resolve only to
     * classes in the default package. The Class objects are kept for Beat creation and mutation.
     */
    private void loadEffects()
    {
        // Create an array of URLs with one URL
        // The array specify where we should start resolving classes
        File ourEffectsFolder = new File(effectsDirectory);

        String[] effectNames = ourEffectsFolder.list(new FilterEffectFiles());
        effectsVector = new Vector(effectNames.length);

        try
        {
            URL[] ourEffectsURL =
            {
                ourEffectsFolder.toURL()
            };

            // Create a new class loader with the directory
            URLClassLoader cl = new URLClassLoader(ourEffectsURL);

            for (int i = 0; i < effectNames.length; i++)
            {
                try
                {
                    String presentEffect = effectNames[i];
                    // strip the ".class" extension
                    presentEffect = presentEffect.substring(0, presentEffect.length() - 6);
                    // Passing true runs each effect class's static initialisers as it is loaded.
                    Class effectClass = Class.forName(presentEffect, true, cl);

                    effectsVector.add(effectClass);
                }
                catch (ClassNotFoundException e)
                {
                    // A class that cannot be found is logged and skipped; the remaining files are
                    // still loaded.
                    System.err.println("ClassNotFoundException exception");
                    System.err.println(e.getMessage());
                }

            }
        }
        catch (Exception e)
        {
            System.err.println("general exception");
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Joins day, session number and ID, e.g. day 45, session 3, ID "k2qz" gives "045-03-k2qz";
     * session numbers of 10 or more are not padded.
     */
    private String generateMainFolder()
    {
        String out = "";
        out += sessionDay + "-";
        if (sessionNumber < 10) out += "0";
        out += sessionNumber + "-";
        out += sessionID;

        return out;
    }

    /**
     * Appends a two-digit save number and advances it: "045-03-k2qz01", then "...02"; from 100 on,
     * the number simply grows to three digits.
     */
    private String generateName()
    {
        String out = generateMainFolder();
        if (sessionSaveNumber < 10) out += "0";
        out += sessionSaveNumber;
        sessionSaveNumber++;
        return out;
    }

    /**
     * Mixes a beat into one interleaved left/right int array of 2 × beatLength. If useLoop is set
     * and loop samples exist, they are scaled by the loop level and placed first. Each rendered
     * channel is then panned in: pan × level goes left and (1 − pan) × level goes right. For
     * example, pan 0.25 with level 0.8 gives gains 0.2 left and 0.6 right.
     */
    private int[] renderBeat(Beat b, boolean useLoop)
    {
        int beatLength = 0;

        int left[] = null;
        int right[] = null;
        int out[] = null;
        // Remains 1 when no loop is set, in which case the loop branch below never runs.
        int channelNum = 1;

        //check for loop instead
        if (loop != null)
        {
            try
            {
                File d = new File(loop);
                AudioInputStream instStream = AudioSystem.getAudioInputStream(d);

                channelNum = instStream.getFormat().getChannels();

                if (loopData == null)
                {
                    loopData = SoundUtilities.audioInputStreamToIntArray(instStream);
                }
                beatLength = loopData.length / channelNum;
                instStream.close();
            }
            catch (Exception e)
            {
                showError("Problem loading loop:  " + e.getMessage());
            }
        }
        else
        {
            beatLength = sf.getTempo();
        }

        left = new int[beatLength];
        right = new int[beatLength];
        out = new int[beatLength * 2];

        if (useLoop && loopData != null)
        {
            // Converts the percentage setting to a factor: 50 becomes 0.5.
            double loopLevel = sf.getLoopLevel() / 100.0;
            // A mono loop is copied unchanged into both sides.
            if (channelNum == 1)
            {
                for (int i = 0; i < beatLength; i++)
                {
                    out[2 * i] = (int) (loopData[i] * loopLevel);
                    out[2 * i + 1] = (int) (loopData[i] * loopLevel);
                }
            }
            else
            {
                for (int i = 0; i < beatLength; i++)
                {
                    for (int j = 0; j < channelNum; j++)
                    {
                        // Even source channels land left and odd ones right, adding together, so 4
                        // channels put 0 and 2 left and 1 and 3 right.
                        out[2 * i + j % 2] += (int) (loopData[i * channelNum + j] * loopLevel);
                    }
                }
            }
        }

        Rhythm[] chanels = b.getChanels();
        String[] chanelInstruments = b.getChanelInstruments();
        boolean[] chanelMutes = b.getChanelMutes();
        double[] pans = b.getPans();
        double[] levels = b.getLevels();

        for (int i = 0; i < chanels.length; i++) //cycle chanels
        {
            if (chanelMutes[i])
            {
                int[] holder = renderRhythm(chanels[i], chanelInstruments[i], beatLength);
                //sum each mono chanel into int arrays
                //add to existing in array
                //sum left using pan data
                //sum right using pan data
                for (int j = 0; j < holder.length; j++)
                {
                    // Compound assignment narrows the double product back to int, dropping the
                    // fraction.
                    left[j] += holder[j] * (pans[i] * levels[i]);
                }
                for (int j = 0; j < holder.length; j++)
                {
                    right[j] += holder[j] * ((1 - pans[i]) * levels[i]);
                }
            }
        }

        //interleave & return
        for (int i = 0; i < beatLength; i++)
        {
            // Added on top, because out already holds the loop samples.
            out[2 * i] += left[i];
            out[2 * i + 1] += right[i];
        }

        return out;
    }

    /**
     * Splits the length into timeSignature × 4 steps, e.g. 88200 frames in 4 gives 5512-frame
     * steps. For each true score step, the instrument sample is added from that step's offset,
     * scaled by (127 − velocity)/127. Samples running past the end wrap to the start, so a late
     * hit carries over seamlessly when the beat repeats.
     */
    private int[] renderRhythm(Rhythm rhythm, String instrument, int beatLength)
    {
        int outSize = beatLength;
        // This is integer division, so leftover frames after the last step receive only
        // wrapped-around samples.
        beatLength /= rhythm.getTimeSignature() * 4;

        int[] out = new int[outSize];

        boolean[] score = rhythm.getScore();
        int[] velocities = rhythm.getVelocities();

        //load the appropriate instrument and set the instData array equal to the instrument's data
        try
        {
            File d = new File(instrument);
            AudioInputStream instStream = AudioSystem.getAudioInputStream(d);

            //mono
            int[] instData = SoundUtilities.audioInputStreamToIntArray(instStream);

            int marker = 0; //marks position in mono stream
            for (int i = 0; i < score.length; i++)
            {
                if (score[i])
                {
                    for (int j = 0; j < instData.length; j++)
                    {
                        int additionPoint = j + marker;
                        //allow wrap-around
                        if (additionPoint >= outSize)
                        {
                            additionPoint = additionPoint % outSize;
                        }
                        // For example, velocity 32 scales by 95/127, about 0.75, while velocity 0
                        // keeps full amplitude.
                        out[additionPoint] += instData[j] * ((127.0 - velocities[i]) / 127.0);
                    }
                }

                marker += beatLength;
            }

            instStream.close();

            return out;
        }
        catch (Exception e)
        {
            // On failure the array built so far is returned, all zeros if the instrument file
            // could not be read.
            System.err.println("clip didn't load");
            System.err.println(e.getMessage());
        }
        return out;
    }

    /**
     * Opens a fresh line in the given format and starts a new ThreadPlay with the samples and
     * repeat count; tp is kept so stop() can signal it.
     */
    private void playIntArray(int[] in, int repeats, AudioFormat playFormat)
    {
        //setup3a - cycle one time to write out the data only.
        initSDL(playFormat);

        //setup4 - cycle again, feeding over an iterable array in chunks so that the sdl can better interpret the data as per bytesAvailable
        tp = new ThreadPlay(this, in, repeats, theSDL);
        tp.start();
    }

	//This method reinitializes our sdl for the given format.
    private void initSDL(AudioFormat playFormat)
    {
        // stop() only acts on an active line, so a running but inactive line is stopped and
        // flushed here before being replaced.
        stop();
        if (theSDL.isActive() || theSDL.isRunning())
        {
            theSDL.stop();
            theSDL.flush();
        }

        lineInfo = new DataLine.Info(SourceDataLine.class, playFormat);

        try
        {
            theSDL = (SourceDataLine) AudioSystem.getLine(lineInfo);
            theSDL.open();
        }
        catch (Exception e)
        {
            showError("Unable to open proper audio resources.  Try restarting the program.");
        }
    }

    private void playFile(String fileName)
    {
    }

    /**
     * Closing the window routes through handleQuit so preferences are saved before exit. The
     * evolve and settings content panes become tabs under a menu bar, and the frame is centred: a
     * 1024×768 screen gives location (307, 154).
     */
    private void createUI()
    {
        int frameWidth = 410;
        int frameHeight = 460;

        //create the frame and setup a listener to close properly
        jf.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        handleQuit();
                    }
                });




        //create the Tabs & place the panels in them
        //create the Menu Bar
        //place the tabbed pane & menu on the frame
        Container majorPane = jf.getContentPane();
        JTabbedPane jtp = new JTabbedPane();
        jtp.addTab("Evolve", ef.getContentPane());
        jtp.addTab("Settings", sf.getContentPane());
        jf.setJMenuBar(new MuMenu(jf, this, ef, sf));
        majorPane.add(jtp);

        jf.setSize(frameWidth, frameHeight);
        jf.setResizable(false);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        jf.setLocation(d.width / 2 - frameWidth / 2,
        d.height / 2 - frameHeight / 2);
        jf.setVisible(true);
    }

    /**
     * Returns the live array held by that beat, with the same true-means-rendered meaning used by
     * save and renderBeat.
     */
    public boolean[] getMuteArray(int n)
    {
        return ((Beat) beatVector.get(n)).getChanelMutes();
    }

    /**
     * Shows a centred 400×360 window (at (440, 332) on a 1280×1024 screen) with a classpath image
     * and a text block, blocking the caller for time milliseconds before disposing of it.
     */
    private void showSplash(int time)
    {
        JWindow splash = new JWindow();
        JPanel content = (JPanel) splash.getContentPane();

        int width = 400;
        int height = 360;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 2;
        splash.setBounds(x, y, width, height);

        // Build the splash screen
        URL imageURL = ClassLoader.getSystemResource("about.jpg");
        Image splashImage = Toolkit.getDefaultToolkit().getImage(imageURL);
        JLabel label = new JLabel(new ImageIcon(splashImage));

        String versionString = "MuSingWave 1.0.7";

        JLabel title = new JLabel(versionString, JLabel.CENTER);
        JLabel gnfx = new JLabel("Copyright 2002 - 2003, Alex Morgan", JLabel.CENTER);
        JLabel thanx = new JLabel("Thanks to: Sam Carter, Lee Walsh and Mom", JLabel.CENTER);

        JPanel bottomPart = new JPanel();
        bottomPart.setAlignmentX(Panel.CENTER_ALIGNMENT);
        bottomPart.setLayout(new BoxLayout(bottomPart, BoxLayout.Y_AXIS));
        bottomPart.add(title);
        bottomPart.add(gnfx);
        bottomPart.add(thanx);

        content.add(label, BorderLayout.NORTH);
        content.add(bottomPart, BorderLayout.CENTER);
        splash.setVisible(true);

        try
        {
            Thread.sleep(time);
        }
        catch (Exception e)
        {
        }

        splash.setVisible(false);
        splash.dispose();
    }

    public void handleQuit()
    {
        // Preferences are written before the JVM exits.
        saveState();
        System.exit(0);
    }

    public void handleAbout()
    {
        new GNFX_AboutBox(this);
    }

    /**
     * The message is wrapped in HTML so tags such as <p> and <b> in callers' text render; the
     * dialog is centred on the evolve frame.
     */
    public void showError(String s)
    {
        JOptionPane.showMessageDialog(ef,
                "<html><body>" +
                s +
                "</body></html>",
                "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    public void showAlert(String s)
    {
        JOptionPane.showMessageDialog(ef,
                "<html><body>" +
                s +
                "</body></html>",
                "Alert",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the registration dialog only while unregistered; otherwise it shows an alert.
     */
    public void register()
    {
        if (!registered)
        {
            new GNFX_Register(this);
        }
        else
        {
            showAlert("You have already registered this product!");
        }
    }

    public boolean isRegistered()
    {
        return registered;
    }

    /**
     * When the browser cannot be launched, the address is shown in an error dialog instead.
     */
    public void purchase()
    {
        try
        {
            BrowserLauncher.openURL("http://www.vendor.example/index.html");
        }
        catch (IOException e)
        {
            showError("<b>Could not lauch browser.</b><p>&nbsp;<p>Please visit <font color=0000FF>www.vendor.example/</font> to purchase.");
        }
    }

    public void homePage()
    {
        try
        {
            // A browser launch failure here is silently ignored.
            BrowserLauncher.openURL("http://www.vendor.example");
        }
        catch (IOException e)
        {
        }
    }

    //preference file i/o

    /**
     * Save the state of the application to disk.
     */
    public void saveState()
    {
        System.out.println("state saved");

        String s = File.separator;

        File outFile = new File("data" + s + stateName);
        // The folder is created before the stream opens, so a first run can write the file that
        // loadPrefs reads on the next start.
        new File("data").mkdirs();

        try
        {
            FileOutputStream outFOS = new FileOutputStream(outFile);
            BufferedOutputStream outBOS = new BufferedOutputStream(outFOS);
            ObjectOutputStream outOOS = new ObjectOutputStream(outBOS);

            outOOS.writeObject(prefs);

            // Closing the object stream flushes the buffered bytes to the file.
            outOOS.close();
            outBOS.close();
            outFOS.close();
        }
        catch (FileNotFoundException e)
        {
            showError("Cannot save preferences.<p>FileNotFoundException");
        }
        catch (IOException e)
        {
            showError("Cannot save preferences.<p>IOException");
            e.printStackTrace();
        }
    }

    /**
     * A new menu bar is built so the menus reflect current state, and validate lays out the frame
     * again.
     */
    public void updateMenus()
    {
        jf.setJMenuBar(new MuMenu(jf, this, ef, sf));
        jf.validate();
    }

    public void newPrefs()
    {
        prefs = new GNFX_Prefs(key);
    }

    /**
     * Returns true only when the saved file was read. A missing file, an I/O error or an unknown
     * class each shows an error and installs default preferences, so registered is copied from a
     * non-null object in those cases.
     */
    public boolean loadPrefs()
    {
        boolean out = false;

        String s = File.separator;

        File inFile = new File("data" + s + stateName);

        try
        {
            FileInputStream inFIS = new FileInputStream(inFile);
            BufferedInputStream inBIS = new BufferedInputStream(inFIS);
            ObjectInputStream inOIS = new ObjectInputStream(inBIS);

            prefs = (GNFX_Prefs) inOIS.readObject();

            inOIS.close();
            inBIS.close();
            inFIS.close();

            out = true;
        }
        catch (FileNotFoundException e)
        {
            showError("Error loading preferences file: " + stateName + "<p>FileNotFoundException: " + e.getMessage() + "<p>Using Default preferences.");
            newPrefs();
        }
        catch (IOException e)
        {
            showError("Error loading file: " + stateName + "<p>IOException: " + e.getMessage());
            newPrefs();
        }
        catch (ClassNotFoundException e)
        {
            showError("Error loading file: " + stateName + "<p>ClassNotFoundException: " + e.getMessage());
            newPrefs();
        }
        registered = prefs.isRegistered();

        return out;
    }
}
