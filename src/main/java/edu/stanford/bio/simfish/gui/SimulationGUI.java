/*
 * Swing panel that lets a user pick a simulation file, run it one or more times on a background
 * thread, watch a progress bar, and save or clear a text log. Opening a file loads it once through
 * loadSimulation to check it and remembers simulationFile. RunAction then starts a
 * SimulationThread that reloads that file for every iteration and writes results into the shared
 * text area. The isRunning flag is checked and set while holding the panel's monitor, so opening a
 * file and running cannot overlap, and the worker clears the flag in a finally block.
 */
package edu.stanford.bio.simfish.gui;

import edu.stanford.bio.simfish.simulation.Simulation;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The GUI for the simulation
 *
 */
public class SimulationGUI extends JPanel {

   /**
    * Number of steps the progress bar spans; overall progress as a fraction is multiplied by this
    * and truncated to an int.
    */
   static final int PROGRESS_BAR_LENGTH = 1000;
   /**
    * Used when the run-count field is blank or cannot be parsed.
    */
   static final int DEFAULT_RUN_COUNT = 1;
   
   final JButton openButton;
   final JLabel currentOpenFileLabel;
   final JButton runButton;
   final JTextField runCountText;
   final Panel runPanel;
   final JButton saveButton;
   final JButton clearButton;
   final JProgressBar progressBar;
   final JTextArea textArea;
   final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
   
   /**
    * File that last loaded successfully; it stays null until a file opens and goes back to null
    * after a failed open, which RunAction treats as nothing to run.
    */
   File simulationFile = null;
   
   static final String newline = "\n";

   /**
    * Replaced on every load attempt, and null after a failed one.
    */
   Simulation sim;
   
   /**
    * volatile so that the worker thread clearing it in its finally block is seen by handlers on
    * the event thread without taking the lock.
    */
   volatile boolean isRunning;
      
   private static final long serialVersionUID = 930932174206L;
   
   public SimulationGUI() {
      super(new GridBagLayout());
      
      // Add the buttons and actions
      openButton = new JButton("Open a simulation");
      openButton.addActionListener(new OpenAction());
      openButton.setMnemonic(KeyEvent.VK_O);
      
      currentOpenFileLabel = new JLabel();
      clearOpenFileLabel();
      
      runButton = new JButton("Run");
      runButton.addActionListener(new RunAction());
      runButton.setMnemonic(KeyEvent.VK_R);
      runCountText = new JTextField(5);
      
      clearButton = new JButton("Clear the text");
      clearButton.addActionListener(new ClearAction());
      clearButton.setMnemonic(KeyEvent.VK_C);
      
      saveButton = new JButton("Save the text");
      saveButton.addActionListener(new SaveAction());
      saveButton.setMnemonic(KeyEvent.VK_S);
      
      // Make a progress bar
      progressBar = new JProgressBar();
      progressBar.setMaximum(PROGRESS_BAR_LENGTH);
      progressBar.setIndeterminate(false);
      
      // Add the output text
      textArea = new JTextArea(20, 70);
      textArea.setEditable(false);
      JScrollPane scrollPane = new JScrollPane(textArea);
      
      // Arrange everything in a grid
      GridBagConstraints c = new GridBagConstraints();
      
      // Arrange the run buttons horizontally
      runPanel = new Panel(new GridBagLayout());
      // RELATIVE puts the count field just before the last cell of the row and REMAINDER ends the
      // row with the Run button, so the two sit side by side.
      c.gridwidth = GridBagConstraints.RELATIVE;
      // Without a minimum size the five-column field can collapse to zero width when the panel is
      // narrow.
      runCountText.setMinimumSize(runCountText.getPreferredSize());
      runPanel.add(runCountText, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      runPanel.add(runButton, c);
      // Fresh constraints keep the run-row settings out of the outer layout; weightx 1 lets every
      // component share extra horizontal space.
      c = new GridBagConstraints();
      c.weightx = 1;
      
      // Add the components vertically
      add(openButton, c);
      add(runPanel, c);
      add(saveButton, c);
      // The clear button ends the first row of four buttons; gridwidth is never reset, so each
      // component after it gets a row of its own.
      c.gridwidth = GridBagConstraints.REMAINDER;
      add(clearButton, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      add(currentOpenFileLabel, c);
      add(progressBar, c);
      // Only the scroll pane gets weighty, so it takes all extra vertical space when the window
      // grows.
      c.fill = GridBagConstraints.BOTH;
      c.weighty = 1;
      add(scrollPane, c);
      
      isRunning = false;
   }
   
   
   /**
    * Try to load the given simulation file
    * 
    * If successful, return true and set the member sim. Otherwise, return false.
    */
   public boolean loadSimulation(File simFile) {
      
      // A new Simulation is built on each call, and sim is set to null if any caught exception
      // occurs. FileNotFoundException is caught before IOException, its superclass, so a missing
      // file gets its own message.
      sim = new Simulation();
      try {
         sim.loadSimulation(simFile);
         // No problems
         return true;
      } catch (FileNotFoundException e) {
         textArea.append("File not found: " + simFile + newline + e + newline);
      } catch (IOException e) {
         textArea.append("Failed to load simulation: " + simFile + newline + e + newline);
      } catch (RuntimeException e){
         textArea.append("Error while loading simulation: " + simFile + newline + e + newline);
      }

      // Something went wrong
      sim = null;
      return false;
   }
   
   
   /**
    * Clear the output textArea
    *
    */
   void clearOutput() {
      // The output methods lock on textArea, so the worker thread and the event thread write
      // through one shared monitor.
      synchronized (textArea) {
         textArea.setText("");
      }
   }

   
   /**
    * Update the output textArea
    */
   void setOutput(String text) {
      synchronized (textArea) {
         textArea.setText(text);
      }
   }
   
   
   /**
    * Append to the textarea contents
    * 
    */
   void appendOutput(String text) {
      synchronized (textArea) {
         textArea.append(text);
      }
   }
   
   
   /**
    * Return a copy of the textarea contents
    * 
    */
   String getOutput() {
      String text;
      // Read under the same lock as the writers, so a save copies the text between appends rather
      // than during one.
      synchronized (textArea) {
         text = textArea.getText();
      }
      return text;
   }
   
   
   /**
    * Return the requested number of runs (or the default if unspecified)
    *
    */
   int getRunCount() {
      // Whitespace is trimmed, so a blank field counts as empty and " 3 " gives 3. Zero or
      // negative numbers parse fine and make SimulationThread's loop run no iterations.
      String text = runCountText.getText().trim();
      if (text.equals("")) {
         return DEFAULT_RUN_COUNT;
      } else {
         try {
            return Integer.valueOf(text);
         } catch (NumberFormatException e) {
            appendOutput( "\"" + runCountText.getText() + "\" could not be recognized as a number" + newline);
            return DEFAULT_RUN_COUNT;
         }
      }
   }

   
   /**
    * Show the given file as the most recently opened file
    *
    * @param file The file to report being open
    */
   void updateOpenFileLabel(File file) {
      // Black marks a loaded file; the other two label methods use gray for no file or a failed
      // open.
      currentOpenFileLabel.setForeground(Color.BLACK);
      currentOpenFileLabel.setText(file.getAbsolutePath());
   }

   
   /**
    * Clear the label giving the most recently open file
    */
   void clearOpenFileLabel() {
      currentOpenFileLabel.setForeground(Color.GRAY);
      currentOpenFileLabel.setText("No file is currently selected");
   }
   
   
   /**
    * Tell the user that the given file could not be opened
    *
    * @param file The file to report failed opening
    */
   void updateOpenFileLabelFailure(File file) {
      currentOpenFileLabel.setForeground(Color.GRAY);
      currentOpenFileLabel.setText("Failed to open file " + file.getAbsolutePath());
   }
   
   public class OpenAction implements ActionListener {
      
      public void actionPerformed(ActionEvent evt) {

         // Reads isRunning under the same panel lock that RunAction uses for its check-and-set.
         synchronized(SimulationGUI.this) {
            
            // Don't allow changing while we're running
            if (isRunning) {
               appendOutput("Hey, that tickles!" + newline);
               return;
            }
            
            // Select the file
            int returnVal = fileChooser.showOpenDialog(SimulationGUI.this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
               return;
            }
   
            // Try to load the selected file
            simulationFile = fileChooser.getSelectedFile();
            // On failure simulationFile goes back to null, so Run refuses until a file loads. The
            // failure shows in both the log and the label, after loadSimulation's own message.
            if (!loadSimulation(simulationFile)) {
               appendOutput("Failed to open file " + simulationFile + newline);
               updateOpenFileLabelFailure(simulationFile); 
               simulationFile = null;
               
            } else {
               updateOpenFileLabel(simulationFile);
            }
         }
      }
   }

   
   public class ClearAction implements ActionListener {
      
      public void actionPerformed(ActionEvent evt) {
         clearOutput();
      }
   }
   
   public class SaveAction implements ActionListener {
      
      public void actionPerformed(ActionEvent evt) {
         
         String text = getOutput();
         // An empty log means there is nothing to save, so no dialog is shown.
         if (text.equals("")) {
            return;
         }
         
         int returnVal = fileChooser.showSaveDialog(SimulationGUI.this);
         if (returnVal != JFileChooser.APPROVE_OPTION) {
             return;
         }
         
         File outputFile = fileChooser.getSelectedFile();
         
         try {
            BufferedWriter fout = new BufferedWriter(new FileWriter(outputFile));
            // The inner finally closes the writer even if write fails; an error from close is
            // reported by the same catch.
            try {
               fout.write(text);
            } finally {
               fout.close();
            }
         } catch (IOException e) {
            appendOutput("Got an error trying to save the text" + newline);
            appendOutput(e.toString());
            appendOutput("Consider copying and pasting if needed" + newline);
         }
         
      }
   } 
   
   /**
    * Worker that runs the whole batch; one instance is started per accepted Run click.
    */
   public class SimulationThread extends Thread {
      
      public void run() {
         
         try {

            // Find out how many iterations to do
            int iterations = getRunCount();
            appendOutput("Running for " + iterations + " iteration(s)" + newline);
               
            ArrayList<String> tsvOutputs = new ArrayList<String>();
            
            for (int i = 0; i < iterations; i++) {
               
               if (iterations > 1) {
                  appendOutput(newline + newline + "--------------------------------------------" + newline);
                  appendOutput("Iteration " + (i + 1) + newline);
               }
               
               // Load the simulation
               appendOutput("Loading simulation " + simulationFile.getName() + newline);
               // The file is reloaded every iteration, so each run starts from a freshly loaded
               // Simulation. A failed reload ends the whole batch, and the finally block still
               // clears isRunning.
               if (!loadSimulation(simulationFile)) {
                  appendOutput("Failed to load simulation" + newline);
                  return;
               }
               appendOutput("Successfully loaded the simulation" + newline);
               appendOutput("Known fish types:" + newline);
               appendOutput(sim.fishTypeString());
                              
               // Run the simulation
               appendOutput("Running the simulation..." + newline);               
               // Total observation time taken before ticking, used as the denominator for this
               // run's progress.
               double totalTime = sim.remainingObservationTime();
               progressBar.setValue(0);
               while (sim.stillObserving()) {
 
                  // Increment the clock
                  sim.incrementClock(Simulation.TICK_SIZE);
                  
                  // Update the progress bar
                  double remainingTime = sim.remainingObservationTime();
                  double simProgress = (totalTime - remainingTime) / totalTime;
                  // Spreads the iterations across the bar. For example, with 4 iterations and i =
                  // 1 half done, the result is (0.5 + 1) / 4 = 0.375, which gives 375 of 1000.
                  double totalProgress = (simProgress + i) / iterations;
                  int progress = (int) (totalProgress * PROGRESS_BAR_LENGTH);
                  progressBar.setValue(progress);
               }
               appendOutput("Simulation finished!" + newline + newline);
               appendOutput(sim.fishCountString() + newline + newline);
               appendOutput(sim.resultsString());
               // Each run's table is labelled "Run n" using i + 1 and kept, so that after a batch
               // of several runs all tables are appended again together at the end.
               String tsv = sim.resultsTSV(true, "Run " + (i + 1));
               appendOutput(tsv);
               tsvOutputs.add(tsv);
               
            }
            
            // Collect any outputs in TSV form
            if (iterations > 1) {
               appendOutput(newline + newline);
               for (String tsv:tsvOutputs) {
                  appendOutput(tsv);
               }
            }

         } 
         
         // Catch and show any runtime exception or error
         catch (RuntimeException e) {
            // Runtime exceptions and errors are written to the log with their stack trace and then
            // rethrown, so the thread still ends with them.
            OutputException(e);
            throw e;
            
         } catch (Error e)  {
            OutputException(e);
            throw e;
         }
         
         finally {
            // Clears the flag on a normal end, on an early return after a failed load, and on a
            // rethrown throwable, so Open and Run work again.
            isRunning = false;
         }
      }
      
      
      /**
       * Renders the stack trace into a string through a PrintWriter over a StringWriter; closing
       * the PrintWriter flushes it before the text is read.
       */
      public void OutputException(Throwable e) {
         
         // Dump the exception trace to a string
         StringWriter s = new StringWriter();
         PrintWriter p = new PrintWriter(s);
         e.printStackTrace(p);
         p.close();
         
         // Show the exception trace in the output area
         appendOutput(s.toString() + newline);
         isRunning = false;
            
      }
   }
   
   public class RunAction implements ActionListener {
      
      public void actionPerformed(ActionEvent evt) {
         
         // If we haven't loaded a simulation yet
         if (simulationFile == null) {
            appendOutput("Please load a simulation first" + newline);
            return;
         }
         
         // The check and the set happen under one lock, and the flag is set before the thread
         // starts, so a quick second click only prints a message.
         synchronized (SimulationGUI.this) {
            // Don't allow double runs
            if (isRunning) {
               appendOutput("Hey, that tickles!" + newline);
               return;
            }
            isRunning = true;
         }
         
         new SimulationThread().start();
      }
   }
      
   private static void createAndShowGUI() {
      // Create and set up the window
      JFrame frame = new JFrame("Simulation");
      // Closing the window exits the JVM, even while a run is in progress.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.add(new SimulationGUI());      
      // Display the window
      frame.pack();
      frame.setVisible(true);
   }
      
   public static void main(String[] args) {
      // The frame is built on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            createAndShowGUI();
         }
      });
   }
}
